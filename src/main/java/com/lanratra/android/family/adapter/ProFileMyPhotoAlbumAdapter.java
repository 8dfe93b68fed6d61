/*
 * Shows a list of posts, each with its date, text, photo grid, flower count, comment count and a
 * delete link, and sends flower, unflower and delete requests through SmartClient. Flower counts
 * and "flowered by me" flags live in two static maps keyed by topic id. The constructor replaces
 * both maps, and initGreatMap, setList and addList fill them from the items. getView reads the
 * maps to draw each row. Each request callback updates the maps or the list and then calls
 * notifyDataSetChanged to redraw. A single greateState flag lets only one flower request be in
 * flight at a time across all rows.
 */
package com.lanratra.android.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;
import cc.zuv.android.wspace.widget.ui.extextview.ExpandableTextView;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.ui.activity.ClassRingCommentActivity;
import com.lanratra.android.family.ui.activity.ClassRingImagesViewerActivity;
import com.lanratra.android.family.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProFileMyPhotoAlbumAdapter extends BaseAdapter {
	private static final Logger logger = LoggerFactory.getLogger(FragmentGroupPublicAdapter.class);
	private Context context;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private LayoutInflater mInflater;
	private List<GroupShareItem> groupShareList;
	/**
	 * True while a flower or unflower request is pending; every callback sets it back to false so
	 * later taps work again.
	 */
	private boolean greateState = false;
	private PopupWindow popuWindow;
	private View view;
	private Button bt_deletepost_delete;
	private Button bt_deletepost_cancel;
	private TextView tv_deletepost_hint;

	// 捆绑点赞
	public static Map<Long, Long> mgreatMap;
	public static Map<Long, Boolean> mgreatStateMap;

	/**
	 * Copies each item's flower count and its hasmyflower flag into the two maps, keyed by topic
	 * id. A topic that appears again overwrites its earlier entry.
	 */
	public void initGreatMap(List<GroupShareItem> list) {
		if (groupShareList == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			mgreatMap.put(list.get(i).getTopicid(), list.get(i).getFlowers());
		}

		for (int i = 0; i < list.size(); i++) {
			mgreatStateMap.put(list.get(i).getTopicid(), list.get(i).isHasmyflower());
		}
	}

	public ProFileMyPhotoAlbumAdapter(Context context, List<GroupShareItem> groupShareList, MyKidApplication m_application) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.groupShareList = groupShareList;
		this.m_application = m_application;
		m_smartclient = new SmartClient(m_application);
		mgreatMap = new HashMap<Long, Long>();
		mgreatStateMap = new HashMap<Long, Boolean>();
		// The maps must be filled before the first getView, or every row would show 0 flowers and
		// the unchecked icon.
		initGreatMap(groupShareList);
	}

	@Override
	public int getCount() {
		return groupShareList == null ? 0 : groupShareList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupShareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grouplayout_photoalbum, parent, false);

			viewHolder.tv_photoalbum_date = (TextView) convertView.findViewById(R.id.tv_photoalbum_date);
			viewHolder.tv_photoalbum_content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
			viewHolder.gv_photoalbum = (MultipleLinesGridView) convertView.findViewById(R.id.gv_photoalbum);
			viewHolder.tv_photoalbum_greatcount = (TextView) convertView.findViewById(R.id.tv_photoalbum_greatcount);
			viewHolder.tv_photoalbum_commentscount = (TextView) convertView.findViewById(R.id.tv_photoalbum_commentscount);
			viewHolder.tv_photoalbum_delete = (TextView) convertView.findViewById(R.id.tv_photoalbum_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every listener below captures this row's item and topic id, and all are set again on
		// each bind, so a recycled view never acts on a previous row's post.
		final GroupShareItem groupShareItem = (GroupShareItem) getItem(position);
		viewHolder.tv_photoalbum_date.setText(DateUtil.getDate(context, groupShareItem.getCreatetime()));
		viewHolder.tv_photoalbum_content.setText(groupShareItem.getContents());
		final Long topicid = groupShareItem.getTopicid();
		// The icon shows the checked flower only when the state map holds true for this topic, and
		// the normal flower when the entry is false or missing.
		int resid;
		if (mgreatStateMap.containsKey(topicid)) {
			if (mgreatStateMap.get(topicid)) {
				resid = R.drawable.icon_group_flower_checked;
			} else {
				resid = R.drawable.icon_group_flower_normal;
			}
		} else {
			resid = R.drawable.icon_group_flower_normal;
		}
		Drawable drawable = context.getResources().getDrawable(resid);
		// setCompoundDrawables draws a drawable at its bounds, so the bounds are set to the
		// drawable's minimum size here to keep it from drawing with empty bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.tv_photoalbum_greatcount.setCompoundDrawables(drawable, null, null, null);
		// If the topic has no entry in the count map, the row shows 0.
		long flowerCount = 0;
		if (mgreatMap == null) {
			flowerCount = 0;
		} else {
			if (mgreatMap.containsKey(topicid)) {
				flowerCount = mgreatMap.get(topicid);
			} else {
				flowerCount = 0;
			}
		}
		viewHolder.tv_photoalbum_greatcount.setText(String.valueOf(flowerCount));
		viewHolder.tv_photoalbum_greatcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing if the topic is not in the state map, or if another request
				// is pending. A flowered post with a known flower id is unflowered, and an
				// unflowered post with flower id 0 gets a flower.
				if (mgreatStateMap.containsKey(topicid)) {
					if (mgreatStateMap.get(topicid)) {
						if (groupShareItem.getMyflowerid() != 0 && !greateState) {
							greateState = true;
							cancelFlower(topicid, groupShareItem.getMyflowerid(), groupShareItem);
						}
					} else {
						if (groupShareItem.getMyflowerid() == 0 && !greateState) {
							greateState = true;
							setFlower(topicid, groupShareItem);
						}
					}
				}
			}
		});
		viewHolder.tv_photoalbum_commentscount.setText(String.valueOf(groupShareItem.getComments()));
		viewHolder.tv_photoalbum_commentscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("topicid", groupShareItem.getTopicid());
				intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_GROUP);
				intent.setClass(context, ClassRingCommentActivity.class);
				context.startActivity(intent);
			}
		});
		FragmentGroupPublicImagesAdapter adapter = new FragmentGroupPublicImagesAdapter(context, groupShareItem.getPhotos(), m_application, false);
		viewHolder.gv_photoalbum.setAdapter(adapter);
		viewHolder.gv_photoalbum.setClickable(true);
		viewHolder.gv_photoalbum.setPressed(true);
		viewHolder.gv_photoalbum.setEnabled(true);
		// The grid lets the user open photos. Tapping the cell at position 7 of a post with more
		// than 8 photos opens the comment screen with isopen set. For example, with 12 photos, the
		// eighth cell opens the comments. With exactly 8 photos, the same cell opens the image
		// viewer at index 7.
		viewHolder.gv_photoalbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 7 && groupShareItem.getPhotos() != null && groupShareItem.getPhotos().size() > 8) {
					Intent intent = new Intent();
					intent.putExtra("topicid", groupShareItem.getTopicid());
					intent.putExtra("isopen", true);
					intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_GROUP);
					intent.setClass(context, ClassRingCommentActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("groupShareItem", groupShareItem);
					intent.putExtra("position", position);
					intent.setClass(context, ClassRingImagesViewerActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// The delete link is shown only when a user is signed in and the post's user id equals
		// that user's id.
		final User m_user = m_application.getCurrentUser();
		if (m_user != null && groupShareItem.getUserid() == m_user.getUserId())
			viewHolder.tv_photoalbum_delete.setVisibility(View.VISIBLE);
		else
			viewHolder.tv_photoalbum_delete.setVisibility(View.GONE);
		viewHolder.tv_photoalbum_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post is deleted from the user's last group, identified by getLastGroupId.
				if (m_user != null && groupShareItem != null && topicid != 0)
					initPopupWindow(parent, v, groupShareItem, m_user.getLastGroupId(), topicid);
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list and adds its items to the maps without clearing earlier entries. It does
	 * not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setList(List<GroupShareItem> groupShareList) {
		this.groupShareList = groupShareList;
		initGreatMap(groupShareList);
	}

	/**
	 * Appends the new items to the current list and records flower data for the new items only.
	 */
	public void addList(List<GroupShareItem> groupShareList) {
		this.groupShareList.addAll(groupShareList);
		initGreatMap(groupShareList);
	}

	// 设置点赞
	private void setFlower(final Long topicid, final GroupShareItem groupShareItem) {
		// POST to the topic's flowers resource. On success the response's flower id is kept on the
		// item, so a later tap can unflower it.
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers";
		m_smartclient.post(url, new SmartCallback<GroupFlowers>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greateState = false;
			}

			@Override
			public void onSuccess(int statusCode, GroupFlowers response) {
				// When the response has no data, nothing changes but the pending flag is cleared.
				// The count goes up by one, and the flower id is stored, only when the topic is
				// already in the count map.
				if (response.getData() != null) {
					mgreatStateMap.put(topicid, true);

					if (mgreatMap.containsKey(topicid)) {
						long greatConut = mgreatMap.get(topicid);
						mgreatMap.put(topicid, greatConut + 1);
						groupShareItem.setMyflowerid(response.getData().getFlowerid());
					}
					notifyDataSetChanged();
				}
				greateState = false;
			}
		}, GroupFlowers.class);
	}

	// 取消点赞
	private void cancelFlower(final Long topicid, long flowerid, final GroupShareItem groupShareItem) {
		// DELETE on the post's own flower id, which setFlower stored or the item already carried.
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers/" + flowerid;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "取消点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greateState = false;
			}

			@Override
			public void onSuccess(int statusCode, Result response) {
				// The state is set to false even if the count map lacks the topic. Resetting the
				// flower id to 0 sends the next tap down the setFlower branch.
				mgreatStateMap.put(topicid, false);

				if (mgreatMap.containsKey(topicid)) {
					long greatConut = mgreatMap.get(topicid);
					mgreatMap.put(topicid, greatConut - 1);
					groupShareItem.setMyflowerid(0L);
				}
				greateState = false;
				notifyDataSetChanged();
			}
		}, Result.class);
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tv_photoalbum_date;
		private ExpandableTextView tv_photoalbum_content;
		private TextView tv_photoalbum_greatcount;
		private TextView tv_photoalbum_commentscount;
		private MultipleLinesGridView gv_photoalbum;
		private TextView tv_photoalbum_delete;
	}

	// 弹出框
	private void initPopupWindow(ViewGroup parent, View v, final GroupShareItem groupShareItem, final long groupid, final long topicid) {
		view = mInflater.inflate(R.layout.dialog_deletepost, parent, false);
		// The popup is focusable, and together with the outside-touchable setting and the
		// background drawable set below, this lets a touch outside or the back key dismiss it.
		popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popuWindow.setOutsideTouchable(true);
		bt_deletepost_delete = (Button) view.findViewById(R.id.bt_deletepost_delete);
		bt_deletepost_cancel = (Button) view.findViewById(R.id.bt_deletepost_cancel);
		tv_deletepost_hint = (TextView) view.findViewById(R.id.tv_deletepost_hint);
		tv_deletepost_hint.setText(R.string.deletepost);
		bt_deletepost_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes right away, and the deletion result arrives later through the
				// callback's Toast or list refresh.
				deletePost(groupShareItem, groupid, topicid);
				popuWindow.dismiss();
			}
		});
		bt_deletepost_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				}
			}
		});
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent));
		popuWindow.setBackgroundDrawable(cd);
		// Measuring with UNSPECIFIED specs gives the popup's natural content height before it is
		// shown.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int rheight = rect.bottom;
		WinMan winman = new WinMan(context);
		int statusheight = winman.getStatusHeight();
		// y is the bottom of the visible frame plus the status bar height minus the popup height.
		// For example, with a bottom of 1920, a status bar of 60 and a popup 400 tall, y = 1920 +
		// 60 - 400 = 1580.
		popuWindow.showAtLocation(v, 0, 0, (rheight + statusheight) - height);
	}

	public void deletePost(final GroupShareItem groupShareItem, final long groupid, final long topicid) {
		String url = m_application.getApisServerURL() + "/coc/groups/" + groupid + "/topics/" + topicid;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				Toast.makeText(context, "帖子删除失败：" + message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Result response) {
				// On success the post is removed from the list and the list redraws. The flower
				// maps keep their entries for that topic.
				groupShareList.remove(groupShareItem);
				notifyDataSetChanged();
			}
		}, Result.class);
	}
}
