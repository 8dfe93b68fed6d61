/*
 * Shows a single shared photo and lets the user give or withdraw a flower on it. The photo id
 * comes from the fragment arguments, and the photo is fetched from the API server, after which
 * showUI fills the avatar, name, time, image, comment count and flower count. Tapping the flower
 * count sends a POST or a DELETE. Each success updates the shared spinfo object, the count label
 * and the icon, then posts an EventBus event. While attached, the fragment also receives
 * comment-count events and refreshes its label from them.
 */
package com.lanratra.android.family.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventGroupCommentFlower;
import com.lanratra.android.family.event.EnventSendCommentCount;
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupSinglePhoto;
import com.lanratra.android.family.persist.GroupSinglePhotoInformation;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCommentPhoto_Single extends UBaseFragment {

	private static final Logger logger = LoggerFactory
			.getLogger(FragmentGroupPublic.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private PorterShapeImageView img_commentphoto_headportrait;
	private TextView tv_commentphoto_sharesname;
	private TextView tv_commentphoto_sendtime;
	private ExpandableTextView tv_commentphoto_groupInfo;
	private TextView tv_commentphoto_greatcout;
	private TextView tv_commentphoto_commentscount;
	private ImageView img_commentphoto_photo;
	private MultipleLinesGridView gv_commentphoto_photos;

	// 加载图片
	private ImageLoader imageLoader;
	// 图片设置
	private DisplayImageOptions options;
	private DisplayImageOptions options_head;
	private LinearLayout ll_grouppublic;

	/**
	 * Holds the fetched photo data. The flower callbacks change its flag, flower id and count so
	 * that the next tap chooses the right request; it stays an empty object until a successful
	 * fetch replaces it.
	 */
	private GroupSinglePhotoInformation spinfo;
	// 点赞状态
	private boolean greatState = false;

	/**
	 * Set once from the arguments and reused in the fetch URL and in both flower URLs.
	 */
	private long photoid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDestroy limits event delivery to that span,
		// including onEventMainThread below.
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
		// This layout is shared with the group list item, so initView hides the parts a single
		// photo does not use.
		View rootview = inflater.inflate(R.layout.item_grouplayout_grouppublic,
				container, false);
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		// initView must run before loadData because the callbacks write to these views, and the
		// arguments must be read first because the URL needs photoid.
		initView(rootview);
		// 获取参数
		getParentDatats();
		loadData();
		return rootview;
	}

	private void getParentDatats() {
		// The fragment must be created with arguments; if the "photoid" key is missing,
		// Bundle.getLong returns 0 and that id is requested.
		photoid = getArguments().getLong("photoid");
	}

	private void loadData() {
		// In debug mode no request is made, so the content layout stays hidden and spinfo stays
		// null.
		if (!m_application.isDebugMode()) {
			// 显示进度
			UIProgressUtil.showProgress(getActivity());
			String url = m_application.getApisServerURL() + "/coc/photos/" + photoid;
			spinfo = new GroupSinglePhotoInformation();
			m_smartclient.get(url, new SmartCallback<GroupSinglePhoto>() {

				@Override
				public void onFailure(int code, String message) {
					logger.error("GroupShare failure : " + code + "," + message);
					UIProgressUtil.cancelProgress();
					// The response can arrive after the fragment has detached; getActivity is then
					// null and the toast is skipped.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "照片获取失败", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(int code, GroupSinglePhoto response) {
					// The UI is only filled when there is data and a host activity, but the
					// progress dialog is cancelled in every case.
					if (response.getData() != null && getActivity() != null) {
						spinfo = response.getData();
						// 显示UI
						showUI();
					}
					UIProgressUtil.cancelProgress();
				}
			}, GroupSinglePhoto.class);
		}
	}

	private void initView(View rootview) {
		ll_grouppublic = (LinearLayout) rootview
				.findViewById(R.id.ll_grouppublic);
		// Kept hidden until showUI so the empty layout is never visible while loading.
		ll_grouppublic.setVisibility(View.GONE);
		img_commentphoto_headportrait = (PorterShapeImageView) rootview
				.findViewById(R.id.img_headportrait_public);
		tv_commentphoto_sharesname = (TextView) rootview
				.findViewById(R.id.tv_sharersNmae_public);
		tv_commentphoto_sendtime = (TextView) rootview
				.findViewById(R.id.tv_sendtime_public);
		tv_commentphoto_groupInfo = (ExpandableTextView) rootview
				.findViewById(R.id.expand_text_view);
		tv_commentphoto_greatcout = (TextView) rootview
				.findViewById(R.id.tv_greatcout_public);
		tv_commentphoto_commentscount = (TextView) rootview
				.findViewById(R.id.tv_commentscount_public);
		gv_commentphoto_photos = (MultipleLinesGridView) rootview
				.findViewById(R.id.gv_images_public);
		img_commentphoto_photo = (ImageView) rootview
				.findViewById(R.id.img_commentphoto_photo);
		// Single-photo mode shows the lone ImageView and hides the multi-image grid and the
		// expandable text.
		gv_commentphoto_photos.setVisibility(View.GONE);
		img_commentphoto_photo.setVisibility(View.VISIBLE);
		tv_commentphoto_groupInfo.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void showUI() {
		ll_grouppublic.setVisibility(View.VISIBLE);
		imageLoader = ImageLoader.getInstance();
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo)
				.showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true).cacheOnDisk(true).build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// 头像
		String headfile;
		// A non-empty head file becomes a server URL through getFileURL with a second argument of
		// 1. Otherwise a drawable URI string is passed to the image loader instead.
		if (StringUtils.NotEmpty(spinfo.getHeadfile())) {
			headfile = m_application.getFileURL(spinfo.getHeadfile(), 1);
		} else {
			headfile = "drawable://2130837601";
		}
		imageLoader.displayImage(headfile, img_commentphoto_headportrait,
				options_head);
		tv_commentphoto_sharesname.setText(spinfo.getDisplayname());
		// 显示时间
		tv_commentphoto_sendtime.setText(DateUtil.getDate(getActivity(),
				spinfo.getCreatetime()));
		String photoUrl;
		// The photo follows the same rule, but getFileURL is called without the extra argument.
		if (StringUtils.NotEmpty(spinfo.getFilename())) {
			photoUrl = m_application.getFileURL(spinfo.getFilename());
		} else {
			photoUrl = "drawable://2130837666";
		}
		imageLoader.displayImage(photoUrl, img_commentphoto_photo, options);
		// 评论数量
		tv_commentphoto_commentscount.setText(String.valueOf(spinfo
				.getCommentscnt()));
		// 点赞样式
		changeFlowerStyle(spinfo.isHasmyflower());
		// 花数量
		tv_commentphoto_greatcout.setText(String.valueOf(spinfo.getFlowerscnt()));
		// 点赞监听事件。
		tv_commentphoto_greatcout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch follows spinfo's flag, and greatState blocks a second request while
				// one is pending. For example, with hasmyflower true, myflowerid 42 and greatState
				// false, the tap sets greatState and calls cancelFlower, and a second tap before
				// the reply does nothing.
				if (spinfo.isHasmyflower()) {
					if (spinfo.getMyflowerid() != 0 && !greatState) {
						greatState = true;
						cancelFlower(photoid);
					}
				} else {
					if (spinfo.getMyflowerid() == 0 && !greatState) {
						greatState = true;
						setFlower(photoid);
					}
				}
			}
		});
	}

	private void setFlower(long photoid) {
		// A POST to the photo's flowers collection creates the user's flower. The returned flower
		// id is stored so it can be deleted later.
		String url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers";
		m_smartclient.post(url, new SmartCallback<GroupFlowers>() {

			@Override
			public void onFailure(int code, String message) {
				logger.error("GroupShare failure : " + code + "," + message);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "点赞失败：" + message,
						Toast.LENGTH_SHORT).show();
				greatState = false;
			}

			@Override
			public void onSuccess(int code, GroupFlowers response) {
				if (getActivity() == null) {
					return;
				}
				// The lock is cleared before the data check, so a success without data still
				// allows another tap.
				greatState = false;
				if (spinfo != null && response.getData() != null) {
					spinfo.setHasmyflower(true);
					spinfo.setMyflowerid(response.getData().getFlowerid());
					// The count is read from spinfo rather than the label, so 5 becomes 6 both on
					// screen and in spinfo.
					long floweCount = spinfo.getFlowerscnt();
					tv_commentphoto_greatcout
							.setText(String.valueOf(floweCount + 1));
					spinfo.setFlowerscnt(floweCount + 1);
					changeFlowerStyle(true);
					// Tells other screens that a single photo gained a flower.
					EventBus.getDefault().post(
							new EnventGroupCommentFlower(MyKidConfig.COMMENTPHOTOSTYPE_SINGLE, true));
				}
			}
		}, GroupFlowers.class);
	}

	private void cancelFlower(long photoid) {
		// The flower id is read at call time, and the click handler only gets here when it is
		// non-zero.
		long flowerid = spinfo.getMyflowerid();
		String url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers/" + flowerid;
		m_smartclient.delete(url, new SmartCallback<Result>() {

			@Override
			public void onFailure(int code, String message) {
				logger.error("GroupShare failure : " + code + "," + message);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "取消点赞失败：" + message,
						Toast.LENGTH_SHORT).show();
				greatState = false;
			}

			@Override
			public void onSuccess(int code, Result response) {
				if (getActivity() == null) {
					return;
				}
				if (spinfo != null) {
					spinfo.setHasmyflower(false);
					changeFlowerStyle(false);
					// Mirrors setFlower: 6 becomes 5, and the flower id is reset to 0 so the next
					// tap takes the setFlower branch.
					long floweCount = spinfo.getFlowerscnt();
					tv_commentphoto_greatcout
							.setText(String.valueOf(floweCount - 1));
					spinfo.setFlowerscnt(floweCount - 1);
					spinfo.setMyflowerid(0);
					greatState = false;
					EventBus.getDefault().post(
							new EnventGroupCommentFlower(MyKidConfig.COMMENTPHOTOSTYPE_SINGLE, false));
				}
			}
		}, Result.class);
	}

	/**
	 * 点赞样式改变
	 * 
	 * @param flowerState
	 */
	@SuppressWarnings("deprecation")
	private void changeFlowerStyle(boolean flowerState) {
		// The checked icon means the user has given a flower; the normal icon means not.
		int drawableRes = flowerState ? R.drawable.icon_group_flower_checked
				: R.drawable.icon_group_flower_normal;
		Drawable drawable = getActivity().getResources().getDrawable(
				drawableRes);

		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_commentphoto_greatcout.setCompoundDrawables(drawable, // 左边
				null, // 上边
				null, // 右边
				null // 下边
		);
	}

	/**
	 * 评论更新后，刷新评论数量
	 * 
	 * @param commentCount
	 */
	public void onEventMainThread(EnventSendCommentCount commentCount) {
		// Only events tagged as the single-photo type change this label; the count is taken
		// directly from the event.
		if (commentCount.getObj() == MyKidConfig.COMMENTPHOTOSTYPE_SINGLE) {
			tv_commentphoto_commentscount.setText(String.valueOf(commentCount
					.getCommentCount()));
		}
	}
}
