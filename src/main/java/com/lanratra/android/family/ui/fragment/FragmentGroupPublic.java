package com.lanratra.android.family.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventCacheTopicChangeRes;
import com.lanratra.android.common.event.EventNotifySelectBaby;
import com.lanratra.android.common.event.EventNotifySelectBobyRefreshUI;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.event.EventPushTopicAttach;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.CacheTopic;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.FragmentGroupPublicAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventCommentBack;
import com.lanratra.android.family.persist.CommentPohto;
import com.lanratra.android.family.persist.GroupImageItem;
import com.lanratra.android.family.persist.GroupShare;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.ui.activity.ClassRingNewMessageActivity;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.GridViewCloums;
import com.lanratra.android.family.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class-ring topic list with pull-to-refresh and paging. Cached local posts are merged into the
 * first page, and EventBus events drive the reloads.
 */
public class FragmentGroupPublic extends UBaseFragment implements
		XListView.IXListViewListener, MyKidConfig, IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(FragmentGroupPublic.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private User m_user;
	private XListView xlv_classring_share;
	private List<GroupShareItem> groupShareList;
	private int pagenum = 0;
	private int pagesize = 5;
	private long groupId = 0;
	private long totalcount = 0;
	private String displayname = "";
	private boolean useCache = true;
	private TextView tv_classring_newmsg;
	private FragmentGroupPublicAdapter fgpAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on attach and unregistered in onDestroy. The onEventMainThread handlers are
		// delivered on the UI thread.
		EventBus.getDefault().register(this);// 注册eventbus
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(
				R.layout.fragment_layout_group_public, container, false);
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		initView(messageLayout);
		showUI();
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView has created the list view and the adapter
		// it fills.
		fristLoadData();
	}

	private void initView(View messageLayout) {
		xlv_classring_share = (XListView) messageLayout
				.findViewById(R.id.xlv_classring_share);
		tv_classring_newmsg = (TextView) messageLayout
				.findViewById(R.id.tv_classring_newmsg);
		tv_classring_newmsg.setOnClickListener(listener);
		xlv_classring_share.setPullLoadEnable(true);
		xlv_classring_share.setXListViewListener(this);

	}

	private void showUI() {
		groupShareList = new ArrayList<GroupShareItem>();
		fgpAdapter = new FragmentGroupPublicAdapter(getActivity(),
				groupShareList, m_application, this);
		xlv_classring_share.setAdapter(fgpAdapter);
		UIProgressUtil.showProgress(getActivity());
	}

	/**
	 * In debug mode, pagesize sample items are built locally and no request is made.
	 */
	private void loadData(boolean useCache) {
		if (m_application.isDebugMode()) {
			for (int i = 0; i < pagesize; i++) {
				GroupShareItem groupShareItem = new GroupShareItem();
				groupShareItem.setTopicid(1);
				groupShareItem.setDisplayname("李老师");
				groupShareItem
						.setContents("今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒,今天小朋友出去玩，感觉萌萌哒");
				String format = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat dateFormat = new SimpleDateFormat(format,
						Locale.CHINA);
				Date date = null;
				try {
					date = dateFormat.parse("2015-01-08 00:09:00");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				groupShareItem.setCreatetime(date.getTime());
				groupShareItem
						.setHeadfile("http://img.xiaba.cvimage.cn/4d908e7a4538f3202d480800.jpg");
				groupShareItem.setFlowers(18);
				groupShareItem.setComments(23);

				List<GroupImageItem> photos = new ArrayList<GroupImageItem>();
				for (int j = 0; j < 8; j++) {
					photos.add(new GroupImageItem(1,
							"http://www.jpppt.com/uploads/allimg/140705/1-140F5225415603.jpg"));
				}
				groupShareItem.setPhotos(photos);
				groupShareList.add(groupShareItem);
			}
			if (groupShareList != null) {
				if (pagenum > 0) {
					fgpAdapter.addList(groupShareList);
				} else {
					fgpAdapter.setList(groupShareList);
				}
				fgpAdapter.notifyDataSetChanged();
			}
			UIProgressUtil.cancelProgress();
			xlv_classring_share.stopRefresh();
			xlv_classring_share.stopLoadMore();
			xlv_classring_share.setRefreshTime(DateUtil
					.formatDateDT(System.currentTimeMillis()));
		} else {
			m_user = m_application.getCurrentUser();
			// Without a user the group id falls back to 0 and the request is still sent.
			groupId = m_user != null ? m_user.getLastGroupId() : 0;
			String url = m_application.getApisServerURL() + "/coc/groups/" + groupId + "/topics";
			SmartParams params = new SmartParams();
			final int page = pagenum;
			params.put("pagenum", String.valueOf(pagenum));
			params.put("pagesize", String.valueOf(pagesize));
			m_smartclient.get(url, params,
					new SmartCallback<GroupShare>() {
						// The spinner and the pull indicators are stopped on failure too,
						// otherwise they would keep spinning.
						public void onFailure(int statusCode, String message) {
							logger.error("GroupShare failure : " + statusCode
									+ "," + message);
							// A failed later page is asked for again at the next load-more.
							if (page > 0 && page == pagenum) {
								pagenum--;
							}
							UIProgressUtil.cancelProgress();
							xlv_classring_share.stopRefresh();
							xlv_classring_share.stopLoadMore();
						}

						public void onSuccess(int statusCode,
								GroupShare result) {
							if (result.getData() != null
									&& result.getData().getTopics() != null) {
								List<GroupShareItem> mgroupShareList = result
										.getData().getTopics();
								totalcount = result.getData().getTotalcnt();
								// Later pages are appended. Page 0 replaces the whole list and
								// then puts the locally cached topics on top, so cached posts show
								// only above the first page.
								if (page > 0) {
									fgpAdapter.addList(mgroupShareList);
								} else {
									fgpAdapter.setList(mgroupShareList);
									addCache();
								}
								fgpAdapter.notifyDataSetChanged();

							}
							// Runs even when the response has no topics, so the list stops
							// refreshing in every case.
							UIProgressUtil.cancelProgress();
							xlv_classring_share.stopRefresh();
							xlv_classring_share.stopLoadMore();
							xlv_classring_share.setRefreshTime(DateUtil
									.formatDateDT(System.currentTimeMillis()));
							// Turns off pull-to-load once the pages fetched so far cover the
							// server total. For example, pagenum 1, pagesize 5 and totalcount 10
							// give 10 >= 10, so no third page is requested.
							if ((page + 1) * pagesize >= totalcount) {
								xlv_classring_share.setPullLoadEnable(false);
							}

						}
					}, GroupShare.class, useCache);
		}
	}

	// 加入缓存数据
	private void addCache() {
		// Cached topics go in front of the server topics already set by the page-0 load, so this
		// must run after setList.
		List<GroupShareItem> addlist = getCacheData();
		fgpAdapter.addTopList(addlist);
	}

	private void fristLoadData() {
		UIProgressUtil.showProgress(getActivity());
		pagenum = 0;
		loadData(useCache);
	}

	@Override
	public void onRefresh() {
		EventBus.getDefault().post(new EventNotifyUI(CLEAR_UNREAD_TOPIC_TIP));
		// 不使用缓存，重新请求网络
		useCache = false;
		pagenum = 0;
		loadData(useCache);
		// 重新允许上拉加载更多
		xlv_classring_share.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, whose callback keeps it to choose
		// between append and replace; a failure takes it back.
		pagenum++;
		loadData(useCache);
	}

	/**
	 * Builds list items for the current user's cached posts. Counts and flower state start at zero
	 * or false, and the author fields come from the user and the selected baby.
	 */
	private List<GroupShareItem> getCacheData() {
		List<GroupShareItem> cgroupShareList = new ArrayList<GroupShareItem>();
		m_user = m_application.getCurrentUser();
		if (m_user != null) {
			List<CacheTopic> cachetopiclist = m_application
					.getCacheTopic(m_user.getUserId());
			if (cachetopiclist != null) {
				for (int i = 0; i < cachetopiclist.size(); i++) {
					CacheTopic cachetopic = cachetopiclist.get(i);
					GroupShareItem groupShareItem = new GroupShareItem();
					groupShareItem.setComments(0);
					groupShareItem.setContents(cachetopic.getTopicContent());
					groupShareItem.setCreatetime(cachetopic.getCreateDate());
					// If no baby is found, the display name keeps whatever value the field last
					// held, which starts as an empty string.
					Baby baby = m_application.getBaby(m_user.getLastBabyId());
					if (baby != null) {
						displayname = baby.getBabyName() + "的"
								+ baby.getRelation();
					}
					String headfile = "";
					if (m_user.getUserLogoURL() != null) {
						headfile = m_user.getUserLogoURL();
					}
					groupShareItem.setDisplayname(displayname);
					groupShareItem.setFlowers(0);
					groupShareItem.setHasmyflower(false);
					groupShareItem.setHeadfile(headfile);
					groupShareItem.setMyflowerid(0);
					List<GroupImageItem> giilist = new ArrayList<GroupImageItem>();
					// 如果有图片
					List<String> photolist = cachetopic.getTopicPhotos();
					if (photolist != null) {
						for (int j = 0; j < photolist.size(); j++) {
							// Each image gets its position in the cached photo list as its id.
							giilist.add(new GroupImageItem(j, photolist.get(j)));
						}
					}
					groupShareItem.setPhotos(giilist);
					// The event id must be a numeric string, otherwise Long.parseLong throws
					// NumberFormatException and no cached topic is returned.
					groupShareItem.setTopicid(Long.parseLong(cachetopic
							.getEventId()));
					groupShareItem.setUserid(m_user.getUserId());
					groupShareItem.setIscache(true);
					cgroupShareList.add(groupShareItem);
				}
			}
		}
		return cgroupShareList;
	}

	// 点击未读提示，打开新消息页面
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 隐藏未读提示
			if (tv_classring_newmsg.getVisibility() == View.VISIBLE) {
				tv_classring_newmsg.setVisibility(View.GONE);
			}
			Intent intent = new Intent();
			// The column count for the next page's grid is passed as the "numColumns" extra.
			intent.putExtra("numColumns", GridViewCloums.getCloums(
					getActivity(), 1));

			intent.setClass(getActivity(), ClassRingNewMessageActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getNewMessage();
	}

	/**
	 * Shows the unread tip with the count when the count is above zero, and hides it otherwise.
	 */
	private void getNewMessage() {
		int newmsgcout = m_application.getCacheUnread(STAT_MAP_KEY_TOPIC_ATTACH_CNT);
		if (newmsgcout > 0) {
			if (tv_classring_newmsg.getVisibility() == View.GONE) {
				tv_classring_newmsg.setText(newmsgcout + "条未读信息");
				tv_classring_newmsg.setVisibility(View.VISIBLE);
			} else {
				if (tv_classring_newmsg.getVisibility() == View.VISIBLE) {
					tv_classring_newmsg.setText(newmsgcout + "条未读信息");
				}
			}
		} else {
			if (tv_classring_newmsg.getVisibility() == View.VISIBLE) {

				tv_classring_newmsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A result code of 1 reloads page 0 from the network and clears the stored images and post
	 * text. Any other code only shows the message.
	 */
	public void onEventMainThread(EventCacheTopicChangeRes res) {
		if (res.getResultCode() == 1) {
			Toast.makeText(getActivity(), res.getResultMsg(), Toast.LENGTH_SHORT).show();
			UIProgressUtil.showProgress(getActivity());
			useCache = false;
			pagenum = 0;
			loadData(useCache);
			m_application.clearSysImgs();
			// 清空缓存内容
			m_application.clearPostContent();
		} else {
			Toast.makeText(getActivity(), res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 收到新话题推送后刷新未读提示
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventPushTopicAttach res) {
		getNewMessage();
	}

	public void onEventMainThread(EnventCommentBack res) {
		loadSingleData(res.getTopicid());
	}

	/**
	 * Reloads one topic and replaces it in the adapter by topic id. In debug mode nothing is
	 * fetched.
	 */
	private void loadSingleData(final long topicid) {
		if (!m_application.isDebugMode()) {
			m_user = m_application.getCurrentUser();
			groupId = m_user != null ? m_user.getLastGroupId() : 0;
			String url = m_application.getApisServerURL() + "/coc/groups/" + groupId + "/topics/" + topicid;
			m_smartclient.get(url, new SmartCallback<CommentPohto>() {
				public void onFailure(int statusCode, String message) {
					logger.error("GroupShare failure : " + statusCode + ","
							+ message);
				}

				public void onSuccess(int statusCode, CommentPohto result) {
					if (result.getData() != null) {
						GroupShareItem groupShareItem = result.getData();
						fgpAdapter.updataList(groupShareItem, topicid);
					}
				}

			}, CommentPohto.class);
		}

	}

	/**
	 * 选择孩子
	 * 
	 * @param selectbaby
	 */
	public void onEventMainThread(EventNotifySelectBaby selectbaby) {
		m_user = m_application.getCurrentUser();
		final List<Baby> babys = m_user != null ? m_application.getBabies(m_user.getUserId()) : null;
		if (babys != null && babys.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请选择孩子");
			List<String> babynames = new ArrayList<String>();
			for (Baby baby : babys) {
				babynames.add(baby.getBabyName());
			}
			int size = babynames.size();
			String[] arr = babynames.toArray(new String[size]);
			// -1 leaves no item preselected.
			builder.setSingleChoiceItems(arr, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Baby baby = babys.get(which);
							// The reload in onRefresh reads the group id from the application's
							// user, so the chosen baby's ids are stored on the user before it
							// runs.
							m_user.setLastBabyId(baby.getBabyId());
							m_user.setLastClassId(baby.getClassId());
							m_user.setLastGradeId(baby.getGradeId());
							m_user.setLastGroupId(baby.getGroupId());
							m_user.setLastSchoolId(baby.getSchoolId());
							m_application.setUser(m_user);
							onRefresh();
							dialog.dismiss();
						}
					}
					);
			// With cancel disabled, only picking a baby closes the dialog.
			builder.show().setCancelable(false);
		}
	}

	/**
	 * 页面为空，点击重试
	 */
	public void onPageNullListener() {
		onRefresh();
	}

	/**
	 * 选择孩子成功后，刷新数据
	 * 
	 * @param selectbaby
	 */
	public void onEventMainThread(EventNotifySelectBobyRefreshUI selectbaby) {
		onRefresh();
	}
}
