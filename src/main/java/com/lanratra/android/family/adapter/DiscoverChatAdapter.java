/*
 * Shows a chat as a list of MessageItem rows. Received messages use the left layout with the
 * contact's avatar, and sent messages use the right layout with the current user's avatar. The
 * backing list is read back to front, so position 0 shows the last element. Two lists of event
 * ids, messesSend and messesFail, switch a progress bar and a failure icon on sent rows. Tapping
 * the failure icon opens a confirm dialog, and confirming posts the message to the supplied
 * Handler with what set to TAG_HANDLE_RESEND.
 */
package com.lanratra.android.family.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverChatAdapter extends BaseAdapter implements MyKidConfig, IConfig
{
	private static final Logger logger = LoggerFactory.getLogger(DiscoverChatAdapter.class);
	
	public interface IMsgViewType
	{
		/**
		 * Row codes for a received (0) and a sent (1) message.
		 */
		int IMVT_COM_MSG	= 0;
		int IMVT_TO_MSG		= 1;
	}

	private LayoutInflater mInflater;
	private Context context;
	private MyKidApplication m_application;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Held by reference, not copied, so addItems and clearItems change the caller's list as well;
	 * the list redraws only after notifyDataSetChanged.
	 */
	private List<MessageItem> items;
	/**
	 * Event ids whose sent rows show pb_send. Matching uses List.contains against
	 * MessageItem.getEventId, so a lookup costs time linear in the list size.
	 */
	private List<String> messesSend	= new ArrayList<String>();
	/**
	 * Event ids whose sent rows show iv_fail, the icon that offers a resend.
	 */
	private List<String> messesFail	= new ArrayList<String>(); 
	
	/**
	 * Receives the resend Message; what it does with it is up to the owner.
	 */
	private Handler handler;
	
	public DiscoverChatAdapter(Context context, MyKidApplication application,
			Handler handler, List<MessageItem> items)
	{
		mInflater	= LayoutInflater.from(context);
		this.context = context;
		
		this.m_application = application;
		this.handler = handler;
		this.items = items;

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

	public List<MessageItem> getItems()
	{
		return items;
	}

	public void setItems(List<MessageItem> items)
	{
		this.items = items;
	}

	public void addItems(MessageItem item)
	{
		this.items.add(item);
	}

	public void clearItems()
	{
		this.items.clear();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Reverses the order to match getView: with 5 items, position 0 returns index 4 and
		// position 4 returns index 0.
		return items.get(items.size() - position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		// This is the display position, not the index into items.
		return position;
	}
	
	public List<String> getMessesSend()
	{
		return messesSend;
	}

	public void setMessesSend(List<String> messesSend)
	{
		// Replaces the list object; rows read the new list on their next getView.
		this.messesSend = messesSend;
	}

	public List<String> getMessesFail()
	{
		return messesFail;
	}

	public void setMessesFail(List<String> messesFail)
	{
		this.messesFail = messesFail;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int currPos		= position;
		// Same reversal as getItem: with 3 messages, position 0 maps to index 2.
		final MessageItem mess	= this.items.get( (this.items.size() - position - 1) );
		
		boolean isComMsg = mess.isComed();
		
		// convertView is always replaced by a fresh inflate, because received and sent rows need
		// different layouts.
		if (isComMsg)
		{
			convertView = mInflater.inflate(
					R.layout.activity_chat_item_left, parent, false);
		}
		else
		{
			convertView = mInflater.inflate(
					R.layout.activity_chat_item_right, parent, false);
		}

		TextView tv_sendtime			= (TextView) convertView.findViewById(R.id.tv_sendtime);
		PorterShapeImageView iv_icon	= (PorterShapeImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_chatcontent			= (TextView) convertView.findViewById(R.id.tv_content);
		ProgressBar pb_send				= (ProgressBar) convertView.findViewById(R.id.pb_send);
		ImageView iv_fail				= (ImageView) convertView.findViewById(R.id.iv_fail);
		
		// Stores the row's message on the icon; the listener below uses the captured mess.
		iv_fail.setTag(mess);
		iv_fail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logger.info("重发消息:"+currPos);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("消息重发");
				builder.setMessage("消息发送失败,重发该条消息?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Message.obtain takes a pooled Message; obj carries the MessageItem to
						// resend.
						Message msg	= Message.obtain();
						msg.obj	= mess;
						msg.what= TAG_HANDLE_RESEND;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				});
				
				builder.create().show();
			}
		});

		// Looks up the sender in the current user's last group; with no current user, otherUser
		// stays null and the fallback avatar is used.
		User currentUser	= m_application.getCurrentUser();
		ContactItem otherUser	= null;
		if (currentUser != null)
		{
			otherUser	= m_application.getContactItem(
					currentUser.getUserId(), currentUser.getLastGroupId(), mess.getUserId(), true);
		}
 		// A logo URL goes through getFileURL with a second argument of 1. Without a logo, a fixed
 		// drawable URI is used so the loader still shows a local image.
 		String holderIcon = currentUser != null && (!StringUtil.isNullOrEmpty(currentUser.getUserLogoURL())) ? m_application.getFileURL(currentUser.getUserLogoURL(), 1) : "drawable://2130837601";
		String otherIcon = otherUser != null && (!StringUtil.isNullOrEmpty(otherUser.getUserLogoURL())) ? m_application.getFileURL(otherUser.getUserLogoURL(), 1) : "drawable://2130837601";
		
		if (isComMsg)
		{
			imageLoader.displayImage(otherIcon, iv_icon, options);
		}
		else
		{
			imageLoader.displayImage(holderIcon, iv_icon, options);
		}
		
		// Audio rows mirror each other. A received row puts the icon on the left with leading
		// tabs, for example extra "5" gives "\t\t5''". A sent row puts the icon on the right with
		// trailing tabs.
		if (isComMsg)
		{
			// type 2: voice message, shown with its length in seconds
			if (mess.getType() == MESSAGE_TYPE_AUDIO) 
			{
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_discover_chat_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_chatcontent.setCompoundDrawables(drawable, null, null, null);
				tv_chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);				
				tv_chatcontent.setText("\t\t"+ mess.getExtra() + "''");
			} 
			else
			{
				// Text rows show getData with no icon.
				tv_chatcontent.setCompoundDrawables(null, null, null, null);
				tv_chatcontent.setText(mess.getData());				
			}	
		}
		else
		{
			// The progress bar and failure icon are only set on sent rows. A message whose event
			// id is in both lists shows both.
			pb_send.setVisibility(messesSend.contains(mess.getEventId()) ? View.VISIBLE : View.GONE);
			iv_fail.setVisibility(messesFail.contains(mess.getEventId()) ? View.VISIBLE : View.GONE);
			if (mess.getType() == MESSAGE_TYPE_AUDIO) 
			{
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_discover_chat_left);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_chatcontent.setCompoundDrawables(null, null, drawable, null);
				tv_chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);				
				tv_chatcontent.setText(mess.getExtra() + "''\t\t");
			} 
			else
			{
				tv_chatcontent.setCompoundDrawables(null, null, null, null);
				tv_chatcontent.setText(mess.getData());				
			}	
		}

		// Send time is shown as month-day and hour:minute.
		tv_sendtime.setText(DateUtil.formateDate(mess.getTime(), "MM-dd HH:mm"));
		return convertView;
	}

}
