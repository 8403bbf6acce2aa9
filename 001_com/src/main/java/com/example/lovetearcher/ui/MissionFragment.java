/*
 * Builds one of two screens, chosen by the "type_extra" argument. For "BASE" it shows the saved
 * name and age from ProfileDao. Each has a button that switches between a label and an edit box
 * and writes the change to the database when the edit box closes. For any other type it lists
 * mission questions in a ListView through MissionAdapter, loading MBTI questions for "MBTI" and
 * stage options for "STAGE". The type string is passed on to the adapter, which uses it to choose
 * what to recalculate after an answer.
 */
package com.example.lovetearcher.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.LoveMasterDBHelper;
import com.example.lovetearcher.dao.MissionDao;
import com.example.lovetearcher.dao.ProfileDao;
import com.example.lovetearcher.model.MissionOptionEntity;
import com.example.lovetearcher.model.ProfileEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class MissionFragment extends BaseFragment {
    private ListView questionList;
    private String type;
    private EditText girlName, girlAge;
    private Button modifyGirlName, modifyGirlAge;
    private TextView girlNameAnswer, girlAgeAnswer;
    /**
     * Loaded once per onCreateView; both edit handlers change this same object and pass it to
     * DbUtils.update.
     */
    private ProfileEntity profileEntity;

    public static final int BASE = 1;
    public static final int MBTI = 2;
    public static final int LOVE_PHASE=3;


    public MissionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a "type_extra" string; a missing bundle or value ends in a
        // NullPointerException here or at the equals below.
        type = getArguments().getString("type_extra");
        View view = null;
        if (type.equals("BASE")) {//BASE
            view = inflater.inflate(R.layout.base_question_fragment, null);
            ProfileDao profileDao = new ProfileDao(getActivity());
            profileEntity = profileDao.getNameWithAge();
            // With no saved profile the whole layout is hidden and no handlers are set, so the
            // name and age fields stay null.
            if (profileEntity == null) {
                view.setVisibility(View.GONE);
            } else {
                girlNameAnswer = (TextView) view.findViewById(R.id.girl_name_answer);
                girlNameAnswer.setText(profileEntity.getName());
                girlName = (EditText) view.findViewById(R.id.girl_name);
                girlAgeAnswer = (TextView) view.findViewById(R.id.girl_age_answer);
                girlAge = (EditText) view.findViewById(R.id.girl_age);

                modifyGirlName = (Button) view.findViewById(R.id.modify_girl_name);
                modifyGirlAge = (Button) view.findViewById(R.id.modify_girl_age);


                girlAgeAnswer.setText(String.valueOf(profileEntity.getAge()));
                modifyGirlName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label's visibility records the mode: if the label is showing, this
                        // click opens the edit box filled with the current name.
                        if (girlNameAnswer.getVisibility() == View.VISIBLE) {
                            girlNameAnswer.setVisibility(View.GONE);
                            girlName.setVisibility(View.VISIBLE);
                            girlName.setText(girlNameAnswer.getText().toString());
                            modifyGirlName.setText(R.string.modify_finish);
                            modifyGirlName.setBackgroundColor(0xffdc0f0f);
                        } else {
                            girlNameAnswer.setVisibility(View.VISIBLE);
                            girlName.setVisibility(View.GONE);
                            modifyGirlName.setText(R.string.modify_answer);
                            modifyGirlName.setBackgroundColor(getResources().getColor(R.color.green));
                            // An empty edit box closes without saving, so the stored name and the
                            // label stay unchanged.
                            if (!TextUtils.isEmpty(girlName.getText().toString())) {
                                profileEntity.setName(girlName.getText().toString());
                                try {
                                    // The label is updated only after db.update returns; a
                                    // DbException is printed and the label keeps the old name.
                                    DbUtils db = LoveMasterDBHelper.getInstance(getActivity()).getDbUtils();
                                    db.update(profileEntity);
                                    girlNameAnswer.setText(profileEntity.getName());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                modifyGirlAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works like the name toggle: the edit box opens with the label's text,
                        // for example "25", and closing it saves only non-empty input.
                        if (girlAgeAnswer.getVisibility() == View.VISIBLE) {
                            girlAgeAnswer.setVisibility(View.GONE);
                            girlAge.setVisibility(View.VISIBLE);
                            modifyGirlAge.setText(R.string.modify_finish);
                            girlAge.setText(girlAgeAnswer.getText().toString());
                            modifyGirlAge.setBackgroundColor(0xffdc0f0f);
                        } else {
                            girlAgeAnswer.setVisibility(View.VISIBLE);
                            girlAge.setVisibility(View.GONE);
                            modifyGirlAge.setText(R.string.modify_answer);
                            modifyGirlAge.setBackgroundColor(getResources().getColor(R.color.green));
                            if (!TextUtils.isEmpty(girlAge.getText().toString())) {
                                // Text that is not an int throws NumberFormatException, caught below
                                // like a DbException: the label keeps the saved age.
                                try {
                                    profileEntity.setAge(Integer.valueOf(girlAge.getText().toString()));
                                    DbUtils db = LoveMasterDBHelper.getInstance(getActivity()).getDbUtils();
                                    db.update(profileEntity);
                                    // The saved int is turned back into label text, so typing
                                    // "025" shows "25".
                                    girlAgeAnswer.setText(new StringBuilder().append(profileEntity.getAge()).toString());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            view = inflater.inflate(R.layout.question_layout, null);
            questionList = (ListView) view.findViewById(R.id.question_list);
            MissionDao missionDao = new MissionDao(getActivity());
            // The DAO results are copied into a new list, which the adapter then shares and
            // changes as answers come in.
            List<MissionOptionEntity> questionEntities = new ArrayList<MissionOptionEntity>();
            // A type other than "MBTI" or "STAGE" also reaches this branch and gets an empty list.
            if(type.equals("MBTI")){
                questionEntities.addAll(missionDao.getQuestionEntities());
            }else if(type.equals("STAGE")){
                questionEntities.addAll(missionDao.getStageOptions());
            }

            MissionAdapter questionAdapter = new MissionAdapter(getActivity(), questionEntities, missionDao, type);

            questionList.setAdapter(questionAdapter);
        }
        return view;
    }

    @Override
    public boolean onBackClick() {
        return false;
    }
}
