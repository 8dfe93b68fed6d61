/*
 * Hosts the comment screen for a class-ring topic's photo group or for a single photo. Intent
 * extras choose the mode and the ids. rend places a photo fragment into fl_photos_crc and a
 * comment fragment into fl_comment_crc, and may hide the send bar according to the current
 * school's setting. Leaving through the title bar or the back key calls commentback, which in
 * group mode posts an EnventCommentBack carrying the topic id on the default EventBus.
 */
package com.lanratra.android.family.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventCommentBack;
import com.lanratra.android.family.ui.fragment.FragmentCommentPhoto_Group;
import com.lanratra.android.family.ui.fragment.FragmentCommentPhoto_Single;
import com.lanratra.android.family.ui.fragment.FragmentComment_Comment;

import de.greenrobot.event.EventBus;

public class ClassRingCommentActivity extends UBaseFragemtActivity {
	private int numColumns = 2;
	private boolean isopen = false;
	// 819: group photos, 1092: single photo
	private int commentphotostype = MyKidConfig.COMMENTPHOTOSTYPE_GROUP;
	private long photoid;
	private long topicid;
	
	// 评论会话显示
	private LinearLayout ll_comment_send;

	/**
	 * Shared by the back image and the back title. It posts the return event first and then closes
	 * the screen, matching what the back key does.
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentback();
			finish();
		}
	};
	
	
	@Override
	public void prev(Bundle savedInstanceState) {		
		super.prev(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		init(R.layout.activity_classringcomment);
		setLeftImage(R.drawable.ic_main_title_back, listener);
		setLeftTitle(this.getString(R.string.label_action_mainbar_back),
				listener);		
		setCenterTitle(R.string.comment);
		
	}

	@Override
	public void find() {
		// Must run before rend, which dereferences this view when the school turns comments off.
		ll_comment_send = (LinearLayout) findViewById(R.id.ll_comment_send);
		
	}

	@Override
	public void bind() {

	}

	private void getIntentDatas() {
		commentphotostype = this.getIntent().getIntExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_GROUP);
		topicid = this.getIntent().getLongExtra("topicid", 0);
		photoid = this.getIntent().getLongExtra("photoid", 0);
		// A missing extra gives 1 column, overwriting the field's starting value of 2.
		numColumns = this.getIntent().getIntExtra("numColumns", 1);
		isopen = this.getIntent().getBooleanExtra("isopen", false);
		
		switch (commentphotostype) {
		case MyKidConfig.COMMENTPHOTOSTYPE_GROUP:

			break;
		case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE:
			
		default:
			break;
		}
		
	}


	@Override
	public void rend() {
		// Extras are read first so the switch below and the fragment arguments see the intent's
		// mode and ids instead of the field defaults.
		getIntentDatas();
		
		MyKidApplication m_application = (MyKidApplication) this.getApplication();
		// The send bar is hidden only when a current user exists, their last school resolves, and
		// that school reports comments off. If any of these is missing, the bar stays visible.
		if(m_application.getCurrentUser() != null){
			if(m_application.getSchool(m_application.getCurrentUser().getLastSchoolId()) != null){
				// 学校信息--是否显示评论
				if(!m_application.getSchool(m_application.getCurrentUser().getLastSchoolId()).isShowCocComment()){
					ll_comment_send.setVisibility(View.GONE);
					
				}
			}
		}
		
		
		switch (commentphotostype) {
		case MyKidConfig.COMMENTPHOTOSTYPE_GROUP:
			
			// Group mode passes the topic id, column count, mode and isopen flag to the photo
			// grid, while the comment fragment gets only the topic id and mode. Each add uses its
			// own transaction, and commitAllowingStateLoss lets it commit even after state has
			// been saved.
			FragmentCommentPhoto_Group gfragmentCommentPhoto_Group = new FragmentCommentPhoto_Group();
			Bundle bundle = new Bundle();
			bundle.putLong("topicid", topicid);
			bundle.putInt("numColumns", numColumns);
			bundle.putInt("commentphotostype", commentphotostype);
			bundle.putBoolean("isopen", isopen);
			gfragmentCommentPhoto_Group.setArguments(bundle);		
			getSupportFragmentManager().beginTransaction().add(R.id.fl_photos_crc,gfragmentCommentPhoto_Group).commitAllowingStateLoss();
			
			FragmentComment_Comment fragmentComment_Comment = new FragmentComment_Comment();
			Bundle commentbundle = new Bundle();
			commentbundle.putLong("topicid", topicid);
			commentbundle.putInt("commentphotostype", commentphotostype);
			fragmentComment_Comment.setArguments(commentbundle);		
			getSupportFragmentManager().beginTransaction().add(R.id.fl_comment_crc,fragmentComment_Comment).commitAllowingStateLoss(); 
			break;
		case MyKidConfig.COMMENTPHOTOSTYPE_SINGLE:
			// Single mode keys both fragments by photoid rather than topicid, and the photo
			// fragment receives no mode.
			FragmentCommentPhoto_Single sFragmentCommentPhoto_Single = new FragmentCommentPhoto_Single();
			Bundle sbundle = new Bundle();
			sbundle.putLong("photoid", photoid);
			sFragmentCommentPhoto_Single.setArguments(sbundle);		
			getSupportFragmentManager().beginTransaction().add(R.id.fl_photos_crc,sFragmentCommentPhoto_Single).commitAllowingStateLoss();
			
			FragmentComment_Comment sfragmentComment_Comment = new FragmentComment_Comment();
			Bundle scommentbundle = new Bundle();
			scommentbundle.putLong("photoid", photoid);
			scommentbundle.putInt("commentphotostype", commentphotostype);
			sfragmentComment_Comment.setArguments(scommentbundle);		
			getSupportFragmentManager().beginTransaction().add(R.id.fl_comment_crc,sfragmentComment_Comment).commitAllowingStateLoss();
			break;
		// Any other mode adds no fragments, leaving both containers empty.
		default:
			break;
		}
		
	}


	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Runs for the back key before the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		commentback();
    	}
 
        // super still runs for the back key, so the default back handling follows the posted
        // event.
        return super.onKeyDown(keyCode, event);
    }
    
    private void commentback(){
		// Only group mode notifies listeners; single-photo mode leaves without an event. The event
		// carries topicid, which is 0 when the intent had none.
		if(commentphotostype == MyKidConfig.COMMENTPHOTOSTYPE_GROUP){
			EventBus.getDefault().post(new EnventCommentBack(topicid));
		}
    	
    }


}
