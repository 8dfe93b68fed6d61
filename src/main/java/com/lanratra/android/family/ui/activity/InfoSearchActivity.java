package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoSearchAdapter;
import com.lanratra.android.family.persist.InfoNoticeItem;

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
	
	/**
	 * Builds two fixed items each time; the text in et_search is not read.
	 */
	private void proc_search(){
		logger.info("proc_search");
		// A new list and a new adapter on every search, so repeated searches replace the results
		// instead of appending to them.
		items = new ArrayList<InfoNoticeItem>();
		InfoNoticeItem item1 = new InfoNoticeItem();
		item1.setId(3);
		item1.setCreateTime(System.currentTimeMillis());
		item1.setTitle("关于黄冈幼儿园2014年放假通知");
		item1.setSummary("湖北省黄冈中学创办于1904年。110年来，学校向高等院校和社会输送了大量优秀人才");
		
		InfoNoticeItem item2 = new InfoNoticeItem();
		item2.setId(5);
		item2.setCreateTime(System.currentTimeMillis());
		item2.setTitle("关于黄冈幼儿园2014年放假通知");
		item2.setSummary("湖北省黄冈中学创办于1904年。110年来，学校向高等院校和社会输送了大量优秀人才");

		items.add(item1);
		items.add(item2);
		adapter = new InfoSearchAdapter(this, items);
		lv_result.setAdapter(adapter);
		
		// The result title and frame only become visible after the first search.
		tv_title_result.setVisibility(View.VISIBLE);
		fl_result.setVisibility(View.VISIBLE);
	}
	
	private void proc_del(){
		logger.info("proc_del");
		// Clears only the input; results already shown stay visible.
		et_search.setText("");
	}
	
	class Listener implements View.OnClickListener{
		
		/**
		 * One listener serves the search icon, the delete icon and the cancel text, told apart by
		 * view id.
		 */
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
