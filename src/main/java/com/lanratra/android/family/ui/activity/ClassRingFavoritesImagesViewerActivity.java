/*
 * Shows the photos of one favorites item from the launching intent in a portrait pager with an
 * "n/total" counter, and lets the user toggle a flower or a favorite on the shown photo through
 * REST calls. rend installs an empty adapter first, and getIntentDatas then fills it and jumps to
 * the starting photo. On each resume and each page change, photoid is updated and that photo's
 * details are fetched into spinfo. The click handlers and network callbacks read and change spinfo
 * to keep icons and counts in step without a refetch. The adapter's two listener callbacks either
 * toggle the title and bottom bars or open a favorites dialog, and an OK result from that dialog
 * adds the favorite.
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
import com.lanratra.android.family.persist.GroupFavoriteItem;
import com.lanratra.android.family.persist.GroupFavoriteItemPhoto;
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupSinglePhoto;
import com.lanratra.android.family.persist.GroupSinglePhotoFavorites;
import com.lanratra.android.family.persist.GroupSinglePhotoInformation;
import com.lanratra.android.family.util.ToastUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassRingFavoritesImagesViewerActivity extends UBaseFragemtActivity implements ImageBrowserAdapter.ImageBrowserListener {

private static final Logger logger = LoggerFactory.getLogger(ClassRingFavoritesImagesViewerActivity.class);

/**
 * Holds the activity itself, so listeners and anonymous callbacks can reach resources and show
 * toasts.
 */
private Context context = this;
private ImageBrowserAdapter adapter;

private RelativeLayout rl_title_viewer;
private RelativeLayout rl_bottom_viewer;
private TextView tv_back_transparenttitle;
private TextView tv_right_transparenttitle;

private TextView tv_transparentbottom_flower;
private TextView tv_transparentbottom_comment;
private TextView tv_transparentbottom_favorites;
private TextView tv_transparentbottom_share;

private ViewPager vp_imageviewer;

private GroupFavoriteItem groupFavoriteItem;
/**
 * The item's photo list, indexed by pager position; set in getIntentDatas and read on every page
 * change.
 */
private List<GroupFavoriteItemPhoto> photos;

private MyKidApplication m_application;
private SmartClient m_smartclient;

/**
 * Starts at 0 and is compared with IMAGESVIEWER_SINGLE to decide whether the favorites dialog may
 * open.
 */
private int viewerType = 0;
/**
 * Id of the photo now shown; every request URL is built from it.
 */
private long photoid = 0l;
/**
 * count is the number of photos, and page is the 1-based number shown in the counter, so index 2
 * of 5 shows "3/5".
 */
private int count = 0;
private int page = 0;
private int position = 0;

/**
 * Starts false, so the first onIPZClick hides both bars before the flag flips to true.
 */
private boolean showstate = false;
/**
 * True while a flower add or cancel request is pending, so repeat taps send no second request
 * until a callback clears it.
 */
private boolean greatState = false;

/**
 * Details of the shown photo; replaced by an empty object at the start of each fetch.
 */
private GroupSinglePhotoInformation spinfo;

@Override
public void prev(Bundle savedInstanceState) {
	super.prev(savedInstanceState);
	// portrait only
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	init(R.layout.activity_classringimagesviewer);

	this.m_application = (MyKidApplication) this.getApplication();
	// The single HTTP client that every request in this activity goes through.
	this.m_smartclient = new SmartClient(m_application);
}

@Override
public void find() {
	this.vp_imageviewer = (ViewPager) findViewById(R.id.vp_imageviewer);
	this.tv_back_transparenttitle = (TextView) findViewById(R.id.tv_back_transparenttitle);
	this.tv_right_transparenttitle = (TextView) findViewById(R.id.tv_right_transparenttitle);
	this.tv_transparentbottom_flower = (TextView) findViewById(R.id.tv_transparentbottom_flower);
	this.tv_transparentbottom_comment = (TextView) findViewById(R.id.tv_transparentbottom_comment);
	this.tv_transparentbottom_favorites = (TextView) findViewById(R.id.tv_transparentbottom_favorites);
	this.tv_transparentbottom_share = (TextView) findViewById(R.id.tv_transparentbottom_share);
	this.rl_title_viewer = (RelativeLayout) findViewById(R.id.rl_title_viewer);
	this.rl_bottom_viewer = (RelativeLayout) findViewById(R.id.rl_bottom_viewer);

	// Only the favorites button stays visible, though bind still attaches the listener to all four
	// buttons.
	tv_transparentbottom_comment.setVisibility(View.GONE);
	tv_transparentbottom_flower.setVisibility(View.GONE);
	tv_transparentbottom_share.setVisibility(View.GONE);
}

@Override
public void bind() {
	this.tv_back_transparenttitle.setOnClickListener(listener);
	this.tv_transparentbottom_flower.setOnClickListener(listener);
	this.tv_transparentbottom_comment.setOnClickListener(listener);
	this.tv_transparentbottom_share.setOnClickListener(listener);
	this.tv_transparentbottom_favorites.setOnClickListener(listener);
	this.vp_imageviewer.setOnPageChangeListener(onPageChangeListener);
}

@Override
public void rend() {
	// The favorites icon starts yellow until the details arrive and changeFavoritesButtonStyle
	// sets the real state.
	Drawable drawable = context.getResources().getDrawable(R.drawable.icon_collection_yellow);
	// setCompoundDrawables draws with the drawable's existing bounds, so they must be set first;
	// the same holds in both style helpers.
	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

	this.tv_transparentbottom_favorites.setCompoundDrawables(drawable, null, null, null);

	// Must run before getIntentDatas, which calls setImageList on the adapter created here.
	showUI();

	getIntentDatas();
}

public void showUI() {
	List<String> images = new ArrayList<String>();
	adapter = new ImageBrowserAdapter(this, images, false);
	adapter.setImageBrowserListener(this);
	vp_imageviewer.setAdapter(adapter);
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

	// The progress indicator is cancelled in both the success and failure callbacks of the fetch.
	UIProgressUtil.showProgress(context, false);

	// Refetching on each resume reloads the counts and icons for photoid whenever the activity
	// returns to the foreground.
	getSinglePhotoInformation();
}

private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// photoid changes before the fetch, so the request and the stale-response check in
		// getSinglePhotoInformation both use the new photo.
		photoid = photos.get(position).getPhotoid();
		UIProgressUtil.showProgress(context, false);
		getSinglePhotoInformation();

		// page is 0 only when position and count are both 0; otherwise it is position + 1.
		page = (position == 0 && count == 0) ? 0 : (position + 1);

		tv_right_transparenttitle.setText(String.valueOf(page) + "/" + String.valueOf(count));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
};

private View.OnClickListener listener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_transparenttitle:
			finish();
			break;
		case R.id.tv_transparentbottom_flower:
			// An unlike is sent only when the details say the user has a flower with a nonzero id.
			// A like is sent only when the user has none and the id is 0.
			if (spinfo != null) {
				if (spinfo.isHasmyflower()) {
					if (spinfo.getMyflowerid() != 0 && !greatState) {
						// The flag is raised before the request starts, so a double tap sends one
						// request.
						greatState = true;
						cancelFlower();
					}
				} else {
					if (spinfo.getMyflowerid() == 0 && !greatState) {
						greatState = true;
						addFlower();
					}
				}
			}
			break;
		case R.id.tv_transparentbottom_comment:
			startActivityToClassRingCommentActivity();
			break;
		case R.id.tv_transparentbottom_share:
			displaysShareBox();
			break;
		case R.id.tv_transparentbottom_favorites:
			// When the details are missing or not yet favored, a tap adds the favorite; otherwise
			// it removes it.
			if (spinfo != null && spinfo.isHasmyfavor()) {
				cancelCollection();
			} else {
				implementCollection();
			}
			break;
		default:
			break;
		}
	}
};

private void getIntentDatas() {
	Intent intent = super.getIntent();
	groupFavoriteItem = (GroupFavoriteItem) intent.getSerializableExtra("groupFavoriteItem");
	// The position defaults to 0. The extra item must be present and its photo list must hold that
	// index, or the get below throws.
	position = intent.getIntExtra("position", 0);

	photos = groupFavoriteItem.getPhotos();
	List<String> images = new ArrayList<String>();
	photoid = photos.get(position).getPhotoid();

	for (GroupFavoriteItemPhoto gii : photos) {
		// Each stored filename is turned into a full URL by the application.
		images.add(this.m_application.getFileURL(gii.getFilename()));
	}

	adapter.setImageList(images);
	adapter.notifyDataSetChanged();

	// count is still 0 at this point, so any counter text written from onPageSelected during this
	// call is replaced by the text set at the end of this method.
	vp_imageviewer.setCurrentItem(position);

	count = images != null ? images.size() : 0;
	page = (position == 0 && count == 0) ? 0 : (position + 1);

	tv_right_transparenttitle.setText(String.valueOf(page) + "/" + String.valueOf(count));
}

private void getSinglePhotoInformation() {
	// A fresh empty object replaces the previous photo's details, so handlers cannot act on them
	// while the request runs.
	spinfo = new GroupSinglePhotoInformation();
	// a photo's details apply only while it is still the one shown
	final long id = photoid;
	String reqUrl = m_application.getApisServerURL() + "/coc/photos/" + photoid;
	m_smartclient.get(reqUrl, new SmartCallback<GroupSinglePhoto>() {
		@Override
		public void onFailure(int statusCode, String message) {
			logger.error("ImagesViewer failure : " + statusCode + "," + message);
			UIProgressUtil.cancelProgress();
			Toast.makeText(context, "获取照片信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, GroupSinglePhoto response) {
			// A response for a photo the user has already paged away from is dropped. The progress
			// indicator is still cancelled.
			if (response.getData() != null && id == photoid) {
				spinfo = response.getData();
				changeFlowerButtonStyle(spinfo.isHasmyflower());
				tv_transparentbottom_flower.setText(String.valueOf(spinfo.getFlowerscnt()));
				tv_transparentbottom_comment.setText(String.valueOf(spinfo.getCommentscnt()));
				changeFavoritesButtonStyle(spinfo.isHasmyfavor());
			}
			UIProgressUtil.cancelProgress();
		}
	}, GroupSinglePhoto.class);
}

private void changeFlowerButtonStyle(boolean flowerState) {
	// Pink heart when the user has given a flower, hollow heart otherwise.
	int icon_id = R.drawable.icon_heart_hollow;
	if (flowerState) {
		icon_id = R.drawable.icon_heart_pink;
	} else {
		icon_id = R.drawable.icon_heart_hollow;
	}

	Drawable drawable = context.getResources().getDrawable(icon_id);
	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	tv_transparentbottom_flower.setCompoundDrawables(drawable, null, null, null);
}

private void changeFavoritesButtonStyle(boolean favoritesState) {
	// Yellow icon when favored, white otherwise.
	int icon_id = R.drawable.icon_collection_yellow;
	if (favoritesState) {
		icon_id = R.drawable.icon_collection_yellow;
	} else {
		icon_id = R.drawable.icon_collection_white;
	}

	Drawable drawable = context.getResources().getDrawable(icon_id);
	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	tv_transparentbottom_favorites.setCompoundDrawables(drawable, null, null, null);
}

private void addFlower() {
	// The response carries the new flower id. It is stored so that cancelFlower can address that
	// flower.
	String reqUrl = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers";

	m_smartclient.post(reqUrl, new SmartCallback<GroupFlowers>() {
		@Override
		public void onFailure(int statusCode, String message) {
			logger.error("GroupShare failure : " + statusCode + "," + message);
			Toast.makeText(context, "点赞失败：" + message, Toast.LENGTH_SHORT).show();
			greatState = false;
		}

		@Override
		public void onSuccess(int statusCode, GroupFlowers response) {
			if (response.getData() != null && spinfo != null) {
				spinfo.setHasmyflower(true);
				spinfo.setMyflowerid(response.getData().getFlowerid());
				long floweCount = spinfo.getFlowerscnt();
				// The count changes locally, for example 4 becomes 5, with no refetch.
				tv_transparentbottom_flower.setText(String.valueOf(floweCount + 1));
				spinfo.setFlowerscnt(floweCount + 1);
				changeFlowerButtonStyle(true);
				greatState = false;
				ToastUtil.showMyToast(context, R.drawable.icon_heart_big, "");
			}
		}
	}, GroupFlowers.class);
}

private void cancelFlower() {
	long flowerid = 0l;
	flowerid = spinfo.getMyflowerid();
	// Deletes by the flower id taken from the fetched details or from a previous addFlower.
	String reqUrl = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers/" + flowerid;
	m_smartclient.delete(reqUrl, new SmartCallback<Result>() {
		@Override
		public void onFailure(int statusCode, String message) {
			logger.error("GroupShare failure : " + statusCode + "," + message);
			Toast.makeText(context, "取消点赞失败：" + message, Toast.LENGTH_SHORT).show();
			greatState = false;
		}

		@Override
		public void onSuccess(int statusCode, Result response) {
			if (spinfo != null) {
				spinfo.setHasmyflower(false);
				changeFlowerButtonStyle(false);
				long floweCount = spinfo.getFlowerscnt();
				tv_transparentbottom_flower.setText(String.valueOf(floweCount - 1));
				spinfo.setFlowerscnt(floweCount - 1);
				// Resetting the id to 0 lets the next tap pass the add branch's check.
				spinfo.setMyflowerid(0);
				greatState = false;
				ToastUtil.showMyToast(context, R.drawable.icon_heart_break_big, "");
			}
		}
	}, Result.class);
}

private void startActivityToClassRingCommentActivity() {
	Intent intent = new Intent();
	// Passes the photo id from the loaded details together with the single-photo comment type.
	intent.putExtra("photoid", spinfo.getPhotoid());
	intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_SINGLE);

	intent.setClass(context, ClassRingCommentActivity.class);
	startActivity(intent);
}

private void displaysShareBox() {
	Intent intent = new Intent(context, ClassRingShareDialogstyleActivity.class);
	startActivity(intent);
}

/**
 * Request code for the favorites dialog, matched in onActivityResult.
 */
private static final int REQUEST_SELCT_CONLLECTION = 4659;

private void implementCollection() {
	// Sends photoid as a parameter; the returned favor id is stored in spinfo.
	String reqUrl = m_application.getApisServerURL() + "/coc/favorphotos/";
	SmartParams params = new SmartParams();
	params.put("photoid", photoid);
	m_smartclient.post(reqUrl, params, new SmartCallback<GroupSinglePhotoFavorites>() {
		@Override
		public void onFailure(int statusCode, String message) {
			logger.error("GroupShare failure : " + statusCode + "," + message);
			Toast.makeText(context, "收藏失败：" + message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, GroupSinglePhotoFavorites response) {
			if (response.getData() != null) {
				spinfo.setHasmyfavor(true);
				spinfo.setMyfavorid(response.getData().getFavorid());
				changeFavoritesButtonStyle(true);
				ToastUtil.showMyToast(context, R.drawable.icon_collection_yellow_big, "");
			}
		}
	}, GroupSinglePhotoFavorites.class);
}

private void cancelCollection() {
	// Removes the favorite by photo id, not by the stored favor id.
	String reqUrl = m_application.getApisServerURL() + "/coc/favorphotos/" + photoid;
	m_smartclient.delete(reqUrl, new SmartCallback<Result>() {
		@Override
		public void onFailure(int statusCode, String message) {
			logger.error("GroupShare failure : " + statusCode + "," + message);
			Toast.makeText(context, "取消收藏失败：" + message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Result response) {
			spinfo.setHasmyfavor(false);
			changeFavoritesButtonStyle(false);
			ToastUtil.showMyToast(context, R.drawable.icon_collection_gray_big, "");
		}
	}, Result.class);
}

private void displaysCollectionBox() {
	// When viewerType is IMAGESVIEWER_SINGLE the favorites dialog is not opened.
	if (viewerType == MyKidConfig.IMAGESVIEWER_SINGLE) {
		return;
	}

	Intent intent = new Intent();
	// Passes the photo's filename; the dialog's result comes back through onActivityResult with
	// REQUEST_SELCT_CONLLECTION.
	intent.putExtra("img", spinfo.getFilename());
	intent.setClass(context, ClassRingFavoritesDialogstyleActivity.class);
	startActivityForResult(intent, REQUEST_SELCT_CONLLECTION);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	switch (requestCode) {
	case REQUEST_SELCT_CONLLECTION:
		if (RESULT_OK == resultCode) {
			// Skips the request when the photo is already favored, so no duplicate favorite is
			// posted.
			if (!spinfo.isHasmyfavor()) {
				implementCollection();
			}
		}
		break;
	}
}

@Override
public void onIPZClick() {
	// Visibility comes from the flag before it flips, so calls alternate hide, show, hide.
	rl_title_viewer.setVisibility(showstate ? View.VISIBLE : View.GONE);
	rl_bottom_viewer.setVisibility(showstate ? View.VISIBLE : View.GONE);
	showstate = !showstate;
}

@Override
public void onILClick() {
	// The favorites dialog opens only when viewerType is not IMAGESVIEWER_SINGLE.
	displaysCollectionBox();
}
}
