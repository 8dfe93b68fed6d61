/*
 * Lists reps. Each row shows a title, a time with its last colon segment cut off, and a nested
 * MultipleLinesGridView of that rep's images. Each bind builds a fresh InfoRepImgAdapter for the
 * row's image list, using the same column count, so the nested grid shows at most two rows. The
 * item list is exposed through a getter and setter and mutated in place by addItem and clearItems.
 * Callers must notify after changing it.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoRepImageItem;
import com.lanratra.android.family.persist.InfoRepsItem;

import java.util.List;

public class InfoRepsAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<InfoRepsItem> items;
    private int numColumns;
    private Context context;

    private MyKidApplication m_application;

    public List<InfoRepsItem> getItems()
    {
        return items;
    }

    /**
     * Replaces the list reference only. The ListView does not refresh until notifyDataSetChanged
     * is called.
     */
    public void setItems(List<InfoRepsItem> items)
    {
        this.items = items;
    }

    /**
     * Appends to whatever list is currently held, which may be the caller's own list.
     */
    public void addItem(InfoRepsItem item)
    {
        this.items.add(item);
    }

    public void clearItems()
    {
        items.clear();
    }

    public InfoRepsAdapter(Context context, MyKidApplication application, List<InfoRepsItem> items, int numColumns)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.m_application = application;
        this.items = items;
        this.numColumns = numColumns;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_reps_list_item, parent, false);
            holder.tv_reps_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_reps_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.gv_reps = (MultipleLinesGridView) convertView.findViewById(R.id.gv_reps);
            // The column count is fixed at inflate time because every row uses the same
            // numColumns.
            holder.gv_reps.setNumColumns(numColumns);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        InfoRepsItem rep = items.get(position);
        holder.tv_reps_title.setText(rep.getRepTitle());
        // Drops everything from the last colon on, so "10:30:45" becomes "10:30". The time string
        // must contain a colon, because lastIndexOf returns -1 otherwise and substring(0, -1)
        // throws.
        holder.tv_reps_time.setText(rep.getRepTime().substring(0, rep.getRepTime().lastIndexOf(":")));
        List<InfoRepImageItem> imgs = rep.getImgs();
        // A new child adapter is made on every bind, so a recycled row's grid never keeps the
        // previous rep's images.
        InfoRepImgAdapter adapter = new InfoRepImgAdapter(context, m_application, imgs, numColumns);
        holder.gv_reps.setAdapter(adapter);

        return convertView;
    }

    class ViewHolder
    {
        public TextView tv_reps_time;
        public TextView tv_reps_title;
        public MultipleLinesGridView gv_reps;
    }
}
