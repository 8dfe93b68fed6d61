/*
 * Builds the rows of an info-center list, in which each row is one kind of section: notices,
 * today's classes, today's meals, parent-child games, courseware or attendance. The list of
 * integer tags fixes the row order and count. getView reads the tag at a position, uses the same
 * tag as the key into the sparse array to fetch that section's response object, and passes it to
 * one of six builder methods. Each builder inflates a fresh layout, marks it with its tag, and
 * fills it either with a "nothing yet" placeholder or with content. The class and meal builders
 * choose that content by comparing the current clock with the day's start and end times.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.PushAttend;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmCurrToday;
import com.lanratra.android.family.response.NsmCurrToday.Item;
import com.lanratra.android.family.response.NsmRepsToday;
import com.lanratra.android.family.response.NsmRepsToday.FoodItem;
import com.lanratra.android.family.response.NsmRepsToday.RepItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.response.NsmUsersLastNotice.CourseWareItem;
import com.lanratra.android.family.response.NsmUsersLastNotice.PhotoItem;
import com.lanratra.android.family.ui.activity.InfoNoticesActivity;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能: 信息中心
 */
public class InfoAdapter extends BaseAdapter implements IConfig {

    /**
     * logger
     * */
    private static final Logger   logger           = LoggerFactory.getLogger(InfoAdapter.class);

    /**
     * Row kinds. Each value is used three ways: as an entry in tags, as the key into itemmap for
     * that row's data, and as the plain tag set on the inflated row view.
     */
    public static final int       TAG_NOTICES      = 1;
    public static final int       TAG_CURRS        = 2;
    public static final int       TAG_RESPS        = 3;
    public static final int       TAG_EDU          = 4;
    public static final int       TAG_COURSEWARE   = 5;
    public static final int       TAG_ATTEND       = 6;

    private LayoutInflater        mInflater;
    private Context               mContext;

    /**
     * Supplies the current user, unread counts, file URLs and baby lookups used by the builders
     * below.
     */
    private MyKidApplication      m_application;
    /**
     * Read once in the constructor. proc_attend therefore looks up babies for the user who was
     * current when the adapter was built, not for a user who signs in later.
     */
    private User                  m_user;

    /**
     * Row order. Its size is the row count. A tag may appear twice, and both rows then show the
     * same itemmap entry, because data is keyed by tag rather than by position.
     */
    private List<Integer>         tags;

    /**
     * Section data keyed by row tag. A tag with no entry yields null here, and every builder
     * treats null as the empty case.
     */
    private SparseArray<Object>   itemmap;

    /**
     * Shared loader instance. It loads images asynchronously into the given ImageView after
     * getView has returned.
     */
    private ImageLoader           imageLoader;

    /**
     * Meal-photo options. While loading, for an empty URI and on failure the view shows the same
     * default icon, and loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions   options_rep;
    private DisplayImageOptions   options_book;
    private DisplayImageOptions   options_edu;
    private DisplayImageOptions   options_ware;

    /**
     * Stores the caller's list and sparse array by reference. Later changes the caller makes to
     * them, or makes through addTag and addItem, show up on the next getView.
     */
    public InfoAdapter(Context context, MyKidApplication application, List<Integer> tags,
                       SparseArray<Object> itemmap) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.m_application = application;
        // m_application must be non-null here, or this dereference throws before any option is
        // built.
        this.m_user = m_application.getCurrentUser();
        this.tags = tags;
        this.itemmap = itemmap;

        imageLoader = ImageLoader.getInstance();

        options_rep = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_rep_default)
                .showImageForEmptyUri(R.drawable.icon_rep_default)
                .showImageOnFail(R.drawable.icon_rep_default).cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Used for the book covers of class rows.
        options_book = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_book_default)
                .showImageForEmptyUri(R.drawable.icon_book_default)
                .showImageOnFail(R.drawable.icon_book_default).cacheInMemory(true).cacheOnDisk(true)
                .build();

        // options_edu and options_ware use the same default drawable and differ only in which rows
        // use them.
        options_edu = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_hp)
                .showImageForEmptyUri(R.drawable.icon_default_hp)
                .showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true).cacheOnDisk(true)
                .build();

        options_ware = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_hp)
                .showImageForEmptyUri(R.drawable.icon_default_hp)
                .showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Returns the live array, not a copy, so callers can change row data directly.
     */
    public SparseArray<Object> getItemmap() {
        return itemmap;
    }

    /**
     * Replaces the whole data map. The list still needs a refresh before the new data is drawn.
     */
    public void setItemmap(SparseArray<Object> itemmap) {
        this.itemmap = itemmap;
    }

    public List<Integer> getTags() {
        return tags;
    }

    /**
     * Replaces the row order. getCount reads the new list at once, so the list view must be told
     * the data changed.
     */
    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }

    /**
     * SparseArray.put overwrites any existing entry for the same tag, so each tag holds at most
     * one data object.
     */
    public void addItem(int tag, Object item) {
        itemmap.put(tag, item);
    }

    /**
     * Appends a row at the end. Adding a tag that is already present creates a second row showing
     * the same data.
     */
    public void addTag(int tag) {
        tags.add(tag);
    }

    /**
     * Removes rows only. itemmap keeps its entries, so a tag added again later still finds its
     * earlier data.
     */
    public void clearTags() {
        tags.clear();
    }

    /**
     * One row per tag entry, duplicates included.
     */
    @Override
    public int getCount() {
        return tags.size();
    }

    /**
     * Row data is not exposed through this method; getView looks it up by tag instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * All rows report the same id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each builder inflates a new layout, so convertView is passed along but never reused. The
     * itemmap value for a tag must be the exact type its case casts to, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The tag at this position selects both the builder and the data key. For example, tags
        // [1, 3] give a notices row at position 0 and a meals row at position 1.
        int tag = tags.get(position);
        logger.info("tag=" + tag);
        switch (tag) {
        case InfoAdapter.TAG_NOTICES:
            view = proc_notices(convertView, parent, (NsmUsersLastNotice) itemmap.get(tag));
            break;
        case InfoAdapter.TAG_COURSEWARE:
            view = proc_courseware(convertView, parent, (NsmUsersLastNotice) itemmap.get(tag));
            break;
        case InfoAdapter.TAG_EDU:
            view = proc_edu(convertView, parent, (NsmUsersLastNotice) itemmap.get(tag));
            break;
        case InfoAdapter.TAG_RESPS:
            view = proc_resps(convertView, parent, (NsmRepsToday) itemmap.get(tag));
            break;
        case InfoAdapter.TAG_CURRS:
            view = proc_currs(convertView, parent, (NsmCurrToday) itemmap.get(tag));
            break;
        case InfoAdapter.TAG_ATTEND:
            view = proc_attend(convertView, parent, (PushAttend) itemmap.get(tag));
            break;
        // A tag outside the six kinds is not built, and convertView is returned as it was passed
        // in.
        default:
            break;
        }
        return view;
    }

    /**
     * Shows the newest notice (element 0) and an unread badge that opens the notices screen. With
     * no notices, only the title line changes, to a "no announcements yet" text.
     */
    private View proc_notices(View view, ViewGroup parent, NsmUsersLastNotice result) {
        view = mInflater.inflate(R.layout.fragment_layout_inform_item_notices, parent, false);
        // Marks the row with its kind so code holding the view can tell what the row shows.
        view.setTag(InfoAdapter.TAG_NOTICES);
        TextView tv_notice_title = (TextView) view.findViewById(R.id.tv_info_title);
        // Any missing level of the response, or an empty notice list, takes the placeholder path.
        // The badge and the click listener are then never set up.
        if (result == null || result.getData() == null || result.getData().getNotices() == null
            || result.getData().getNotices().isEmpty()) {
            tv_notice_title.setText("暂无公告");
        } else {
            // 显示未读消息
            RelativeLayout rl_unread = (RelativeLayout) view.findViewById(R.id.rl_unread);
            TextView iv_info_tip_icon = (TextView) view.findViewById(R.id.iv_info_tip_icon);
            TextView tv_info_noread_tips = (TextView) view.findViewById(R.id.tv_info_noread_tips);

            // Unread count comes from the application's cache for normal notices, not from this
            // response.
            int unreadNum = m_application.getCacheInformUnread(INFORM_TYPE_NORMAL);
            logger.info("unreadNum=" + unreadNum);
            // A count of 5 shows "5" on the badge and enables the area. A count of zero or less
            // leaves the badge at the layout's own visibility.
            if (unreadNum > 0) {
                iv_info_tip_icon.setVisibility(View.VISIBLE);
                tv_info_noread_tips.setVisibility(View.VISIBLE);
                iv_info_tip_icon.setText(String.valueOf(unreadNum));
                rl_unread.setEnabled(true);
            } else {
                // When disabled, the area still gets its click listener below, but Android does
                // not run a click listener on a disabled view, so the notices screen opens only
                // while there are unread items.
                rl_unread.setEnabled(false);
            }

            // 跳转到通知页面
            rl_unread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示指定信息内容
                    mContext.startActivity(new Intent(mContext, InfoNoticesActivity.class));
                }
            });

            // Only the first notice in the list is shown; any later notices are ignored by this
            // row.
            TextView tv_notice_time = (TextView) view.findViewById(R.id.tv_info_time);
            TextView tv_notice_summary = (TextView) view.findViewById(R.id.tv_info_summary);
            NsmUsersLastNotice.ResultItem item = result.getData().getNotices().get(0);
            if (item != null) {
                // formatDateMD renders the creation time in a shorter month-day form than the
                // other rows use.
                tv_notice_time.setText(DateUtil.formatDateMD(item.getCreatetime()));
                tv_notice_title.setText(item.getTitle());
                tv_notice_summary.setText(item.getContents());

                // Contents are passed twice, filling two constructor parameters with the same
                // text.
                InfoNoticeItem notice = new InfoNoticeItem(item.getNoticeid(), item.getTitle(),
                                                           item.getSenderdisplayname(),
                                                           item.getContents(), item.getContents(),
                                                           item.getPhotos(), item.isIsread(),
                                                           item.getCreatetime());
                // Stored under the summary view's id as a keyed tag, so the notice can be read
                // back from the row view without refetching it.
                view.setTag(R.id.tv_info_summary, notice);
            }
        }

        return view;
    }

    /**
     * Shows up to two class slots. Slot 1 holds the class in progress and slot 2 holds the next,
     * first or last class, depending on where the current time falls in today's list.
     */
    private View proc_currs(View view, ViewGroup parent, NsmCurrToday result) {
        view = mInflater.inflate(R.layout.fragment_layout_inform_item_curriculum, parent, false);
        view.setTag(InfoAdapter.TAG_CURRS);

        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        TextView tv_curr_date = (TextView) view.findViewById(R.id.tv_curr_date);
        View rl_curr1 = view.findViewById(R.id.rl_curr_item1);
        View rl_curr2 = view.findViewById(R.id.rl_curr_item2);

        // With no teach plans, the date line shows the current time, both slots are hidden and a
        // "no classes today" tip is shown.
        if (result == null || result.getData() == null || result.getData().getTeachplans() == null
            || result.getData().getTeachplans().isEmpty()) {
            tv_curr_date.setText(DateUtil.formateDate(System.currentTimeMillis(), "MM月dd日 HH:mm"));
            tv_tip.setVisibility(View.VISIBLE);
            rl_curr1.setVisibility(View.GONE);
            rl_curr2.setVisibility(View.GONE);
            tv_tip.setText("今日暂无课程");
            // Keyed marker under the tip view's id, so code holding the row can tell it is empty.
            view.setTag(R.id.tv_tip, "nodata");
        } else {

            // This "classes over for today" text is set and then hidden on the next line, so no
            // path in this method shows it.
            tv_tip.setText("今日课程已结束");
            tv_tip.setVisibility(View.GONE);
            tv_curr_date.setVisibility(View.VISIBLE);

            rl_curr1.setVisibility(View.VISIBLE);
            rl_curr2.setVisibility(View.VISIBLE);

            ImageView iv_curr_item_cover1 = (ImageView) view.findViewById(R.id.iv_curr_item_cover1);
            TextView tv_info_item_state1 = (TextView) view.findViewById(R.id.tv_curr_item_state1);
            TextView tv_curr_item_name1 = (TextView) view.findViewById(R.id.tv_curr_item_name1);

            ImageView iv_curr_item_cover2 = (ImageView) view.findViewById(R.id.iv_curr_item_cover2);
            TextView tv_info_item_state2 = (TextView) view.findViewById(R.id.tv_curr_item_state2);
            TextView tv_curr_item_name2 = (TextView) view.findViewById(R.id.tv_curr_item_name2);

            // Read once, so every comparison in this call uses the same instant.
            long currentTime = System.currentTimeMillis();

            String tip = "";

            // 计算(当前时间是否在某一段课程中(设定开始时间和结束时间)；否则时间就是"下一节课")
            List<Item> currsToday = result.getData().getTeachplans();
            // Treats the list as ordered by time: element 0 supplies the day's earliest start and
            // the last element supplies the day's end.
            Item firstItem = currsToday.get(0);
            Item lastItem = currsToday.get(currsToday.size() - 1);

            // The comparison is strict. With a first class at 9:00, a check at 8:30 lands here,
            // while 9:00 exactly falls to the next branch and matches the first class as in
            // progress.
            if (currentTime < firstItem.getStarttime()) {
                // 第一节课
                tip = "下一节课";

                // Before the day starts, nothing is in progress, so only slot 2 is used, labelled
                // as the next class.
                rl_curr1.setVisibility(View.GONE);
                rl_curr2.setVisibility(View.VISIBLE);

                // With no book photo the cover is not loaded and keeps the freshly inflated
                // layout's default.
                if (!StringUtil.isNullOrEmpty(firstItem.getBookphoto()))
                imageLoader.displayImage(m_application.getFileURL(firstItem.getBookphoto(), 1),
                                         iv_curr_item_cover2, options_book);
                tv_info_item_state2.setText(tip);
                // Title format is subject followed by the chapter in parentheses. Subject "Math"
                // with chapter "Unit 2" gives "Math(Unit 2)". A missing part is left out, and both
                // missing give "".
                String title = (StringUtil.isNullOrEmpty(firstItem.getSubjectname()) ? "" : firstItem.getSubjectname())
                               + (StringUtil.isNullOrEmpty(firstItem.getBookchapter()) ? "" : "(" + firstItem.getBookchapter()
                + ")");
                tv_curr_item_name2.setText(title);
                // The date line shows the chosen class's start time, not the current time.
                tv_curr_date.setText(DateUtil.formateDate(firstItem.getStarttime(), "MM月dd日 HH:mm"));
            } else if (currentTime < lastItem.getEndtime()) {

                // 判断当前时间在这一段逻辑
                boolean isClassing = false;
                // Used only when now lies between the first start and the last end. Each class
                // covers the half-open interval [start, end). With classes 9:00–9:40 and
                // 10:00–10:40, 9:20 matches the first class, while 9:40 matches none and goes to
                // the gap branch.
                Item item_going = null;
                Item item_next = null;
                // 计算哪一节课正在上
                for (int i = 0; i < currsToday.size(); ++i) {
                    Item item = currsToday.get(i);
                    if (currentTime >= item.getStarttime() && currentTime < item.getEndtime()) {
                        isClassing = true;
                        item_going = item;
                        // item_next is set only when the running class is not the last one. For
                        // the last class, slot 2 is hidden below.
                        if (i < currsToday.size() - 1) {
                            item_next = currsToday.get(i + 1);
                        }
                        break;
                    }
                }
                // In class: slot 1 shows the running class as "in progress" ("进行中"), and slot 2
                // shows the following class if there is one.
                if (isClassing) {
                    // 正在上课否
                    if (!StringUtil.isNullOrEmpty(item_going.getBookphoto()))        
                    imageLoader.displayImage(m_application.getFileURL(item_going.getBookphoto(), 1),
                                             iv_curr_item_cover1, options_book);
                    tv_info_item_state1.setText("进行中");
                    String title1 = (StringUtil.isNullOrEmpty(item_going.getSubjectname()) ? "" : item_going.getSubjectname())
                                    + (StringUtil.isNullOrEmpty(item_going.getBookchapter()) ? "" : "(" + item_going.getBookchapter()
                + ")");
                    tv_curr_item_name1.setText(title1);
                    // The date line shows when the running class started.
                    tv_curr_date.setText(DateUtil.formateDate(item_going.getStarttime(),
                                                              "MM月dd日 HH:mm"));

                    if (item_next != null) {// 可以看到下一节课
                        rl_curr2.setVisibility(View.VISIBLE);
                        if (!StringUtil.isNullOrEmpty(item_next.getBookphoto()))    
                        imageLoader.displayImage(m_application.getFileURL(item_next.getBookphoto(), 1),
                                                 iv_curr_item_cover2, options_book);
                        // "下一节课" means "next class".
                        tv_info_item_state2.setText("下一节课");
                        String title2 = (StringUtil.isNullOrEmpty(item_next.getSubjectname()) ? "" : item_next.getSubjectname())
                                        + (StringUtil.isNullOrEmpty(item_next.getBookchapter()) ? ""
                                                                                               : ("("
                                                                                                  + item_next.getBookchapter() + ")"));

                        tv_curr_item_name2.setText(title2);
                    } else {
                        // 隐藏下一节
                        rl_curr2.setVisibility(View.GONE);
                    }
                } else {
                    // 正在下课
                    // 显示下一节课
                    // 计算下一节课
                    Item itemShow = null;
                    // 计算当前时间下一节课是哪一节课(查找当前时间的前一节课的结束时间于现在时间最接近，即为下节课)
                    for (int i = 0; i < currsToday.size(); ++i) {
                        // A gap runs from one class's end up to the next class's start. For
                        // example, with classes 9:00–9:40 and 10:00–10:40, a check at 9:40 or
                        // 9:50 matches i = 0 and shows the 10:00 class as next.
                        if (i < currsToday.size() - 1) {
                            Item itemLast = currsToday.get(i);
                            Item itemNext = currsToday.get(i + 1);
                            if (currentTime >= itemLast.getEndtime()
                                && currentTime < itemNext.getStarttime()) {
                                itemShow = itemNext;
                                tip = "下一节课";
                                break;
                            }
                        }
                    }

                    // In a gap between classes, slot 1 is hidden and only the upcoming class
                    // appears, in slot 2.
                    rl_curr1.setVisibility(View.GONE);// 隐藏正在上课
                    if (!StringUtil.isNullOrEmpty(itemShow.getBookphoto()))    
                    imageLoader.displayImage(m_application.getFileURL(itemShow.getBookphoto(), 1),
                                             iv_curr_item_cover2, options_book);
                    // tip was set to the "next class" text inside the scan when the gap was found.
                    tv_info_item_state2.setText(tip);
                    String title1 = (StringUtil.isNullOrEmpty(itemShow.getSubjectname()) ? "" : itemShow.getSubjectname())
                                    + (StringUtil.isNullOrEmpty(itemShow.getBookchapter()) ? "" : "(" + itemShow.getBookchapter()
                + ")");
                    tv_curr_item_name2.setText(title1);
                    tv_curr_date.setText(DateUtil.formateDate(itemShow.getStarttime(),
                                                              "MM月dd日 HH:mm"));
                }
            } else {
                // 已过了当天课程
                rl_curr1.setVisibility(View.GONE);
                // At or after the last class's end, for example 12:00 when the day ends at 11:40,
                // slot 2 shows the final class labelled "last class" ("最后一节课").
                rl_curr2.setVisibility(View.VISIBLE);

                if (!StringUtil.isNullOrEmpty(lastItem.getBookphoto()))
                imageLoader.displayImage(m_application.getFileURL(lastItem.getBookphoto(), 1),
                                         iv_curr_item_cover2, options_book);
                tv_info_item_state2.setText("最后一节课");
                String title1 = (StringUtil.isNullOrEmpty(lastItem.getSubjectname()) ? "" : lastItem.getSubjectname())
                                + (StringUtil.isNullOrEmpty(lastItem.getBookchapter()) ? "" : "(" + lastItem.getBookchapter()
                + ")");
                tv_curr_item_name2.setText(title1);
                // Here, too, the date shown is that class's start time.
                tv_curr_date.setText(DateUtil.formateDate(lastItem.getStarttime(), "MM月dd日 HH:mm"));
            }
        }

        return view;
    }

    /**
     * Shows one meal with up to three food thumbnails, chosen from today's meal list in the same
     * way as the class row. The whole body is inside a try block: any exception is logged, and the
     * view as filled so far is returned.
     */
    private View proc_resps(View view, ViewGroup parent, NsmRepsToday result) {

        try {

            // A new layout each time means ll_imgs starts from the layout's own contents, so food
            // views added below never pile up across calls.
            view = mInflater.inflate(R.layout.fragment_layout_inform_item_recipes, parent, false);
            view.setTag(InfoAdapter.TAG_RESPS);

            LinearLayout ll_imgs = (LinearLayout) view.findViewById(R.id.ll_img);
            TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
            TextView tv_resp_info = (TextView) view.findViewById(R.id.tv_resp_info);
            TextView tv_resp_date = (TextView) view.findViewById(R.id.tv_resp_date);

            // One reading of the clock is used for every meal comparison in this call.
            long currentTime = System.currentTimeMillis();
            RepItem last_rep = null;
            RepItem next_rep = null;

            // An empty or missing meal list shows the current time and the tip, and no food views
            // are added.
            if (result == null || result.getData() == null || result.getData().getDinings() == null
                || result.getData().getDinings().isEmpty()) {
                // 暂无数据
                tv_resp_date.setText(DateUtil.formateDate(currentTime, "MM月dd日 HH:mm"));
                tv_tip.setVisibility(View.VISIBLE);
                // Same "nodata" marker key as in the class row.
                view.setTag(R.id.tv_tip, "nodata");
            } else {
                tv_tip.setVisibility(View.GONE);
                List<RepItem> today_reps = result.getData().getDinings();

                RepItem firstRep = today_reps.get(0);
                RepItem lastRep = today_reps.get(today_reps.size() - 1);

                // Every meal bound goes through DateUtil.getCurrentYMD before it is compared with
                // now. The loops below apply the same conversion, so all bounds stay comparable.
                long firstStartTime = DateUtil.getCurrentYMD(firstRep.getStarttime());
                long lastStartTime = DateUtil.getCurrentYMD(lastRep.getStarttime());
                long lastEndTime = DateUtil.getCurrentYMD(lastRep.getEndtime());

                // Before the first meal starts, the first meal is shown with its own start time.
                if (currentTime < firstStartTime) {
                    tv_resp_info.setText(firstRep.getDiningname());
                    tv_resp_date.setText(DateUtil.formateDate(firstStartTime, "MM月dd日 HH:mm"));
                    // A meal with a null or empty food list still shows its name and time, with no
                    // thumbnails.
                    List<FoodItem> foods = firstRep.getFoods();
                    if (foods != null && !foods.isEmpty()) {

                        // Food views are built in list order and added left to right into ll_imgs.
                        for (int i = 0; i < foods.size(); ++i) {
                            // Caps the row at three foods: indexes 0, 1 and 2 are shown, and a
                            // fourth or later food is skipped.
                            if (i <= 2) {
                                View repview = mInflater.inflate(R.layout.fragment_info_index_curr_item,
                                                                 parent, false);
                                ImageView iv_img = (ImageView) repview.findViewById(R.id.iv_img);
                                TextView tv_name = (TextView) repview.findViewById(R.id.tv_name);
                                FoodItem food = foods.get(i);
                                // An empty file name skips the load, so that thumbnail keeps the
                                // layout's default image.
                                if (!StringUtil.isNullOrEmpty(food.getFilename())) {
                                    imageLoader.displayImage(m_application.getFileURL(food.getFilename(),
                                                                                      1),
                                                             iv_img, options_rep);
                                }
                                tv_name.setText(food.getFoodname());

                                // Margins on LinearLayout.LayoutParams are raw pixels. Every food
                                // gets 20 above, every food after the first also gets 20 on the
                                // left, and weight 1 shares the width equally.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                                 LayoutParams.WRAP_CONTENT);
                                if (i != 0) {
                                    params.leftMargin = 20;
                                }
                                params.topMargin = 20;
                                params.weight = 1;
                                ll_imgs.addView(repview, params);
                            }
                        }
                    }
                } else if (currentTime <= lastEndTime) {

                    // 判断是否正在吃饭
                    boolean isEating = false;
                    // Meals cover [start, end). With meals 7:30–8:30 and 11:30–12:30, a check at
                    // 8:00 finds breakfast, while 8:30 exactly finds none and falls to the
                    // next-meal scan.
                    for (int i = 0; i < today_reps.size(); ++i) {
                        RepItem item = today_reps.get(i);
                        long itemStartTime = DateUtil.getCurrentYMD(item.getStarttime());
                        long itemEndTime = DateUtil.getCurrentYMD(item.getEndtime());
                        if (currentTime >= itemStartTime && currentTime < itemEndTime) {// 如果当前时间正
                                                                                        // 在某餐时间段
                            isEating = true;
                            last_rep = item;
                            break;
                        }
                    }

                    // During a meal, that meal's name, start time and foods are shown.
                    if (isEating) {
                        tv_resp_info.setText(last_rep.getDiningname());

                        long lastRepStartTime = DateUtil.getCurrentYMD(last_rep.getStarttime());
                        tv_resp_date.setText(DateUtil.formateDate(lastRepStartTime,
                                                                  "MM月dd日 HH:mm"));
                        List<FoodItem> foods = last_rep.getFoods();

                        if (foods != null && !foods.isEmpty()) {
                            // Same three-thumbnail layout as the before-first-meal case.
                            for (int i = 0; i < foods.size(); ++i) {
                                if (i <= 2) {
                                    View repview = mInflater.inflate(R.layout.fragment_info_index_curr_item,
                                                                     parent, false);
                                    ImageView iv_img = (ImageView) repview.findViewById(R.id.iv_img);
                                    TextView tv_name = (TextView) repview.findViewById(R.id.tv_name);
                                    FoodItem food = foods.get(i);
                                    if (!StringUtil.isNullOrEmpty(food.getFilename())) {
                                        imageLoader.displayImage(m_application.getFileURL(food.getFilename(),
                                                                                          1),
                                                                 iv_img, options_rep);
                                    }
                                    tv_name.setText(food.getFoodname());

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                                     LayoutParams.WRAP_CONTENT);
                                    if (i != 0) {
                                        params.leftMargin = 20;
                                    }
                                    params.topMargin = 20;
                                    params.weight = 1;
                                    ll_imgs.addView(repview, params);
                                }
                            }
                        }

                    } else {
                        // "下一餐"
                        // 当前时间下一餐是哪一餐
                        for (int i = 0; i < today_reps.size(); ++i) {
                            // The scan looks for the gap from one meal's end up to the next
                            // meal's start. If no gap matches, next_rep is left holding the last
                            // meal, assigned on the final pass.
                            if (i < today_reps.size() - 1) {
                                // With breakfast ending at 8:30 and lunch starting at 11:30, a
                                // check at 10:00 matches at i = 0 and stops with next_rep set to
                                // lunch.
                                RepItem last_rep1 = today_reps.get(i);
                                next_rep = today_reps.get(i + 1);
                                long last_rep1EndTime = DateUtil.getCurrentYMD(last_rep1.getEndtime());
                                long next_repStartTime = DateUtil.getCurrentYMD(next_rep.getStarttime());
                                if (currentTime >= last_rep1EndTime
                                    && currentTime < next_repStartTime) {
                                    break;
                                }
                            }
                        }

                        // The upcoming meal is shown with its start time, so the row reads as a
                        // preview of the next meal.
                        tv_resp_info.setText(next_rep.getDiningname());
                        long next_repStartTime = DateUtil.getCurrentYMD(next_rep.getStarttime());
                        tv_resp_date.setText(DateUtil.formateDate(next_repStartTime,
                                                                  "MM月dd日 HH:mm"));
                        List<FoodItem> foods = next_rep.getFoods();
                        if (foods != null && !foods.isEmpty()) {
                            for (int i = 0; i < foods.size(); ++i) {
                                // Thumbnails here come from the upcoming meal, not from the one
                                // that just ended.
                                if (i <= 2) {
                                    View repview = mInflater.inflate(R.layout.fragment_info_index_curr_item,
                                                                     parent, false);
                                    ImageView iv_img = (ImageView) repview.findViewById(R.id.iv_img);
                                    TextView tv_name = (TextView) repview.findViewById(R.id.tv_name);
                                    FoodItem food = foods.get(i);
                                    if (!StringUtil.isNullOrEmpty(food.getFilename())) {
                                        imageLoader.displayImage(m_application.getFileURL(food.getFilename(),
                                                                                          1),
                                                                 iv_img, options_rep);
                                    }
                                    tv_name.setText(food.getFoodname());

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                                     LayoutParams.WRAP_CONTENT);
                                    if (i != 0) {
                                        params.leftMargin = 20;
                                    }
                                    params.topMargin = 20;
                                    params.weight = 1;
                                    ll_imgs.addView(repview, params);
                                }
                            }
                        }

                    }

                } else {

                    // After the last meal's end, that last meal stays on screen with its start
                    // time.
                    tv_resp_info.setText(lastRep.getDiningname());
                    tv_resp_date.setText(DateUtil.formateDate(lastStartTime, "MM月dd日 HH:mm"));
                    List<FoodItem> foods = lastRep.getFoods();
                    if (foods != null && !foods.isEmpty()) {

                        // Same layout rules as the other meal cases: at most three foods, 20-pixel
                        // margins and equal weights.
                        for (int i = 0; i < foods.size(); ++i) {
                            if (i <= 2) {
                                View repview = mInflater.inflate(R.layout.fragment_info_index_curr_item,
                                                                 parent, false);
                                ImageView iv_img = (ImageView) repview.findViewById(R.id.iv_img);
                                TextView tv_name = (TextView) repview.findViewById(R.id.tv_name);
                                FoodItem food = foods.get(i);
                                if (!StringUtil.isNullOrEmpty(food.getFilename())) {
                                    imageLoader.displayImage(m_application.getFileURL(food.getFilename(),
                                                                                      1),
                                                             iv_img, options_rep);
                                }
                                tv_name.setText(food.getFoodname());

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                                 LayoutParams.WRAP_CONTENT);
                                if (i != 0) {
                                    params.leftMargin = 20;
                                }
                                params.topMargin = 20;
                                params.weight = 1;
                                ll_imgs.addView(repview, params);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Logging is the only handling, so a failure leaves the row partly filled and not
            // marked "nodata".
            logger.error(e.getMessage(), e);
        }
        return view;
    }

    /**
     * Shows the newest parent-child game notice, with its date, title, contents and an optional
     * cover image.
     */
    private View proc_edu(View view, ViewGroup parent, NsmUsersLastNotice result) {
        view = mInflater.inflate(R.layout.fragment_layout_inform_item_edu, parent, false);
        view.setTag(InfoAdapter.TAG_EDU);

        View ll_edu = view.findViewById(R.id.ll_edu);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        TextView tv_curr_date = (TextView) view.findViewById(R.id.tv_curr_date);
        ImageView iv_edu_cover = (ImageView) view.findViewById(R.id.iv_edu_cover);

        // No notices means the cover and content area are hidden, and a "no parent-child games
        // yet" tip with the current time is shown.
        if (result == null || result.getData() == null || result.getData().getNotices() == null
            || result.getData().getNotices().isEmpty()) {
            iv_edu_cover.setVisibility(View.GONE);
            ll_edu.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            tv_curr_date.setText(DateUtil.formateDate(System.currentTimeMillis(), "MM月dd日 HH:mm"));
            tv_tip.setText("暂无亲子游戏");
        } else {
            ll_edu.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
            TextView tv_edu_title = (TextView) view.findViewById(R.id.tv_edu_title);
            TextView tv_edu_name = (TextView) view.findViewById(R.id.tv_edu_name);
            // Only element 0 is used, as in the notices row.
            NsmUsersLastNotice.ResultItem item = result.getData().getNotices().get(0);
            if (item != null) {
                tv_curr_date.setText(DateUtil.formateDate(item.getCreatetime(), "MM月dd日 HH:mm"));
                tv_edu_title.setText(item.getTitle());
                tv_edu_name.setText(item.getContents());

                // The cover is shown only when the notice has photos. Otherwise it keeps the
                // layout's own visibility, and nothing is loaded.
                List<PhotoItem> photos = item.getPhotos();
                String icon = "";
                if (photos != null && !photos.isEmpty()) {
                    iv_edu_cover.setVisibility(View.VISIBLE);
                    if (item == null || StringUtil.isNullOrEmpty(photos.get(0).getFilename())) {
                        icon = "drawable://2130837666";
                    } else {
                        // This uses the one-argument getFileURL, unlike the class and meal
                        // thumbnails.
                        icon = m_application.getFileURL(photos.get(0).getFilename());
                    }
                    imageLoader.displayImage(icon, iv_edu_cover, options_edu);
                }

                InfoNoticeItem notice = new InfoNoticeItem(item.getNoticeid(), item.getTitle(),
                                                           item.getSenderdisplayname(),
                                                           item.getContents(), item.getContents(),
                                                           item.getPhotos(), item.isIsread(),
                                                           item.getCreatetime());

                // Stored under the same keyed-tag id as in the notices row, so both row kinds
                // expose their notice the same way.
                view.setTag(R.id.tv_info_summary, notice);
            }
        }

        return view;
    }

    /**
     * Shows up to two courseware items from the newest notice. The notice itself is kept on the
     * row as a keyed tag.
     */
    private View proc_courseware(View view, ViewGroup parent, NsmUsersLastNotice result) {
        view = mInflater
               .inflate(R.layout.fragment_layout_inform_item_courseware, parent, false);
        view.setTag(InfoAdapter.TAG_COURSEWARE);

        View rl_curr_item1 = view.findViewById(R.id.rl_curr_item1);
        View ll_courseware1 = view.findViewById(R.id.ll_courseware1);
        View ll_courseware2 = view.findViewById(R.id.ll_courseware2);

        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        TextView tv_curr_date = (TextView) view.findViewById(R.id.tv_curr_date);

        // The empty case also covers a notice that exists but has no coursewares, so every level
        // is checked before element 0's wares are read.
        if (result == null
            || result.getData() == null
            || result.getData().getNotices() == null
            || result.getData().getNotices().isEmpty()
            || result.getData().getNotices().get(0).getCoursewares() == null
            || result.getData().getNotices().get(0).getCoursewares().isEmpty()) {

            // Empty case: the item block is hidden and a "no courseware yet" tip with the current
            // time is shown.
            rl_curr_item1.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            tv_curr_date.setText(DateUtil.formateDate(System.currentTimeMillis(), "MM月dd日 HH:mm"));
            tv_tip.setText("暂无课件");
        } else {
            ImageView iv_courseware_img1 = (ImageView) view.findViewById(R.id.iv_courseware_img1);
            TextView tv_courseware1 = (TextView) view.findViewById(R.id.tv_courseware1);
            ImageView iv_courseware_img2 = (ImageView) view.findViewById(R.id.iv_courseware_img2);
            TextView tv_courseware2 = (TextView) view.findViewById(R.id.tv_courseware2);

            rl_curr_item1.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);

            NsmUsersLastNotice.ResultItem notice = result.getData().getNotices().get(0);
            String icon1 = "";
            String icon2 = "";
            List<CourseWareItem> wares = notice.getCoursewares();

            // The date line shows when the notice was created, not anything taken from the wares.
            tv_curr_date.setText(DateUtil.formateDate(notice.getCreatetime(), "MM月dd日 HH:mm"));

            // Two or more wares fill both slots from elements 0 and 1, so a third ware is never
            // shown. Exactly one ware fills slot 1 and hides slot 2.
            if (wares.size() > 1) {

                ll_courseware1.setVisibility(View.VISIBLE);
                ll_courseware2.setVisibility(View.VISIBLE);

                CourseWareItem ware1 = wares.get(0);
                CourseWareItem ware2 = wares.get(1);

                if (ware1 == null || StringUtil.isNullOrEmpty(ware1.getThumbfile())) {
                    icon1 = "drawable://2130837666";
                } else {
                    icon1 = m_application.getFileURL(ware1.getThumbfile());
                }
                // Loading runs through options_ware, so the default drawable also appears while
                // loading or on failure.
                imageLoader.displayImage(icon1, iv_courseware_img1, options_ware);
                tv_courseware1.setText(ware1.getWarename());

                if (ware2 == null || StringUtil.isNullOrEmpty(ware2.getThumbfile())) {
                    icon2 = "drawable://2130837666";
                } else {
                    icon2 = m_application.getFileURL(ware2.getThumbfile());
                }
                imageLoader.displayImage(icon2, iv_courseware_img2, options_ware);

                tv_courseware2.setText(ware2.getWarename());

            } else {

                ll_courseware1.setVisibility(View.VISIBLE);
                ll_courseware2.setVisibility(View.GONE);

                // Only this branch runs for a single ware; the emptiness check above guarantees
                // element 0 exists.
                CourseWareItem ware1 = wares.get(0);
                if (ware1 == null || StringUtil.isNullOrEmpty(ware1.getThumbfile())) {
                    icon1 = "drawable://2130837666";
                } else {
                    icon1 = m_application.getFileURL(ware1.getThumbfile());
                }
                imageLoader.displayImage(icon1, iv_courseware_img1, options_ware);
                tv_courseware1.setText(ware1.getWarename());

            }
            // The whole notice, not just the shown wares, is stored under the first courseware
            // block's id.
            view.setTag(R.id.ll_courseware1, notice);

        }
        return view;
    }

    /**
     * Shows the latest attendance push for a child, or an "no attendance notices yet" placeholder
     * when no object is stored for this tag.
     */
    private View proc_attend(View view, ViewGroup parent, PushAttend attend) {
        view = mInflater.inflate(R.layout.fragment_layout_inform_item_attend, parent, false);
        view.setTag(InfoAdapter.TAG_ATTEND);
        TextView tv_info_time = (TextView) view.findViewById(R.id.tv_info_time);
        TextView tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
        TextView tv_info_summary = (TextView) view.findViewById(R.id.tv_info_summary);
        if (attend == null) {
            tv_info_time.setText(DateUtil.formateDate(System.currentTimeMillis(), "MM月dd日 HH:mm"));
            tv_info_title.setText("暂无考勤通知");
            // The placeholder hides the summary, and the filled case makes it visible again.
            tv_info_summary.setVisibility(View.GONE);
        } else {
            tv_info_summary.setVisibility(View.VISIBLE);
            // The baby is looked up by the push's student id together with the user captured at
            // construction.
            Baby baby = m_application.getBabyByStuId(attend.getStudentId(), m_user.getUserId());
            tv_info_time.setText(DateUtil.formateDate(attend.getCreateDate(), "MM月dd日 HH:mm"));
            // Title reads "your child" ("您的小孩"), followed by the baby's name in full-width
            // parentheses when known. A name N gives "您的小孩（N）", and an unknown or blank name
            // leaves only "您的小孩".
            tv_info_title.setText("您的小孩" + (baby == null || StringUtil.isNullOrEmpty(baby.getBabyName()) ? "" : "（" + baby.getBabyName() + "）"));
            // Summary is the full date and time followed by "arrived at school" ("已到校") when
            // isEnter is true, or "left school" ("已离校") otherwise.
            tv_info_summary.setText(DateUtil.formateDate(attend.getCreateDate(),
                                                         "yyyy年MM月dd日 HH时mm分")
                                    + (attend.isEnter() ? "已到校" : "已离校"));
        }
        return view;
    }

}
