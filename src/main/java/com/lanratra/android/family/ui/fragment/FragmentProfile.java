/*
 * Shows the current user's profile screen: credits, the relation to the currently selected child,
 * that child's name, and both head portraits, and starts the activities that change them.
 * onCreateView reads the user and the last baby id from the application, then runs initView,
 * setListener and showUI in that order, because the later two use the views initView looks up. A
 * chosen relation or child comes back through onActivityResult under the RELATION or MYCHILD
 * request code. A portrait upload is tagged with a new event id, and the matching
 * EventUploadFileRes triggers a server post whose success updates the cached user or baby and
 * redraws the image.
 */
package com.lanratra.android.family.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.event.EventUploadFileRes;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.ui.activity.ProfileChangeLogoDialogActivity;
import com.lanratra.android.family.ui.activity.ProfileChooseBabyActivity;
import com.lanratra.android.family.ui.activity.ProfileChooseRelationActivity;
import com.lanratra.android.family.ui.activity.ProfileInviteChooseRelationActivity;
import com.lanratra.android.family.ui.activity.ProfileMyPhotoAlbumActivity;
import com.lanratra.android.family.ui.activity.ProfileSettingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户资料界面
 * 
 */
public class FragmentProfile extends UBaseFragment{
	
	private static final Logger logger = LoggerFactory.getLogger(FragmentProfile.class);
	
	private TextView tv_profile_name;//用户名称
	private TextView tv_profile_integral;//我的积分
	private TextView tv_profile_relation;//与孩子的关系
	private TextView tv_profile_mychild;//我的孩子
	private PorterShapeImageView psimg_profile_myheadportrait;//个人头像
	private PorterShapeImageView psimg_profile_childheadportrait;//孩子的头像
	private RelativeLayout rl_profile_integral;
	private RelativeLayout rl_profile_relation;
	private RelativeLayout rl_profile_mychild;
	private RelativeLayout rl_profile_mychildimg;
	private Button bt_profile_invitation;
	private Button bt_profile_myphotoalbum;
	private Button bt_profile_setting;
	private MyKidApplication m_application = null;
	
	/**
	 * Request codes passed to startActivityForResult for the relation chooser and the child
	 * chooser, and matched again in onActivityResult.
	 */
	public final static int RELATION = 0x876;
	public final static int MYCHILD = 0x765;
	/**
	 * Copied once in onCreateView and left at 0 when there is no user, which showUI treats as no
	 * child chosen.
	 */
	private long m_babyid;
	private User m_user;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String displayname = "";
	/**
	 * Event ids of the pending own and child portrait uploads, empty until a portrait is clicked;
	 * onEventMainThread compares each incoming event id against both to decide which portrait a
	 * finished upload belongs to.
	 */
	private String mylogoid = "";//用户上传的自己头像的id
	private String childlogoid = "";// 用户上传孩子头像的id
	
	/**
	 * Built in onCreateView and used by both portrait update posts.
	 */
	private SmartClient m_smartclient;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.fragment_layout_profile, container, false);
		// EventBus rejects registering the same subscriber twice, and onCreateView can run again
		// on this instance while it stays registered until onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient=new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
		// With no signed-in user, m_babyid stays 0 and the screen keeps its default texts.
		if (m_user != null) {
			m_babyid = m_user.getLastBabyId();
		}
		
		initView(newsLayout);
		setListener();
		showUI();
		return newsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init() looks views up through getView(), which only returns a view after onCreateView,
		// so it runs here and setCenterTitle must come after it.
		init();
		setCenterTitle(R.string.profile);
	}

	/**
	 * 查找控件
	 * */
	private void initView(View newsLayout) {
		psimg_profile_myheadportrait = (PorterShapeImageView) newsLayout.findViewById(R.id.psimg_headportrait_profile);
		psimg_profile_childheadportrait = (PorterShapeImageView) newsLayout.findViewById(R.id.psimg_profile_childheadportrait);
		tv_profile_name = (TextView) newsLayout.findViewById(R.id.tv_profile_name);
		tv_profile_integral = (TextView) newsLayout.findViewById(R.id.tv_profile_integral);
		tv_profile_relation = (TextView) newsLayout.findViewById(R.id.tv_profile_relation);
		tv_profile_mychild = (TextView) newsLayout.findViewById(R.id.tv_profile_mychild);
		rl_profile_integral = (RelativeLayout) newsLayout.findViewById(R.id.rl_profile_integral);
		rl_profile_relation = (RelativeLayout) newsLayout.findViewById(R.id.rl_profile_relation);
		rl_profile_mychild = (RelativeLayout) newsLayout.findViewById(R.id.rl_profile_mychild);
		rl_profile_mychildimg = (RelativeLayout) newsLayout.findViewById(R.id.rl_profile_mychildimg);
		bt_profile_invitation = (Button) newsLayout.findViewById(R.id.bt_profile_invitation);
		bt_profile_myphotoalbum = (Button) newsLayout.findViewById(R.id.bt_profile_myphotoalbum);
		bt_profile_setting = (Button) newsLayout.findViewById(R.id.bt_profile_setting);
	}

	/**
	 * 设置监听
	 * */
	private void setListener() {
		psimg_profile_myheadportrait.setOnClickListener(listener);
		rl_profile_integral.setOnClickListener(listener);
		rl_profile_relation.setOnClickListener(listener);
		rl_profile_mychild.setOnClickListener(listener);
		rl_profile_mychildimg.setOnClickListener(listener);
		bt_profile_invitation.setOnClickListener(listener);
		bt_profile_myphotoalbum.setOnClickListener(listener);
		bt_profile_setting.setOnClickListener(listener);
	}

	/**
	 * 展示界面
	 * */
	private void showUI() {
		// 设置相关内容
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure, and loaded
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Credits show 0 when there is no user.
		tv_profile_integral.setText(String.valueOf(m_user != null? m_user.getUserCredits():0));
		String relation = "请选择";
		String babyname ="请先选择";
		if (m_user != null) {
			// A child counts only when the id is positive and the application still knows it;
			// otherwise the relation row is disabled until a child is chosen through
			// onActivityResult, and both rows show their prompt texts.
			if (m_babyid > 0&&m_application.getBaby(m_babyid)!=null) {
				Baby baby = m_application.getBaby(m_babyid);
				relation = baby.getRelation();
				babyname =baby.getBabyName();
			} else {
				// 未获取关系
				rl_profile_relation.setEnabled(false);
			}
			tv_profile_relation.setText(relation);
			tv_profile_mychild.setText(babyname);
		}

		// 显示头像-个人
		showHeadPortrait();
		// 显示头像-孩子
		showChildHeadPortrait();
		// 获取名字
		showRelationAndBabyName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 显示头像-个人
	 * */
	private void showHeadPortrait(){
		if (m_user != null) {
			// A stored logo is turned into a full URL by getFileURL with 1 as its second argument,
			// and a user without a logo gets a built-in drawable URI instead.
			String imageUrl=StringUtils.NotEmpty(m_user.getUserLogoURL())?m_application.getFileURL(m_user.getUserLogoURL(), 1): "drawable://2130837601";
			//用ImageLoader框架显示个人头像
			imageLoader.displayImage(imageUrl, psimg_profile_myheadportrait, options);
		}
		
	}
	/**
	 * 显示头像-孩子
	 * */
	private void showChildHeadPortrait(){
		// Reads the user's current last baby id rather than m_babyid, so after onActivityResult
		// refreshes m_user it shows the newly chosen child.
		if (m_user != null&&m_application.getBaby(m_user.getLastBabyId())!= null) {
			String logoURL=m_application.getBaby(m_user.getLastBabyId()).getLogoURL();
			String imageUrl=StringUtils.NotEmpty(logoURL)? m_application.getFileURL(logoURL, 1): "drawable://2130837758";
			//用ImageLoader框架显示孩子头像
			imageLoader.displayImage(imageUrl, psimg_profile_childheadportrait, options);
		}
	}
	/**
	 * 用户名称
	 * */
	private void showRelationAndBabyName() {
		if (m_user == null) {
			return;
		}
		Baby baby =m_application.getBaby(m_user.getLastBabyId());
		if (baby != null) {
			// The name line joins baby name, "的" and relation, for example "Lily" and "妈妈" give
			// "Lily的妈妈"; it is also passed to the album screen and stays empty while no baby is
			// known.
			displayname = baby.getBabyName()+ "的"+ baby.getRelation();
			tv_profile_name.setText(displayname);
		}
	}
	
	/**
	 * 点击事件监听
	 * */
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A new event id is rendered and stored on every click before the dialog starts, so
			// only the upload from the latest click is matched when its result arrives.
			case R.id.psimg_headportrait_profile://上传个人头像
				Intent intent_headportrait = new Intent();
				mylogoid = EventIdRender.render();
				intent_headportrait.putExtra("mylogoid", mylogoid);
				intent_headportrait.setClass(getActivity(), ProfileChangeLogoDialogActivity.class);
				startActivity(intent_headportrait);
				break;
			case R.id.bt_profile_myphotoalbum://我的相册
				// Without a user this button does nothing.
				if (m_user != null) {
					Intent intent = new Intent();
					intent.putExtra("userid", m_user.getUserId());
					intent.putExtra("groupid", m_user.getLastGroupId());
					intent.putExtra("userlogo", m_user.getUserLogoURL());
					intent.putExtra("displayname", displayname);
					intent.setClass(getActivity(),ProfileMyPhotoAlbumActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.bt_profile_invitation://邀请亲朋好友
				Intent intent_choose = new Intent(getActivity(), ProfileInviteChooseRelationActivity.class);
				startActivity(intent_choose);
				break;
			case R.id.rl_profile_relation://选择与孩子的关系
				Intent intent_relation = new Intent(getActivity(), ProfileChooseRelationActivity.class);
				startActivityForResult(intent_relation, RELATION);
				break;
			case R.id.rl_profile_mychild://获取我的孩子
				Intent intent_mychild = new Intent(getActivity(), ProfileChooseBabyActivity.class);
				startActivityForResult(intent_mychild, MYCHILD);
				break;
			// Uses the same dialog and the same "mylogoid" extra key as the own portrait; only
			// storing the id in childlogoid routes the finished upload to the child's portrait.
			case R.id.rl_profile_mychildimg://上传孩子头像
				Intent intent_child_headportrait = new Intent();
				childlogoid = EventIdRender.render();
				intent_child_headportrait.putExtra("mylogoid", childlogoid);
				intent_child_headportrait.setClass(getActivity(), ProfileChangeLogoDialogActivity.class);
				startActivity(intent_child_headportrait);
				break;
			case R.id.bt_profile_setting://设置
				startActivity(new Intent(getActivity(), ProfileSettingActivity.class));
				break;
			default:
				break;
			}			
		}		
	};
	/**
	 * A result is applied only with RESULT_OK and non-null data, but the name line is refreshed
	 * after every result, cancelled ones included.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*用户点击了选择与孩子的关系*/
		if (requestCode == RELATION && Activity.RESULT_OK == resultCode && data != null) {
			String relation = data.getStringExtra("relation");
			tv_profile_relation.setText(relation);
		} else if(requestCode == MYCHILD && Activity.RESULT_OK == resultCode && data != null) {
			/*用户点击了获取孩子名字*/
			if(m_user != null){
				// The chooser stored the child's ids on the user; the relation is read from the
				// application cache rather than from the result intent.
				m_user = m_application.getCurrentUser();
				Baby baby =m_application.getBaby(m_user.getLastBabyId());
				tv_profile_relation.setText(baby.getRelation());	
			}
			// The child's name comes from the "mychild" extra, and the relation row is re-enabled
			// because a child is now chosen.
			String mychild = data.getStringExtra("mychild");
			tv_profile_mychild.setText(mychild);
			rl_profile_relation.setEnabled(true);
			//显示头像-孩子
			showChildHeadPortrait();
		}
		showRelationAndBabyName();
	}

	/**
	 *  接收发送的事件是否成功
	 * @param res 返回的内容
	 * */
	public void onEventMainThread(EventUploadFileRes res){
		// Only result codes 1 and 0 are handled here, and the failure toast appears only for
		// uploads started by this fragment, whose event ids match.
		if (res.getResultCode() == 1) {
			
			if ((m_user != null) && (res.getEventId().equals(mylogoid))) {
				String userLogoURL = "";
				Map<String, String> map = res.getFileMap();
				// The loop keeps the value of the last entry in iteration order; a single uploaded
				// file gives its URL, and an empty map sends an empty string.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					userLogoURL = entry.getValue();
				}				
				sendHeadPortrait(userLogoURL);
			} else if ((m_user != null) && (res.getEventId().equals(childlogoid))) {
				String userLogoURL = "";
				Map<String, String> map = res.getFileMap();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					userLogoURL = entry.getValue();
				}	
				sendchildHeadPortrait(userLogoURL);
			}
		} else if (res.getResultCode() == 0) {
			
			if ((res.getEventId().equals(childlogoid)) || (res.getEventId().equals(mylogoid))) {
				Toast.makeText(getActivity(), "头像发送失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	/**
	 * Posts a blank nickname and the new iconfile to the account endpoint for this user; on
	 * success the URL is stored on the cached user, handed to the application, and shown again
	 * through showHeadPortrait, which reads it from m_user.
	 */
	private void sendHeadPortrait(final String userLogoURL) {
		String url = m_application.getApisServerURL() + "/account/users/" + m_user.getUserId();
		SmartParams params=new SmartParams();
		params.put("nickname", "");
		params.put("iconfile", userLogoURL);
		m_smartclient.post(url, params, new SmartCallback<Result>() {
			
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(getActivity(), "头像修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Result result) {
				m_user.setUserLogoURL(userLogoURL);
				m_application.setUser(m_user);
				Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
				m_user.setUserLogoURL(userLogoURL);
				showHeadPortrait();
			}
		}, Result.class);
	}
	
	/**
	 * The target child is the user's last baby id at the moment of the post, and the new file is
	 * sent as headfile.
	 */
	private void sendchildHeadPortrait(final String userLogoURL) {
		String url = m_application.getApisServerURL() + "/nsm/users/" + m_user.getUserId() + "/babys/" + m_user.getLastBabyId();
		SmartParams params=new SmartParams();
		params.put("headfile", userLogoURL);
		m_smartclient.post(url, params, new SmartCallback<Result>() {
			
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(getActivity(), "头像修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Result result) {
				Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
				// The cached baby is updated only if it is still known to the application;
				// otherwise only the toast shows.
				Baby baby=m_application.getBaby(m_user.getLastBabyId());
				if(baby!=null){
					baby.setLogoURL(userLogoURL);
					m_application.updateBaby(baby);
					showChildHeadPortrait();
				}
			}
		}, Result.class);
	}
	
}
