/*
 * Shows a page in an embedded SmartWebView below the title bar. prev reads the TITLE and URL
 * extras and sets up the title bar, find builds the web view sized to the window height minus the
 * title bar and adds it to the container, and post loads the page. Resume, pause and destroy are
 * forwarded to the web view, so find must have run before any of them.
 */
package com.lanratra.android.family.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.ui.view.SmartWebView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;

public class WebViewer extends UBaseActivity
{
	/**
	 * Intent extra keys a caller sets to pass the page title and the starting URL.
	 */
	public final static String TITLE              = "WEBVIEW.TITLE";
	public final static String URL                = "WEBVIEW.URL";

	private static final String TAG               = WebViewer.class.getName();

	private String 			    m_title;
	private String 			    m_url;
	private SmartWebView        m_webview;	
	private WinMan				winman;

	@Override
	public void onResume()
	{
		m_webview.Resume();

		super.onResume();
	}

	@Override
	public void onPause()
	{
		m_webview.Pause();

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		m_webview.Destory();

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the web view's history only when the page has not failed and there is
		// a page to return to; otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !m_webview.isPageError() && m_webview.canGoBack())
		{
			m_webview.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);

		// Window features must be requested before content is added, so this comes ahead of init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		init(R.layout.activity_webview);
		
		// Either extra may be absent; an empty title falls back to a default heading and an empty
		// URL to a built-in page in post.
		m_title = getIntent().getStringExtra(WebViewer.TITLE);
		m_url   = getIntent().getStringExtra(WebViewer.URL);

		// main title bar
		setCenterTitle(StringUtils.NotEmpty(m_title)?m_title:"详情");
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// left title
						case R.id.main_title_bar_left_txt:
							finish();
							break;
						default:
							break;
						}
					}
				});

	}

	public void destroy()
	{
	}

	public void find()
	{
		winman = new WinMan(getApplicationContext());
		int win_width = winman.getDefaultWidth();
		int win_height = winman.getDefaultHeight();
		Log.i(TAG, "width=" + win_width + ",height=" + win_height);

		int titlebar_height = (int) getResources().getDimension(
				R.dimen.main_title_bar_height);
		
		LinearLayout loutContainer = (LinearLayout) findViewById(R.id.ll_container);
		LinearLayout.LayoutParams lpwebview = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Height is the window height less the title bar, e.g. a 1920-pixel window with a
		// 144-pixel bar gives 1776.
		m_webview = new SmartWebView(getApplicationContext(),
				0, win_width, win_height-titlebar_height);
		
		// webview listener
		m_webview.setListener(new SmartWebView.WebViewListener() {

			// These callbacks only log progress, start, finish and errors and leave the UI
			// unchanged.
			@Override
			public void onProgress(int progress) {
				Log.i(TAG, "progress:" + progress);
			}

			@Override
			public void onFinish(String url) {
				Log.i(TAG, "finish:" + url);
			}

			public void onStart(String url) {
				Log.i(TAG, "start:" + url);
			}

			@Override
			public void onError(String failingUrl, int errorCode,
					String description) {
				Log.i(TAG, "error:" + failingUrl);
			}
		});
		
		// webview 支持javascript
		m_webview.enableJavaScript();
		
		// add webview to UI
		loutContainer.addView(m_webview.getView(), lpwebview);
	}

	public void bind()
	{
	}

	public void rend()
	{
	}

	public void post()
	{
		// The URL extra wins when non-empty; otherwise a fixed default page is loaded.
		String startUrl = StringUtils.NotEmpty(m_url)?m_url:"http://autobox.meiriq.com/list/YOUR_LIST_ID";
		m_webview.LoadURL(startUrl);
	}
}
