/*
 * Robolectric test that opens WebViewer from an intent carrying a title and a URL. It checks the
 * title bar text and the first URL loaded into the screen's WebView. It then checks that the first
 * back press returns to the earlier page and the second finishes the screen. Each test builds its
 * own StandIn and stops it in tearDown. The URLs are built on its backend's base URL, but only
 * their strings are compared.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page opened as the banners open it: the caller's title and URL, and back walks the pages
 * before it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void showsTheCallersPageAndBackWalksItsHistory() {
		String first = standIn.backend.baseUrl() + "/file/files/coc-a.jpg";
		String second = standIn.backend.baseUrl() + "/file/files/coc-b.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewer.class);
		intent.putExtra("WEBVIEW.TITLE", "亲子活动");
		intent.putExtra("WEBVIEW.URL", first);
		// setup() takes the activity through create, start and resume, so the title and the first
		// load are in place before any assert runs.
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();

		assertEquals("亲子活动", ((TextView) viewer.findViewById(R.id.label_tv_title)).getText().toString());
		// The WebView is taken as the first child of ll_container, so this line depends on the
		// screen adding its WebView there and nowhere else.
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(R.id.ll_container)).getChildAt(0);
		// getLastLoadedUrl is the URL handed to the WebView's last load call, so this shows the
		// intent's URL reached the page unchanged.
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView keeps no history: record each page as the engine would.
		shadowOf(web).pushEntryToHistory(first);
		// After this load and the two pushes, the history holds two entries: first, then second,
		// with second current.
		web.loadUrl(second);
		shadowOf(web).pushEntryToHistory(second);

		// With two entries, the first press moves back to the first page; the screen must stay
		// open because there was a page to go back to.
		back(viewer);
		assertEquals(first, web.getUrl());
		assertFalse(viewer.isFinishing());
		// Now the first page has nothing before it, so this press is expected to close the screen
		// instead.
		back(viewer);
		assertTrue(viewer.isFinishing());
	}

	/**
	 * Sends both the down and the up event of one press, so the screen sees a whole back press
	 * whichever of the two it handles.
	 */
	private static void back(WebViewer viewer) {
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
