/*
 * Finishes itself every time it resumes, then kills the app's own process.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.util.Log;

public class ClearActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("debug4", "killing app gtalk");
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
