/*
 * Shows the current user's profile screen: account name, head portrait, and the relation to and
 * name of the user's last selected baby. prev stores the application, the current user and that
 * baby id, and rend reads them to fill the views that find looked up. Tapping the relation row or
 * the child row opens a chooser with startActivityForResult, and onActivityResult writes the
 * returned text back into the matching view. Tapping the portrait opens a logo-change dialog with
 * a freshly generated id. The activity registers on the EventBus in prev and unregisters in
 * destroy.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileDetailActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileDetailActivity.class);

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so a
	 * relation-chooser result can be told apart from a child-chooser result.
	 */
	public static final int RELATION = 0x876;
	public static final int MYCHILD = 0x765;

	private Context context = this;

	private MyKidApplication m_application;
	private User m_user;
	/**
	 * Stays 0 when there is no current user; rend treats any value not above 0 as no baby
	 * selected.
	 */
	private long m_babyid = 0;

	private LinearLayout ll_pi_headportrait;
	private RelativeLayout bt_pi_relation;
	private RelativeLayout bt_pi_mychild;

	private TextView tv_pi_account;
	private TextView tv_pi_relation;
	private TextView tv_pi_mychild;

	private PorterShapeImageView psimg_pi_headportrait;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");

		// Paired with the unregister call in destroy, so the bus drops this activity once it is
		// destroyed.
		EventBus.getDefault().register(this);

		init(R.layout.activity_personalinformation);

		// The user and baby id read here are what rend and showHeadPortrait later rely on; both
		// check m_user for null first.
		m_application = (MyKidApplication) this.getApplication();
		m_user = m_application.getCurrentUser();
		if (null != m_user) {
			m_babyid = m_user.getLastBabyId();
		}
	}

	@Override
	public void destroy() {
		logger.info("destory");

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		ll_pi_headportrait = (LinearLayout) findViewById(R.id.ll_pi_headportrait);
		bt_pi_relation = (RelativeLayout) findViewById(R.id.bt_pi_relation);
		bt_pi_mychild = (RelativeLayout) findViewById(R.id.bt_pi_mychild);

		tv_pi_account = (TextView) findViewById(R.id.tv_pi_account);
		tv_pi_relation = (TextView) findViewById(R.id.tv_pi_relation);
		tv_pi_mychild = (TextView) findViewById(R.id.tv_pi_mychild);

		psimg_pi_headportrait = (PorterShapeImageView) findViewById(R.id.psimg_pi_headportrait);
	}

	@Override
	public void bind() {
		bt_pi_relation.setOnClickListener(listener);
		bt_pi_mychild.setOnClickListener(listener);
		ll_pi_headportrait.setOnClickListener(listener);
	}

	@Override
	public void rend() {

		// 图片加载变量
		imageLoader = ImageLoader.getInstance();
		// The same default portrait is used while loading, for an empty URI and on failure, so the
		// portrait slot always shows an image; loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true)
				.cacheOnDisk(true).build();

		setCenterTitle(R.string.personalinformation);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

		// Must stay after imageLoader and options are built above, because showHeadPortrait uses
		// both.
		showHeadPortrait();
		
		if (null != m_user) {
			tv_pi_account.setText(m_user.getUserAccount());

			// Prompt texts kept when no baby can be found for m_babyid.
			String relation = "请选择";
			String babyname = "请先选择";
			// The id is checked before the lookup; for example, with m_babyid 0 the else branch
			// runs, the prompts stay and the relation row is disabled.
			if (m_babyid > 0
					&& (null != m_application.getBaby(m_babyid))) {
				Baby baby = m_application.getBaby(m_babyid);
				relation = baby.getRelation();
				babyname = baby.getBabyName();
			} else {
				// A relation can only be picked once a child is known; onActivityResult turns the
				// row back on after a child is chosen.
				bt_pi_relation.setEnabled(false);
			}
			tv_pi_relation.setText(relation);
			tv_pi_mychild.setText(babyname);

		}
	}

	@Override
	public void post() {

	}

	/**
	 * Id from the latest portrait tap, handed to the logo-change dialog under the "mylogoid"
	 * extra.
	 */
	private String mylogoid = "";

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back image and the back text in the title bar both close this screen.
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				ProfileDetailActivity.this.finish();
				break;
			case R.id.bt_pi_relation:
				ProfileDetailActivity.this.startActivityForResult(new Intent(
						ProfileDetailActivity.this,
						ProfileChooseRelationActivity.class), RELATION);
				break;
			case R.id.bt_pi_mychild:
				ProfileDetailActivity.this.startActivityForResult(new Intent(
						ProfileDetailActivity.this,
						ProfileChooseBabyActivity.class), MYCHILD);
				break;
			case R.id.ll_pi_headportrait:
				Intent intent = new Intent();
				// A new id is generated on every tap; the dialog is started without a request
				// code, so no result comes back to onActivityResult.
				mylogoid = EventIdRender.render();
				intent.putExtra("mylogoid", mylogoid);
				intent.setClass(context, ProfileChangeLogoDialogActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data leave the screen unchanged.
		if (requestCode == RELATION && RESULT_OK == resultCode && null != data) {
			// The relation chooser returns its choice in the "relation" extra, which is shown as
			// is.
			String relation = data.getStringExtra("relation");
			tv_pi_relation.setText(relation);
		} else if (requestCode == MYCHILD && RESULT_OK == resultCode && null != data) {
			
			// The relation is read from the user's current last baby id rather than from m_babyid,
			// which was only read once in prev.
			if (null != m_user) {
				Baby baby = m_application.getBaby(m_user.getLastBabyId());
				tv_pi_relation.setText(baby.getRelation());
			}

			String mychild = data.getStringExtra("mychild");
			tv_pi_mychild.setText(mychild);
			// Re-enables the relation row that rend disabled when no baby was selected.
			bt_pi_relation.setEnabled(true);
		}
	}

	private void showHeadPortrait() {
		if (null != m_user) {
			// An empty logo value falls back to a built-in drawable URI; otherwise the application
			// turns the stored logo value into a file URL, passing 1 as the second argument.
			String logoURL = !StringUtils.NotEmpty(m_user.getUserLogoURL()) ? "drawable://2130837601"
					: (m_application.getFileURL(m_user.getUserLogoURL(), 1));
			imageLoader.displayImage(logoURL, psimg_pi_headportrait, options);
		}
	}

}
