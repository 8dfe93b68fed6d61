/*
 * Lists photo album groups. Each row shows a date, a like count, a comment count and a nested
 * MultipleLinesGridView of that group's images. The grid gets a new
 * FragementGroupPrivateImagesAdapter on every bind. Tapping any image starts
 * ClassRingImagesViewerActivity in single-image viewer mode. addList appends further groups to the
 * held list for paged loading, after which the caller notifies.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;

import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupPhotoAlbumItem;
import com.lanratra.android.family.ui.activity.ClassRingImagesViewerActivity;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<GroupPhotoAlbumItem> list;
    private int numColumns;
    private Context context;
    private MyKidApplication m_application;

    public PhotoAlbumAdapter(Context context, List<GroupPhotoAlbumItem> list, int numColumns, MyKidApplication m_application)
    {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        this.numColumns = numColumns;
        this.m_application = m_application;
    }

    public int getCount()
    {
        // A null list is treated as empty.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_grouplayout_photoalbum, parent, false);
            viewHolder.tv_photoalbum_date = (TextView) convertView.findViewById(R.id.tv_photoalbum_date);
            viewHolder.gv_photoalbum = (MultipleLinesGridView) convertView.findViewById(R.id.gv_photoalbum);
            viewHolder.tv_photoalbum_greatcount = (TextView) convertView.findViewById(R.id.tv_photoalbum_greatcount);
            viewHolder.tv_photoalbum_commentscount = (TextView) convertView.findViewById(R.id.tv_photoalbum_commentscount);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupPhotoAlbumItem groupPhotoAlbumItem = (GroupPhotoAlbumItem) getItem(position);

        viewHolder.tv_photoalbum_date.setText(groupPhotoAlbumItem.getGroupPhotoAlbumDate());
        // Concatenating with an empty string turns the count into a String for setText.
        viewHolder.tv_photoalbum_greatcount.setText(groupPhotoAlbumItem.getGreatCount() + "");
        viewHolder.tv_photoalbum_commentscount.setText(groupPhotoAlbumItem.getCommentCount() + "");
        // The column count is set on every bind, not only at inflate time.
        viewHolder.gv_photoalbum.setNumColumns(numColumns);

        // A new grid adapter per bind makes sure a recycled row shows only this group's images.
        FragementGroupPrivateImagesAdapter adapter = new FragementGroupPrivateImagesAdapter(context, groupPhotoAlbumItem.getPhotoAlbumImagesList(), 1, m_application);
        viewHolder.gv_photoalbum.setAdapter(adapter);
        // Clicks are explicitly enabled on the nested grid so that its item listener receives
        // taps.
        viewHolder.gv_photoalbum.setClickable(true);
        viewHolder.gv_photoalbum.setPressed(true);
        viewHolder.gv_photoalbum.setEnabled(true);
        // The listener sends only the viewer type. The tapped position and the album are not
        // passed, and the inner position parameter hides the row's own position.
        viewHolder.gv_photoalbum.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.putExtra("viewertype", MyKidConfig.IMAGESVIEWER_SINGLE);
                intent.setClass(context, ClassRingImagesViewerActivity.class);
                // No new-task flag is set, so the context must be an Activity for startActivity to
                // succeed.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Appends to the held list in place. Calling this on a null list throws.
     */
    public void addList(List<GroupPhotoAlbumItem> list)
    {
        this.list.addAll(list);
    }

    class ViewHolder
    {
        /**
         * The existing Chinese comments on these fields mean time, images, like count and comment
         * count.
         */
        private TextView tv_photoalbum_date;// 时间
        private MultipleLinesGridView gv_photoalbum; // 图片
        private TextView tv_photoalbum_greatcount;// 赞同次数
        private TextView tv_photoalbum_commentscount;// 评论次数

    }

}
