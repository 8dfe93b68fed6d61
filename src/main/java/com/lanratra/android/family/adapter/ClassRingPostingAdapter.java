/*
 * Shows a grid of the local pictures chosen for a new post, from a list the owner shares and
 * changes. getView loads a non-empty path as a file URI through Universal Image Loader, with a
 * default drawable meanwhile. An empty path draws the add-picture icon instead.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * The pictures of a new post, as local paths; an empty path is the "add picture" cell.
 */
public class ClassRingPostingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> imagelist;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ClassRingPostingAdapter(Context context, List<String> imagelist) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imagelist = imagelist;
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure states all show the same default drawable; images are
		// cached in memory only, not on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp).showImageOnFail(R.drawable.icon_default_hp)
				.cacheInMemory(true).build();
	}

	/**
	 * The live list: the owner changes it, then calls notifyDataSetChanged.
	 */
	public List<String> getImagelist() {
		return imagelist;
	}

	@Override
	public int getCount() {
		return imagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return imagelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the owner inserts or removes paths.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img_posting;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_classringposting, parent, false);
		}
		// Looked up on every call, since the row keeps no holder.
		img_posting = (ImageView) convertView.findViewById(R.id.img_posting);
		String path = imagelist.get(position);
		if (StringUtils.NotEmpty(path)) {
			imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), img_posting, options);
		} else {
			// Cancelling first keeps a load started earlier on this recycled view from finishing
			// later and covering the add icon.
			imageLoader.cancelDisplayTask(img_posting);
			img_posting.setImageResource(R.drawable.ic_posting_addpic);
		}
		return convertView;
	}
}
