/*
 * Wraps one WebView that the constructor creates, sizes and optionally gives an id. Its client
 * callbacks go to a single optional listener, which may be set or replaced at any time. The page
 * client also keeps pageError: a page start clears it and a load error sets it, so isPageError
 * reflects the latest load. The remaining methods pass straight through to the WebView.
 */
package cc.zuv.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Builds and drives a WebView of the given size, telling its listener how the page loads.
 */
public class SmartWebView {

	public interface WebViewListener {
		void onStart(String url);

		void onProgress(int progress);

		void onFinish(String url);

		void onError(String failingUrl, int errorCode, String description);
	}

	private final WebView webView;
	private WebViewListener listener;
	/**
	 * Written from the WebView's client callbacks and read by isPageError.
	 */
	private boolean pageError;

	/**
	 * @param id the view's id, 0 for none
	 */
	public SmartWebView(Context context, int id, int width, int height) {
		webView = new WebView(context);
		if (id != 0) {
			webView.setId(id);
		}
		// Width and height may be pixel sizes or LayoutParams constants such as MATCH_PARENT.
		webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageError = false;
				// Each callback checks for a listener, so events that arrive before setListener
				// are dropped.
				if (listener != null) {
					listener.onStart(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onFinish(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pageError = true;
				if (listener != null) {
					listener.onError(failingUrl, errorCode, description);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	public void enableJavaScript() {
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public View getView() {
		return webView;
	}

	public void LoadURL(String url) {
		webView.loadUrl(url);
	}

	public void Resume() {
		webView.onResume();
	}

	public void Pause() {
		webView.onPause();
	}

	public void Destory() {
		webView.destroy();
	}

	/**
	 * Whether the last page failed to load.
	 */
	public boolean isPageError() {
		return pageError;
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}
}
