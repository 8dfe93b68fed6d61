/*
 * Renders the discover menu, where each DiscoverIndexItem supplies an icon resource id and a title
 * string resource id, and rows alternate between two background colours. Only the row whose title
 * is discover_mess can show a tip, filled from the item's extra text when that text is non-empty.
 * Each bound view also stores its item as a tag under the iv_icon key, next to the ViewHolder tag,
 * so code holding only the view can read the item back. The item list is held by reference and can
 * be replaced, added to or cleared, and none of these notify the view.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.persist.DiscoverIndexItem;
import com.lanratra.android.family.util.StringUtil;

import java.util.List;

public class DiscoverAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context context;

    private List<DiscoverIndexItem> items;

    public DiscoverAdapter(Context context, List<DiscoverIndexItem> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.items = items;
    }

    public List<DiscoverIndexItem> getItems() {
        return items;
    }

    /**
     * Appends to the held list object, which may be the caller's own list.
     */
    public void addItem(DiscoverIndexItem discoverIndex) {
        this.items.add(discoverIndex);
    }

    public void clear() {
        this.items.clear();
    }

    public void setItems(List<DiscoverIndexItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView read items without that check.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.fragment_layout_discover_item, parent, false);

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

            convertView.setTag(holder);
        }

        // The holder is read back from the tag on both paths, so new and recycled views take the
        // same binding route below.
        holder = (ViewHolder) convertView.getTag();

        DiscoverIndexItem discover = items.get(position);

        holder.iv_icon.setImageResource(discover.getImgId());

        // getTxtId is a string resource id, so the setText(int) overload resolves it to text.
        holder.tv_title.setText(discover.getTxtId());

        // tv_tip visibility is set on every branch because a recycled view may come from the row
        // that showed the tip.
        if (discover.getTxtId() == R.string.discover_mess) {
            if (!StringUtil.isNullOrEmpty(discover.getExtra())) {
                holder.tv_tip.setVisibility(View.VISIBLE);

                holder.tv_tip.setText(discover.getExtra());
            } else {
                holder.tv_tip.setVisibility(View.GONE);
            }
        } else {
            holder.tv_tip.setVisibility(View.GONE);
        }

        // The parity of the position picks the colour: positions 0 and 2 get bg1, and position 1
        // gets bg2.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.discover_item_bg1));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.discover_item_bg2));
        }

        // 对应数据
        convertView.setTag(R.id.iv_icon, discover);

        return convertView;
    }

    /**
     * Caches the icon, title and tip views so recycled rows skip findViewById.
     */
    class ViewHolder {

        public ImageView iv_icon;

        public TextView tv_title;

        public TextView tv_tip;
    }
}
