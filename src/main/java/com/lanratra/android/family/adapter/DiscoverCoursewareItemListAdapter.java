/*
 * RecyclerView adapter for one notice's coursewares. Each cell shows a thumbnail loaded by
 * ImageLoader and the chapter name. A play button turns the courseware file into a media Intent
 * through getVideoURL and starts it from the stored Context. onCreateViewHolder inflates the cell
 * and finds its views. onBindViewHolder fills them and records the courseware on the holder.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmUsersLastNotice.CourseWareItem;
import com.lanratra.android.family.util.FileIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

//一者课件视图适配器
public class DiscoverCoursewareItemListAdapter extends RecyclerView.Adapter<DiscoverCoursewareItemListAdapter.ViewHolder>
{
	
	private LayoutInflater  mInflater;
	/**
	 * May be null; getItemCount then returns 0 and no cell is bound.
	 */
	private List<CourseWareItem> c_cslist ;
	private Context context;
	private MyKidApplication m_application;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscoverCoursewareItemListAdapter(Context context,
			List<CourseWareItem> c_cslist,MyKidApplication m_application) {
		super();
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.c_cslist = c_cslist;
		this.m_application = m_application;
		this.context = context;
		this.imageLoader	= ImageLoader.getInstance();
		// Loading, empty-URI and failure states all show the default thumbnail, and results are
		// cached in memory and on disk.
		this.options		= new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_hp).
				showImageForEmptyUri(R.drawable.icon_default_hp).
				showImageOnFail(R.drawable.icon_default_hp).
				cacheInMemory(true).
				cacheOnDisk(true).
				build();
	}



	@Override
	public int getItemCount()
	{
		return this.c_cslist!=null ? this.c_cslist.size() : 0;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because the RecyclerView attaches the cell itself.
		View view = mInflater.inflate(R.layout.activity_discover_courseware_itemlist_item, parent, false);
		
		ViewHolder viewHolder = new ViewHolder(view);
		// Views are found once here and kept on the holder, so binding never searches the layout.
		viewHolder.img_cpselected_photo = (ImageView) view.findViewById(R.id.img_cpselected_photo);
		viewHolder.img_cpselected_player = (ImageView) view.findViewById(R.id.img_cpselected_player);
		viewHolder.tv_cpselected_chaptername = (TextView) view.findViewById(R.id.tv_cpselected_chaptername);
		
		return viewHolder;
		
	}

	/**
	 * A non-empty thumbfile goes through getFileURL; otherwise a fixed drawable URI is shown. The
	 * play listener is replaced on every bind, so a recycled holder plays its current item. The
	 * listener reads c_cslist at click time using the position captured at bind.
	 */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int postion)
	{
		//获取该课件对象
		CourseWareItem courseWareItem = c_cslist.get(postion);
		//获取缩略图地址
		String thumbUrl = StringUtils.NotEmpty(courseWareItem.getThumbfile())? this.m_application.getFileURL(courseWareItem.getThumbfile()):"drawable://2130837666";
		//获取预览缩略图
		imageLoader.displayImage(thumbUrl, viewHolder.img_cpselected_photo, options);
		//填充章节名称
		viewHolder.tv_cpselected_chaptername.setText(courseWareItem.getChaptername());
		
		//给播放按钮添加单击事件
		viewHolder.img_cpselected_player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The video URL comes from the courseware's warefile, and FileIntent builds the
				// Intent that opens it.
				Intent intent	= FileIntent.getMediaIntent(
						m_application.getVideoURL( c_cslist.get(postion).getWarefile() ));
				
				DiscoverCoursewareItemListAdapter.this.context.startActivity(intent);
			}
		});
		
		//设置该视图对应的课件
		viewHolder.setCourseware(c_cslist.get(postion));
	}

	//准备一个内部类  填充视图相关信息-》优化
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		//课页的预览图
		private ImageView img_cpselected_photo;
		//播放按钮
		private ImageView img_cpselected_player;
		//课件该页的章节名称
		private TextView tv_cpselected_chaptername;
		
		/**
		 * The holder registers itself for taps on the whole cell. Its onClick body is empty, so
		 * taps outside the play button have no effect.
		 */
		public ViewHolder(View v)
		{
			super(v);
			v.setOnClickListener(this);
		}

		//该视图对应的课件对象
		private CourseWareItem courseware;
		
		public CourseWareItem getCourseware()
		{
			return courseware;
		}

		/**
		 * Set on every bind so the holder always refers to the courseware it shows.
		 */
		public void setCourseware(CourseWareItem courseware)
		{
			this.courseware = courseware;
		}


		@Override
		public void onClick(View v)
		{
			
		}
		
	}

}
