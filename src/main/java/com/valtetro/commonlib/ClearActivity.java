/*
 * An activity that, each time it resumes, finishes itself and then kills the app's own process.
 */
package com.valtetro.commonlib;

import android.app.Activity;
import android.util.Log;

public class ClearActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("debug4", "killing app");
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
