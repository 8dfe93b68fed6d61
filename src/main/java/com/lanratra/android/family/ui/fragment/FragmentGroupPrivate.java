/*
 * Shows the user's favorite photo groups as a paged list in an XListView, filtered by a week,
 * month or year view type. onCreateView creates the HTTP client and an empty adapter.
 * onActivityCreated then loads page 0, and the list's refresh and load-more callbacks reload page
 * 0 or append the next page through loadData. The fields pagenum, totalcount, type and museCache
 * are shared between these callbacks and the asynchronous response handler. Tab-type events
 * arriving through EventBus switch the view type and force an uncached reload.
 */
package com.lanratra.android.family.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.FragmentGroupPrivateAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventTabTitleButtonTypeReq;
import com.lanratra.android.family.persist.GroupFavoriteItem;
import com.lanratra.android.family.persist.GroupFavoriteItemPhoto;
import com.lanratra.android.family.persist.GroupFavorites;
import com.lanratra.android.family.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description: 私有成员类:Fragment
 */

public class FragmentGroupPrivate extends UBaseFragment implements XListView.IXListViewListener {
	/** Log */
    private static final Logger logger = LoggerFactory.getLogger(FragmentGroupPrivate.class);
    
    /** 当前选择的类型：1-week,2-month,3:year */
    private int type = 1;
    
	/** 成员通用类 */
	private MyKidApplication m_application;
	/** 网络请求 */
	private SmartClient m_smartclient;
	/** 适配器 */
	private FragmentGroupPrivateAdapter fgGAdapter;
	/** list **/
	private List<GroupFavoriteItem> list;
	
	/** 班级圈显示列 */
	private XListView xlv_classring_favorites;
	
	/** 页**/
	private int pagenum = 0;
	/** 每页总大小 */
	private int pagesize = 5;
	/** 总条数 **/
	private int totalcount = 0;
	/** 是否获取缓存数据 */
	private boolean museCache = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	// Registration lets onEventMainThread receive tab-type events; the matching unregister in
    	// onDestroy stops the bus from delivering to this fragment after it is destroyed.
    	EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	EventBus.getDefault().unregister(this);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.fragment_layout_group_private, container, false);
        
        // The application and client are set up before initView and showUI because loadData reads
        // both of them.
        m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
        
        initView(messageLayout);
        
        // showUI installs an empty adapter so that later addList, setList and setTypeAndNumColumns
        // calls always have a non-null target.
        showUI();
        
        return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first load runs with museCache still true, so page 0 may be served from the client
		// cache.
		fristLoadData();
	}
	
	private void initView(View rootView) {
		xlv_classring_favorites = (XListView) rootView.findViewById(R.id.xlv_classring_favorites);
        xlv_classring_favorites.setPullLoadEnable(true);
        xlv_classring_favorites.setXListViewListener(this);
        
        xlv_classring_favorites.setOnItemClickListener(onItemClickListener);
	}
	
	private void showUI() {
		list = new ArrayList<GroupFavoriteItem>();
		
		fgGAdapter = new FragmentGroupPrivateAdapter(getActivity(), list, type, m_application);
		xlv_classring_favorites.setAdapter(fgGAdapter);
	}
	
	/**
	 * The parameter shadows the field of the same name; only this argument is passed on to the
	 * client.
	 */
	private void loadData(boolean museCache) {
		if (m_application.isDebugMode()) {
			list = new ArrayList<GroupFavoriteItem>();
			for (int i = 0; i < pagesize; i++) {
				GroupFavoriteItem groupFavoriteItem = new GroupFavoriteItem();
				groupFavoriteItem.setStarttime(String.valueOf(System.currentTimeMillis()));
				groupFavoriteItem.setEndtime(String.valueOf(System.currentTimeMillis()));
				
				ArrayList<GroupFavoriteItemPhoto> itemlist = new ArrayList<GroupFavoriteItemPhoto>();
				for(int j = 0; j < 8; j++) {
					itemlist.add(new GroupFavoriteItemPhoto(j, "http://www.baidu.com/img/bdlogo.png"));
				}
				groupFavoriteItem.setPhotos(itemlist);
						
				list.add(groupFavoriteItem);
			}
			
			// In debug mode a later page appends the generated items, while page 0 replaces the
			// adapter with a new one built from them.
			if (pagenum > 0) {
				fgGAdapter.addList(list);
				fgGAdapter.notifyDataSetChanged();
			} else {
				fgGAdapter = new FragmentGroupPrivateAdapter(getActivity(), list, type, m_application);
				xlv_classring_favorites.setAdapter(fgGAdapter);
			}
			
			xlv_classring_favorites.stopRefresh();
			xlv_classring_favorites.stopLoadMore();
	        
	        xlv_classring_favorites.setRefreshTime(DateUtil.formatDateDT(System.currentTimeMillis()));
	        
			// Returning here skips the request, so totalcount stays 0 and load-more is never
			// disabled in debug mode.
			return;
		}
		
		Log.i("museCache","[museCache]" + museCache);

		// 读取收藏照片
		String url = m_application.getApisServerURL() + "/coc/favorphotos/";
		SmartParams params = new SmartParams();
		long date = System.currentTimeMillis();
		// The page number is copied because pagenum can change through refresh or load-more before
		// the callback runs.
		final int page = pagenum;
		params.put("viewtype", getFavorType(type));
		params.put("pagenum", String.valueOf(pagenum));
		params.put("pagesize", String.valueOf(pagesize));
		params.put("year", DateUtil.getYear(date));
		params.put("month", DateUtil.getMonth(date));
		// The "week" parameter is filled from DateUtil.getDay, not from a week number.
		params.put("week", DateUtil.getDay(date));
		
		m_smartclient.get(url, params, new SmartCallback<GroupFavorites>() {
			@Override
			public void onSuccess(int statusCode, GroupFavorites data) {
				if (data.getData() != null && data.getData().getStreams() != null) {
					list = data.getData().getStreams();
					// totalcnt must be a decimal integer string; otherwise parseInt throws
					// NumberFormatException inside the callback.
					totalcount = Integer.parseInt(data.getData().getTotalcnt());
					if (list != null) {
						if (page > 0) {
							fgGAdapter.addList(list);
						} else {
							fgGAdapter.setList(list);
						}
						fgGAdapter.notifyDataSetChanged();
					}
				}

				xlv_classring_favorites.stopRefresh();
				xlv_classring_favorites.stopLoadMore();
				
				xlv_classring_favorites.setRefreshTime(DateUtil.formatDateDT(System.currentTimeMillis()));

				// Disables load-more once the loaded rows reach the total: with pagesize 5, page 2
				// and totalcount 13, 3 × 5 = 15 ≥ 13, so no page 3 is requested.
				if ((page + 1) * pagesize >= totalcount) {
					xlv_classring_favorites.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				logger.error("GroupShare failure : " + statusCode + "," + error);
				// A failed later page is asked for again at the next load-more.
				if (page > 0 && page == pagenum) {
					pagenum--;
				}
				
				xlv_classring_favorites.stopRefresh();
				xlv_classring_favorites.stopLoadMore();
			}
		}, GroupFavorites.class, museCache);
	}
	
	private String getFavorType(int type) {
		// Any type other than 1, 2 or 3 falls back to "week".
		String frvorType = "week";
		switch(type) {
			case 1:
				frvorType = "week";
				break;
			case 2:
				frvorType = "month";
				break;
			case 3:
				frvorType = "year";
				break;
		}
		return frvorType;
	}
	
	private void fristLoadData() {
		pagenum = 0;
		loadData(museCache);
	}
	
	@Override
	public void onRefresh() {
		// Once a refresh happens, the cache flag stays false, so later load-more requests also
		// bypass the cache.
		museCache = false;
		pagenum = 0;
		
		loadData(museCache);
		
		// Re-enables load-more that an earlier last-page response may have switched off.
		xlv_classring_favorites.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		
		loadData(museCache);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		
	};
	
	/**********************************************表头加载数据**********************************************/
	/** 表头类型切换回调通知 */
	public void onEventMainThread(EnventTabTitleButtonTypeReq event) {
		// The adapter's column layout is updated before onRefresh, so the reloaded page 0 is drawn
		// with the new type.
		type = event.getType();
		
		fgGAdapter.setTypeAndNumColumns(type);
		
		onRefresh();
	}
}
