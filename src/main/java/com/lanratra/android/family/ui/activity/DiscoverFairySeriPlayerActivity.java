/*
 * Lists the episodes of one sub-series in a grid and starts playback of a chosen episode through a
 * media intent. prev reads subseriesid from the launching intent, and rend uses it in loadDatas to
 * fetch the episodes. loadDatas fills the grid adapter built in find, shows the first episode's
 * cover at the top and tags the play button with that episode. A tap on the play button or on a
 * grid cell turns the episode's warefile into a video URL and passes it to player. player sends a
 * header request and then launches a media intent with either the returned URL or the original
 * one.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmStoryWares;
import com.lanratra.android.family.response.NsmStoryWares.StoryWare;
import com.lanratra.android.family.util.FileIntent;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发现==童话==剧集播放
 */
public class DiscoverFairySeriPlayerActivity extends UBaseActivity {
	final static private Logger logger = LoggerFactory.getLogger(DiscoverFairySeriPlayerActivity.class);

	private Listener listener;
	private ImageView iv_back, iv_top, iv_player_pause;//播放,暂停键
	private TextView  tv_totals;//总共集数
	private GridView gv_episode;
	private ImageLoader imageLoader;
	
	private ZuvAdapter<StoryWare> adapter;
	private List<StoryWare> items;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private DisplayImageOptions options;// 图片加载选项
	
	/**
	 * Stays 0 when the intent lacks the extra, and loadDatas then returns without any request.
	 */
	private long subseriesid;
	
	public DiscoverFairySeriPlayerActivity() {
		listener = new Listener();
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_discover_fairy_subseries_player);
		
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		imageLoader = ImageLoader.getInstance();

		// The same placeholder and caching rules apply to the top image and to every episode
		// cover.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_story_default)
				.showImageForEmptyUri(R.drawable.bg_story_default).showImageOnFail(R.drawable.bg_story_default)
				.cacheInMemory(true).cacheOnDisk(true).build();

		Intent intent = getIntent();
		if (intent != null) {
			subseriesid = intent.getLongExtra("subseriesid", 0);
		}
	}

	@Override
	public void bind() {
		iv_back.setOnClickListener(listener);
		iv_player_pause.setOnClickListener(listener);
		gv_episode.setOnItemClickListener(listener);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void find() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		iv_player_pause = (ImageView) findViewById(R.id.iv_player_pause);
		
		tv_totals = (TextView) findViewById(R.id.tv_totals);
		
		gv_episode = (GridView) findViewById(R.id.gv_episode);
		
		items = new ArrayList<>();
		// The adapter is created in find and filled later by loadDatas; its convert reads
		// m_application and options, so prev must have set them first.
		adapter = new ZuvAdapter<StoryWare>(ViewStack.instance().currentActivity(), items,R.layout.activity_discover_fairy_subseries_player_item) {

			@Override
			public void convert(ZuvViewHolder helper, StoryWare item, int position) {
				// Episodes without a thumbfile show a fixed drawable URI.
				helper.setImageResource(R.id.iv_cover,
						!StringUtil.isNullOrEmpty(item.getThumbfile())
								? m_application.getFileURL(item.getThumbfile(),0)
								: "drawable://2130837567",
						options);// 显示默认图片

				helper.setText(R.id.tv_subseri_title, item.getWarename());
			}

			};
		
		gv_episode.setAdapter(adapter);		
	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {

		loadDatas();
	}
	
	/* begin-查询系列剧情列表*/
	private void loadDatas(){
		
		// Without a valid id no request is sent and no progress dialog shows, so the grid stays
		// empty.
		if(subseriesid <= 0){
			return ;
		}
		
		UIProgressUtil.showProgress(this, true);
		
		String url = this.m_application.getApisServerURL() + "/book/storys/wares";
		
		SmartParams params = new SmartParams();
		params.put("subseriesid", subseriesid);
		
		m_smartclient.get(url, params, new SmartCallback<NsmStoryWares>() {

			@Override
			public void onFailure(int statusCode, String message) {
				// A failed load only dismisses the progress dialog; the grid, top image and total
				// label keep their state.
				UIProgressUtil.cancelProgress();
			}

			@Override
			public void onSuccess(int statusCode, NsmStoryWares result) {
				UIProgressUtil.cancelProgress();
				
				// A missing or empty list leaves the top image, the play-button tag and the total
				// label unset.
				if(result == null || result.getData() == null || result.getData().getStorywares() == null || result.getData().getStorywares().isEmpty())
					return ;
				
				List<StoryWare> items = result.getData().getStorywares();
				String imgUrl;
					// The first episode supplies the top image: with 5 episodes, iv_top shows
					// episode 0's cover.
					if(!StringUtil.isNullOrEmpty(items.get(0).getThumbfile())){
						imgUrl = m_application.getFileURL(items.get(0).getThumbfile(),0);
					}else{
						imgUrl = "drawable://2130837567";//default
					}
				imageLoader.displayImage(imgUrl, iv_top,options);// 显示默认图片
				
				// Until this tag is set, tapping the play button only shows the file-not-found
				// toast.
				iv_player_pause.setTag(items.get(0));//保存,用以播放顶部第一张图片
				
				for (StoryWare story : items) {
					adapter.add(story);
				}
				
				if(adapter.getCount() != 0){
					adapter.notifyDataSetChanged();
				}
				// Counts rows in the adapter, e.g. 5 episodes read 共5集.
				tv_totals.setText("共"+adapter.getCount()+"集");
			}
		},NsmStoryWares.class);
	}
	
	/**
	 * Sends a header request to the video URL, and both outcomes start playback, so a failed check
	 * still opens the original URL.
	 */
	private void player(String url){
		m_smartclient.getheader(url, null, new SmartCallback<Result>() {

			@Override
			public void onFailure(int statusCode, String message) {
				Intent intent = FileIntent.getMediaIntent(url);
				DiscoverFairySeriPlayerActivity.this.startActivity(intent);				
			}

			@Override
			public void onSuccess(int statusCode, Result result) {
				
				String playUrl = url;
				
				//优先使用返回的播放地址
				if(result != null && StringUtils.NotEmpty(result.getDescription())){
					playUrl = result.getDescription();
				}
				
				logger.info("播放地址:"+playUrl);
				Intent intent = FileIntent.getMediaIntent(playUrl);
				DiscoverFairySeriPlayerActivity.this.startActivity(intent);	
			}
		});
	}
	
	/**
	 * The play button and grid cells both end in player and differ only in where the StoryWare
	 * comes from: the button's tag or the grid position.
	 */
	private class Listener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					DiscoverFairySeriPlayerActivity.this.finish();
					break;
	
				case R.id.iv_player_pause:{
					Object obj = v.getTag();
					if(obj != null){
						StoryWare storyWare = (StoryWare) obj;
						String wareFile = storyWare.getWarefile();
						if(StringUtil.isNullOrEmpty(wareFile)){
							Toast.makeText(ViewStack.instance().currentActivity(), "没有找到相应的文件", Toast.LENGTH_SHORT).show();
						}else{
							// A blank warefile shows a toast instead of calling player.
							String url = m_application.getVideoURL(wareFile);
							player(url);
						}
					}else{
						Toast.makeText(ViewStack.instance().currentActivity(), "没有找到相应的文件", Toast.LENGTH_SHORT).show();
					}
				}break;
	
				default:
					break;
	
			}
	
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			if(obj != null){
				StoryWare storyWare = (StoryWare)obj;
				
				String wareFile = storyWare.getWarefile();
				if(StringUtil.isNullOrEmpty(wareFile)){
					Toast.makeText(ViewStack.instance().currentActivity(), "没有找到相应的文件", Toast.LENGTH_SHORT).show();
				}else{
					// Same path as the play button, with the episode taken from the tapped grid
					// cell.
					String url = m_application.getVideoURL(wareFile);
					player(url);
				}
			}
			
		}
	}
}
