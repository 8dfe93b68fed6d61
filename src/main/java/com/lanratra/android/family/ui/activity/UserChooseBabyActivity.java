/*
 * Screen where a user picks which child to follow from a grid, then moves on to choosing their
 * relation to that child. prev sets the layout and gets the application, the HTTP client and the
 * current user. find creates the adapter that bind and loadData rely on, so it must come before
 * them. loadData fills mList with two made-up babies in debug mode, or from the server otherwise,
 * and writes the baby list and the user's current baby ids back to the application. A tap
 * highlights an item and opens a confirm dialog; confirming saves that baby as the user's current
 * one and replaces this screen with the relation screen.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.impl.NsmUsersBabysGet;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.UserChooseBabyAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户选择关注的孩子
 * 
 */
public class UserChooseBabyActivity extends UBaseActivity implements MyKidConfig{
    
    private static final Logger logger = LoggerFactory.getLogger(UserChooseBabyActivity.class);
    
    private MyKidApplication m_application;
    private SmartClient m_smartclient;
    private User m_user;
    /**
     * Babies in grid order. Click positions index into this list, so it must match the adapter's
     * data.
     */
    private List<Baby> mList;
    
    private GridView gv_ucb;
    private UserChooseBabyAdapter adapter;
    
    @Override
    public void prev(Bundle savedInstanceState)
    {
        // The superclass removes the window title, which has to happen before init sets the
        // content view.
        super.prev(savedInstanceState);
        logger.info("prev");
        init(R.layout.activity_firstchoosechild);
        
        m_application = (MyKidApplication)getApplication();
        m_smartclient = new SmartClient(m_application);
        m_user = m_application.getCurrentUser();
    }
    
    @Override
    public void destroy()
    {
        logger.info("destroy");
    }
    
    @Override
    public void find()
    {
        adapter = new UserChooseBabyAdapter(this);
        gv_ucb = (GridView) findViewById(R.id.gv_fcc);
        gv_ucb.setAdapter(adapter);
    }
    
    @Override
    public void bind()
    {
        gv_ucb.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    public void rend()
    {
        setCenterTitle(R.string.choosechild);
        loadData();
    }
    
    @Override
    public void post()
    {
        
    }
    
    private void loadData(){
        // A new list is made on each call. If the request fails or returns no babies, the list
        // stays empty while the adapter keeps whatever it showed before.
        mList = new ArrayList<Baby>();
        // Example: i runs over 1 and 2, giving baby 1001 named 周1, who is male, and baby 1002
        // named 周2. Both are in group 2001 and school 3001.
        if(m_application.isDebugMode()){
            long lastbabyid=0L;
            long lastgroupid=0L;
            for(int i=1;i<3;i++){
                long babyid=1000L+i;
                long groupid=2001L;
                Baby baby = new Baby();
                baby.setBabyId(babyid);
                baby.setGroupId(groupid);
                baby.setBabyName("周"+i);
                baby.setMale(i%2==1);
                baby.setRelation("");
                baby.setSchoolId(3001L);
                baby.setHolderId(m_user.getUserId());
                // Active is compared with the user's stored baby id before that id is overwritten
                // below. In debug mode the user therefore always ends up on baby 1002 and group
                // 2001.
                baby.setActive(m_user.getLastBabyId()==babyid);
                lastbabyid = babyid;
                lastgroupid = groupid;
                mList.add(baby);
            }
            m_application.setBabyList(mList);
            m_user.setLastBabyId(lastbabyid);
            m_user.setLastGroupId(lastgroupid);
            m_application.setUser(m_user);
            adapter.setData(mList);
            adapter.notifyDataSetChanged();
        }else{
            // For user id 42, this builds the API server URL followed by /nsm/users/42/babys.
            String url = m_application.getApisServerURL() + "/nsm/users/" + m_user.getUserId() + "/babys";
            m_smartclient.get(url, new SmartCallback<NsmUsersBabysGet>(){
                @Override
                public void onSuccess(int statusCode, NsmUsersBabysGet result) {
                    
                    // A null data block or an empty baby list leaves the user, the stored list and
                    // the grid untouched.
                    if(result.getData()!=null){
                        List<NsmUsersBabysGet.Item> list = result.getData().getBabys();
                        if(list!=null&&list.size()>0){
                            long lastbabyid=0L;
                            long lastgroupid=0L;
                            long lastclassid=0L;
                            long lastgradeid=0L;
                            long lastschoolid=0L;
                            boolean chosen=false;
                            // Each pass overwrites the last* ids; the final item's ids are stored
                            // on the user only when the user's current baby is not in the list.
                            for(NsmUsersBabysGet.Item item : list){
                                lastbabyid = item.getBabyid();
                                lastgroupid = item.getGroupid();
                                lastclassid = item.getClassid();
                                lastgradeid = item.getGradeid();
                                lastschoolid = item.getSchoolid();
                                Baby baby = new Baby();
                                baby.setBabyId(lastbabyid);
                                baby.setGroupId(lastgroupid);
                                baby.setBabyName(item.getBabyname());
                                // Only a gender of "male", in any letter case, counts as male. Any
                                // other value, null included, gives false.
                                baby.setMale("male".equalsIgnoreCase(item.getBabygender()));
                                baby.setRelation(item.getRelation());
                                baby.setClassId(lastclassid);
                                baby.setGradeId(lastgradeid);
                                baby.setSchoolId(lastschoolid);
                                baby.setClassName(item.getClassname());
                                baby.setGradeName(item.getGradename());
                                baby.setSchoolName(item.getSchoolname());
                                baby.setHolderId(m_user.getUserId());
                                baby.setActive(m_user.getLastBabyId()==item.getBabyid());
                                // Example: with a stored baby of 7 and items 5 and 9, chosen stays
                                // false, so the user's ids switch to baby 9's. With items 7 and 9,
                                // the user stays on 7.
                                chosen = chosen || m_user.getLastBabyId()==item.getBabyid();
                                mList.add(baby);
                            }
                            m_application.setBabyList(mList);
                            if(!chosen){
                                m_user.setLastBabyId(lastbabyid);
                                m_user.setLastGroupId(lastgroupid);
                                m_user.setLastClassId(lastclassid);
                                m_user.setLastGradeId(lastgradeid);
                                m_user.setLastSchoolId(lastschoolid);
                                m_application.setUser(m_user);
                            }
                            adapter.setData(mList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // Failure is only logged, and the adapter keeps the data it already had.
                    logger.error("NsmUsersBabysGet failure : "+statusCode+","+message);
                }
                
            },NsmUsersBabysGet.class);
        }
    }
    
    /**
     * 选择孩子的item被点击
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            for(int i=0;i<mList.size();i++){
                // Sets only the tapped position to true and every other index to false, so exactly
                // one item is highlighted.
                adapter.selectMap.put(i, position==i);
            }
            adapter.notifyDataSetChanged();
            // The highlight stays even if the dialog is then cancelled.
            showChooseChildDialog(position);
        }
    };
    
    
    private void showChooseChildDialog(int position){
        final CustomDialog dialog=new CustomDialog(this, R.style.cDialog);
        dialog.setContentView(R.layout.dialog_choosechild);
        TextView tv_choosechild_msg = (TextView) dialog.findViewById(R.id.tv_choosechild_msg);
        Button bt_choosechild_cancel = (Button) dialog.findViewById(R.id.bt_choosechild_cancel);
        Button bt_choosechild_determine = (Button) dialog.findViewById(R.id.bt_choosechild_determine);
        // Held in a final local so the confirm button acts on the tapped baby even if mList is
        // replaced later.
        final Baby baby = mList.get(position);
        tv_choosechild_msg.setText("你已经选择了关注的宝宝是: "+baby.getBabyName());
        bt_choosechild_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        bt_choosechild_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long babyid = baby.getBabyId();
                long groupid = baby.getGroupId();
                // All five ids are copied so the user's current baby, group, class, grade and
                // school agree before the user is stored on the application.
                m_user.setLastBabyId(babyid);
                m_user.setLastGroupId(groupid);
                m_user.setLastClassId(baby.getClassId());
                m_user.setLastGradeId(baby.getGradeId());
                m_user.setLastSchoolId(baby.getSchoolId());
                m_application.setUser(m_user);
                dialog.cancel();
                
                
                // The relation screen receives the baby's id as a long, its name, and its gender
                // as a boolean, under these keys.
                Intent intent = new Intent(UserChooseBabyActivity.this,UserChooseRelationActivity.class);
                intent.putExtra("BABYID", babyid);
                intent.putExtra("BABYNAME", baby.getBabyName());
                intent.putExtra("BABYMALE", baby.isMale());
                startActivity(intent);
                // Finishing removes this screen, so going back from the relation screen does not
                // return here.
                finish();
                
            }
        });
        dialog.show();
    }
}
