package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.ui.activity.DiscoverCallDialogConfirmActivity;
import com.lanratra.android.family.ui.activity.DiscoverChatActivity;
import com.lanratra.android.family.ui.activity.ProfileMyPhotoAlbumActivity;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List adapter for the contact directory. Items with user id 0 become section headers and all
 * others become contact rows. The from field switches to a view-only mode.
 */
public class DiscoverAddrAdapter extends BaseAdapter implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(DiscoverAddrAdapter.class);
	private Context context;
	private LayoutInflater mInflater;
	private MyKidApplication m_application;
	private List<ContactItem> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * A value of 1 shows names and avatars only. Any other value also shows phone, album, message
	 * and call actions.
	 */
	private int from;

	public List<ContactItem> getItems() {
		return items;
	}

	public void setItems(List<ContactItem> items) {
		this.items = items;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * Both methods change the list in place; call notifyDataSetChanged afterwards so the list
	 * redraws.
	 */
	public void addItem(ContactItem contact) {
		this.items.add(contact);
	}

	public void clearItems() {
		this.items.clear();
	}

	public DiscoverAddrAdapter(Context context, MyKidApplication application, List<ContactItem> items, int from) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.m_application = application;
		this.items = items;
		this.from = from;
		this.imageLoader = ImageLoader.getInstance();
		// Loading, missing and failed avatars all show the same placeholder. Loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo).showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ContactItem contact = this.items.get(position); // 得到当前项
		// A user id of 0 marks a section header rather than a contact. Role 2 titles the teacher
		// section and role 1 the parent section.
		if (contact.getUserId() == 0 && contact.getUserRole() == USER_ROLE_TEACHER) {// 我的老師
			view = mInflater.inflate(R.layout.activity_discover_contact_list_tag, parent, false);
			TextView tag = (TextView) view.findViewById(R.id.tv_title);
			tag.setText("老师");
		} else if (contact.getUserId() == 0 && contact.getUserRole() == USER_ROLE_FAMILY) {
			view = mInflater.inflate(R.layout.activity_discover_contact_list_tag, parent, false);
			TextView tag = (TextView) view.findViewById(R.id.tv_title);
			tag.setText("家长");
		} else {
			String userLogo = null;
			ViewHolder holder = new ViewHolder();
			// A fresh row is inflated on every call, so each view starts from the layout's default
			// visibility.
			view = mInflater.inflate(R.layout.activity_discover_address_item, parent, false);

			holder.iv_icon = (PorterShapeImageView) view.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photos);
			holder.iv_mess = (ImageView) view.findViewById(R.id.iv_mess);
			holder.iv_call = (ImageView) view.findViewById(R.id.iv_call);

			// Contacts without a logo URL fall back to a built-in drawable URI that the image
			// loader resolves.
			if (contact != null && !StringUtil.isNullOrEmpty(contact.getUserLogoURL())) {
				userLogo = m_application.getFileURL(contact.getUserLogoURL(), 1);
			} else {
				userLogo = "drawable://2130837601";
			}
			imageLoader.displayImage(userLogo, holder.iv_icon, options);
			holder.tv_name.setText(contact.getUserDisplay());

			if (this.from == 1) {
				holder.tv_phone.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.GONE);
				holder.iv_call.setVisibility(View.GONE);
				holder.iv_mess.setVisibility(View.GONE);
			} else {
				// Only role 2 (teachers) shows a mobile number and call button. Role 1 (parents)
				// has both hidden.
				if (contact.getUserRole() == USER_ROLE_FAMILY) {
					holder.tv_phone.setVisibility(View.GONE);
					holder.iv_call.setVisibility(View.GONE);
				} else if (contact.getUserRole() == USER_ROLE_TEACHER) {
					holder.tv_phone.setVisibility(View.VISIBLE);
					holder.tv_phone.setText(contact.getUserMobile());

					holder.iv_call.setVisibility(View.VISIBLE);
					holder.iv_call.setOnClickListener(new Listener());
					// The tag carries the contact to Listener, which reads it back on click.
					holder.iv_call.setTag(contact);
				}
				// Album and message actions are wired for every contact, whatever the role.
				holder.iv_photo.setOnClickListener(new Listener());
				holder.iv_photo.setTag(contact);
				holder.iv_mess.setOnClickListener(new Listener());
				holder.iv_mess.setTag(contact);
			}
		}
		return view;
	}

	class ViewHolder {
		public PorterShapeImageView iv_icon;
		public TextView tv_name;
		public TextView tv_phone;
		public ImageView iv_photo;
		public ImageView iv_mess;
		public ImageView iv_call;
	}

	/**
	 * Dispatches on the clicked view's id. Each action starts an activity with data from the
	 * contact stored in the view's tag.
	 */
	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ContactItem contact = (ContactItem) v.getTag();
			switch (v.getId()) {
			case R.id.iv_call:
				logger.info("给用户" + contact.getUserMobile() + "拨打电话");
				Intent intent_call = new Intent(context, DiscoverCallDialogConfirmActivity.class);
				intent_call.putExtra("phoneNum", contact.getUserMobile());
				context.startActivity(intent_call);
				break;
			case R.id.iv_mess:
				logger.info("给用户" + contact.getUserDisplay() + "发送消息");
				Intent intent_chat = new Intent(context, DiscoverChatActivity.class);
				intent_chat.putExtra("otherID", contact.getUserId());
				intent_chat.putExtra("otherName", contact.getUserDisplay());
				context.startActivity(intent_chat);
				break;
			case R.id.iv_photos:
				logger.info("查看用户" + contact.getUserDisplay() + "的相册");
				Intent intent_pohoto = new Intent(context, ProfileMyPhotoAlbumActivity.class);
				intent_pohoto.putExtra("userid", contact.getUserId());
				// The album opens in the current user's last group, not the contact's.
				intent_pohoto.putExtra("groupid", m_application.getCurrentUser().getLastGroupId());
				intent_pohoto.putExtra("userlogo", contact.getUserLogoURL());
				intent_pohoto.putExtra("displayname", contact.getUserDisplay());
				context.startActivity(intent_pohoto);
				break;
			default:
				break;
			}

		}

	}
}
