/*
 * Lets the user set how they relate to the baby whose id the current user's getLastBabyId returns,
 * either with six radio buttons or by typing a custom value in a dialog. prev reads the baby's
 * stored relation, find and bind wire up the views and listeners, and rend pre-checks the matching
 * radio button before setting the state flag. Both the radio listener and the dialog's confirm
 * button end in proc_submit_relation. That method updates the cached Baby, posts the value (or
 * skips the request in debug mode) and finishes with the relation in the result Intent.
 */
package com.lanratra.android.family.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 宝贝关系
 */
public class ProfileChooseRelationActivity extends UBaseActivity {
	private final static Logger logger = LoggerFactory
			.getLogger(ProfileChooseRelationActivity.class);
	private RadioButton rb_relation_mother;
	private RadioButton rb_relation_father;
	private RadioButton rb_relation_grandma;
	private RadioButton rb_relation_grandpa;
	private RadioButton rb_relation_grandmother;
	private RadioButton rb_relation_grandfather;
	private Button bt_otherrelation;
	private RadioGroup rg_chooserelation;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	/**
	 * Created only when otherRelation opens the custom-relation dialog and null until then, hence
	 * the null checks before dismiss in proc_submit_relation.
	 */
	private CustomDialog dialog;

	private User m_user;
	/**
	 * Stays 0 when there is no current user; proc_submit_relation then does nothing, which also
	 * keeps m_user from being dereferenced there.
	 */
	private long m_babyid;
	
	/**
	 * Relation stored on the baby, read in prev; null when there is no user or no cached baby, and
	 * then no radio button is pre-checked.
	 */
	private String relation;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		logger.info("prev");

		this.init(R.layout.activity_chooserelation);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
		if (m_user != null) {
			m_babyid = m_user.getLastBabyId();
			// Only a positive id that has a cached Baby yields a stored relation.
			if (m_babyid > 0 && m_application.getBaby(m_babyid) != null) {
				Baby baby = m_application.getBaby(m_babyid);
				relation = baby.getRelation();
			}

		}

	}

	@Override
	public void destroy() {
		logger.info("destroy");

	}

	@Override
	public void find() {
		bt_otherrelation = (Button) this.findViewById(R.id.bt_otherrelation);
		rg_chooserelation = (RadioGroup) this.findViewById(R.id.rg_chooserelation);
		rb_relation_mother = (RadioButton) this.findViewById(R.id.rb_relation_mother);
		rb_relation_father = (RadioButton) this.findViewById(R.id.rb_relation_father);
		rb_relation_grandma = (RadioButton) this.findViewById(R.id.rb_relation_grandma);
		rb_relation_grandpa = (RadioButton) this.findViewById(R.id.rb_relation_grandpa);
		rb_relation_grandmother = (RadioButton) this.findViewById(R.id.rb_relation_grandmother);
		rb_relation_grandfather = (RadioButton) this.findViewById(R.id.rb_relation_grandfather);
	}

	@Override
	public void bind() {
		// The same listener also serves the title-bar back controls registered in rend through
		// setLeftTitle.
		bt_otherrelation.setOnClickListener(listener);
		rg_chooserelation.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void rend() {
		// Pre-selection goes through setChecked, which fires onCheckedChangeListener if it is
		// already bound; state is still false at that point, so the stored relation is not sent
		// again.
		setRadioButtonChecked(relation);
		setCenterTitle("请选择关系");
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle("返回", listener);
	}

	@Override
	public void post() {
	}
	
	/**
	 * Compares against the same string resources the radio listener maps ids to, so a relation
	 * saved from a radio choice re-checks that button; a custom value or null matches none and
	 * leaves all unchecked.
	 */
	private void setRadioButtonChecked(String relation) {
		if(getString(R.string.mother).equals(relation)) {
			rb_relation_mother.setChecked(true);
		} else if(getString(R.string.father).equals(relation)) {
			rb_relation_father.setChecked(true);
		} else if(getString(R.string.grandma).equals(relation)) {
			rb_relation_grandma.setChecked(true);
		} else if(getString(R.string.grandpa).equals(relation)) {
			rb_relation_grandpa.setChecked(true);
		} else if(getString(R.string.grandmother).equals(relation)) {
			rb_relation_grandmother.setChecked(true);
		} else if(getString(R.string.grandfather).equals(relation)) {
			rb_relation_grandfather.setChecked(true);
		}
		// From here on every checked change is treated as a user choice and triggers a submit.
		state = true;
	}

	/**
	 * Gate read by onCheckedChanged; it stays false until setRadioButtonChecked has run.
	 */
	boolean state = false;
	/**
	 * 按钮的点击监听事件
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the back image and the back text close the screen without setting a result.
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.bt_otherrelation:
				Toast.makeText(ProfileChooseRelationActivity.this, "其它", Toast.LENGTH_SHORT).show();
				otherRelation();
				break;
			default:
				break;
			}
		}
	};

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio id maps to the same string resource that setRadioButtonChecked compares
			// against, so a stored value round-trips to the same button.
			String s_relation = "";
			if (checkedId == R.id.rb_relation_mother) {
				s_relation = getString(R.string.mother);

			} else if (checkedId == R.id.rb_relation_father) {
				s_relation = getString(R.string.father);

			} else if (checkedId == R.id.rb_relation_grandma) {
				s_relation = getString(R.string.grandma);
			} else if (checkedId == R.id.rb_relation_grandpa) {
				s_relation = getString(R.string.grandpa);

			} else if (checkedId == R.id.rb_relation_grandmother) {
				s_relation = getString(R.string.grandmother);
			} else if (checkedId == R.id.rb_relation_grandfather) {
				s_relation = getString(R.string.grandfather);
			}
			if(state) {
				proc_submit_relation(s_relation);
			}
		}
	};

	/**
	 * The dialog has two panes: the upper holds the text field with confirm and cancel, and the
	 * lower shows a duplicate warning with a button that returns to the upper pane.
	 */
	private void otherRelation() {
		dialog = new CustomDialog(this, R.style.cDialog);
		dialog.setContentView(R.layout.dialog_content);
		final EditText et_dialogcontent = (EditText) dialog
				.findViewById(R.id.et_dialogcontent);
		Button bt_determine_dialogcontent = (Button) dialog
				.findViewById(R.id.bt_determine_dialogcontent);
		Button bt_cancel_dialogcontent = (Button) dialog
				.findViewById(R.id.bt_cancel_dialogcontent);

		final LinearLayout ll_upperport_dialogcontent = (LinearLayout) dialog
				.findViewById(R.id.ll_upperport_dialogcontent);
		final LinearLayout ll_lowerport_dialogcontent = (LinearLayout) dialog
				.findViewById(R.id.ll_lowerport_dialogcontent);
		final TextView tv_dialogcontent = (TextView) dialog
				.findViewById(R.id.tv_dialogcontent);
		Button bt_redetermine_dialogcontent = (Button) dialog
				.findViewById(R.id.bt_redetermine_dialogcontent);

		bt_determine_dialogcontent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断文本框内容，不为空未重复的时候调用请求方法
				if (TextUtils.isEmpty(et_dialogcontent.getText()) == false) {
					// 判断是否有重复的关系关键字
					if (isRepeat(et_dialogcontent.getText().toString())) {
						// The typed text equals a preset relation, so nothing is submitted;
						// instead the warning shows the text with a hint appended and the input
						// pane is hidden.
						tv_dialogcontent.setText(et_dialogcontent.getText()
								.toString() + getString(R.string.dialog_content_hint));
						ll_upperport_dialogcontent.setVisibility(View.GONE);
						ll_lowerport_dialogcontent.setVisibility(View.VISIBLE);
					} else {
						// Submitted as typed, without trimming, although isRepeat compares the
						// trimmed form.
						String relation = et_dialogcontent.getText()
								.toString();
						proc_submit_relation(relation);
					}
				} else {
					Toast.makeText(ProfileChooseRelationActivity.this,
							getString(R.string.dialog_content_null), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		bt_cancel_dialogcontent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

		// dialog弹出时没有自动弹出软件盘
		et_dialogcontent.setFocusable(true);
		// Focus is requested after show so that the field in the now-attached dialog window
		// receives it.
		et_dialogcontent.setFocusable(true);
		et_dialogcontent.setFocusableInTouchMode(true);
		et_dialogcontent.requestFocus();
		// The keyboard is requested after a 500 ms delay, on the Timer's thread, so the dialog
		// window has time to show and give the field focus first; the timer then ends its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_dialogcontent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_dialogcontent, 0);
				timer.cancel();
			}

		}, 500);
		// Undoes the pane swap made on a duplicate and brings back the input pane with its text
		// unchanged.
		bt_redetermine_dialogcontent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_upperport_dialogcontent.setVisibility(View.VISIBLE);
				ll_lowerport_dialogcontent.setVisibility(View.GONE);
			}
		});
	}

	/**
	 *  检查是否存在重复的关键字
	 * @param relation
	 * @return
	 */
	private boolean isRepeat(String relation) {
		// Exact, case-sensitive match of the trimmed input against R.array.relations; for example,
		// text with a leading space that equals an entry once trimmed counts as a repeat.
		boolean found = false;
		String[] relations = getResources().getStringArray(R.array.relations);
		relation = relation.trim();
		for (int i = 0; i < relations.length; i++) {
			if (relation.equals(relations[i])) {
				found = true;
				break;
			}
		}
		return found;
	}
	

	/**
	 * 上传宝贝关系
	 * @param relation
	 */
	public void proc_submit_relation(final String relation) {
	
		// For an id of 0 or below, including when there is no current user, nothing happens and
		// the screen stays open.
		if (m_babyid > 0) {
			Baby baby = m_application.getBaby(m_babyid);
			if (baby != null) {
				// The cached Baby is changed here only when the device is connected; the branch
				// below runs either way.
				if (m_application.isConnected()) {
					baby.setRelation(relation);
					baby.setActive(true);
					m_application.updateBaby(baby);
				}
			}
			// In debug mode no request is sent, and the result is returned at once with the chosen
			// relation.
			if (m_application.isDebugMode()) {

				if (dialog != null) {
					dialog.dismiss();
				}

				Intent data = new Intent();
				data.putExtra("relation", relation);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				SmartParams params = new SmartParams();
				params.put("relation", relation);

				// For user 7 and baby 12 this gives the API base followed by
				// /nsm/users/7/babys/12; m_user is non-null here because a positive m_babyid is
				// only ever read from it.
				String url = m_application.getApisServerURL()
						+ "/nsm/users/" + m_user.getUserId() +"/babys/" + m_babyid;
				m_smartclient.post(url, params,
						new SmartCallback<Result>() {

							@Override
							public void onSuccess(int statusCode,
									Result result) {

								if (dialog != null) {
									dialog.dismiss();
								}

								Intent data = new Intent();
								data.putExtra("relation", relation);
								// Looks the baby up again by getLastBabyId rather than m_babyid,
								// and sets the relation on the cached object without calling
								// updateBaby.
								Baby baby = m_application.getBaby(m_user.getLastBabyId());
								if (baby != null) {
									baby.setRelation(relation);
								}
								// The caller receives RESULT_OK with the relation under the
								// "relation" extra.
								setResult(Activity.RESULT_OK, data);
								finish();

							}

							@Override
							public void onFailure(int statusCode,
									String content) {
								logger.error("NsmUsersBabysPut failure : "
										+ statusCode + "," + content);
								// Finishes without calling setResult, so the caller gets the
								// platform default result, RESULT_CANCELED.
								finish();
							}

						}, Result.class);
			}

		}
		
	}

}
