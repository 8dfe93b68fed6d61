/*
 * Adapts a caller-supplied list to a list view. getView asks ZuvViewHolder for a holder, which
 * either reuses the one tagged on a recycled row or inflates layoutId anew. It passes that holder
 * and the item to the subclass's convert and returns the holder's row.
 */
package com.lanratra.android.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list, which it changes in place; each row is the layout,
 * filled by convert(). Callers call notifyDataSetChanged themselves.
 */
public abstract class ZuvAdapter<T> extends BaseAdapter {

	protected Context context;
	private final List<T> items;
	private final int layoutId;

	public ZuvAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	public abstract void convert(ZuvViewHolder holder, T item, int position);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZuvViewHolder holder = ZuvViewHolder.get(context, convertView, parent, layoutId);
		// convert runs for new and recycled rows alike, so it must set every view it uses, or a
		// recycled row keeps the previous item's values.
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public void add(T item) {
		items.add(item);
	}

	public void add(int position, T item) {
		items.add(position, item);
	}

	public void addAll(List<T> list) {
		items.addAll(list);
	}

	public void replaceAll(List<T> list) {
		// The same list object is kept and only its contents change, so other holders of that list
		// see the new items.
		items.clear();
		items.addAll(list);
	}

	public void clear() {
		items.clear();
	}
}
