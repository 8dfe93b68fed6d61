/*
 * Lists week history rows with alternating background colours. A null entry is shown as a blank
 * placeholder row. For each non-null week, the row stores the week order and start time in keyed
 * tags, so code holding only the row view can read them back. The list is exposed and mutable
 * through getItems, setItems, addItem and clearItems. Every change needs a notifyDataSetChanged
 * call. Because rows are recycled, each branch of getView resets every field it touches.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.persist.InfoWeekItem;

import java.util.List;

public class InfoWeekHistoryAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<InfoWeekItem> items;
    /**
     * Kept so that colour resources can be resolved on each bind.
     */
    private Context mContext;

    public List<InfoWeekItem> getItems()
    {
        return items;
    }

    /**
     * Swaps the held reference. Changes made before this call stay in the old list.
     */
    public void setItems(List<InfoWeekItem> items)
    {
        this.items = items;
    }

    public void addItem(InfoWeekItem item)
    {
        this.items.add(item);
    }

    public void clearItems()
    {
        items.clear();
    }

    public InfoWeekHistoryAdapter(Context context, List<InfoWeekItem> items)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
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

            convertView = mInflater.inflate(R.layout.activity_history_item, parent, false);
            holder.tv_other1 = (TextView) convertView.findViewById(R.id.tv_other1);
            holder.tv_other2 = (TextView) convertView.findViewById(R.id.tv_other2);
            holder.tv_his_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_his_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get bg1 and odd positions get bg2. The colour is set on every bind
        // because a recycled view keeps its last colour.
        if (position % 2 == 0)
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.discover_item_bg1));
        else
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.discover_item_bg2));

        InfoWeekItem week = items.get(position);
        // The null branch hides the extra labels, blanks the text and clears both keyed tags, so a
        // recycled row carries nothing over from the week it showed before.
        if (week == null)
        {
            holder.tv_other1.setVisibility(View.GONE);
            holder.tv_other2.setVisibility(View.GONE);
            holder.tv_his_title.setText("");
            holder.tv_his_duration.setText("");
            holder.tv_tip.setVisibility(View.GONE);
            convertView.setTag(R.id.tv_title, null);
            convertView.setTag(R.id.tv_duration, null);
        } else
        {
            // Restores visibility that the null branch may have turned off on this recycled view.
            holder.tv_other1.setVisibility(View.VISIBLE);
            holder.tv_other2.setVisibility(View.VISIBLE);
            holder.tv_his_title.setText(week.getTitle());
            holder.tv_his_duration.setText(week.getDuration());
            // The tip is hidden only when the status is exactly "inactive". Because equals is
            // called on the literal, a null status shows the tip.
            holder.tv_tip.setVisibility("inactive".equals(week.getStatus()) ? View.GONE : View.VISIBLE);
            // View IDs serve as tag keys: the tv_title key holds the week order and the
            // tv_duration key holds the start time.
            convertView.setTag(R.id.tv_title, week.getWeekorder());
            convertView.setTag(R.id.tv_duration, week.getStartTime());
        }
        return convertView;
    }

    class ViewHolder
    {
        public TextView tv_other1;
        public TextView tv_other2;
        public TextView tv_his_title;
        public TextView tv_his_duration;
        public TextView tv_tip;
    }
}
