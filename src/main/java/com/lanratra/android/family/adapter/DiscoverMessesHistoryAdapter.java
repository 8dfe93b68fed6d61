/*
 * Lists the latest message of each conversation. Each row shows the contact's avatar and name, an
 * unread badge, a time and a preview: the text body, or the voice placeholder for any other type.
 * The contact is found through the application, using the user read once at construction. Rows are
 * recycled through a ViewHolder kept in the default tag. Each row is also tagged with its
 * MessageLast under the key R.id.tv_mess, so click handlers can read it back.
 */
package com.lanratra.android.family.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.MessageLast;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoverMessesHistoryAdapter extends BaseAdapter implements IConfig
{
	private LayoutInflater mInflater;
	private MyKidApplication m_application;
	private List<MessageLast> items;
	private User m_user;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscoverMessesHistoryAdapter(MyKidApplication application,
			List<MessageLast> items)
	{
		// The inflater is built from the application context.
		mInflater	= LayoutInflater.from(application);
		
		this.m_application	= application;
		this.items			= items;

		// Read once, so a user who logs in later is not seen; that needs a new adapter.
		this.m_user			= m_application.getCurrentUser();
		
		this.imageLoader	= ImageLoader.getInstance();
		// Loading, empty-URI and failure states all show the default user logo, and results are
		// cached in memory and on disk.
		this.options		= new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.ic_logon_userlogo).
				showImageForEmptyUri(R.drawable.ic_logon_userlogo).
				showImageOnFail(R.drawable.ic_logon_userlogo).
				cacheInMemory(true).
				cacheOnDisk(true).
				build();
	}

	public List<MessageLast> getItems()
	{
		return items;
	}

	public void setItems(List<MessageLast> items)
	{
		this.items = items;
	}
	
	public void addItem(MessageLast messLast)
	{
		items.add(messLast);
	}
	
	public void clearItems()
	{
		items.clear();
	}
	
	@Override
	public int getCount()
	{
		// A null list gives 0 rows.
		return items!=null ? items.size() : 0;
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
		// Views are looked up only when a row is first inflated; reused rows take the holder from
		// the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_discover_mess_item, parent, false);
			
			holder.iv_icon	= (PorterShapeImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_tip	= (TextView) convertView.findViewById(R.id.tv_tip);
			holder.tv_name	= (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time	= (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_mess	= (TextView) convertView.findViewById(R.id.tv_mess);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageLast mess		= items.get(position);
		ContactItem contact 	= null;
		// With no current user, contact stays null. The row then shows the fixed drawable icon and
		// the fallback name "无名".
		if (m_user != null)
		{
			contact = m_application.getContactItem(
					m_user.getUserId(), m_user.getLastGroupId(), mess.getUserId(), true);
		}
		
		// Uses the one-argument getFileURL on the contact's logo; without a logo, a fixed drawable
		// URI is used.
		String icon = contact != null && (!StringUtil.isNullOrEmpty(contact.getUserLogoURL())) ? m_application.getFileURL(contact.getUserLogoURL()) : "drawable://2130837601";
		
		imageLoader.displayImage(icon, holder.iv_icon, options);
		
		// The badge shows only a positive count: 3 shows "3", while 0 or less hides it.
		if (mess.getUnreadNum() > 0)
		{
			holder.tv_tip.setText("" + mess.getUnreadNum());
			holder.tv_tip.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tv_tip.setVisibility(View.GONE);
		}
		
		holder.tv_name.setText(contact != null ? contact.getUserDisplay() : "无名");

		holder.tv_time.setText(DateUtil.formateDate(mess.getTime(), "MM-dd HH:mm"));
		
		// Only MESSAGE_TYPE_TEXT shows its data; every other type shows the voice placeholder.
		if (mess.getType() == MESSAGE_TYPE_TEXT)
		{
			holder.tv_mess.setText(mess.getData());
		}
		else
		{
			holder.tv_mess.setText("[语音]");
		}
		
		// A keyed tag is used so it does not overwrite the holder in the default tag. setTag with
		// a key needs a resource id, and tv_mess's id serves as that key.
		convertView.setTag(R.id.tv_mess, mess);
		
		return convertView;
	}

	class ViewHolder
	{
		public PorterShapeImageView iv_icon;
		public TextView tv_tip;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_mess;
	}
}
