/*
 * Signs a user in through a three-step event chain on the default EventBus. The typed password is
 * MD5-digested and sent with the account in EventUpdateDispatchReq, a successful reply triggers
 * EventUserAuthorizeReq, and a successful authorize reply triggers EventUserLogonReq with the
 * returned nonce. Each reply's account, encoded password and flags are passed forward unchanged
 * into the next request. The progress indicator turned on before the first request stays visible
 * across the chain and is turned off on any failure or at the final reply. Registration in prev
 * and removal in destroy bound when replies are delivered.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.event.EventUpdateDispatchRes;
import com.lanratra.android.common.event.EventUserAuthorizeReq;
import com.lanratra.android.common.event.EventUserAuthorizeRes;
import com.lanratra.android.common.event.EventUserLogonReq;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLogonActivity extends UBaseActivity
{
	private static final Logger logger = LoggerFactory.getLogger(UserLogonActivity.class);

	private EditText     et_account;
	private EditText     et_passwd;
	private Button       btn_logon;
	private TextView     tv_forget;
	private ImageView    iv_icon;

	private User	     m_user;
	private MyKidApplication m_application;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		
		logger.info("prev");

		init(R.layout.activity_userlogon);
		
		m_application = (MyKidApplication)getApplication();
		// The current user, which may be null, drives the pre-filled account and the avatar in
		// rend.
		m_user = m_application.getCurrentUser();
				
		imageLoader = ImageLoader.getInstance(); 
		// The same placeholder drawable covers loading, an empty URI and failure, and images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo)
				.showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.build(); 
				
		EventBus.getDefault().register(this);
	}

	public void destroy()
	{
		logger.info("destroy");

		EventBus.getDefault().unregister(this);
	}

	public void find()
	{
		logger.info("find");

		et_account  = (EditText)     findViewById(R.id.edit_login_account);
		et_passwd   = (EditText)     findViewById(R.id.edit_login_passwd);
		btn_logon   = (Button)       findViewById(R.id.btn_user_logon);
		tv_forget   = (TextView)     findViewById(R.id.tv_forget_pass);
		iv_icon     = (ImageView)    findViewById(R.id.psimg_headportrait_profile);
	}
	
	public void bind()
	{
		logger.info("bind");

		btn_logon.setOnClickListener(listener);
		tv_forget.setOnClickListener(listener);
	}

	public void rend()
	{
		logger.info("rend");
		
		if (m_user!=null)
		{
			String dftaccount = m_user.getUserAccount();
			// Simulated users get IConfig.USER_ACCOUNT_MARGIK appended to the pre-filled account.
			if (m_user.isSimulate())
			{
				dftaccount += IConfig.USER_ACCOUNT_MARGIK;
			}
			et_account.setText(dftaccount);
		}
		
		String logourl = "drawable://2130837601";
		// The built-in drawable URI is kept unless the user has a logo path, which getFileURL
		// turns into a loadable URL.
		if (m_user!=null && StringUtils.NotEmpty(m_user.getUserLogoURL()))
		{
			logourl = m_application.getFileURL(m_user.getUserLogoURL());
		}
		
        imageLoader.displayImage(logourl, iv_icon, options);
        
		hideTitleBar();
	}

	public void post()
	{
		logger.info("post");
	}

	/**
	 * Empty checks come before the progress indicator is shown, so a rejected entry never leaves
	 * it on.
	 */
	private void proc_userlogon()
	{
		String account = et_account.getText().toString();
		String password = et_passwd.getText().toString();
		if (StringUtils.IsEmpty(account))
		{
			Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();; 
			return;
		}
		if (StringUtils.IsEmpty(password))
		{
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();; 
			return;
		}
		
        showProgress(true);
        
		// The password is replaced by the hex string of its MD5 digest, so the plain text is not
		// put on the bus.
		password = DigestCoder.getHexString(DigestCoder.Digest("MD5", password));
        
        EventBus.getDefault().post(new EventUpdateDispatchReq(account, password));
	}

	private void proc_forgetpass()
	{
		Intent intent = new Intent(this, UserFindPassActivity.class);
		startActivity(intent);
	}

    public void onEventMainThread(EventUpdateDispatchRes res)
	{
    	int     code     = res.getResultCode();
    	String  msg      = res.getResultMsg();

    	String  account  = res.getAccount();
    	String  encpass  = res.getEncpass();
    	boolean isbackjob = res.isBackground();
    	boolean issimulate = res.isSimulate();
    	
		logger.info("res : " + code);
		
		// Result code 1 continues the chain; any other code hides progress, shows the reply
		// message and ends the chain.
		if (code==1)
		{
			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, isbackjob,issimulate));
		}
		else
		{
	    	showProgress(false);
	    	
			Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

    public void onEventMainThread(EventUserAuthorizeRes res)
	{
    	int     code     = res.getResultCode();
    	String  msg      = res.getResultMsg();
    	
    	String  account  = res.getAccount();
    	String  encpass  = res.getEncpass();
    	String  nonce    = res.getNonce();
    	boolean isbackjob = res.isBackground();
    	boolean issimulate = res.isSimulate();
    	
		logger.info("res : " + code);
		
		if (code==1)
		{
			// The nonce from the authorize reply is the only new value added to the final logon
			// request.
			EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, isbackjob,issimulate));
		}
		else
		{
	    	showProgress(false);
	    	
			Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

    public void onEventMainThread(EventUserLogonRes res)
	{
    	int     code     = res.getResultCode();
    	String  msg      = res.getResultMsg();

    	boolean need     = res.isNeedChgPass();
    	boolean isbackjob = res.isBackground();
    	
		logger.info("res : " + code);

    	showProgress(false);
    	
    	// Background replies only hide progress; navigation and error toasts happen only for
    	// foreground logons.
    	if (!isbackjob)
    	{
		if (code==1)
		{
			Class<?> target;
			// A reply flagging a required password change opens UserInitPassActivity first,
			// otherwise ContainerActivity; for example need=true leads to the new-password screen.
			target = need?UserInitPassActivity.class:ContainerActivity.class;
			Intent intent = new Intent(this, target);
			startActivity(intent);
			
			// Finishing keeps the logon screen out of the back stack after success.
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
		}
    	}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_user_logon:
				proc_userlogon();
				break;
			case R.id.tv_forget_pass:
				proc_forgetpass();
				break;
			default:
				break;
			}
		}
	};
	
}
