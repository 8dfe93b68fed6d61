/*
 * Shows one group-circle topic as a header card with avatar, name, time, text, flower count,
 * comment count and a photo grid. After the activity is created, the topicid argument is read and
 * the topic is fetched, or built locally in debug mode. showUI then binds the views and installs
 * the click handlers. The flower label toggles between setFlower and cancelFlower, which share
 * greatState to block overlapping requests, update groupShareItem and the label in place, and post
 * an EnventGroupCommentFlower.
 */
package com.lanratra.android.family.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;
import cc.zuv.android.wspace.widget.ui.extextview.ExpandableTextView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.FragmentCommentPhoto_GroupAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventGroupCommentFlower;
import com.lanratra.android.family.event.EnventSendCommentCount;
import com.lanratra.android.family.persist.CommentPohto;
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupImageItem;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.ui.activity.ClassRingImagesViewerActivity;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 群圈互动详情(照片界面生成)
 * 
*/
public class FragmentCommentPhoto_Group extends UBaseFragment{
	private final static Logger logger = LoggerFactory.getLogger(FragmentGroupPublic.class);
	
	private MyKidApplication m_application;
	
	private  FragmentCommentPhoto_GroupAdapter adapter;

	/**
	 * 群圈生成界面根布局
	 */
	private LinearLayout ll_grouppublic;
	/**
	 * 头像
	 */
	private PorterShapeImageView img_commentphoto_headportrait;
	/**
	 * 名称
	 */
	private TextView tv_commentphoto_sharesname;
	/**
	 * 发送时间
	 */
	private TextView tv_commentphoto_sendtime;
	/**
	 * 话题内容
	 */
	private ExpandableTextView tv_commentphoto_groupInfo;
	/**
	 * 点赞
	 */
	private TextView tv_commentphoto_greatcout;
	/**
	 * 评论数
	 */
	private TextView tv_commentphoto_commentscount;
	/**
	 * GridView
	 */
	private MultipleLinesGridView gv_commentphoto_photos;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions options;
	
	private SmartClient m_smartclient;

	/**
	 * Topic id read from the arguments; it is used in the detail URL and passed to both flower
	 * requests.
	 */
	private long topicid; //群圈话题id
	
	/**
	 * Replaced by the server response. The click handlers read it when they run, so changes made
	 * by the flower callbacks are seen by the next tap.
	 */
	private GroupShareItem groupShareItem;//群圈话题详情
	
	/**
	 * True once the grid shows every photo. It starts equal to isopen, so in a grid opened already
	 * expanded every tap goes to the viewer.
	 */
	private boolean releaseState = false;//图片列表展开状态的变量
	
	/**
	 * Set before a flower request is sent and cleared in its callbacks; while it is true, taps on
	 * the flower label do nothing.
	 */
	private boolean greatState = false;//防止多次点赞
	
	private boolean isopen = false;
	public FragmentCommentPhoto_Group() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and released in onDestroy, so onEventMainThread can receive
		// comment-count events for the whole attached lifetime.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The card layout stays hidden (see initView) until data arrives, so an empty card is
		// never shown.
		View rootview = inflater.inflate(R.layout.item_grouplayout_grouppublic,container, false);
		m_application = (MyKidApplication) getActivity().getApplication();
		// 初始化网络连接工具
		m_smartclient = new SmartClient(m_application);
		initView(rootview);
		return rootview;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be read first because loadData builds its URL from topicid.
		getParentDatats();
		loadData();
	}


	/**
	 * 获取从父fragment传过来的数据
	 */
	private void getParentDatats() {
		Bundle bundle = getArguments();
		// The fragment must be created with arguments, since getArguments would otherwise be null;
		// a missing topicid key gives 0.
		topicid = bundle.getLong("topicid");
		isopen = bundle.getBoolean("isopen",false);
		releaseState = isopen;
	}


	

	/**
	 * 数据初始化
	 */
	private void loadData() {
		//联调模拟数据
		if (m_application.isDebugMode()) {
			// Debug mode fills a local sample topic and renders at once, with no network call. Its
			// eight photos mean the grid's expand branch never triggers.
			groupShareItem = new GroupShareItem();
			groupShareItem.setTopicid(1);
			groupShareItem.setDisplayname("李老师");
			groupShareItem.setContents("今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒," +
					"今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒");
			String pattern = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat dateFormat=new SimpleDateFormat(pattern,Locale.CHINA); 
			Date date = null;
			try {
				date = dateFormat.parse("2015-01-08 00:09:00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			groupShareItem.setCreatetime(date.getTime());
			groupShareItem.setHeadfile("http://img.xiaba.cvimage.cn/4d908e7a4538f3202d480800.jpg");
			groupShareItem.setFlowers(18);
			groupShareItem.setComments(23);
			
			List<GroupImageItem> photos = new ArrayList<GroupImageItem>();
			for (int j = 0; j < 8; j++) {
				photos.add(new GroupImageItem(1, "http://www.jpppt.com/uploads/allimg/140705/1-140F5225415603.jpg"));
			}
			groupShareItem.setPhotos(photos);
			showUI();
			return;
		}
		//接口请求
		long groupId = m_application.getCurrentUser().getLastGroupId();
		// The group id comes from the current user's last group, so the topic is looked up within
		// that group.
		String url = m_application.getApisServerURL() + "/coc/groups/" + groupId + "/topics/" + topicid;
		groupShareItem = new GroupShareItem();//详情
		m_smartclient.get(url, new SmartCallback<CommentPohto>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				
			}
			@Override
			public void onSuccess(int statusCode, CommentPohto result) {
				// The response can arrive after the fragment has left its activity, when views and
				// context are no longer usable.
				if (getActivity() == null) {
					return;
				}
				// A response without data leaves the card hidden and the blank item from the line
				// above in place.
				if (result.getData() != null) {
					groupShareItem = result.getData();
					showUI();
				}
			}
		}, CommentPohto.class);
	}
	
	/**
	 * 组件初始化
	 * @param rootview
	 */
	private void initView(View rootview) {
		ll_grouppublic = (LinearLayout) rootview.findViewById(R.id.ll_grouppublic);
		ll_grouppublic.setVisibility(View.GONE);
		
		img_commentphoto_headportrait = (PorterShapeImageView) rootview.findViewById(R.id.img_headportrait_public);
		tv_commentphoto_sharesname = (TextView) rootview.findViewById(R.id.tv_sharersNmae_public);
		tv_commentphoto_sendtime = (TextView) rootview.findViewById(R.id.tv_sendtime_public);
		tv_commentphoto_groupInfo = (ExpandableTextView)rootview.findViewById(R.id.expand_text_view);
		tv_commentphoto_greatcout = (TextView) rootview.findViewById(R.id.tv_greatcout_public);
		tv_commentphoto_commentscount = (TextView) rootview.findViewById(R.id.tv_commentscount_public);
		gv_commentphoto_photos = (MultipleLinesGridView) rootview.findViewById(R.id.gv_images_public);
	}

	
	/**
	 * 界面UI显示
	 */
	private void showUI() {
		// Reached only once data is present. The listeners and adapter are created anew on each
		// call.
		ll_grouppublic.setVisibility(View.VISIBLE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_logon_userlogo)
			.showImageForEmptyUri(R.drawable.ic_logon_userlogo)
			.showImageOnFail(R.drawable.ic_logon_userlogo).cacheInMemory(true)
			.cacheOnDisk(true).build();
		// An empty head file name falls back to a built-in drawable URI; otherwise the application
		// turns the name into a full URL.
		String headUrl = StringUtils.NotEmpty(groupShareItem.getHeadfile()) ?
				m_application.getFileURL(groupShareItem.getHeadfile(), 1) : "drawable://2130837601";
				imageLoader.displayImage(headUrl,img_commentphoto_headportrait, options);
		tv_commentphoto_sharesname.setText(groupShareItem.getDisplayname());
		tv_commentphoto_sendtime.setText(DateUtil.getDate(getActivity(), groupShareItem.getCreatetime()));
		tv_commentphoto_groupInfo.setText("");
		tv_commentphoto_groupInfo.setText(groupShareItem.getContents());
		// The icon follows the server's hasmyflower flag.
		changeFlowerStyle(groupShareItem.isHasmyflower());
				
		tv_commentphoto_greatcout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The branch depends on hasmyflower, and the myflowerid check keeps the two fields
				// consistent: cancelling needs a known flower id, and setting needs none. For
				// example, hasmyflower false with myflowerid 5 does nothing.
				if (groupShareItem.isHasmyflower()) {
					//取消点赞
					if (groupShareItem.getMyflowerid() != 0 && !greatState) {
						greatState =true;
						cancelFlower(topicid, groupShareItem.getMyflowerid());
					}
				} else {
					//去点赞
					if (groupShareItem.getMyflowerid() == 0 && !greatState) {
						greatState = true;
						setFlower(topicid);
					}
				}
				
			}
		});
		
		tv_commentphoto_greatcout.setText(String.valueOf(groupShareItem.getFlowers()));
		tv_commentphoto_commentscount.setText(String.valueOf(groupShareItem.getComments()));
		// isopen tells the adapter whether to start with all photos shown.
		adapter = new FragmentCommentPhoto_GroupAdapter(getActivity(), groupShareItem.getPhotos(), m_application, isopen);
		gv_commentphoto_photos.setAdapter(adapter);
		
		gv_commentphoto_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 7 is the eighth cell. With more than eight photos and the grid collapsed,
				// tapping it expands the grid instead of opening the viewer. For example, with 12
				// photos the first tap on 7 expands the grid, and a later tap on 7 opens the
				// viewer at position 7.
				if (position == 7 && groupShareItem.getPhotos() != null && groupShareItem.getPhotos().size()> 8 
						&& !releaseState) {
					releaseState = true;
					//展开显示下面的图片
					adapter.setReleaseState(true);
					adapter.notifyDataSetChanged();
				}else {
					// The whole topic and the tapped index go to the viewer so it can page through
					// the same photo list.
					Intent intent = new Intent();
					intent.putExtra("groupShareItem", groupShareItem);
					intent.putExtra("position", position);
					intent.setClass(getActivity(), ClassRingImagesViewerActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
	}


	/**
	 * 此接口用于对当前话题点赞
	 */
	private void setFlower(long topicid){
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers";

		m_smartclient.post(url, new SmartCallback<GroupFlowers>() {
			public void onFailure(int statusCode, String message) {
				logger.error("setFlower failure : " + statusCode + "," + message);
				// The error is logged even when detached; the toast and the flag reset need a live
				// activity.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greatState = false;
			}
 
			@Override
			public void onSuccess(int statusCode, GroupFlowers result) {
				//防止多次点赞
				greatState = false;
				// A success without data only clears the guard, leaving the count and icon
				// unchanged.
				if (result.getData() != null) {
					//更改点赞图标
					groupShareItem.setHasmyflower(true);
					changeFlowerStyle(true);
					// The count is updated locally rather than fetched again, so 18 becomes 19.
					// The returned flower id is stored so a later tap can delete it.
					long greatConut = groupShareItem.getFlowers();
					groupShareItem.setFlowers(greatConut + 1);
					//更改点赞人数
					tv_commentphoto_greatcout.setText(String.valueOf(greatConut + 1));
					groupShareItem.setMyflowerid(result.getData().getFlowerid());
					
					//通知其他界面点赞状态已改变
					EventBus.getDefault().post(new EnventGroupCommentFlower(MyKidConfig.COMMENTPHOTOSTYPE_GROUP, true));
				}
			}
		}, GroupFlowers.class);
	}


	/**
	 * 此接口用于对当前话题取消点赞
	 */
	private void cancelFlower(long topicid, long flowerid){
		// The flower id saved by setFlower names the resource to delete.
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers/" + flowerid;

		m_smartclient.delete(url, new SmartCallback<Result>() {
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "取消点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greatState = false;
			}
 
			@Override
			public void onSuccess(int statusCode, Result result) {
				//更改点赞图标
				groupShareItem.setHasmyflower(false);
				// Any success reverts the local state: a count of 19 becomes 18, and myflowerid
				// returns to 0, which lets the next tap take the set branch.
				changeFlowerStyle(false);
				long greatConut = groupShareItem.getFlowers();
				groupShareItem.setFlowers(greatConut - 1);
				groupShareItem.setMyflowerid(0);
				//更改点赞人数
				tv_commentphoto_greatcout.setText(String.valueOf(greatConut - 1));
				
				//防止多次解赞
				greatState = false;
				
				//通知其他界面点赞状态已改变
				EventBus.getDefault().post(new EnventGroupCommentFlower(MyKidConfig.COMMENTPHOTOSTYPE_GROUP, false));
			}
		}, Result.class);
	}
	
	
	/**
	 * 更改点赞图标
	 */
	private void changeFlowerStyle(boolean flowerState) {
		// This is also called from network callbacks; without an activity there are no resources
		// to load the icon from.
		if (getActivity() != null) {
			int resId = flowerState ? R.drawable.icon_group_flower_checked : R.drawable.icon_group_flower_normal;
			Drawable drawable= getActivity().getResources().getDrawable(resId); 
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
			// first or the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_commentphoto_greatcout.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	/**
	 * 收到评论数量变化事件时更新显示的评论数
	 * @param commentCount
	 */
	public void onEventMainThread(EnventSendCommentCount commentCount){
		// EventBus delivers this on the main thread, so the view can be set directly. Only events
		// tagged with the group type change the count.
		if (commentCount.getObj() == MyKidConfig.COMMENTPHOTOSTYPE_GROUP) {
			tv_commentphoto_commentscount.setText(String.valueOf(commentCount.getCommentCount()));
		}
	}
}
