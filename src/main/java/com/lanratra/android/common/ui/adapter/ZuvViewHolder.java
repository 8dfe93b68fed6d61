/*
 * Inflates a row layout once, tags the row with its holder and caches each child view by id on
 * first lookup. The setters fetch a view through that cache, cast it to the type they need, set it
 * and return the holder, so calls chain inside an adapter's convert.
 */
package com.lanratra.android.common.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A row's views, looked up once and kept with the row.
 */
public class ZuvViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	private ZuvViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating against the parent without attaching gives the row the parent's layout params,
		// and the list view attaches the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder, and get() reads it when the row comes back
		// recycled.
		convertView.setTag(this);
	}

	static ZuvViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// layoutId is used only when inflating; a recycled row's tag is cast without a check, so
		// it must have come from this class.
		return convertView == null ? new ZuvViewHolder(context, parent, layoutId) : (ZuvViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		// After the first call for an id, that view comes from the cache and the row's tree is not
		// searched again.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked: the caller's target type decides V, and a view of another type
		// fails with ClassCastException where the result is assigned.
		return (V) view;
	}

	public ZuvViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * Shows the image at uri (file://, drawable://, http://) through Universal Image Loader.
	 */
	public ZuvViewHolder setImageResource(int viewId, String uri, DisplayImageOptions options) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage(uri, view, options);
		return this;
	}

	public ZuvViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public ZuvViewHolder setViewOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
		AdapterView<?> view = getView(viewId);
		view.setOnItemClickListener(listener);
		return this;
	}

	public ZuvViewHolder setGridViewAdapter(int viewId, ListAdapter adapter) {
		GridView view = getView(viewId);
		view.setAdapter(adapter);
		return this;
	}
}
