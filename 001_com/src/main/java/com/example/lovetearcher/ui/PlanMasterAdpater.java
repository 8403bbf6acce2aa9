/*
 * Shows plan categories as rows, each with a text, an icon chosen from the category code and a
 * marker that appears when the plan is selected. Data arrive through addAll, which replaces the
 * whole list and redraws. Binding a row also writes data: changeItem saves the row's selected flag
 * to the "selected_key" SharedPreferences under "<cata>_selected". For an unselected row it also
 * asks the HomeFragment to remove all phase data of that category, and each redraw repeats these
 * writes for every visible row.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.PlanMasterDao;
import com.example.lovetearcher.model.PlanMasterEntity;

import java.util.ArrayList;
import java.util.List;

public class PlanMasterAdpater extends BaseAdapter {
    protected static final String TAG = PlanMasterAdpater.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PlanMasterEntity> mTodayPlanEntities;
    private DisplayMetrics dm;
    /**
     * Receives a removeAllPhaseListDataByCata call each time an unselected row is bound.
     */
    private HomeFragment mHomeFragement;
    private PlanMasterDao mPlanMasterDao;
    /**
     * Name of the SharedPreferences file that holds one boolean per category.
     */
    public static final String SELECTED_KEY="selected_key";
    public static final String SELECTED_EXTRA ="selected";

    public PlanMasterAdpater(Context context, HomeFragment fragment) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTodayPlanEntities = new ArrayList<PlanMasterEntity>();
        dm = mContext.getResources().getDisplayMetrics();
        mHomeFragement = fragment;
        mPlanMasterDao=new PlanMasterDao(mContext);
    }

    /**
     * The list is cleared before the copy, so the argument fully replaces the rows; passing in the
     * list from getTodayPlanEntities would empty it before anything is copied.
     */
    public void addAll(List<PlanMasterEntity> todayPlanEntities) {
        mTodayPlanEntities.clear();
        mTodayPlanEntities.addAll(todayPlanEntities);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<PlanMasterEntity> getTodayPlanEntities(){
        return mTodayPlanEntities;
    }

    @Override
    public int getCount() {
        return mTodayPlanEntities != null ? mTodayPlanEntities.size() : 0;
    }

    @Override
    public PlanMasterEntity getItem(int position) {
        return mTodayPlanEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Builds the key from the category code, for example "KISS" gives "KISS_selected", and saves
     * it with commit(), which writes synchronously before returning.
     */
    public void changeSelectedData(String cata,boolean selected) {
        String extra = new StringBuilder().append(cata).append("_").append(SELECTED_EXTRA).toString();
         Log.i(TAG, new StringBuilder().append(TAG).append("->changeSelectedData->").append("extra->").append(extra)
                .append(" selected->").append(selected).toString());
        SharedPreferences preferences = mContext.getSharedPreferences(SELECTED_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(extra, selected).commit();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "[getView] position->" + position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.plan_master_item, parent, false);
            holder = new ViewHolder();
            holder.plan = (TextView) convertView.findViewById(R.id.plan);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.selectedLayout = convertView.findViewById(R.id.selected_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlanMasterEntity currentPlanMasterEntity = mTodayPlanEntities.get(position);
        holder.plan.setText(currentPlanMasterEntity.getPlanCategoryText());

        holder.icon.setImageResource(getIcon(currentPlanMasterEntity.getPlanCata()));
        Log.i(TAG, new StringBuilder().append(TAG).append(" getview position->").append(position).append(" current PlanMasterEntity->")
                .append(currentPlanMasterEntity.toString()).toString());
       // Both the styling and the preference write happen here on every bind of the row.
       changeItem(currentPlanMasterEntity, holder.plan,currentPlanMasterEntity.isSelected(),holder.selectedLayout);
        return convertView;
    }
    /**
     * Maps each known category code to its drawable; unknown codes fall back to the same image as
     * "INVITE". A null code throws NullPointerException from the string switch.
     */
    private  int getIcon(String planCata)
    {
        switch(planCata){
            case "INVITE":
                return R.drawable.date;
            case "ROLBED":
                return R.drawable.go_to_bed;
            case "DATE":
                return R.drawable.want_date;
            case "KISS":
                return R.drawable.kiss;
            case "TALK":
                return R.drawable.chat;
            case "IMAGE":
                return R.drawable.change_image;
            case "RECOG":
                return R.drawable.know_people;
            case "CONFESS":
                return R.drawable.tell_love;
            case "MESSAGE":
                return R.drawable.call;
            case "COMTRN":
                return R.drawable.chat_skill;
            default:
                break;
        }
        return R.drawable.date;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.i(TAG, "[notifyDataSetChanged]");

    }




    static class ViewHolder {
        TextView plan;
        ImageView icon;
        View selectedLayout;

    }

    /**
     * Selected rows turn green, save true and show the marker. Unselected rows turn black, trigger
     * removal of that category's phase data in HomeFragment, save false and hide the marker. The
     * removal runs on every bind of an unselected row, not only when its state changes.
     */
    public void changeItem(PlanMasterEntity planMasterEntity, TextView v, boolean isSelected,View selectedLayout) {
        Log.i(TAG, "[changeItem] todayPlanEntity->" + planMasterEntity.toString());

        if (isSelected == true) {

            v.setTextColor(mContext.getResources().getColor(R.color.green));
            changeSelectedData(planMasterEntity.getPlanCata(), true);
            Log.i(TAG, "selected PlanMasterEntity->" + planMasterEntity.toString());
            selectedLayout.setVisibility(View.VISIBLE);

        } else {
            v.setTextColor(mContext.getResources().getColor(R.color.black));
            Log.i(TAG, "remove PlanMasterEntity->" + planMasterEntity.toString());
            mHomeFragement.removeAllPhaseListDataByCata(planMasterEntity.getPlanCata());
            changeSelectedData(planMasterEntity.getPlanCata(), false);
            selectedLayout.setVisibility(View.GONE);
        }
    }
}
