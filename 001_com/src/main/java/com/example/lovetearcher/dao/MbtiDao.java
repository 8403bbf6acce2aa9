/*
 * Handles MBTI personality data: the MBTI_MASTER table, lookups by class, and working out a
 * profile's class from answered MISSION_TITLE questions. calculateMbti gets the distinct
 * sub-categories from getSubCategories and scores each one's answers. It builds one letter per
 * sub-category and writes the result to profile. getCurrentMbtiName reads that stored class back
 * through ProfileDao to find a display name.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garbevan.date.R;
import com.example.lovetearcher.model.MbtiMasterEntity;

import java.util.ArrayList;
import java.util.List;

public class MbtiDao extends BaseDao {

    private static final String TAG = "MbtiDao";

    public MbtiDao(Context context) {
        super(context);
    }

    /**
     * Static so the database helper can call it from onCreate before any DAO instance exists.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS MBTI_MASTER  (  spk INTEGER NOT NULL PRIMARY " +
                "KEY,  mbti_class CHAR(4) NOT NULL,  mbti_name TEXT(100),  category TEXT(100),  abstract " +
                "TEXT(100),  summary TEXT(500),  last_update_date DATE)";
        db.execSQL(sql);
    }

    /**
     * Falls back to the no_name string resource when the profile's class has no MBTI_MASTER row or
     * its name is empty.
     */
    public String getCurrentMbtiName() {
        ProfileDao profileDao = new ProfileDao(mContext);
        String SQL = "SELECT mbti_name FROM MBTI_MASTER WHERE mbti_class='"
                + profileDao.getCurrentMbtiClass() + "'";
        Cursor res = rawQuery(SQL);
        String mbtiName = null;

        if (res != null && res.moveToFirst()) {
            mbtiName = res.getString(res.getColumnIndex("mbti_name"));
        }
        if (res != null) {
            res.close();
        }
        if (TextUtils.isEmpty(mbtiName)) {
            mbtiName = mContext.getString(R.string.no_name);
        }
        return mbtiName;
    }

    /**
     * get mbti content information
     */
    public ArrayList<MbtiMasterEntity> getMbtiEntities(String mbtiClass) {
        // Each matching row becomes one entity, with the abstract column used as its title; the
        // list is empty when nothing matches or the cursor is null.
        ArrayList<MbtiMasterEntity> list = new ArrayList<MbtiMasterEntity>();
        String SQL = "SELECT * FROM MBTI_MASTER WHERE mbti_class='" + mbtiClass + "'";

        Cursor res = rawQuery(SQL);
        if (res != null) {
            // This logging call moves the cursor onto its first row.
            Log.i(TAG, "result.moveToNext()->" + res.moveToNext());
            // rewind so the loop below also reads the first row
            res.moveToPosition(-1);
            while (res.moveToNext()) {
                MbtiMasterEntity entity = new MbtiMasterEntity();
                String category = res.getString(res.getColumnIndex("category"));
                String title = res.getString(res.getColumnIndex("abstract"));
                String summary = res.getString(res.getColumnIndex("summary"));
                entity.setTitle(title);
                entity.setSummary(summary);
                entity.setCategory(category);
                Log.i(TAG, "MbtiMasterEntity->" + entity.toString());
                list.add(entity);
            }
            res.close();
        }
        return list;
    }

    /**
     * Returns each distinct sub_cata of MBTI missions once, in first-seen order; that order
     * decides the letter order in calculateMbti. If reading fails part way, the rows read so far
     * are returned.
     */
    public List<String> getSubCategories() {
        String SQL = "SELECT sub_cata FROM MISSION_TITLE WHERE mission_cata='MBTI'";
        List<String> list = new ArrayList<String>();
        Cursor res = null;

        try {
            res = rawQuery(SQL);
            while (res.moveToNext()) {
                String subCatalog = res.getString(res.getColumnIndex("sub_cata"));
                if (!list.contains(subCatalog))
                    list.add(subCatalog);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
                System.gc();
            }
        }
        return list;
    }

    /**
     * mbti 的算法. <br>
     * 1. 判斷是否答過題目, 每個小類別都要有答. <br>
     * 2. 如果答過題目, 對於每一個小類別開始計算. <br>
     * 3. 將答案(C 以外)的分數計算起來. <br>
     * 4. A +1, B-1, 乘上權重記分. <br>
     * 5. 分數大於0取小類別的第一個字母, 否則取第二個字母<br>
     * 6. 更新 profile 的 mbti class <br>
     *
     * @return true if count success otherwise return false
     */
    public boolean calculateMbti() {
        // One cursor is reused across loop turns and closed before each reuse. finally closes
        // whatever is left, including after an early return.
        Cursor cursor = null;
        try {
            // The '?' is a text placeholder, not a bound parameter: String.replace below puts the
            // sub-category inside the quotes. Unanswered rows and 'C' answers are left out by the
            // query itself.
            String SQL_ISANSWERED_MBTI = "SELECT answer,sub_cata,weight FROM mission_title WHERE " +
                    "sub_cata='?' AND answer IS NOT NULL and answer <> 'C'";

            // Has no WHERE clause, so every profile row gets the same class.
            String SQL_UPDATE_PROFILE_MBTI = "UPDATE profile SET mbti_class= ?";

            // 取出所有不重複的 sub_cata

            List<String> subCatalogs = getSubCategories();
            StringBuffer answer_buf = new StringBuffer();

            // Each pass appends exactly one letter, so four sub-categories give a four-letter
            // class and no sub-categories give an empty class that is still written.
            for (int i = 0; i < subCatalogs.size(); i++) {

                int score = 0;// 記分

                // 依據每個小題目去計算
                if (cursor != null) {
                    cursor.close();
                }
                cursor = rawQuery(SQL_ISANSWERED_MBTI.replace("?", subCatalogs.get(i)));

                // A sub-category with no scorable answers stops the whole calculation before the
                // profile is touched.
                if (cursor.getCount() <= 0) {
                    return false;
                } else {

                    while (cursor.moveToNext()) {
                        String option = cursor.getString(0);
                        int weight = cursor.getInt(2);

                        // Example: for sub_cata 'EI' with answers A weight 2, B weight 1 and A
                        // weight 1, the score is 2 - 1 + 1 = 2, so 'E' is appended. A total of 0
                        // or less appends 'I'.
                        score = score + option_plus_minus(option) * weight;// 依據每一次算A+1
                        // B-1

                    }
                    // Both substrings need sub_cata to be at least two characters long.
                    if (score > 0) { // 算出來的分數大於0的代表很偏好A那屬性的東西
                        answer_buf.append(subCatalogs.get(i).substring(0, 1));
                    } else {
                        answer_buf.append(subCatalogs.get(i).substring(1, 2));
                    }
                }

            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            String mbti_class = answer_buf.toString();

            String[] args_mbti = {mbti_class};
            execSQL(SQL_UPDATE_PROFILE_MBTI, args_mbti);


        } catch (Exception e) {
            // Any exception, including a too-short sub_cata, ends with false instead of
            // propagating.
            if (cursor != null)
                cursor.close();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Maps 'A' to +1 and any other value to -1. The query has already removed null and 'C'
     * answers, so every remaining non-'A' answer counts toward the second letter.
     */
    private int option_plus_minus(String option) {
        if (option.equals("A")) {
            return 1;
        } else {
            return -1;
        }

    }
}
