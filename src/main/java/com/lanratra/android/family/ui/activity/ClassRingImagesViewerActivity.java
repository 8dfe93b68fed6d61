/*
 * Shows a shared item's photos in a swipeable pager with a page counter. It lets the user give or
 * withdraw a flower, and add or remove a favorite, for the photo on screen. rend first builds an
 * empty adapter in showUI and then fills it in getIntentDatas, so that order is required. Each
 * load of the current photo's details, on resume or on swipe, replaces spinfo. The flower and
 * favorite requests write back only if spinfo is still the object they started from, and
 * greatState lets one flower request run at a time.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.ImageBrowserAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupImageItem;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.persist.GroupSinglePhoto;
import com.lanratra.android.family.persist.GroupSinglePhotoFavorites;
import com.lanratra.android.family.persist.GroupSinglePhotoInformation;
import com.lanratra.android.family.util.ToastUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI：课程照片查看器
 */
public class ClassRingImagesViewerActivity extends UBaseFragemtActivity implements ImageBrowserAdapter.ImageBrowserListener {
	private static final Logger logger = LoggerFactory.getLogger(ClassRingImagesViewerActivity.class);
	
	/**
	 * The activity itself, used for toasts, progress, resources and starting screens, including
	 * from request callbacks.
	 */
	private Context context = this;
	
	private MyKidApplication m_application;
	/**
	 * Created in prev; every photo, flower and favorite request goes through it.
	 */
	private SmartClient m_smartclient;
	
	private ViewPager vp_imageviewer;
	private TextView tv_back_transparenttitle,tv_right_transparenttitle,
					tv_transparentbottom_flower,tv_transparentbottom_comment,
					tv_transparentbottom_favorites,tv_transparentbottom_share;
	
	private RelativeLayout rl_title_viewer,rl_bottom_viewer;
	
	private ImageBrowserAdapter adapter;
	
	/**
	 * Holds the item passed in the intent; its photo list drives the pager.
	 */
	private GroupShareItem groupShareItem;
	/**
	 * Details of the photo on screen; getSinglePhotoInformation swaps in a new object on each
	 * load, so reference identity tells which load a pending request belongs to.
	 */
	private GroupSinglePhotoInformation spinfo;
	
	/**
	 * Compared in displaysCollectionBox to decide whether the favorites dialog opens.
	 */
	private int viewerType = 0;//图片查看器类型
	/**
	 * Id of the photo currently shown; every request URL is built from it.
	 */
	private long photoid = 0;
	/**
	 * count is the number of images and page the 1-based index shown in the title counter.
	 */
	private int count = 0;
	private int page = 0;
	private int position = 0;
	/**
	 * Whether the next tap on the image shows the title and bottom bars; it starts false, so the
	 * first tap hides them.
	 */
	private boolean showstate = false;
	/**
	 * Set before a flower request starts and cleared in both of its callbacks, so taps during a
	 * request are ignored.
	 */
	private boolean greatState = false;//点赞状态，true为正在点赞中
	
	private List<GroupImageItem> photos;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Locks the viewer to portrait, then inflates the layout before any view lookup in find.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init(R.layout.activity_classringimagesviewer);
		
		m_application = (MyKidApplication)getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		vp_imageviewer = (ViewPager)this.findViewById(R.id.vp_imageviewer);
		
		tv_back_transparenttitle = (TextView)this.findViewById(R.id.tv_back_transparenttitle);
		tv_right_transparenttitle = (TextView)this.findViewById(R.id.tv_right_transparenttitle);
		tv_transparentbottom_flower = (TextView)this.findViewById(R.id.tv_transparentbottom_flower);
		tv_transparentbottom_comment = (TextView)this.findViewById(R.id.tv_transparentbottom_comment);
		tv_transparentbottom_favorites = (TextView)this.findViewById(R.id.tv_transparentbottom_favorites);
		tv_transparentbottom_share = (TextView)this.findViewById(R.id.tv_transparentbottom_share);
		// The share button starts hidden, so its listener bound in bind cannot fire while it stays
		// gone.
		tv_transparentbottom_share.setVisibility(View.GONE);
		
		rl_title_viewer = (RelativeLayout)this.findViewById(R.id.rl_title_viewer);
		rl_bottom_viewer = (RelativeLayout)this.findViewById(R.id.rl_bottom_viewer);
	}

	@Override
	public void bind() {
		tv_back_transparenttitle.setOnClickListener(listener);
		tv_transparentbottom_flower.setOnClickListener(listener);
		tv_transparentbottom_comment.setOnClickListener(listener);
		tv_transparentbottom_share.setOnClickListener(listener);
		tv_transparentbottom_favorites.setOnClickListener(listener);
		vp_imageviewer.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void rend() {
		// showUI creates the adapter that getIntentDatas fills, so this order must hold.
		showUI();
		getIntentDatas();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including return from the comment screen, so the flower and comment
		// counts are reloaded.
		UIProgressUtil.showProgress(context, false);
		getSinglePhotoInformation();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back_transparenttitle:// 返回
				finish();
				break;
			case R.id.tv_transparentbottom_flower:
				// Withdraw only when a flower id is known; give only when no flower and no id are
				// recorded; other states and in-flight requests do nothing.
				if (spinfo != null && spinfo.isHasmyflower()) {
					if(spinfo.getMyflowerid() != 0 && !greatState){
						greatState = true;
						cancelFlower();
					}
				} else if (spinfo != null && !spinfo.isHasmyflower() && spinfo.getMyflowerid() == 0 && !greatState) {
					greatState = true;
					addFlower();
				}
				break;
			case R.id.tv_transparentbottom_comment:
				startActivityToClassRingCommentActivity();
				break;
			case R.id.tv_transparentbottom_share:
				displaysShareBox();
				break;
			case R.id.tv_transparentbottom_favorites:
				// The favorite branch follows hasmyfavor alone, with no in-flight guard.
				if (spinfo != null && spinfo.isHasmyfavor()) {
					cancelCollection();
				} else if (spinfo != null && !spinfo.isHasmyfavor()) {
					implementCollection();
				}
				break ;
			default:
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// photoid is updated before loading because getSinglePhotoInformation reads the field.
			photoid = photos.get(position).getPhotoid();
			UIProgressUtil.showProgress(context, false);
			getSinglePhotoInformation();
			// For example, selecting position 2 of 5 photos shows "3/5".
			page = (position==0 && count==0) ? 0 : position+1;
			tv_right_transparenttitle.setText(page + "/" + count);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * 获取intent数据
	 */
	private void getIntentDatas() {
		Intent intent = getIntent();
		// The caller must pass a GroupShareItem; position defaults to the first photo.
		groupShareItem = (GroupShareItem)intent.getSerializableExtra("groupShareItem");
		position = intent.getIntExtra("position", 0);
		photos = groupShareItem.getPhotos();
		
		List<String> images = new ArrayList<String>();
		// Selects the starting photo so the details load reads the right id.
		photoid = photos.get(position).getPhotoid();
		for(GroupImageItem gii : photos){
			// Each filename is turned into a full file URL for the adapter.
			images.add(m_application.getFileURL(gii.getFilename()));
		}
		adapter.setImageList(images);
		adapter.notifyDataSetChanged();
		
		// Called after the adapter has its images so the pager can move to the requested index.
		vp_imageviewer.setCurrentItem(position);
		count = images != null ? images.size() : 0;
		// Only an empty list at position 0 gives "0/0"; otherwise the counter is 1-based.
		page = (position==0 && count==0) ? 0 : position+1;
		tv_right_transparenttitle.setText(page + "/" + count);
	}
	
	/**
	 * 显示UI
	 */
	public void showUI() {
		List<String> images = new ArrayList<String>();
		// Starts with an empty list that getIntentDatas replaces; this activity receives the
		// adapter's click callbacks.
		adapter = new ImageBrowserAdapter(this, images, false);
		adapter.setImageBrowserListener(this);
		vp_imageviewer.setAdapter(adapter);
	}
	
	/**
	 * 获取单张照片详细信息
	 */
	private void getSinglePhotoInformation() {
		// Replaced at once, which makes any flower or favorite request still pending for the old
		// object ignore its answer.
		spinfo = new GroupSinglePhotoInformation();
		// a photo's details apply only while it is still the one shown
		final long id = photoid;
		String url = m_application.getApisServerURL() + "/coc/photos/" + photoid;
		m_smartclient.get(url, new SmartCallback<GroupSinglePhoto>() {
			public void onFailure(int statusCode, String message) {
				logger.error("ImagesViewer failure : " + statusCode + "," + message);
				UIProgressUtil.cancelProgress();
				Toast.makeText(context, "获取照片信息失败", Toast.LENGTH_SHORT).show();
			}
			public void onSuccess(int statusCode, GroupSinglePhoto response) {
				// Applies the answer only if the user has not swiped to another photo meanwhile.
				if(response.getData() != null && id == photoid){
					spinfo = response.getData();
					changeFlowerButtonStyle(spinfo.isHasmyflower());
					tv_transparentbottom_flower.setText(String.valueOf(spinfo.getFlowerscnt()));
					tv_transparentbottom_comment.setText(String.valueOf(spinfo.getCommentscnt()));
					changeFavoritesButtonStyle(spinfo.isHasmyfavor());
				}
				// The progress indicator is closed whether or not the answer was applied.
				UIProgressUtil.cancelProgress();
			}
		}, GroupSinglePhoto.class);
	}
	
	/**
	 * 更新点赞按钮样式
	 * @param flowerState 是否点赞
	 */
	private void changeFlowerButtonStyle(boolean flowerState) {
		int iconRes = flowerState == true ? R.drawable.icon_heart_pink : R.drawable.icon_heart_hollow;
		Drawable drawable = context.getResources().getDrawable(iconRes);   
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		tv_transparentbottom_flower.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * 更新收藏按钮样式
	 * @param favoritesState 是否收藏
	 */
	private void changeFavoritesButtonStyle(boolean favoritesState) {
		// Yellow marks a favorited photo, white one that is not.
		int iconRes = favoritesState == true ? R.drawable.icon_collection_yellow : R.drawable.icon_collection_white;
		Drawable drawable = context.getResources().getDrawable(iconRes);   
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		tv_transparentbottom_favorites.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * 点赞(花)
	 */
	private void addFlower(){
		// the shown photo's details; a flower's answer changes them only while they still show
		final GroupSinglePhotoInformation info = spinfo;
		// Posts a new flower for the current photo; the server answers with the flower's id.
		String url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers";
		m_smartclient.post(url, new SmartCallback<GroupFlowers>() {
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greatState = false; 
			}
			public void onSuccess(int statusCode, GroupFlowers response) {
				// A reload of the details since the tap makes info differ from spinfo, and the
				// answer is dropped.
				if(response.getData() != null && info == spinfo){
					spinfo.setHasmyflower(true);
					// The returned id is kept because withdrawing the flower deletes it by this
					// id.
					spinfo.setMyflowerid(response.getData().getFlowerid());
					long floweCount = spinfo.getFlowerscnt();
					// The count is raised locally instead of reloading, e.g. 4 flowers become 5.
					tv_transparentbottom_flower.setText(String.valueOf(floweCount+1));
					spinfo.setFlowerscnt(floweCount+1);
					changeFlowerButtonStyle(true);
					ToastUtil.showMyToast(context, R.drawable.icon_heart_big, "");
				}
				// Cleared even when the answer is dropped, so the button works again.
				greatState = false; 
			}
		}, GroupFlowers.class);
	}
	
	/**
	 * 取消点赞(花)
	 */
	private void cancelFlower(){
		final GroupSinglePhotoInformation info = spinfo;
		// The flower click branch only calls this when the id is non-zero.
		long flowerid = spinfo.getMyflowerid();
		String url = m_application.getApisServerURL() + "/coc/photos/" + photoid
					+ "/flowers/" + flowerid;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "取消点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greatState = false; 
			}
			public void onSuccess(int statusCode, Result response) {
				if(info == spinfo){
					spinfo.setHasmyflower(false);
					changeFlowerButtonStyle(false);
					long floweCount = spinfo.getFlowerscnt();
					tv_transparentbottom_flower.setText(String.valueOf(floweCount-1));
					spinfo.setFlowerscnt(floweCount-1);
					// Resetting the id to 0 lets the next tap take the give-flower branch.
					spinfo.setMyflowerid(0);
					ToastUtil.showMyToast(context, R.drawable.icon_heart_break_big, "");
				}
				greatState = false; 
			}
		}, Result.class);
	}
	
	/**
	 * 跳转到课堂圈评论页面
	 */
	private void startActivityToClassRingCommentActivity() {
		// spinfo is set by every details load, and the comment screen gets its photo id.
		if(spinfo != null){
			Intent intent = new Intent();
			intent.putExtra("photoid", spinfo.getPhotoid());
			intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_SINGLE);
			intent.setClass(context, ClassRingCommentActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 显示分享对话框
	 */
	private void displaysShareBox() {
		// Opens the share screen with no extras.
		context.startActivity(new Intent(context, ClassRingShareDialogstyleActivity.class));
	}
	
	/**
	 * 收藏图片
	 */
	private void implementCollection() {
		final GroupSinglePhotoInformation info = spinfo;
		String url = m_application.getApisServerURL() + "/coc/favorphotos/";
		SmartParams params = new SmartParams();
		// The photo id goes in the request parameters, not in the URL.
		params.put("photoid", photoid);
		m_smartclient.post(url,params,new SmartCallback<GroupSinglePhotoFavorites>() {
					public void onFailure(int statusCode, String message) {
						logger.error("GroupShare failure : " + statusCode + "," + message);
						Toast.makeText(context, "收藏失败：" + message, Toast.LENGTH_SHORT).show();
					}
					public void onSuccess(int statusCode, GroupSinglePhotoFavorites response) {
						if(response.getData() != null && info == spinfo){
							spinfo.setHasmyfavor(true);
							// The favorite id from the answer is stored on the details object.
							spinfo.setMyfavorid(response.getData().getFavorid());
							changeFavoritesButtonStyle(true);
							ToastUtil.showMyToast(context, R.drawable.icon_collection_yellow_big, "");
						}
					}
				}, GroupSinglePhotoFavorites.class);
	}
	
	/**
	 * 删除收藏
	 */
	private void cancelCollection() {
		final GroupSinglePhotoInformation info = spinfo;
		// The favorite is removed by photo id, not by favorite id.
		String url = m_application.getApisServerURL() + "/coc/favorphotos/" + photoid;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "取消收藏失败：" + message, Toast.LENGTH_SHORT).show();
			}
			public void onSuccess(int statusCode, Result response) {
				// Drops the answer if the photo's details were reloaded since the tap.
				if(info != spinfo) return;
				spinfo.setHasmyfavor(false);
				changeFavoritesButtonStyle(false);
				ToastUtil.showMyToast(context, R.drawable.icon_collection_gray_big, "");
			}
		}, Result.class);
	}
	
	/**
	 * 显示收藏对话框
	 */
	private void displaysCollectionBox() {
		// The favorites dialog is skipped when viewerType equals IMAGESVIEWER_SINGLE. It uses
		// spinfo's filename, so spinfo must be set.
		if (viewerType != MyKidConfig.IMAGESVIEWER_SINGLE) {
			Intent intent = new Intent();
			// The dialog receives the photo's filename from the loaded details.
			intent.putExtra("img", spinfo.getFilename());
			intent.setClass(context, ClassRingFavoritesDialogstyleActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onIPZClick() {
		// With showstate false both bars are hidden; with true they are shown; the flag then flips
		// for the next tap.
		rl_title_viewer.setVisibility(showstate ? View.VISIBLE : View.GONE );
		rl_bottom_viewer.setVisibility(showstate ? View.VISIBLE : View.GONE );
		showstate = !showstate;
	}

	@Override
	public void onILClick() {
		// The adapter's other callback opens the favorites dialog for the shown photo.
		displaysCollectionBox();
	}
}
