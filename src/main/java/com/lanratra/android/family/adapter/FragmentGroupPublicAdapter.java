/*
 * Binds a list of GroupShareItem to feed rows and turns taps into actions. The flower count posts
 * or deletes a flower through SmartClient, the comment count and photo cells start the comment or
 * image-viewer activities, and the retry row calls back into the fragment. Flower answers change
 * the tapped item in place and refresh through notifyDataSetChanged. The list is held by
 * reference; of the page methods only updataList notifies, so callers of the others must notify
 * themselves.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.lanratra.android.family.persist.GroupFlowers;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.ui.activity.ClassRingCommentActivity;
import com.lanratra.android.family.ui.activity.ClassRingImagesViewerActivity;
import com.lanratra.android.family.ui.fragment.FragmentGroupPublic;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-ring feed: a row per topic with its author, text, photos, flowers and comments. The
 * user's own topics still waiting in the local cache come first and take no flowers or
 * comments. An empty feed shows one row that asks the fragment to load again.
 */
public class FragmentGroupPublicAdapter extends BaseAdapter {

	private static final Logger logger = LoggerFactory.getLogger(FragmentGroupPublicAdapter.class);

	private Context context;
	private MyKidApplication m_application;
	private FragmentGroupPublic fragment;
	private SmartClient m_smartclient;
	private LayoutInflater mInflater;
	private List<GroupShareItem> groupShareList;
	/**
	 * Head portraits show the default user logo while loading, when the URI is empty and on
	 * failure, and are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * One flower request at a time: taps on any row wait for the answer.
	 */
	private boolean greateState = false;

	public FragmentGroupPublicAdapter(Context context, List<GroupShareItem> groupShareList, MyKidApplication m_application,
			FragmentGroupPublic fragment) {
		this.context = context;
		this.groupShareList = groupShareList;
		this.m_application = m_application;
		this.fragment = fragment;
		mInflater = LayoutInflater.from(context);
		m_smartclient = new SmartClient(m_application);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo).showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// With no topics the count is 1 for the retry row, so position 0 is valid even on an empty
		// list.
		return groupShareList.isEmpty() ? 1 : groupShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// The retry row has no item and gives null, so item-click handlers must allow for it.
		return groupShareList.isEmpty() ? null : groupShareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep the retry TextView and topic rows in separate recycling pools, so getView
		// is not handed a row of the other kind as convertView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the retry row and type 0 a topic row; all positions share one type at a time,
		// so the choice depends on the list alone.
		return groupShareList.isEmpty() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (groupShareList.isEmpty()) {
			return emptyView(convertView);
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grouplayout_grouppublic, parent, false);
			viewHolder.img_headportrait = (PorterShapeImageView) convertView.findViewById(R.id.img_headportrait_public);
			viewHolder.tv_sharersname = (TextView) convertView.findViewById(R.id.tv_sharersNmae_public);
			viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime_public);
			viewHolder.tv_content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
			viewHolder.gv_images = (MultipleLinesGridView) convertView.findViewById(R.id.gv_images_public);
			viewHolder.tv_greatcount = (TextView) convertView.findViewById(R.id.tv_greatcout_public);
			viewHolder.tv_commentscount = (TextView) convertView.findViewById(R.id.tv_commentscount_public);
			convertView.findViewById(R.id.ll_grouppublic).setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GroupShareItem groupShareItem = groupShareList.get(position);
		String headUrl = StringUtils.NotEmpty(groupShareItem.getHeadfile())
				? m_application.getFileURL(groupShareItem.getHeadfile(), 1) : "drawable://" + R.drawable.ic_logon_userlogo;
		ImageLoader.getInstance().displayImage(headUrl, viewHolder.img_headportrait, options);
		viewHolder.tv_sharersname.setText(groupShareItem.getDisplayname());
		viewHolder.tv_sendtime.setText(DateUtil.getDate(context, groupShareItem.getCreatetime()));
		viewHolder.tv_content.setText(groupShareItem.getContents());

		Drawable drawable = context.getResources().getDrawable(
				groupShareItem.isHasmyflower() ? R.drawable.icon_group_flower_checked : R.drawable.icon_group_flower_normal);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the icon is given
		// its own minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.tv_greatcount.setCompoundDrawables(drawable, null, null, null);
		viewHolder.tv_greatcount.setText(String.valueOf(groupShareItem.getFlowers()));
		viewHolder.tv_commentscount.setText(String.valueOf(groupShareItem.getComments()));
		// Captured as finals for the listeners; every bind sets new listeners, so a recycled row
		// acts on the topic it was last bound to.
		final long topicid = groupShareItem.getTopicid();
		final boolean cached = groupShareItem.isIscache();
		viewHolder.tv_greatcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cached topics ignore the tap, and while a flower request is out, taps on every
				// row are dropped.
				if (cached || greateState) {
					return;
				}
				if (groupShareItem.isHasmyflower()) {
					// With no flower id the DELETE URL has nothing to name, so the tap is ignored
					// and greateState stays false.
					if (groupShareItem.getMyflowerid() != 0) {
						// Set before the request, so a second tap before the answer returns early.
						greateState = true;
						cancelFlower(topicid, groupShareItem);
					}
				} else {
					greateState = true;
					setFlower(topicid, groupShareItem);
				}
			}
		});
		viewHolder.tv_commentscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cached) {
					openComments(topicid, false);
				}
			}
		});

		// A fresh grid adapter is made on each bind, so a recycled row shows only this topic's
		// photos.
		viewHolder.gv_images.setAdapter(new FragmentGroupPublicImagesAdapter(context, groupShareItem.getPhotos(), m_application, cached));
		viewHolder.gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (cached) {
					return;
				}
				// The eighth cell of a topic with more than eight photos opens all of them on the
				// comment page.
				if (position == 7 && groupShareItem.getPhotos() != null && groupShareItem.getPhotos().size() > 8) {
					openComments(topicid, true);
				} else {
					// Any other cell opens the viewer at that photo index; the whole topic goes as
					// an extra, which Intent allows only for Serializable or Parcelable objects.
					Intent intent = new Intent(context, ClassRingImagesViewerActivity.class);
					intent.putExtra("groupShareItem", groupShareItem);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private View emptyView(View convertView) {
		// A recycled TextView is reused, which with the view types above is an earlier retry row;
		// otherwise a new one is made. The 120 padding is in pixels.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// The text reads "no content yet, tap to retry".
		view.setText("暂无内容，点击重试");
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 120, 0, 120);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onPageNullListener();
			}
		});
		return view;
	}

	private void openComments(long topicid, boolean isopen) {
		Intent intent = new Intent(context, ClassRingCommentActivity.class);
		intent.putExtra("topicid", topicid);
		intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_GROUP);
		// isopen is true only from the eighth photo cell of a topic with more than eight photos.
		intent.putExtra("isopen", isopen);
		context.startActivity(intent);
	}

	/**
	 * The first page: the list is held by reference.
	 */
	public void setList(List<GroupShareItem> groupShareList) {
		// The reference is kept, not copied, so later addList and addTopList calls change the
		// caller's list.
		this.groupShareList = groupShareList;
	}

	/**
	 * The next page, after the rows already shown.
	 */
	public void addList(List<GroupShareItem> groupShareList) {
		// Appends to whichever list the constructor or setList gave.
		this.groupShareList.addAll(groupShareList);
	}

	/**
	 * The topics still in the local cache, before the rest.
	 */
	public void addTopList(List<GroupShareItem> groupShareList) {
		// Inserting at index 0 puts the cached topics ahead of every row and keeps their own
		// order.
		this.groupShareList.addAll(0, groupShareList);
	}

	/**
	 * Replaces the row of that topic, as the server gives it again after a comment.
	 */
	public void updataList(GroupShareItem groupShareItem, long topicid) {
		// Every matching row is replaced, not just the first; cached rows with the same topic id
		// are left as they are.
		for (int i = 0; i < groupShareList.size(); i++) {
			if (groupShareList.get(i).getTopicid() == topicid && !groupShareList.get(i).isIscache()) {
				groupShareList.set(i, groupShareItem);
			}
		}
		notifyDataSetChanged();
	}

	private void setFlower(long topicid, final GroupShareItem groupShareItem) {
		// The POST sends no parameters; the answer carries the new flower's id.
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers";
		m_smartclient.post(url, new SmartCallback<GroupFlowers>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupFlowers failure : " + statusCode + "," + message);
				Toast.makeText(context, "点赞失败：" + message, Toast.LENGTH_SHORT).show();
				// Clearing the flag on failure as well as success lets the next tap send again.
				greateState = false;
			}

			@Override
			public void onSuccess(int statusCode, GroupFlowers response) {
				// The item is updated without reloading: the mark, the id kept for a later delete,
				// and the count, so 4 becomes 5.
				groupShareItem.setHasmyflower(true);
				groupShareItem.setMyflowerid(response.getData().getFlowerid());
				groupShareItem.setFlowers(groupShareItem.getFlowers() + 1);
				greateState = false;
				notifyDataSetChanged();
			}
		}, GroupFlowers.class);
	}

	private void cancelFlower(long topicid, final GroupShareItem groupShareItem) {
		// The flower is named by the id saved when the flower was given.
		String url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers/" + groupShareItem.getMyflowerid();
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupFlowers failure : " + statusCode + "," + message);
				Toast.makeText(context, "取消点赞失败：" + message, Toast.LENGTH_SHORT).show();
				greateState = false;
			}

			@Override
			public void onSuccess(int statusCode, Result response) {
				groupShareItem.setHasmyflower(false);
				// The id goes back to 0 and the count down by one, so 5 becomes 4, and a later tap
				// posts a new flower.
				groupShareItem.setMyflowerid(0L);
				groupShareItem.setFlowers(groupShareItem.getFlowers() - 1);
				greateState = false;
				notifyDataSetChanged();
			}
		}, Result.class);
	}

	/**
	 * Views of one topic row, found once at inflation and kept in the row's tag.
	 */
	class ViewHolder {
		private PorterShapeImageView img_headportrait;
		private TextView tv_sharersname;
		private TextView tv_sendtime;
		private ExpandableTextView tv_content;
		private MultipleLinesGridView gv_images;
		private TextView tv_greatcount;
		private TextView tv_commentscount;
	}
}
