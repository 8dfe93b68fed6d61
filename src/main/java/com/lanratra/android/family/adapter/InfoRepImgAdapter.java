/*
 * Feeds a grid with one rep's images, each with a caption, and shows at most two rows of
 * numColumns cells. Images load asynchronously through Universal Image Loader. The URL is resolved
 * through the application's getFileURL, and a default icon shows while loading, when the URI is
 * empty and when a load fails.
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
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoRepImageItem;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InfoRepImgAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<InfoRepImageItem> items;
    private int numColumns;
    private MyKidApplication m_application;

    public InfoRepImgAdapter(Context context, MyKidApplication application, List<InfoRepImageItem> items, int numColumns)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.m_application = application;
        this.items = items;
        this.numColumns = numColumns;

        // This is a process-wide singleton. Universal Image Loader must be initialised before
        // displayImage is called.
        imageLoader = ImageLoader.getInstance();

        // One placeholder covers all three states. Results are cached in memory and on disk, so
        // grids that are rebuilt reuse the decoded images.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_rep_default).showImageForEmptyUri(R.drawable.icon_rep_default)
                .showImageOnFail(R.drawable.icon_rep_default).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount()
    {
        // The count is capped at two full rows. With numColumns 3, seven items give 6 cells and
        // five items give 5. Items beyond the cap are never bound.
        return items == null ? 0 : ((items.size() > numColumns * 2 - 1) ? numColumns * 2 : items.size());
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
        RepImgViewHolder holder;
        if (convertView == null)
        {
            holder = new RepImgViewHolder();

            convertView = mInflater.inflate(R.layout.activity_reps_item_img, parent, false);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else
        {
            holder = (RepImgViewHolder) convertView.getTag();
        }
        InfoRepImageItem repImageItem = (InfoRepImageItem) getItem(position);
        // When the URL is null or empty, no load is requested and the ImageView is left untouched.
        if (!StringUtil.isNullOrEmpty(repImageItem.getImageurl()))
            imageLoader.displayImage(this.m_application.getFileURL(repImageItem.getImageurl(), 1), holder.iv_img, options);
        // The caption is set on every bind, so a recycled cell always shows the current item's
        // text.
        holder.tv_name.setText(repImageItem.getImageMsg());
        return convertView;
    }

    class RepImgViewHolder
    {
        ImageView iv_img;
        TextView tv_name;
    }
}
