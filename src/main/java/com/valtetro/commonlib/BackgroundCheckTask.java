/*
 * Runs listener.canProceed off the main thread as soon as the task is constructed, calling
 * onPrepare before and onResult with the answer afterwards, both on the main thread.
 */
package com.valtetro.commonlib;

import android.os.AsyncTask;

public class BackgroundCheckTask extends AsyncTask<String, String, Boolean> {

    public ValidationCallback listener;

    public BackgroundCheckTask(ValidationCallback incomingListener){
        this.listener = incomingListener;
        // Execution starts inside the constructor, so the task must be created on the main thread
        // and each instance runs only once.
        execute(new String[0]);
    }

    protected Boolean checkInBackground(String... strings) {
        return listener.canProceed();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return checkInBackground(strings);
    }

    @Override
    protected void onPostExecute(Boolean result){
        listener.onResult(result.booleanValue());
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute(){
        listener.onPrepare();
        super.onPreExecute();
    }
}
