package com.lanratra.android.family.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.wspace.widget.photoview.PhotoView;
import cc.zuv.android.wspace.widget.photoview.PhotoViewAttacher;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PreviewImageBrowserAdapter extends PagerAdapter
{
    private List<String> imagelist;
    private boolean isLocal;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PreviewImageBrowserAdapter(Context context, List<String> imagelist, boolean isLocal)
    {
        this.imagelist = imagelist;
        this.isLocal = isLocal;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.single_bigpic).showImageForEmptyUri(R.drawable.single_bigpic)
                .showImageOnFail(R.drawable.single_bigpic).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount()
    {
        return imagelist != null ? imagelist.size() : 0;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Forces the ViewPager to destroy and recreate every page on notify, which trades reuse
        // for always showing the current list.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the PhotoView itself, so identity comparison is enough to match
        // a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        PhotoView photoView = new PhotoView(container.getContext());
        String loaclphoto = imagelist.get(position);
        // An empty entry yields a PhotoView that is never added to the container, so that page
        // stays blank.
        if (StringUtils.NotEmpty(loaclphoto))
        {
            String scheme = isLocal ? "file://" : "";
            imageLoader.displayImage(scheme + loaclphoto, photoView, options);
            container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // The displayed size is bounded by the width and height that WinMan reports.
            WinMan winman = new WinMan(context);
            photoView.setMaxWidth(winman.getDefaultWidth());
            photoView.setMaxHeight(winman.getDefaultHeight());
        }
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
        {
            @Override
            public void onPhotoTap(View view, float x, float y)
            {
                onIpzClick();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                onIlClick();
                // Returning false leaves the long press unconsumed, so other handlers can still
                // react to it.
                return false;
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    /**
     * Null until setImageBrowserListener is called. Both dispatchers check for null, so listening
     * is optional.
     */
    private ImageBrowserListener ibListener;

    public void setImageBrowserListener(ImageBrowserListener l)
    {
        ibListener = l;
    }

    private void onIpzClick()
    {
        if (ibListener != null)
        {
            ibListener.onIPZClick();
        }
    }

    private void onIlClick()
    {
        if (ibListener != null)
        {
            ibListener.onILClick();
        }
    }

    public interface ImageBrowserListener
    {
        void onIPZClick();

        void onILClick();
    }

    /**
     * Replaces the list reference. Call notifyDataSetChanged afterwards, and POSITION_NONE then
     * makes the pager rebuild all pages.
     */
    public void setImageList(List<String> imagelist)
    {
        this.imagelist = imagelist;
    }

    public List<String> getImageList()
    {
        return this.imagelist;
    }
}
