/*
 * Lets the user page through the images in the application's chosen-image list, tick or untick
 * each one, and drop the unticked ones from that list on leaving. rend reads the list into
 * imagelist, marks every path as kept in removeMap, and opens the pager at the "position" extra
 * sent by ClassRingPostingActivity's grid. The page listener, the checkbox listener and the delete
 * popup all work from the shared 1-based page counter and from removeMap. removeImages applies the
 * map on the back action, on the back key and on the complete action. The complete action reopens
 * the posting screen, whose onResume rebuilds its grid from the same application list.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.PreviewImageBrowserAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassRingImageBrowserActivity extends UBaseActivity
		implements PreviewImageBrowserAdapter.ImageBrowserListener {

	private final static Logger logger = LoggerFactory
			.getLogger(ClassRingImageBrowserActivity.class);

	private ViewPager vp_imagebrowser;

	/**
	 * Paths from the application's chosen-image list, read again after each delete so that index
	 * page - 1 matches the pager.
	 */
	private List<String> imagelist;

	/**
	 * Pager index to open at, read from the "position" intent extra in rend; it is also logged on
	 * delete.
	 */
	private int position = 0;

	private TextView tv_back_imagebrowser;
	private TextView tv_right_imagebrowser;
	private TextView tv_imagebrowser_checkcount;
	private TextView tv_imagebrowser_del;
	private TextView tv_imagebrowser_complete;

	private CheckBox cb_imagebrowser;

	/**
	 * Number of images in imagelist, shown as the denominator of the page label.
	 */
	private int count = 0;

	/**
	 * 1-based number of the page on screen, so the current path is imagelist.get(page - 1); it is
	 * 0 only when both the index and the list size are 0.
	 */
	private int page = 0;

	private PreviewImageBrowserAdapter adapter;

	private RelativeLayout rl_imagebrowser_upperpart;
	private RelativeLayout rl_imagebrowser_lowerport;

	/**
	 * False while the top and bottom bars are visible; onIPZClick reads it before flipping it.
	 */
	private boolean showstate = false;

	private PopupWindow popuWindow;
	private View view;
	private Button bt_deletepost_delete;
	private Button bt_deletepost_cancel;
	private TextView tv_deletepost_hint;

	/**
	 * Maps each path to whether its checkbox is ticked, and removeImages removes the false entries
	 * from the application. Duplicate paths share one entry.
	 */
	private Map<String, Boolean> removeMap;

	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.init(R.layout.activity_imagebrowser);
		m_application = (MyKidApplication) this.getApplication();
	}

	@Override
	public void find() {
		vp_imagebrowser = (ViewPager) this.findViewById(R.id.vp_imagebrowser);
		rl_imagebrowser_upperpart = (RelativeLayout) this
				.findViewById(R.id.rl_imagebrowser_upperpart);
		rl_imagebrowser_lowerport = (RelativeLayout) this
				.findViewById(R.id.rl_imagebrowser_lowerport);
		tv_back_imagebrowser = (TextView) this
				.findViewById(R.id.tv_back_imagebrowser);
		tv_right_imagebrowser = (TextView) this
				.findViewById(R.id.tv_right_imagebrowser);
		tv_imagebrowser_del = (TextView) findViewById(R.id.tv_imagebrowser_del);
		tv_imagebrowser_checkcount = (TextView) findViewById(R.id.tv_imagebrowser_checkcount);
		tv_imagebrowser_complete = (TextView) findViewById(R.id.tv_imagebrowser_complete);
		cb_imagebrowser = (CheckBox) findViewById(R.id.cb_right_imagebrowser);
		tv_imagebrowser_del.setVisibility(View.GONE);
	}

	@Override
	public void bind() {
		vp_imagebrowser.setOnPageChangeListener(onPageChangeListener);
		cb_imagebrowser.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void rend() {

		imagelist = m_application.getSysImgsChoosed();

		// Every image starts ticked, so leaving without changes removes nothing.
		removeMap = new HashMap<String, Boolean>();
		for (String imagePath : imagelist) {
			removeMap.put(imagePath, true);
		}

		position = this.getIntent().getIntExtra("position", 0);

		adapter = new PreviewImageBrowserAdapter(this, imagelist, true);
		adapter.setImageBrowserListener(this);
		vp_imagebrowser.setAdapter(adapter);
		vp_imagebrowser.setCurrentItem(position);

		tv_back_imagebrowser.setOnClickListener(listener);
		tv_imagebrowser_complete.setOnClickListener(listener);
		tv_imagebrowser_del.setOnClickListener(listener);

		count = (imagelist != null ? imagelist.size() : 0);
		// Example: position 2 with 5 images gives page 3 and the label "3/5"; an empty list at
		// position 0 gives "0/0".
		page = (position == 0 && count == 0 ? 0 : (position + 1));

		tv_right_imagebrowser.setText(page + "/" + count);

		// Because every path starts ticked, the ticked count starts at the list size.
		tv_imagebrowser_checkcount.setText(String.valueOf(count));

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_back_imagebrowser:
				// Unticked images are removed before finishing, so the posting screen sees only
				// the kept ones.
				removeImages();
				ClassRingImageBrowserActivity.this.finish();
				break;
			case R.id.tv_imagebrowser_del:
				initPopupWindow(v);
				break;
			case R.id.tv_imagebrowser_complete: // 完成编辑

				// 移除不选择的图片
				removeImages();

				// The posting screen's onResume reloads its grid from the application list that
				// removeImages has just pruned.
				Intent intent = new Intent(
						ViewStack.instance().currentActivity(),
						ClassRingPostingActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};

	// 滑动图片
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Same 1-based mapping as in rend: index 4 selects page 5.
			ClassRingImageBrowserActivity.this.page = (index == 0
					&& ClassRingImageBrowserActivity.this.count == 0 ? 0
					: index + 1);
			tv_right_imagebrowser
					.setText(ClassRingImageBrowserActivity.this.page + "/" + ClassRingImageBrowserActivity.this.count);

			// Setting the checkbox to the stored state fires onCheckedChanged, which finds the map
			// already matching and only recounts. A path missing from the map leaves the checkbox
			// as it was.
			if (removeMap.containsKey(imagelist.get(page - 1))
					&& removeMap.get(imagelist.get(page - 1))) {
				cb_imagebrowser.setChecked(true);
			} else if (removeMap.containsKey(imagelist.get(page - 1))
					&& !removeMap.get(imagelist.get(page - 1))) {
				cb_imagebrowser.setChecked(false);
			}
		}

		@Override
		public void onPageScrolled(int index, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The page > 0 test keeps the page - 1 lookup in range. A value is rewritten only when
			// it is opposite to the new state, so re-syncs from onPageSelected leave the map
			// unchanged.
			if (isChecked && page > 0) {
				if (removeMap.containsKey(imagelist.get(page - 1))
						&& !removeMap.get(imagelist.get(page - 1))) {
					removeMap.put(imagelist.get(page - 1), true);
				}
			} else if (!isChecked && page > 0) {
				if (removeMap.containsKey(imagelist.get(page - 1))
						&& removeMap.get(imagelist.get(page - 1))) {
					removeMap.put(imagelist.get(page - 1), false);
				}
			}

			// The count is rebuilt from the whole map instead of being adjusted by one. For
			// example, three paths with one unticked show 2.
			int checkcount = 0;
			Set<Map.Entry<String, Boolean>> entrySet = removeMap.entrySet();
			for (Map.Entry<String, Boolean> entry : entrySet) {
				if (entry.getValue()) {
					checkcount++;
				}
			}
			tv_imagebrowser_checkcount.setText(String.valueOf(checkcount));
		}
	};

	@Override
	public void post() {

	}

	// 删除当前照片
	private void proc_del_choosed() {
		logger.info("删除照片:postion=" + position + ",page=" + page);
		// Clamps page to the list size so the removal index stays in range: with 3 images, a page
		// of 5 becomes 3 and index 2 is removed.
		if (page >= m_application.getSysImgsChoosed().size()) {
			page = m_application.getSysImgsChoosed().size();
		}

		// The removal goes to the application's list, which the posting screen also reads, and
		// imagelist is then refreshed from it.
		m_application.getSysImgsChoosed().remove(page - 1);
		imagelist = m_application.getSysImgsChoosed();
		if (imagelist.size() == 0) {
			// Deleting the last image leaves nothing to browse, so the screen closes.
			finish();
		} else {
			count = (imagelist != null ? imagelist.size() : 0);
			tv_right_imagebrowser.setText(page + "/" + count);

			tv_imagebrowser_checkcount.setText(String.valueOf(count));

			// page keeps its number while count drops, so deleting page 2 of 3 shows "2/2".
			adapter.setImageList(imagelist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onIPZClick() {
		// With showstate false, as at start, the first tap hides both bars and sets it to true;
		// the next tap shows them again.
		rl_imagebrowser_upperpart.setVisibility(showstate ? View.VISIBLE
				: View.GONE);
		rl_imagebrowser_lowerport.setVisibility(showstate ? View.VISIBLE
				: View.GONE);

		showstate = !showstate;
	}

	@Override
	public void onILClick() {
		Toast.makeText(this, "弹出菜单", Toast.LENGTH_SHORT).show();
	}

	// 加载popuwindow
	private void initPopupWindow(View v) {
		// A fresh view and popup are built on every tap, and the button fields point at the newest
		// ones.
		view = getLayoutInflater().inflate(R.layout.dialog_deletepost, null,
				false);
		// The true flag makes the popup focusable, so it takes touches and the back key.
		popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置点击屏幕其它地方弹出框消失
		popuWindow.setOutsideTouchable(true);

		// 实例化控件
		bt_deletepost_delete = (Button) view
				.findViewById(R.id.bt_deletepost_delete);
		bt_deletepost_cancel = (Button) view
				.findViewById(R.id.bt_deletepost_cancel);
		tv_deletepost_hint = (TextView) view
				.findViewById(R.id.tv_deletepost_hint);

		// 设置相关内容
		tv_deletepost_hint.setText(R.string.deletephoto);

		// 删除按钮点击事件
		bt_deletepost_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the image on the current page before closing the popup.
				proc_del_choosed();
				popuWindow.dismiss();
			}
		});

		// 取消按钮点击事件
		bt_deletepost_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow.isShowing()) {
					popuWindow.dismiss(); // 关闭
				}
			}
		});

		// popupWindow 弹出框显示是没有边框的可以用这个方法
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.transparent));
		popuWindow.setBackgroundDrawable(cd);

		// 自定义布局的宽和高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the content's natural height, which is used to
		// place the popup.
		view.measure(w, h);
		int height = view.getMeasuredHeight();

		// 窗口可见区域的底部
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int rheight = rect.bottom;

		// 获取状态栏高度
		WinMan winman = new WinMan(this);
		int statusheight = winman.getStatusHeight();

		// With NO_GRAVITY, y positions the popup's top edge: visible bottom + status bar height -
		// popup height. For example, 1800 + 60 - 300 gives y = 1560.
		popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, rheight
				+ statusheight - height);

	}

	// 返回键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed, which starts finishing the activity but does not
		// stop this method, so unticked images are still removed.
		removeImages();
	}

	// 移除不需要的图片
	private void removeImages() {
		// Only entries marked false are removed; ticked paths stay in the application list.
		Set<Map.Entry<String, Boolean>> entrySet = removeMap.entrySet();
		for (Map.Entry<String, Boolean> entry : entrySet) {
			if (!entry.getValue()) { // 移除未选择的图片
				m_application.removeSysImg(entry.getKey());
			}
		}
	}

	@Override
	public void destroy() {
	}
}
