/*
 * Shows the user's data page: three progress bars for base profile progress, love phase and
 * personality type, plus a list of MBTI entries for the current MBTI class. onCreateView inflates
 * the layout, wires the back button and the bar clicks, and creates the DAOs. onResume then
 * rebuilds the three bar entities with initData and binds them with bindView, so the values are
 * read again each time the fragment resumes. Tapping a bar, or the empty-list hint, opens
 * MissionActivity with the matching type string.
 */
package com.example.lovetearcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.MbtiDao;
import com.example.lovetearcher.dao.MissionDao;
import com.example.lovetearcher.dao.ProfileDao;
import com.example.lovetearcher.model.MbtiMasterEntity;
import com.example.lovetearcher.model.MissionTitleEntity;
import com.example.lovetearcher.ui.widget.DateGirlProgressBar;

import java.util.List;

public class DataFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = DataFragment.class.getSimpleName();
    private LinearLayout mBack;
    ProfileDao mProfileDao;
    private DateGirlProgressBar mBase;
    private DateGirlProgressBar mPersonality;
    private DateGirlProgressBar mPhase;
    private MbtiDao mMbtiDao;
    private ListView mMbtiListView;
    private MissionDao missionDao;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_layout, null);

        //注册返回键响应事件
        mBack = (LinearLayout)v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the home screen through the hosting activity held by
                // BaseFragment.
                mMainActivity.showHome();
            }
        });

        // The DAOs are created here, before onResume, because initData and bindView both read from
        // them.
        missionDao = new MissionDao(getActivity());
        mProfileDao = new ProfileDao(getActivity());
        mMbtiDao = new MbtiDao(getActivity());
        initView(v);

        return v;
    }

    /**
     * Needs initData to have run first, because the three bars bind the entities it builds.
     */
    private void bindView(View v) {

        mBase.bundleData(baseCategoryEntity);
        mPersonality.bundleData(mbtiCategoryEntity);
        // The colors are opaque ARGB values that give the personality and phase bars their own
        // progress text colors.
        mPersonality.setProgressTextColor(0xFF22788D);
        mPhase.bundleData(lovePhaseEntity);
        mPhase.setProgressTextColor(0xFF528D22);

        mMbtiListView = (ListView)v.findViewById(R.id.data_list);
        // 设置无数据提示内容
         List<MbtiMasterEntity> mbtiMasterEntities = mMbtiDao.getMbtiEntities(mProfileDao.getCurrentMbtiClass());
         // With no MBTI entries, the framework empty view is shown in place of the list and serves
         // as a shortcut into the MBTI missions.
         if(mbtiMasterEntities.size() == 0){
             TextView emptyView = (TextView)v.findViewById(android.R.id.empty);
             emptyView.setVisibility(View.VISIBLE);
             mMbtiListView.setVisibility(View.GONE);
             emptyView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startMissionActivity("MBTI");
                 }
             });
         }else{
             v.findViewById(android.R.id.empty).setVisibility(View.GONE);
             mMbtiListView.setVisibility(View.VISIBLE);
             // The entity list is fetched again for the adapter, which also serves as the item
             // click listener.
             MbtiAdapter dataAdapter = new MbtiAdapter(getActivity(), mMbtiDao.getMbtiEntities(mProfileDao.getCurrentMbtiClass()));
             mMbtiListView.setAdapter(dataAdapter);
             mMbtiListView.setOnItemClickListener(dataAdapter);
         }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before bindView so the bars get newly built entities on each resume.
        initData(missionDao);
        bindView(getView());
    }

    private MissionTitleEntity baseCategoryEntity;
    private MissionTitleEntity lovePhaseEntity;
    private MissionTitleEntity mbtiCategoryEntity;

    private void initData(MissionDao missionDao) {
        baseCategoryEntity = new MissionTitleEntity();
        baseCategoryEntity.setType("BASE");
        baseCategoryEntity.setCategoryName(getString(R.string.data_base_tip));
        // The body text is the mission progress followed by a percent sign; for example, 40
        // becomes "40%".
        baseCategoryEntity.setBody(missionDao.getMissionProgress() + "%");

        lovePhaseEntity = new MissionTitleEntity();
        lovePhaseEntity.setType("STAGE");
        lovePhaseEntity.setCategoryName(getString(R.string.data_love));
        ProfileDao dao = new ProfileDao(getActivity());
        lovePhaseEntity.setBody(dao.getCurrentPhaseText());

        mbtiCategoryEntity = new MissionTitleEntity();
        mbtiCategoryEntity.setType("MBTI");
        mbtiCategoryEntity.setCategoryName(getString(R.string.personality));
        mbtiCategoryEntity.setBody(mMbtiDao.getCurrentMbtiName());
    }

    private void initView(View view){
        mBase = (DateGirlProgressBar)view.findViewById(R.id.base);
        mPersonality = (DateGirlProgressBar)view.findViewById(R.id.personality);
        mPhase = (DateGirlProgressBar)view.findViewById(R.id.phase);
        mBase.setOnClickListener(this);
        mPersonality.setOnClickListener(this);
        mPhase.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each type string matches the type set on the corresponding bar entity in initData.
        switch (v.getId()){
            case R.id.base:
                startMissionActivity("BASE");
                break;
            case R.id.personality:
                startMissionActivity("MBTI");
                break;
            case R.id.phase:
                startMissionActivity("STAGE");
                break;
            default:
                break;
        }
    }
    
    private void startMissionActivity(String type) {
        Intent intent = new Intent(mContext, MissionActivity.class);
        // The type goes under the "type_extra" key; "BASE", "MBTI" and "STAGE" are the values this
        // class uses.
        intent.putExtra("type_extra", type);
        mContext.startActivity(intent);
    }
}
