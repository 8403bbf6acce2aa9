/*
 * Runs work supplied by a CallBack on AsyncTask's background thread and hands the result to the
 * callback on the UI thread. A type of -1, the default, sends calls to the untyped methods; any
 * other type is passed to the ByType variants.
 */
package com.example.lovetearcher.ui;

import android.os.AsyncTask;

public class PullDataAsyncTask extends AsyncTask<Object, Void, Object> {
    public interface CallBack {
        Object doInBackground(Object... args);

        Object doInBackgroundByType(int type, Object... args);

        void onPostExecute(Object result);

        void onPostExecuteByType(int type, Object result);
    }

    /**
     * Must be set before execute; if it is not, the task returns null and delivers nothing.
     */
    private CallBack callBack;
    private int type = -1;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public PullDataAsyncTask() {
    }

    public PullDataAsyncTask(int type) {
        this.type = type;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return (callBack != null) ? (type == -1 ? callBack.doInBackground(args) : callBack
                .doInBackgroundByType(type, args)) : null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callBack != null) {
            if (type == -1) {
                callBack.onPostExecute(result);
            } else {
                callBack.onPostExecuteByType(type, result);
            }
        }
    }

}
