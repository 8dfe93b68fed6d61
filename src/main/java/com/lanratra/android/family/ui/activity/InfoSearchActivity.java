/*
 * Searches the current user's notices for a typed word by fetching the notice list page by page
 * and keeping the matches on the client. A tap on the search icon creates a fresh result list and
 * adapter and starts the chain at page 0. Each page's callback adds its matches, refreshes the
 * adapter and requests the next page itself. The delete icon clears only the input text, and the
 * cancel text closes the screen.
 */
package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoSearchAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 信息查找Activity
 *
 */
public class InfoSearchActivity extends UBaseActivity {
	private static final Logger logger = LoggerFactory.getLogger(InfoSearchActivity.class);
	
	private static final int DEFAULT_PAGE_SIZE = 20;
	
	private ImageView iv_search,iv_del;
	private TextView tv_cancle,tv_title_result;
	private EditText et_search;
	private ListView lv_result;
	private FrameLayout fl_result;
	private List<InfoNoticeItem> items;
	private InfoSearchAdapter adapter;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_info_search);
		
	}
	
	@Override
	public void bind() {
		iv_search.setOnClickListener(new Listener());
		iv_del.setOnClickListener(new Listener());
		tv_cancle.setOnClickListener(new Listener());
	}
	
	@Override
	public void destroy() {
		
	}
	
	@Override
	public void find() {
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_title_result = (TextView) findViewById(R.id.tv_title_result);
		fl_result = (FrameLayout) findViewById(R.id.fl_result);
		lv_result = (ListView) findViewById(R.id.lv_result);
	}
	
	@Override
	public void post() {
		
	}
	
	@Override
	public void rend() {

	}
	
	private void proc_search(){
		logger.info("proc_search");
		// Each search starts from a new list and adapter, so results from a previous word are not
		// mixed in.
		items = new ArrayList<InfoNoticeItem>();
		adapter = new InfoSearchAdapter(this, items);
		lv_result.setAdapter(adapter);
		proc_noticelist(et_search.getText().toString(), items, 0);
		
		// The results header and frame are shown as soon as the first request starts, before any
		// match arrives.
		tv_title_result.setVisibility(View.VISIBLE);
		fl_result.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取用户公告列表(分页): keeps the notices whose title or content holds the word, and asks for
	 * the next page while pages come back full.
	 */
	private void proc_noticelist(final String word, final List<InfoNoticeItem> found, final int pagenum) {
		MyKidApplication application = (MyKidApplication) getApplication();
		String url = String.format("%s/nsm/users/%s/notices/", application.getApisServerURL(), application.getCurrentUserId());
		SmartParams params = new SmartParams();
		params.put("type", "normal");
		params.put("pagenum", pagenum);
		params.put("pagesize", DEFAULT_PAGE_SIZE);
		
		// A new client is created for each page request.
		new SmartClient(application).get(url, params, new SmartCallback<NsmUsersLastNotice>() {
			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(InfoSearchActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, NsmUsersLastNotice result) {
				List<NsmUsersLastNotice.ResultItem> notices = result.getData().getNotices();
				for (NsmUsersLastNotice.ResultItem item : notices) {
					// String.contains is case-sensitive, and an empty word matches every notice.
					if (item.getTitle().contains(word) || item.getContents().contains(word)) {
						found.add(new InfoNoticeItem(item.getNoticeid(), item.getTitle(), item.getSenderdisplayname(), item.getContents(), item.getContents(), item.getPhotos(), item.isIsread(), item.getCreatetime()));
					}
				}
				adapter.notifyDataSetChanged();
				// For example, 45 notices come back as pages of 20, 20 and 5, so three requests
				// are made and the short page ends the chain; with exactly 40, a third request
				// returns an empty page and ends it. A failure ends the chain after its toast.
				if (notices.size() == DEFAULT_PAGE_SIZE) {
					proc_noticelist(word, found, pagenum + 1);
				}
			}
		}, NsmUsersLastNotice.class, false);
	}
	
	private void proc_del(){
		logger.info("proc_del");
		// Only the input text is cleared; the shown results and their visibility stay as they are.
		et_search.setText("");
	}
	
	class Listener implements View.OnClickListener{
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_search:
				proc_search();
				break;
			case R.id.iv_del:
				proc_del();
				break;
			case R.id.tv_cancle:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
