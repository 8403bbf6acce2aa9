/*
 * Binds a list of MissionOptionEntity questions to rows showing the numbered title, the current
 * answer, an optional personality label and an expandable list of options. Tapping a row's modify
 * button opens or closes its options list, and the open rows are tracked by position in
 * mExpandedPositions so recycled views redraw correctly. Choosing an option comes back through
 * onChildViewClick, which stores the answer in the entity and through QuestionDao, then
 * recalculates either the phase (type "STAGE") or the MBTI result (any other type) and redraws the
 * list. Until the guide is marked finished, each answer also opens a dialog that leads to
 * MainActivity.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.MbtiDao;
import com.example.lovetearcher.dao.MissionDao;
import com.example.lovetearcher.dao.QuestionDao;
import com.example.lovetearcher.model.MissionOptionEntity;
import com.example.lovetearcher.model.OptionEntity;
import com.example.lovetearcher.ui.widget.QuestionItemRelative;

import java.util.List;

public class MissionAdapter extends BaseAdapter implements QuestionItemRelative.ChildViewOnClickListener {

    public static final String TAG = "QuestionAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller: answers are read and written on these entities directly, and
     * getCount follows the list's size.
     */
    private List<MissionOptionEntity> questionEntities;
    private MissionDao mMissionDao;
    /**
     * Compared with "STAGE" after each answer; any other value, "MBTI" included, triggers the MBTI
     * recalculation. It must not be null, since equals is called on it.
     */
    private String mType;
    /**
     * Sub-category names loaded once in the constructor; a row's sub-category position in this
     * list picks its personality label.
     */
    private List<String> sub_catas;
    /**
     * Row positions whose options list is open; a position with no entry reads as false, meaning
     * collapsed.
     */
    private SparseBooleanArray mExpandedPositions = new SparseBooleanArray();

    /**
     * The sub-category list is read from MbtiDao only here, so later changes to it are not seen by
     * this adapter.
     */
    public MissionAdapter(Context context, List<MissionOptionEntity> entities, MissionDao questionDao, String type) {
        mContext = context;
        questionEntities = entities;
        mInflater = LayoutInflater.from(mContext);
        mMissionDao = questionDao;
        MbtiDao dao =new MbtiDao(context);
        sub_catas=dao.getSubCategories();
        mType=type;
    }

    @Override
    public int getCount() {
        return questionEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.question_list_item, null);
            holder.question = (TextView) convertView.findViewById(R.id.question);
            holder.answer = (TextView) convertView.findViewById(R.id.answer);
            holder.modify = (Button) convertView.findViewById(R.id.modify);
            holder.answerList = (QuestionItemRelative) convertView.findViewById(R.id.answer_list);
            holder.unit=(TextView) convertView.findViewById(R.id.unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MissionOptionEntity questionEntity = questionEntities.get(position);
        if(questionEntity.hasIndicator()){
            // For a sub-category that is not in the list, indexOf gives -1, which becomes 0 and
            // falls to the default label. A match at list index 2 becomes 3 and shows
            // personality_3.
            int index=sub_catas.indexOf(questionEntity.getSub_cata())+1;//0 means no sub category
            holder.unit.setText(getUnitString(index));
            holder.unit.setVisibility(View.VISIBLE);
        }else{
            holder.unit.setVisibility(View.GONE);
        }

        // Rows are numbered from 1 and the title is trimmed: position 0 with title "  Name " shows
        // "1.Name".
        holder.question.setText(new StringBuilder().append(position + 1).append(".")
                .append(questionEntity.getTitle().trim()).toString());

        // A null or empty answer is replaced in the entity itself with the no_write text, so later
        // binds, and any holder of the same list, see that text as the answer.
        if (TextUtils.isEmpty(questionEntity.getAnswer())) {
            questionEntity.setAnswer(mContext.getString(R.string.no_write));
        }
        holder.answer.setText(new StringBuilder().append(mContext.getString(R.string.your_answer)).append(questionEntity.getAnswer())
                .toString());
        // Rows are recycled, so each bind shows this row's own expanded or collapsed state.
        boolean expanded = mExpandedPositions.get(position);
        holder.modify.setText(mContext.getString(expanded ? R.string.modify_finish : R.string.modify_answer));
        holder.modify.setBackgroundColor(expanded ? 0xffdc0f0f : mContext.getResources().getColor(R.color.green));
        holder.answerList.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind and captures this row's position and holder, so a
        // recycled view never acts on the row it showed before.
        holder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded or collapsed state is kept by position in mExpandedPositions, not
                // in the entity.
                if (holder.answerList.getVisibility() == View.VISIBLE) {
                    mExpandedPositions.delete(position);
                    holder.modify.setText(mContext.getString(R.string.modify_answer));
                    holder.answerList.setVisibility(View.GONE);
                    holder.modify.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                } else {
                    holder.modify.setText(mContext.getString(R.string.modify_finish));
                    holder.modify.setBackgroundColor(0xffdc0f0f);
                    holder.answerList.setVisibility(View.VISIBLE);
                    mExpandedPositions.put(position, true);
                    // Expanding redraws every visible row from mExpandedPositions; the collapse
                    // branch above changes only this row's views.
                    notifyDataSetChanged();
                }
            }
        });

        Log.i(TAG, "OptionEntities size->" + questionEntity.getOptionEntities().size());
        // On every bind the options view is given the row position, its options and this adapter
        // as click listener.
        holder.answerList.setPosition(position);
        holder.answerList.addOptionAllView(questionEntity.getOptionEntities());
        holder.answerList.setChildViewOnClickListener(this);
        return convertView;
    }

    /**
     * Maps the 1-based sub-category index to one of four personality strings; 0 (not found) and
     * anything above 4 both give personality_1.
     */
    private String getUnitString(int index) {
        String uString="";
         switch (index){
             case 1:
                 uString=mContext.getString(R.string.personality_1);
                 break;
             case 2:
                 uString=mContext.getString(R.string.personality_2);
                 break;
             case 3:
                 uString=mContext.getString(R.string.personality_3);
                 break;
             case 4:
                 uString=mContext.getString(R.string.personality_4);
                 break;
             default:uString=mContext.getString(R.string.personality_1);
         }
        return uString;
    }

    /**
     * Builds a non-cancelable dialog at 80% of the screen width (a 1080 px screen gives 864 px),
     * so only the close icon or the finish button dismisses it.
     */
    private void showGuideTwoDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
        View selfDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_daily_question, null);
        dialog.setContentView(selfDialog);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        TextView title = (TextView) selfDialog.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.guide_dialog_title));
        ImageView close = (ImageView) selfDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button next = (Button) selfDialog.findViewById(R.id.next_question);
        next.setText(R.string.finish_text);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                // The cast requires mContext to be an Activity; otherwise it throws
                // ClassCastException after MainActivity has already been started.
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        });
        TextView question_title = (TextView) selfDialog.findViewById(R.id.question_title);
        question_title.setText(mContext.getString(R.string.guide_dialog_two_content));
        dialog.show();
    }

    @Override
    public void onChildViewClick(int childPosition, OptionEntity optionEntity) {
        Log.i(TAG, "onChildViewClick position->" + childPosition);
        questionEntities.get(childPosition).setAnswer(optionEntity.getOption());
        QuestionDao dao = new QuestionDao(mContext);
        dao.updateAnswer(optionEntity);

        if (!LoveTeacherApplication.isGuideFinish(mContext)) {
            showGuideTwoDialog();
        }
        // Only the exact string "STAGE" updates the phase id; every other type recalculates MBTI.
        if(mType.equals("STAGE")){
            dao.updatePhaseId();
        }else {
            MbtiDao mbtiDao= new MbtiDao(mContext);
            mbtiDao.calculateMbti();
        }

        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView question;
        TextView answer;
        Button modify;
        QuestionItemRelative answerList;
        TextView unit;
    }
}
