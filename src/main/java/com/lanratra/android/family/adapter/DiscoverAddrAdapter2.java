package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.Clazz;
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
 * Expandable contact directory. Group 0 is the teachers' group and every later group is one
 * class's parents. clazzList and contactsList are parallel: entry i of contactsList holds the
 * contacts of class i. Both must have the same length, because the group count comes from one list
 * and child counts from the other.
 */
public class DiscoverAddrAdapter2 extends BaseExpandableListAdapter implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(DiscoverAddrAdapter2.class);
	private Context context;
	private LayoutInflater mInflater;
	private MyKidApplication m_application;
	private List<Clazz> clazzList;
	private List<List<ContactItem>> contactsList;
	/**
	 * One listener serves every row, because each click reads its contact from the clicked view's
	 * tag.
	 */
	private Listener listener = new Listener();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * A value of 1 hides phone, album, message and call actions, leaving only name and avatar.
	 */
	private int from;

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public List<Clazz> getClazzList() {
		return clazzList;
	}

	public void setClazzList(List<Clazz> clazzList) {
		this.clazzList = clazzList;
	}

	public List<List<ContactItem>> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<List<ContactItem>> contactsList) {
		this.contactsList = contactsList;
	}

	/**
	 * These change the lists in place. Add a class and its contact list together so the indices
	 * stay aligned, then notify the adapter.
	 */
	public void addClazz(Clazz clazz) {
		this.clazzList.add(clazz);
	}

	public void clearClazz() {
		this.clazzList.clear();
	}

	public void addContacts(List<ContactItem> contacts) {
		this.contactsList.add(contacts);
	}

	public void clearContacts() {
		this.contactsList.clear();
	}

	public DiscoverAddrAdapter2(Context context, MyKidApplication application, List<Clazz> clazzList,
			List<List<ContactItem>> contactsList, int from) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.m_application = application;
		this.from = from;
		this.clazzList = clazzList;
		this.contactsList = contactsList;
		this.imageLoader = ImageLoader.getInstance();
		// Loading, missing and failed avatars share one placeholder. Loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo).showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return contactsList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder = null;
		// The holder is created once per inflated view and kept in its tag, so recycled rows skip
		// the lookups.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.activity_discover_address_child_item, parent, false);
			holder.iv_icon = (PorterShapeImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photos);
			holder.iv_mess = (ImageView) convertView.findViewById(R.id.iv_mess);
			holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
			convertView.setTag(holder);
		}
		// A recycled row keeps the visibility and tags of its previous contact, so the branches
		// below reset what they rely on.
		holder = (ChildHolder) convertView.getTag();

		ContactItem contact = contactsList.get(groupPosition).get(childPosition); // 得到子选项值
		if (contact == null) {
			convertView = null;
		} else {
			String userLogo = null;
			if (!StringUtil.isNullOrEmpty(contact.getUserLogoURL())) {
				userLogo = m_application.getFileURL(contact.getUserLogoURL(), 1);
			} else {
				userLogo = "drawable://2130837601";
			}
			imageLoader.displayImage(userLogo, holder.iv_icon, options);
			holder.tv_name.setText(contact.getUserDisplay());

			// Tags are reassigned on every bind so a recycled button acts on the contact now
			// shown.
			holder.iv_photo.setOnClickListener(listener);
			holder.iv_photo.setTag(contact);
			holder.iv_mess.setOnClickListener(listener);
			holder.iv_mess.setTag(contact);

			if (this.from == 1) {
				holder.tv_phone.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.GONE);
				holder.iv_call.setVisibility(View.GONE);
				holder.iv_mess.setVisibility(View.GONE);
			} else {
				// Teachers in group 0 get phone and call. Parents in other groups get album and
				// message instead.
				if (groupPosition == 0) {
					holder.tv_phone.setVisibility(View.VISIBLE);
					holder.tv_phone.setText(contact.getUserMobile());

					holder.iv_call.setVisibility(View.VISIBLE);
					holder.iv_call.setOnClickListener(listener);
					holder.iv_call.setTag(contact);

					holder.iv_photo.setVisibility(View.GONE);
					holder.iv_mess.setVisibility(View.GONE);
				} else {
					holder.tv_phone.setVisibility(View.GONE);
					holder.iv_call.setVisibility(View.GONE);

					holder.iv_photo.setVisibility(View.VISIBLE);
					holder.iv_mess.setVisibility(View.VISIBLE);
				}

			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contactsList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return clazzList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return clazzList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.activity_discover_address_group_item, parent, false);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.tv_clazz = (TextView) convertView.findViewById(R.id.tv_clazz);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		}
		holder = (GroupHolder) convertView.getTag();

		// Group 0 is drawn as a fixed, shaded teacher heading without arrow or count. Its Clazz
		// name is never shown.
		if (groupPosition == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.group_public_fragement_bg));
			holder.iv_arrow.setVisibility(View.GONE);
			holder.tv_clazz.setText("老师");
			holder.tv_num.setVisibility(View.GONE);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.iv_arrow.setVisibility(View.VISIBLE);
			// The arrow image follows the expanded state the list passes in.
			if (isExpanded) {
				holder.iv_arrow.setImageResource(R.drawable.icon_discover_addr_arrow_expand);
			} else {
				holder.iv_arrow.setImageResource(R.drawable.icon_discover_addr_arrow_normal);
			}

			holder.tv_clazz.setText("家长：" + clazzList.get(groupPosition).getClassName());
			holder.tv_num.setVisibility(View.VISIBLE);
			// The count is the size of this class's contact list, e.g. 12 contacts show "12人".
			holder.tv_num.setText(contactsList.get(groupPosition).size() + "人");
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildHolder {
		public PorterShapeImageView iv_icon;
		public TextView tv_name;
		public TextView tv_phone;
		public ImageView iv_photo;
		public ImageView iv_mess;
		public ImageView iv_call;
	}

	private class GroupHolder {
		public ImageView iv_arrow;
		public TextView tv_clazz;
		public TextView tv_num;
	}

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
				// Unlike the flat adapter, chat also receives the contact's own group id.
				intent_chat.putExtra("groupId", contact.getGroupId());
				context.startActivity(intent_chat);
				break;
			case R.id.iv_photos:
				logger.info("查看用户" + contact.getUserDisplay() + "的相册");
				Intent intent_pohoto = new Intent(context, ProfileMyPhotoAlbumActivity.class);
				intent_pohoto.putExtra("userid", contact.getUserId());
				intent_pohoto.putExtra("groupid", contact.getGroupId());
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
