/*
 * Lets the current user set a new password. Two entries are checked for emptiness, for the length
 * bounds from MyKidConfig and for equality, then a change request carrying the stored encoded
 * password and the new one is posted on the default EventBus. The activity registers on the bus in
 * prev and unregisters in destroy, so the EventUserChgPassRes reply reaches onEventMainThread only
 * between those calls. The progress indicator shown before posting is hidden when the reply
 * arrives, and success moves on to UserChooseBabyActivity.
 */
package com.lanratra.android.family.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.event.EventUserChgPassReq;
import com.lanratra.android.common.event.EventUserChgPassRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInitPassActivity extends UBaseActivity implements MyKidConfig
{
	private static final Logger logger = LoggerFactory.getLogger(UserInitPassActivity.class);

	private Button       btn_exec;
	private EditText     et_pass1;
	private EditText     et_pass2;

	private User	     m_user;
	private MyKidApplication m_application;

	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		
		logger.info("prev");

		init(R.layout.activity_userinitpass);
		
		EventBus.getDefault().register(this);

		m_application = (MyKidApplication)getApplication();
		// m_user is read once here and later supplies the old password for the change request.
		m_user = m_application.getCurrentUser();
	}

	public void destroy()
	{
		logger.info("destroy");

		EventBus.getDefault().unregister(this);
	}

	public void find()
	{
		logger.info("find");

		btn_exec  = (Button)     findViewById(R.id.btn_initpass_execute);
		et_pass1  = (EditText)   findViewById(R.id.edit_initpass_pass1);
		et_pass2  = (EditText)   findViewById(R.id.edit_initpass_pass2);
	}
	
	public void bind()
	{
		logger.info("bind");

		btn_exec .setOnClickListener(listener);
	}

	public void rend()
	{
		logger.info("rend");
				
		setCenterTitle("设置新密码");
	}

	public void post()
	{
		logger.info("post");
	}

	/**
	 * Checks run in order and stop at the first failure with a toast, so both entries must be
	 * non-empty, within the MIN and MAX lengths, and identical; an entry shorter than
	 * MIN_PASSWORD_LENGTH, for example, is reported before any mismatch is checked.
	 */
	private void proc_userinitpass()
	{
		String pass1,pass2;
		pass1 = et_pass1.getText().toString();
		pass2 = et_pass2.getText().toString();
		if (StringUtils.IsEmpty(pass1) || StringUtils.IsEmpty(pass2))
		{
			Toast.makeText(this, "请确认密码输入正确", Toast.LENGTH_LONG).show();
			return;
		}
		if (pass1.length()<MIN_PASSWORD_LENGTH || pass2.length()<MIN_PASSWORD_LENGTH)
		{
			Toast.makeText(this, "请确认密码长度不小于6位", Toast.LENGTH_LONG).show();
			return;
		}
		if (pass1.length()>MAX_PASSWORD_LENGTH || pass2.length()>MAX_PASSWORD_LENGTH)
		{
			Toast.makeText(this, "请确认密码长度不大于16位", Toast.LENGTH_LONG).show();
			return;
		}
		if (!pass1.equals(pass2))
		{
			Toast.makeText(this, "2次输入密码不一致", Toast.LENGTH_LONG).show();
			return;
		}
		// The old password is the user's stored encoded value, while pass1 goes out as typed.
		String oldpass = m_user.getUserEncpass();

        showProgress(true);
        
        EventBus.getDefault().post(new EventUserChgPassReq(oldpass,pass1));
	}
	
    /**
     * Result code 1 is the only success case; any other code shows the reply message in an alert
     * and this screen stays open.
     */
    public void onEventMainThread(EventUserChgPassRes res)
	{
    	showProgress(false);
    	
		int code = res.getResultCode();
		String msg  = res.getResultMsg();
		
		logger.info("res : " + code);
		
		if (code==1)
			//
			// 修改成功
			//
		{
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserChooseBabyActivity.class);
			startActivity(intent);
			// Finishing removes this screen so back does not return to it.
			finish();
		}
		else
			//
			// 修改失败
			//
		{
			new AlertDialog.Builder(this)
            .setIcon(getResources().getDrawable(R.drawable.ic_logon_error))
            .setTitle("修改失败")
            .setMessage(msg)
            .create()
            .show();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_initpass_execute:		
				proc_userinitpass();
				break;
				
			default:
				break;
			}
		}
	};
	
}
