package com.lanratra.android.family;

/**
 * Fields in an interface are implicitly public, static and final, so none of these can be
 * reassigned at runtime. TAG_CHAT_VOICE_REQCODE and TAG_HANDLE_RESEND both equal 1 without
 * clashing, because one is a request code and the other a Handler message what.
 */
public interface MyKidConfig {

	// 等待sms验证码秒数
	public static int SMS_RESEND_INTERVAL = 60;
	
	// MyKid登陆 手机号码最小长度
	public static int MIN_MOBILE_LENGTH = 11;
	
	// MyKid登陆 手机号码最大长度
	public static int MAX_MOBILE_LENGTH = 13;
	
	// MyKid登陆 密码最小长度
	public static int MIN_PASSWORD_LENGTH = 6;
	
	// MyKid登陆 密码最大长度
	public static int MAX_PASSWORD_LENGTH = 16;
	
	// MyKid登陆 SMS验证码最小长度
	public static int MIN_SMSCODE_LENGTH = 4;
	
	// MyKid登陆 SMS验证码最大长度
	public static int MAX_SMSCODE_LENGTH = 6;
	
	// 拍照请求码
	public static int CAMERA_TAKPICTURE = 801;
	
	// 照片请求码
	public static int CAMERA_PHOTOALBUM = 802;
	
	// 单个图片发表评论时，浏览Activity的请求request_code
	public static int COMMENTPHOTOSTYPE_SINGLE = 1092; // 头像使用 
	
	// 分组发表评论时，浏览Activity的请求request_code
	public static int COMMENTPHOTOSTYPE_GROUP = 819;  // 分组照片
	
	/**
	 * Request codes must differ from every other code the same screen passes to onActivityResult.
	 */
	public static int IMAGESVIEWER_SINGLE = 1638;     // 浏览单个图片 选择模板使用
	
	public static int IMAGESVIEWER_GROUP = 1365;      // 浏览多个图片 选择模板使用
	
	// 活期录音的请求码
	public static int TAG_CHAT_VOICE_REQCODE = 1;
	
	// 发送消息的handler处理程序码
	public static int TAG_HANDLE_RESEND = 1; // 发送失败后重新发送 
	
	// 关闭输入框
	public static int TAG_HANDLE_SOFTINPUT = 2; // 关闭输入框 
	
	// 定时自动发送语音消息
	public static int TAG_HANDLE_AUTOSEND = 3; // 自动发送语音消息 
	
	// 语音播放完毕
	public static int TAG_HANDLE_PLAYER_OVER = 4; // 延迟语音播放动画 
	
	// 录音最小时间时间
	public static int RECORD_MIN_TIME = 2; // 发送语音时最小录音时间 
	
	// 录音最大录音时间
	public static int RECORD_MAX_TIME = 60; // 发送语音时最大录音时间 
	
	// 文字消息
	public static int MSG_TYPE_TEXT = 1;	
	
	// 语音消息
	public static int MSG_TYPE_VOICE = 2;	
	
	// 点状态
	public static int POINT_STATE_NORMAL = 0;	//正常状态
	/**
	 * The three point states must stay distinct, since each value names exactly one state.
	 */
	public static int POINT_STATE_SELECTED = 1;	//选择状态
	public static int POINT_STATE_WRONG = 2;	//错误状态
	
	// B线出现的群组公共消息列表Fragment
	public static int GROUP_FRAGMENT_PUBLIC_TAB_INDEX = 0;
	
	// B线出现的群组私聊消息列表Fragment
	public static int GROUP_FRAGMENT_PRIVATE_TAB_INDEX = 1;
	
	// 裁剪摄像请求确认码
	public static int CRCA_PREVIEWCODE = 2167;
	
	// 裁剪摄像请求码
	public static int CRCA_REQUESTCODE = 2168;
	
	// 裁剪摄像成功码
	public static int CRCA_SUCESS = 2169;
	
	// MyKid登陆 B线用户姓名参数名称
	public static String PARAM_BUNDLE_BABYNAME = "BABYNAME";
	 
	// MyKid登陆 B线用户姓别参数名称
	public static String PARAM_BUNDLE_BABYMALE = "BABYMALE";
		
	// MyKid登陆 手机号码参数名称
	public static String PARAM_BUNDLE_MOBILE = "MOBILE";
		
	// MyKid登陆 SMS验证码参数名称
	public static String PARAM_BUNDLE_SMSCODE = "SMSCODE";
	
	// MyKid登陆 B线用户标识ID参数
	public static String PARAM_BUNDLE_BABYID = "BABYID";
	
	/**
	 * This is the only field declared final explicitly, and the modifier changes nothing inside an
	 * interface.
	 */
	public static final String ACTION_SERVICE_MESSAGE = "com.lanratra.android.family.action.message";
	
}
