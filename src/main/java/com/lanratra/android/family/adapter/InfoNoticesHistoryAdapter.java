/*
 * Renders notice rows, each with a title, a summary and the notice's age as a short relative
 * label. The adapter holds the caller's list rather than a copy. Rows are recycled through a
 * ViewHolder kept in the view's default tag. A separate keyed tag on each row holds the
 * InfoNoticeItem.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.util.DateUtil;

import java.util.List;

public class InfoNoticesHistoryAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<InfoNoticeItem> items;

    public InfoNoticesHistoryAdapter(Context context, List<InfoNoticeItem> items)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Both act on the list given to the constructor; the caller notifies.
     */
    public void addItem(InfoNoticeItem item)
    {
        items.add(item);
    }

    public void clearItems()
    {
        items.clear();
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the list shows empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.activity_info_notices_list_item, parent, false);
            holder.tv_info_title = (TextView) convertView.findViewById(R.id.tv_info_item_title);
            holder.tv_info_item_summary = (TextView) convertView.findViewById(R.id.tv_info_item_summary);
            holder.tv_info_time = (TextView) convertView.findViewById(R.id.tv_info_item_time);
            // The default tag holds the holder. The keyed tag set below uses its own slot, so the
            // two do not overwrite each other.
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        InfoNoticeItem notice = items.get(position);
        // the row carries its notice for the list's item click
        convertView.setTag(R.id.tv_info_summary, notice);
        holder.tv_info_title.setText(notice.getTitle());
        holder.tv_info_item_summary.setText(notice.getSummary());
        long curr_time = System.currentTimeMillis();
        // Elapsed milliseconds since creation. The creation time must be in the same epoch
        // milliseconds as currentTimeMillis.
        long time_diff = curr_time - notice.getCreateTime();
        String time_str;
        // Integer division truncates each bucket, so 5,400,000 ms (1.5 hours) shows as 1 hour.
        // Days 1 to 6 show as days. Days 7 to 13 always show 1 week. Anything older shows a
        // formatted date. A future creation time gives a negative difference and falls into this
        // first branch. The largest constant, 14 days in ms (1,209,600,000), still fits in an int.
        if (time_diff < 24 * 3600 * 1000)
            time_str = (time_diff / (3600 * 1000)) + "小时前";
        else if (time_diff >= 24 * 3600 * 1000 && time_diff < 7 * 24 * 3600 * 1000)
            time_str = (time_diff / (24 * 3600 * 1000)) + "天前";
        else if (time_diff >= 7 * 24 * 3600 * 1000 && time_diff < 14 * 24 * 3600 * 1000)
            time_str = (time_diff / (7 * 24 * 3600 * 1000)) + "周前";
        else
            time_str = DateUtil.formatDateDN(notice.getCreateTime());
        holder.tv_info_time.setText(time_str);
        return convertView;
    }

    /**
     * Caches the three TextViews, which are looked up once per inflated row.
     */
    class ViewHolder
    {
        public TextView tv_info_title;
        public TextView tv_info_item_summary;
        public TextView tv_info_time;
    }
}
