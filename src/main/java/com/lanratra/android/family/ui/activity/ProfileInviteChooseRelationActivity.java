/*
 * Shows six relation choices as radio buttons. Once the user picks one, it opens
 * ProfileEnterPhoneNumberActivity with that relation's string resource text as the "relation"
 * extra and closes itself. The check-change listener maps the checked button id to its string. The
 * state flag keeps the listener from submitting until setRadioButtonChecked has preselected a
 * button from the relation field and flipped the flag. The back icon and the back text in the
 * title bar both just finish the screen.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanratra.android.family.R;

public class ProfileInviteChooseRelationActivity extends UBaseActivity{
	
	private RadioButton rb_relation_mother;//妈妈
	private RadioButton rb_relation_father;//爸爸
	
	private RadioButton rb_relation_grandma;//外婆
	private RadioButton rb_relation_grandpa;//外公
	
	private RadioButton rb_relation_grandmother;//奶奶
	private RadioButton rb_relation_grandfather;//爷爷
	
	private String relation;
	
	//让 ProfileInviteChooseRelationActivity 能正常运行，否则 自动触发 onCheckedChanged(RadioGroup group, int checkedId) 中的 proc_submit_relation
	//经过 setRadioButtonChecked(relation) 状态变成 true
	boolean state = false; 
	
	private RadioGroup rg_chooserelation;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		
		init(R.layout.activity_profile_invite_chooserelation);
		
	}

	@Override
	public void destroy() {}
	
	@Override
	public void find() {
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
		rg_chooserelation.setOnCheckedChangeListener(onCheckedChangeListener);

	}
	
	@Override
	public void rend() {
		
		// Preselects a button and arms submission. Any check made here fires the listener while
		// state is still false, so it does not submit.
		setRadioButtonChecked(relation);
		
		this.setCenterTitle("请选择关系");
		this.setLeftImage(R.drawable.ic_main_title_back);
		this.setLeftTitle("返回", listener);
	}
	
	@Override
	public void post() {}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v){
			switch(v.getId()){
			// Both ids lead to the same place: the screen closes without a choice being submitted.
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				ProfileInviteChooseRelationActivity.this.finish();
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// A checked id outside the six buttons leaves this as an empty string, and that empty
			// string is still submitted once state is true.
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
			
			if(state == true){
				proc_submit_relation(s_relation);
			}
			
		}
	};
	
	/**
	 * A relation that matches none of the six strings, null included, checks no button, yet state
	 * still turns true.
	 */
	private void setRadioButtonChecked(String relation){
		
		if(getString(R.string.mother).equals(relation)){
			rb_relation_mother.setChecked(true);
		} else if (getString(R.string.father).equals(relation)){
			rb_relation_father.setChecked(true);
		} else if (getString(R.string.grandma).equals(relation)){
			rb_relation_grandma.setChecked(true);
		} else if (getString(R.string.grandpa).equals(relation)){
			rb_relation_grandpa.setChecked(true);
		} else if (getString(R.string.grandmother).equals(relation)){
			rb_relation_grandmother.setChecked(true);
		} else if (getString(R.string.grandfather).equals(relation)){
			rb_relation_grandfather.setChecked(true);
		}
		
		state = true;
	}
	
	public void proc_submit_relation(String relation){
		
		// The chosen relation travels under the key "relation". Finishing this screen means going
		// back from the phone-number screen skips past this chooser.
		Intent intent = new Intent(this, ProfileEnterPhoneNumberActivity.class);
    	
    	intent.putExtra("relation", relation);
    	
    	startActivity(intent);
    	
    	finish();
		
	}

}
