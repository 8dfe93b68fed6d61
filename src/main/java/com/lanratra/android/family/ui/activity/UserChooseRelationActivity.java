/*
 * Lets the current user say how they relate to a child and saves that choice. The child's id, name
 * and sex arrive as intent extras. A grid is built from fixed ids, icons and a string array, then
 * padded with blank cells until the count is a multiple of three. Tapping one of the first six
 * cells opens a confirm dialog, and the seventh opens a dialog for typing a custom relation. Both
 * paths end in proc_submit_relation, which updates the local baby record and then, unless in debug
 * mode, posts the relation to the server before moving on to ContainerActivity.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.UserChooseRelationAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.FRelation;
import com.lanratra.android.family.util.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserChooseRelationActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserChooseRelationActivity.class);

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private User m_user;
	private long m_babyid;
	private boolean m_babymale;
	private String m_babyname;

	/**
	 * Holds the activity itself so the anonymous listeners and the dialogs can use it as their
	 * Context.
	 */
	private Context context = this;

	/* 界面变量 */
	private GridView gv_fcr_relation;
	private ImageView img_fcr_childimg;
	private TextView tv_fcr_childname;
	private UserChooseRelationAdapter adapter;

	private List<FRelation> relationList;

	/**
	 * Both dialogs are kept in fields so proc_submit_relation can dismiss whichever one exists
	 * before finishing. Each is replaced by a new instance every time its opener runs.
	 */
	CustomDialog dialog_standard, dialog_custom;

	// 标题栏返回按钮点击监听
	private OnClickListener listener = new OnClickListener() {

		// Title-bar back starts UserChooseBabyActivity and finishes this screen; other view ids
		// are ignored.
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				Intent intent = new Intent(UserChooseRelationActivity.this,
						UserChooseBabyActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	// 点击每一项的方法实现
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		// Positions follow getData: 0 to 5 are the fixed relations, 6 is the icon_more cell that
		// opens the free-text dialog, and 7 and 8 are blank padding cells that fall through and do
		// nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position <= 6) {
				if (position == 6) {
					otherRelation();
				}

				else if (position < 6) {
					for (int i = 0; i < relationList.size(); i++) {
						// Marks only the tapped cell as selected. Looping over the whole list,
						// padding included, clears any earlier choice before the adapter redraws.
						adapter.isSelected.put(i, position == i);
					}
					adapter.notifyDataSetChanged();
					// showChooseRelation indexes R.array.relations by this same position, so that
					// array's first six entries must follow the grid order of
					// R.array.fristrelations.
					showChooseRelation(position);
					return;
				}
			}

		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");

		init(R.layout.activity_firstchooserelation);

		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
		// Missing extras give id 0, a null name and the girl icon, because the defaults are 0 and
		// false.
		m_babyid = this.getIntent().getLongExtra("BABYID", 0);
		m_babyname = this.getIntent().getStringExtra("BABYNAME");
		m_babymale = this.getIntent().getBooleanExtra("BABYMALE", false);
	}

	@Override
	public void destroy() {
		logger.info("destroy");

	}

	@Override
	public void find() {
		gv_fcr_relation = (GridView) this.findViewById(R.id.gv_fcr_relation);
		img_fcr_childimg = (ImageView) this.findViewById(R.id.img_fcr_childimg);
		tv_fcr_childname = (TextView) this.findViewById(R.id.tv_fcr_childname);
	}

	@Override
	public void bind() {
		gv_fcr_relation.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.chooserelation);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

		img_fcr_childimg.setImageResource(m_babymale ? R.drawable.icon_fristchoosechild_boy
				: R.drawable.icon_fristchoosechild_girl);
		tv_fcr_childname.setText(m_babyname);

		// getData has to run first, because the adapter receives relationList when it is
		// constructed.
		getData();
		adapter = new UserChooseRelationAdapter(context, relationList);
		gv_fcr_relation.setAdapter(adapter);
	}

	@Override
	public void post() {

	}

	/**
	 * 获取与孩子关系列表
	 */
	private void getData() {
		// Ids, icons and names are paired by index, so R.array.fristrelations needs at least seven
		// entries.
		int[] relationids = { 1, 2, 3, 4, 5, 6, 7 };
		int[] relationimgs = { R.drawable.icon_fcr_mother,
				R.drawable.icon_fcr_father, R.drawable.icon_fcr_grandma,
				R.drawable.icon_fcr_granpa, R.drawable.icon_fcr_grandmother,
				R.drawable.icon_fcr_grandfather, R.drawable.icon_more };
		String[] relationnames = getResources().getStringArray(
				R.array.fristrelations);

		relationList = new ArrayList<FRelation>();
		int i = 0;
		for (i = 0; i < relationids.length; i++) {
			relationList.add(new FRelation(relationids[i], relationimgs[i],
					relationnames[i]));
		}

		// Pads with blank FRelation(0, 0, "") cells: with 7 ids, 7 % 3 = 1, so 3 - 1 = 2 blanks
		// are added and the list holds 9 items.
		for (i = 0; i < 3 - relationids.length % 3; i++) {
			relationList.add(new FRelation(0, 0, ""));
		}
	}

	/*
	 * 证实与孩子的关系
	 */
	private void showChooseRelation(final int position) {
		dialog_standard = new CustomDialog(context, R.style.cDialog);
		dialog_standard.setContentView(R.layout.dialog_choosechild);
		TextView tv_choosechild_msg = (TextView) dialog_standard
				.findViewById(R.id.tv_choosechild_msg);
		Button bt_choosechild_cancel = (Button) dialog_standard
				.findViewById(R.id.bt_choosechild_cancel);
		Button bt_choosechild_determine = (Button) dialog_standard
				.findViewById(R.id.bt_choosechild_determine);
		String[] relation = getResources()
				.getStringArray(R.array.relations);
		tv_choosechild_msg.setText("你已经确认身份为 " + m_babyname + " 的"
				+ relation[position]);
		bt_choosechild_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_standard.cancel();
			}
		});
		bt_choosechild_determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm submits the label text itself, not its id. The dialog stays open until
				// proc_submit_relation dismisses it after navigating away.
				proc_submit_relation(relation[position]);
			}
		});
		dialog_standard.show();
	}

	/*
	 * 处理其他关系
	 */
	private void otherRelation() {
		dialog_custom = new CustomDialog(context, R.style.cDialog);
		dialog_custom.setContentView(R.layout.dialog_content);
		final EditText et_dialogcontent = (EditText) dialog_custom
				.findViewById(R.id.et_dialogcontent);
		Button bt_determine_dialogcontent = (Button) dialog_custom
				.findViewById(R.id.bt_determine_dialogcontent);
		Button bt_cancel_dialogcontent = (Button) dialog_custom
				.findViewById(R.id.bt_cancel_dialogcontent);
		// The dialog switches between two panels, the upper one for typing and the lower one for
		// showing the outcome of a check; the buttons below toggle them.
		final LinearLayout ll_upperport_dialogcontent = (LinearLayout) dialog_custom
				.findViewById(R.id.ll_upperport_dialogcontent);
		final LinearLayout ll_lowerport_dialogcontent = (LinearLayout) dialog_custom
				.findViewById(R.id.ll_lowerport_dialogcontent);
		final TextView tv_dialogcontent = (TextView) dialog_custom
				.findViewById(R.id.tv_dialogcontent);
		Button bt_redetermine_dialogcontent = (Button) dialog_custom
				.findViewById(R.id.bt_redetermine_dialogcontent);
		bt_determine_dialogcontent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input only shows a toast. A name that isRepeat finds among the fixed
				// relations is shown with a hint and clears allowUse. Any other name hides the
				// keyboard, shows the confirmation text and sets allowUse.
				if (!TextUtils.isEmpty(et_dialogcontent.getText())) {
					if (isRepeat(et_dialogcontent.getText().toString())) {
						tv_dialogcontent.setText(et_dialogcontent.getText()
								.toString()
								+ getString(R.string.dialog_content_hint));
						ll_upperport_dialogcontent.setVisibility(View.GONE);
						ll_lowerport_dialogcontent.setVisibility(View.VISIBLE);
						allowUse = false;
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_dialogcontent.getWindowToken(), 0);
						String newstr = et_dialogcontent.getText().toString();
						tv_dialogcontent.setText("你已经确认身份为 " + m_babyname
								+ " 的" + newstr);
						ll_upperport_dialogcontent.setVisibility(View.GONE);
						ll_lowerport_dialogcontent.setVisibility(View.VISIBLE);
						allowUse = true;
					}
				} else {
					Toast.makeText(context,
							getString(R.string.dialog_content_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		bt_cancel_dialogcontent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_custom.cancel();
			}
		});
		dialog_custom.show();

		// 关系修改
		bt_redetermine_dialogcontent
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// allowUse carries the result of the last determine click. When it is set,
						// the typed text is submitted as entered, without trimming; otherwise this
						// button returns to the input panel so the text can be edited.
						if (allowUse) {
							dialog_custom.cancel();
							proc_submit_relation(et_dialogcontent.getText()
									.toString());
						} else {
							ll_upperport_dialogcontent
									.setVisibility(View.VISIBLE);
							ll_lowerport_dialogcontent
									.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Shared by the determine and redetermine handlers in otherRelation. It lives on the activity,
	 * so it keeps its value from one dialog to the next until determine sets it again.
	 */
	boolean allowUse = false;

	// 判断是否存在该关系
	private boolean isRepeat(String relation) {
		String[] relations = getResources()
				.getStringArray(R.array.relations);
		// Trimming before the comparison makes " X " count as a repeat of X; the match itself is
		// exact and case-sensitive.
		String trimmed = relation.trim();
		for (int i = 0; i < relations.length; i++) {
			if (trimmed.equals(relations[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交关系
	 */
	public void proc_submit_relation(final String relation) {
		// The local record is changed before any network call, so it keeps the new relation and
		// active flag even if the post below fails. A missing baby skips only this step.
		Baby baby = m_application.getBaby(m_babyid);
		if (baby != null) {
			baby.setRelation(relation);
			baby.setActive(true);

			m_application.updateBaby(baby);
		}

		// Debug mode skips the server and goes straight to ContainerActivity, dismissing both
		// dialogs before this activity finishes.
		if (m_application.isDebugMode()) {
			startActivity(new Intent(this, ContainerActivity.class));

			if (null != dialog_standard) {
				dialog_standard.dismiss();
			}

			if (null != dialog_custom) {
				dialog_custom.dismiss();
			}

			finish();
		} else {
			SmartParams params = new SmartParams();
			params.put("relation", relation);

			// For baby id 12 this becomes the APIs server URL followed by /nsm/users/<user
			// id>/babys/12; the relation itself travels as a post parameter.
			String url = m_application.getApisServerURL() + "/nsm/users/" + m_user.getUserId() + "/babys/" + m_babyid;
			m_smartclient.post(url, params, new SmartCallback<Result>() {

				@Override
				public void onSuccess(int statusCode, Result result) {

					startActivity(new Intent(
							UserChooseRelationActivity.this,
							ContainerActivity.class));

					if (null != dialog_standard) {
						dialog_standard.dismiss();
					}

					if (null != dialog_custom) {
						dialog_custom.dismiss();
					}

					finish();
				}

				// Failure is only logged: no dialog is closed, nothing is shown to the user, and
				// the screen stays where it was.
				@Override
				public void onFailure(int statusCode, String message) {

					logger.error("failure : " + statusCode + "," + message);
				}
			}, Result.class);
		}
	}

}
