/*
 * Shows the likes ("flowers") and comments of either a group topic or a single photo, picked by
 * the "commentphotostype" argument. onCreateView finds the views, reads the target id from the
 * arguments, then asks the API server for the flower list and the comment list. Each callback sets
 * greareState or commentState and calls changCommentUI, which shows or hides the comment block.
 * Posting and deleting use the same comments URL, update the adapter and post an
 * EnventSendCommentCount with the new count. Flower toggles arrive through EventBus and edit the
 * local flowers list, while debug mode fills in fake data and skips most network calls.
 */
package com.lanratra.android.family.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.CommentBoxAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventGroupCommentFlower;
import com.lanratra.android.family.event.EnventSendCommentCount;
import com.lanratra.android.family.persist.Comment;
import com.lanratra.android.family.persist.CommentItem;
import com.lanratra.android.family.persist.GroupCommentFlowersDisplayNames;
import com.lanratra.android.family.persist.GroupSendPostComment;
import com.lanratra.android.family.util.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 评论Fragment */
public class FragmentComment_Comment extends UBaseFragment {

	private final static Logger logger = LoggerFactory.getLogger(FragmentComment_Comment.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private User user;
	/**
	 * Holds MyKidConfig.COMMENTPHOTOSTYPE_GROUP or COMMENTPHOTOSTYPE_SINGLE; it picks which URL
	 * family every request uses and which EventBus flower events this fragment accepts.
	 */
	private int commentphotostype;

	private ScrollView scv_crc;
	private LinearLayout ll_comment;
	private TextView tv_comment_names; // 点赞人显示名称
	private ImageView img_comment_line; // 灰色分割线
	private ListView lv_comment_comment;
	private ImageView img_comment_send;
	private EditText et_comment_send; // 输入评论框

	private CustomDialog dialog; // 删除评论确认框
	private List<CommentItem> list; // 加载数据
	private CommentBoxAdapter adapter; // 适配器
	private List<GroupCommentFlowersDisplayNames.Flower> flowers; // 获取点赞信息

	/**
	 * Built in onCreateView as baby name + "的" + relation, so a baby "Lele" with relation "妈妈"
	 * gives "Lele的妈妈". It labels the local comment and flower the current user adds, and it stays
	 * null when there is no user or baby.
	 */
	private String displayname; // 显示名称

	private InputMethodManager imm;
	private long topicid = 0l; // 当前话题id
	private long photoid = 0l; // 当前照片id
	/**
	 * Only one request is made, so at most the first 100 comments are shown.
	 */
	private int pagenum = 0; // 初始页码
	private int pagesize = 100; // 每页条数
	/**
	 * greareState is true while at least one flower exists and commentState while at least one
	 * comment exists; changCommentUI reads both.
	 */
	private boolean greareState = false; // 点赞状态
	private boolean commentState = false; // 评论状态

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDestroy keeps onEventMainThread receiving flower
		// events for the fragment's whole life, even while its view is recreated.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		user = m_application.getCurrentUser();
		View rootview = inflater.inflate(R.layout.fragment_layout_comment, container, false);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (user != null) {
			Baby baby = m_application.getBaby(user.getLastBabyId());
			if (baby != null) {
				displayname = baby.getBabyName() + "的" + baby.getRelation();
			}
		}
		// The order matters: views must exist before any callback touches them, and the ids from
		// getParentData must be set before the two URLs are built.
		initView(rootview); // 1.初始化控件
		getParentData(); // 2.获取上一级传过来的参数
		getFlowerNames(); // 3.获取点赞数据
		loadData(); // 4.加载评论数据
		return rootview;
	}


	/** 获取上一级传过来的参数 */
	private void getParentData() {
		Bundle bundle = getArguments();
		// A type matching neither case leaves topicid and photoid at 0.
		commentphotostype = bundle.getInt("commentphotostype"); // 评论类型
		switch (commentphotostype) {
		case MyKidConfig.COMMENTPHOTOSTYPE_GROUP: // 话题
			topicid = bundle.getLong("topicid");
			break;
		case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE: // 照片
			photoid = bundle.getLong("photoid");
			break;
		}
	}
	
	/** 初始化控件 */
	private void initView(View rootview) {
		// The scroll view, input box and send button are looked up in the host activity, not in
		// this fragment's layout, so the activity layout must contain them.
		scv_crc = (ScrollView) getActivity().findViewById(R.id.scv_crc);
		ll_comment = (LinearLayout) rootview.findViewById(R.id.ll_comment);
		tv_comment_names = (TextView) rootview.findViewById(R.id.tv_comment_names);
		lv_comment_comment = (ListView) rootview.findViewById(R.id.lv_comment_comment);
		img_comment_line = (ImageView) rootview.findViewById(R.id.img_comment_line);
		et_comment_send = (EditText) getActivity().findViewById(R.id.et_comment_send);
		img_comment_send = (ImageView) getActivity().findViewById(R.id.img_comment_send);
		lv_comment_comment.setOnItemClickListener(onItemClickListener); // 条目点击
		img_comment_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postComment(); // 9.发送评论内容
			}
		});
	}

	/** 加载评论数据 */
	private void loadData() {
		list = new ArrayList<CommentItem>();
		// Debug mode fills the list with 20 identical fake comments and never calls the server, so
		// commentState stays false.
		if (m_application.isDebugMode()) {
			for (int i = 0; i < 20; i++) {
				list.add(new CommentItem(i, 123l, "张三", "http://img.taopic.com/uploads/allimg/121009/235036-12100Z1454791.jpg", "小朋友今天出去玩感觉棒棒的！！！", System.currentTimeMillis()));
			}
			adapter = new CommentBoxAdapter(getActivity(), list, m_application);
			lv_comment_comment.setAdapter(adapter);
		} else {
			String url = "";
			switch (commentphotostype) {
			case MyKidConfig.COMMENTPHOTOSTYPE_GROUP: // 话题评论列表
				url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/comments";
				break;
			case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE: // 照片评论列表
				url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/comments";
				break;
			}
			SmartParams params = new SmartParams();
			params.put("pagenum", pagenum);
			params.put("pagesize", pagesize);
			// Asks for oldest-first order; new comments are still added through
			// addheadCommentItem.
			params.put("isasc", true);
			m_smartclient.get(url, params, new SmartCallback<Comment>() {

				@Override
				public void onFailure(int statusCode, String error) {
					logger.error("comment failure : " + statusCode + "," + error);
					// The response can arrive after the fragment has left its activity, so each
					// callback returns early when getActivity() is null, before it uses the
					// context or views.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "加载帖子失败 :" + error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Comment response) {
					if (getActivity() == null) {
						return;
					}
					// A response without comment data leaves the list and adapter as they were, so
					// adapter may still be null when a comment is posted later.
					if (response.getData() != null && response.getData().getComments() != null) {
						Comment.Data data = response.getData();
						list = data.getComments();
						adapter = new CommentBoxAdapter(getActivity(), list, m_application);
						lv_comment_comment.setAdapter(adapter);
						// The block stays visible if either flowers or comments exist, so an empty
						// comment list alone does not hide it.
						commentState = list != null && list.size() > 0;
						changCommentUI();
					}
				}
			}, Comment.class);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommentItem commentItem = (CommentItem) parent.getItemAtPosition(position);
			// Only the author of a comment can open the delete dialog, because the comment's user
			// id must equal the current user's id; other clicks do nothing.
			if (commentItem != null && user != null && commentItem.getUserid() == user.getUserId()) {
				deleteCommentDialog(commentItem); // 8.1.删除评论确认框
			}
		}
	};

	/** 9.发送评论内容 */
	private void postComment() {
		// In debug mode sending only puts a fixed name in the likes line and ignores the input.
		if (m_application.isDebugMode()) {
			tv_comment_names.setText("王五");
		} else {

			// Blank input is refused with a toast before any request is built.
			final String mcomment = et_comment_send.getText().toString();
			if (StringUtils.IsEmpty(mcomment)) {
				Toast.makeText(getActivity(), "输入内容为空, 请检查后再发送. ", Toast.LENGTH_SHORT).show();
			} else {
				String url = "";
				switch (commentphotostype) {
				case MyKidConfig.COMMENTPHOTOSTYPE_GROUP: // 话题评论列表
					url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/comments";
					break;
				case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE: // 照片评论列表
					url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/comments";
					break;
				}
				SmartParams params = new SmartParams();
				params.put("contents", mcomment);
				m_smartclient.post(url, params, new SmartCallback<GroupSendPostComment>() {

					@Override
					public void onSuccess(int statusCode, GroupSendPostComment response) {
						if (getActivity() == null) {
							return;
						}
						if (response.getData() != null) {
							long commentid = response.getData().getCommentid();
							// A list that failed to load, or came without comments, has no adapter yet.
							if (adapter == null) {
								adapter = new CommentBoxAdapter(getActivity(), list, m_application);
								lv_comment_comment.setAdapter(adapter);
							}
							// The new comment gets the server's commentid and the local time; it
							// is shown at once, without reloading the list from the server.
							adapter.addheadCommentItem(new CommentItem(commentid, user.getUserId(), displayname, user.getUserLogoURL(), mcomment, System.currentTimeMillis()));
							adapter.notifyDataSetChanged();
							et_comment_send.setText("");
							et_comment_send.clearFocus();
							// The ternary passes GROUP for group fragments and SINGLE for any
							// other type. The count is list.size(), or 0 when list is null.
							EventBus.getDefault().post(new EnventSendCommentCount(commentphotostype == MyKidConfig.COMMENTPHOTOSTYPE_GROUP ? MyKidConfig.COMMENTPHOTOSTYPE_GROUP : MyKidConfig.COMMENTPHOTOSTYPE_SINGLE, list != null ? list.size()
									: 0));
							imm.hideSoftInputFromWindow(et_comment_send.getWindowToken(), 0); // 隐藏软键盘
							commentState = true;
							changCommentUI();
							// Scrolling by the view's own height moves toward the bottom so the
							// new entry comes into view.
							scv_crc.scrollTo(0, scv_crc.getHeight()); // 滑动至底部
						}
					}

					@Override
					public void onFailure(int statusCode, String error) {
						logger.error("postComment failure : " + statusCode + "," + error);
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "评论发送失败:" + error, Toast.LENGTH_SHORT).show();
					}
				}, GroupSendPostComment.class);
			}
		}
	}

	/** 获取点赞信息 */
	private void getFlowerNames() {
		if (!m_application.isDebugMode()) {
			// flowers is only created here, outside debug mode, and is then replaced by the
			// server's list on success.
			flowers = new ArrayList<GroupCommentFlowersDisplayNames.Flower>();
			String url = "";
			switch (commentphotostype) {
			case MyKidConfig.COMMENTPHOTOSTYPE_GROUP: // 话题点赞列表
				url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/flowers";
				break;
			case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE: // 照片点赞列表
				url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/flowers";
				break;
			}
			m_smartclient.get(url, new SmartCallback<GroupCommentFlowersDisplayNames>() {

				@Override
				public void onSuccess(int statusCode, GroupCommentFlowersDisplayNames response) {
					// Null data leaves flowers as the empty list created above, so later flower
					// events can still add to it.
					if (response != null && response.getData() != null && response.getData().getFlowers() != null) {
						flowers = response.getData().getFlowers();
						getFlowrsDispalayName(flowers); // 5.显示点赞名称
						greareState = flowers.size() > 0 ? true : false;
						changCommentUI();
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
					logger.error("getFlowerNames failure : " + statusCode + "," + error);
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "获取点赞失败:" + error, Toast.LENGTH_SHORT).show();
				}
			}, GroupCommentFlowersDisplayNames.class);
		}
	}

	/** 5.显示点赞名称 */
	private void getFlowrsDispalayName(List<GroupCommentFlowersDisplayNames.Flower> flowers) {
		// Each name is followed by a space, so ["A", "B"] is shown as "A B " with a trailing
		// space; an empty list clears the text.
		StringBuffer sb = new StringBuffer();
		for (GroupCommentFlowersDisplayNames.Flower flower : flowers) {
			sb.append(flower.getDisplayname());
			sb.append(" ");
		}
		tv_comment_names.setText(sb.toString());
	}

	/**
	 * 根据点赞状态添加或删除当前用户的点赞
	 * @param flowerState 点赞事件, getObj() 为评论类型
	 */
	public void onEventMainThread(EnventGroupCommentFlower flowerState) {
		Log.i("AAA", "[commentphotostype]:" + commentphotostype);
		Log.i("AAA", "[flowerState.getObj()]:" + flowerState.getObj());
		// Only events whose getObj() equals this fragment's type are handled, so a topic fragment
		// and a photo fragment do not react to each other's flower toggles.
		if (commentphotostype == flowerState.getObj()) {
			boolean state = flowerState.isFlower();
			if (!state) {
				GroupCommentFlowersDisplayNames.Flower myFlower = null;
				// This scan keeps the last flower whose userid matches the current user; if none
				// matches, myFlower stays null and the contains check below guards the removal.
				for (GroupCommentFlowersDisplayNames.Flower flower : flowers) {
					if (flower.getUserid().longValue() == user.getUserId() && flowers.contains(flower)) {
						myFlower = flower;
					}
				}
				if (flowers.contains(myFlower)) {
					flowers.remove(myFlower);
				}
			} else {
				// The added entry uses 0 for its first and last fields, since no server ids are
				// known for it.
				flowers.add(new GroupCommentFlowersDisplayNames.Flower(0, Long.valueOf(user.getUserId()), displayname, 0l));
			}
			getFlowrsDispalayName(flowers);
			// The names line and greareState are rebuilt from the edited list, so a removal that
			// empties it hides the names and the divider.
			greareState = flowers != null && flowers.size() > 0 ? true : false;
			changCommentUI();
		}
	}

	/** 8.1.删除评论确认框 */
	private void deleteCommentDialog(final CommentItem commentItem) {
		// A new dialog is made for each click and kept in the field, so the button listeners can
		// cancel that same dialog.
		dialog = new CustomDialog(getActivity(), R.style.cDialog);
		dialog.setContentView(R.layout.dialog_exit);
		Button bt_exit_determine = (Button) dialog.findViewById(R.id.bt_exit_determine);
		Button bt_exit_cancel = (Button) dialog.findViewById(R.id.bt_exit_cancel);
		TextView tv_exit_dialogcontent = (TextView) dialog.findViewById(R.id.tv_exit_dialogcontent);
		tv_exit_dialogcontent.setText(R.string.deletecomment);
		bt_exit_determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete request is started before the dialog closes; its result arrives later
				// through the callbacks in deleteComment.
				deleteComment(commentItem); // 8.删除评论
				dialog.cancel();
			}
		});
		bt_exit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/** 8.删除评论 */
	private void deleteComment(final CommentItem commentItem) {
		// A null item leaves commentid at 0, which is then put into the delete URL.
		long commentid = 0l;
		if (commentItem != null) {
			commentid = commentItem.getCommentid();
		}
		String url = "";
		switch (commentphotostype) {
		case MyKidConfig.COMMENTPHOTOSTYPE_GROUP: // 话题评论删除
			url = m_application.getApisServerURL() + "/coc/topics/" + topicid + "/comments/" + commentid;
			break;
		case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE: // 照片评论删除
			url = m_application.getApisServerURL() + "/coc/photos/" + photoid + "/comments/" + commentid;
			break;
		}
		m_smartclient.delete(url, new SmartCallback<Result>() {

			@Override
			public void onFailure(int statusCode, String error) {
				logger.error("GroupShare failure : " + statusCode + "," + error);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "评论删除失败:" + error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Result response) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "评论删除成功", Toast.LENGTH_SHORT).show();
				// The item is removed from the local list and the adapter is told to redraw; the
				// server list is not fetched again.
				list.remove(commentItem);
				adapter.notifyDataSetChanged();
				commentState = list != null && list.size() > 0;
				// The new comment count is posted in the same way as after posting a comment, so
				// listeners get the count left after deletion.
				EventBus.getDefault().post(new EnventSendCommentCount(commentphotostype == MyKidConfig.COMMENTPHOTOSTYPE_GROUP ? MyKidConfig.COMMENTPHOTOSTYPE_GROUP : MyKidConfig.COMMENTPHOTOSTYPE_SINGLE, list != null ? list.size() : 0));
				changCommentUI();
			}
		}, Result.class);
	}

	/** 刷新UI显示 */
	private void changCommentUI() {
		// The block shows when either state is true; the divider and the names line show only when
		// flowers exist. For example, greareState false and commentState true leaves the comments
		// visible with the names line and divider hidden.
		if (greareState || commentState) {
			ll_comment.setVisibility(View.VISIBLE);
			if (greareState) {
				img_comment_line.setVisibility(View.VISIBLE);
				tv_comment_names.setVisibility(View.VISIBLE);
			} else {
				img_comment_line.setVisibility(View.GONE);
				tv_comment_names.setVisibility(View.GONE);
			}
		} else {
			ll_comment.setVisibility(View.GONE);
		}
	}

}
