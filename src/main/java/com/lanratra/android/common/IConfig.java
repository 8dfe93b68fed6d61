/*
 * Holds constants shared across the app: folder paths under one home folder, preference and
 * metadata key names, API and network error codes with their user messages, scheduling intervals,
 * type codes, image limits and initial server and push addresses. Interface fields are implicitly
 * public static final.
 */
package com.lanratra.android.common;

public interface IConfig {
	public static final String APP_MODE_DEBUG="debug";
	public static final String APP_MODE_RELEASE="release";
	
	public static final String APP_TYPE_MASTER="master";
	public static final String APP_TYPE_TEACHER="teacher";
	public static final String APP_TYPE_FAMILY="parent";	
	
	public static final String HOME_PATH="/zuv";
	
	/**
	 * Each path is built from HOME_PATH, so DB_PATH is "/zuv/db". CrashLogger puts CRASH_PATH
	 * after the storage root it gets at runtime.
	 */
	public static final String DB_PATH=HOME_PATH+"/db";
	public static final String SHARE_PREF_FILENAME="router";
	public static final String UPDATE_PATH=HOME_PATH+"/update";
	public static final String CRASH_PATH=HOME_PATH+"/crash";
	public static final String CACHE_PATH=HOME_PATH+"/cache";		
	
	public static final String SHARE_PREF_PARAM_APIS="apis";
	public static final String SHARE_PREF_PARAM_AUTH="auth";
	public static final String SHARE_PREF_PARAM_FILE="file";
	public static final String SHARE_PREF_PARAM_PUSHHOST="pushhost";
	public static final String SHARE_PREF_PARAM_PUSHPORT="pushport";
	public static final String SHARE_PREF_PARAM_EXCEPTIONFILE="exceptionfile";
	public static final String SHARE_PREF_PARAM_EXCEPTIONDONE="exceptiondone";
	
	/**
	 * 0 marks a successful API call and 1006 an invalid token. Their messages are
	 * API_ERRMSG_SUCCESS and API_ERRMSG_TOKEN_INVALID, and the latter tells the user the session
	 * has expired and a new login is in progress.
	 */
	public static final int API_ERRCODE_SUCCESS=0;
	public static final int API_ERRCODE_TOKEN_INVALID=1006;
	
	public static final String API_PAGENUM_TAG="pagenum";
	public static final int MAX_PAGENUM_4_CACHE=4;
	
	public static final String META_ZUV_APP_MODE="ZUV_APP_MODE";
	public static final String META_ZUV_APP_TYPE="ZUV_APP_TYPE";
	public static final String META_ZUV_APP_LOG="ZUV_APP_LOG";
	public static final String META_ZUV_DISPATCH_URL="ZUV_DISPATCH_URL";
	public static final String META_ZUV_DISP_DEV_URL="ZUV_DISP_DEV_URL";
	public static final String META_ZUV_APP_DBVER="ZUV_APP_DBVER";
	
	public static final String API_ERRMSG_TOKEN_INVALID="会话失效,正在重新登录,请稍后...";
	public static final String API_ERRMSG_SUCCESS="操作成功";	
	
	/**
	 * Local network error codes run from 0x5001 to 0x5005, that is 20481 to 20485, which keeps
	 * them apart from the API codes 0 and 1006. Each one has an ERRMSG_ constant with the same
	 * suffix.
	 */
	public static final int ERRCODE_NETWORK_UNAVALLABLE=0x5001;   /* 无网络  */
	public static final int ERRCODE_REQUEST_FAILURE=0x5002;       /* 请求失败  */
	public static final int ERRCODE_FORMAT_INVALID=0x5003;        /* 转换json 失败  */
	public static final int ERRCODE_ENCODE_INVALID=0x5004;        /* 不支持的转换编码  */
	public static final int ERRCODE_REQUEST_TIMEOUT=0x5005;       /* 请求超时  */
	
	public static final String ERRMSG_NETWORK_UNAVALLABLE="无可用网络,请检查网络设置后再试.";
	public static final String ERRMSG_REQUEST_FAILURE="网络请求失败,请稍后重试.";
	public static final String ERRMSG_FORMAT_INVALID="JSON格式转换错误.";
	public static final String ERRMSG_ENCODE_INVALID="不支持的字符集.";
	public static final String ERRMSG_REQUEST_TIMEOUT="网络不给力,请稍后再试.";	
	
	public static final String USER_ACCOUNT_MARGIK="20150101";
	public static final String CLEAR_UNREAD_MESS_TIP="1";
	public static final String CLEAR_UNREAD_TOPIC_TIP="2";
		
	/**
	 * Role codes 1 to 3 are ints, and the APP_TYPE_ strings above use the same three names:
	 * family, teacher and master.
	 */
	public static final int USER_ROLE_FAMILY=0x01;
	public static final int USER_ROLE_TEACHER=0x02;
	public static final int USER_ROLE_MASTER=0x03;
	
	public static final int FILETYPE_USERLOGO=1;     /* 用户头像  */    
    public static final int FILETYPE_COCIMAGE=2;     /* 公共资源  */    
    public static final int FILETYPE_IMFILE=3;       /* 即时任务文件  */   
    
    public static final String ACTION_SERVICE_MESSAGE="com.lanratra.android.common.action.message";
    
    /* Message type  */   
    public static final byte MESSAGE_TYPE_NULL=0;
    /**
     * Message type codes are bytes: 0 is the null type, text to card take 1 to 5, and public jumps
     * to 9.
     */
    public static final byte MESSAGE_TYPE_TEXT=1;
    public static final byte MESSAGE_TYPE_AUDIO=2;
    public static final byte MESSAGE_TYPE_IMAGE=3; 
    public static final byte MESSAGE_TYPE_VIDEO=4;
    public static final byte MESSAGE_TYPE_CARD=5;        
    public static final byte MESSAGE_TYPE_PUBLIC=9;
    
    public static final int INFORM_TYPE_NORMAL=0;
    public static final int INFORM_TYPE_ATTEND=1;
    public static final int INFORM_TYPE_PLAN=2;
    public static final int INFORM_TYPE_CWARE=3;
    public static final int INFORM_TYPE_CBOOK=4;
    public static final int INFORM_TYPE_GAME=5;
    
    /**
     * Each task has an interval and a delay value. The comments on the keepalive and connectivity
     * pairs give these in seconds.
     */
    public static final int CACHEMESSAGE_INTERVAL=15;
    public static final int CACHEMESSAGE_DELAY=30;
    public static final int CACHETOPIC_INTERVAL=20;
    public static final int CACHETOPIC_DELAY=30;
    public static final int CACHEUPLOAD_INTERVAL=15;
    public static final int CACHEUPLOAD_DELAY=30;
    
    public static final int KEEPALIVE_INTERVAL=40;     /* 40秒  */      
    public static final int KEEPALIVE_DELAY=30;        /* 30秒  */      
    
    public static final int CONNECTIVITY_INTERVAL=120;   /* 120秒  */      
    public static final int CONNECTIVITY_DELAY=20;      /* 20秒  */      
    
    /**
     * Same text as SHARE_PREF_FILENAME, so the database file and the preference file share the
     * base name "router".
     */
    public static final String DB_FILE="router";
	
	/**
     * 定义当前应用编译的时候使用的初始化环境.[URL区分大小写]
     */
    public static final String SERVER_INIT_URL="http://dispatch.example:20151";
    public static final String SERVER_DEV_INIT_URL="http://dev-dispatch.example:20151";
    
    public static final String PUSH_INIT_HOST="203.0.113.10";
    public static final int PUSH_INIT_PORT=8200;
    
    public static final byte STAT_MAP_KEY_TOPIC_INSERT_CNT=0x01;    
    public static final byte STAT_MAP_KEY_TOPIC_ATTACH_CNT=0x02;    
    public static final byte STAT_MAP_KEY_INFORM_INSERT_CNT=0x03;    
    
    /*  M画质压缩标准  */
    public static final float IMAGE_COMPRESS_MAX_WIDTH=720F;
    public static final float IMAGE_COMPRESS_MAX_HEIGHT=1280F;
    /**
     * 245760 bytes is 240 × 1024, the 240K in the comment.
     */
    public static final int IMAGE_COMPRESS_MAX_SIZE=245760;  //240K
    public static final int CAMERA_IMAGE_QUALITY=100;
    /**
     * Camera width and height are the compression height and width swapped: capture is 1280 by
     * 720, while the limit is 720 wide by 1280 high.
     */
    public static final int CAMERA_IMAGE_WIDTH=1280;         //IMAGE_COMPRESS_MAX_HEIGHT
    public static final int CAMERA_IMAGE_HEIGHT=720;         //IMAGE_COMPRESS_MAX_WIDTH

    /**
     * Image caps per post: 12 for family topics, 16 for teacher topics and 4 for teacher informs.
     */
    public static final int FAMILY_TOPIC_IMAGE_MAXNUM=12;     //家长端动态
    public static final int TEACHER_TOPIC_IMAGE_MAXNUM=16;    //教师端动态
    public static final int TEACHER_INFORM_IMAGE_MAXNUM=4;    //教师端通知
    
    public static final String USER_PATH=HOME_PATH+"/usr";
    
    /* Activity big object  */    
    public static final int OBJ_TOPIC=1;
    public static final int OBJ_TOPIC_COMMENT=2;
    public static final int OBJ_TOPIC_FLOWER=3;
    
    public static final int OBJ_PHOTO=17;
    public static final int OBJ_PHOTO_COMMENT=18;
    public static final int OBJ_PHOTO_FLOWER=19;
    
    public static final int OBJ_INFORM=33;
    public static final int OBJ_ATTEND=34;
}
