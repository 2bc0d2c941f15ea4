/*
 * Application class that installs an accept-all cookie manager as the process-wide default and
 * wraps the default uncaught-exception handler. On a crash the stack trace is logged, saved under
 * "crashreport" through NetHelper's static editor, and optionally written to a timestamped file on
 * external storage. It is then handed to the previous handler, so normal crash handling still
 * runs.
 */
package com.valtetro.commonlib;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class AudApplication extends Application
{

	public CookieManager cookieManager;
	public NetHelper netHelper;
	public Thread.UncaughtExceptionHandler defaultExceptionHandler;


	/*
	 * Writes the given text to a new timestamped file in the app's folder on
	 * external storage
	 */
	public void writeLogToFile(String string)
	{
		// Each call creates a new file named by the current time in milliseconds, inside a folder
		// named after the app; mkdirs fails quietly, and I/O errors are only printed.
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
		folder.mkdirs();

		File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + System.currentTimeMillis() + ".txt");
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			bw.append(string);
			bw.newLine();
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void handleCrash(Thread thread, Throwable throwable)
	{
		netHelper = new NetHelper(getApplicationContext());
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);
		Log.d("debug4", result.toString());
		// commit writes synchronously, so the report is stored before control passes to the
		// previous handler.
		NetHelper.prefsEditor.putString("crashreport", result.toString());
		NetHelper.prefsEditor.commit();
		// The file copy is written only when the crash_report string resource equals "1", ignoring
		// case.
		if (getString(R.string.crash_report).equalsIgnoreCase("1"))
			writeLogToFile(result.toString());
		defaultExceptionHandler.uncaughtException(thread, throwable);
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex must be installed here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				handleCrash(thread, throwable);
			}
		});
		new BackgroundCheckTask(new ValidationCallback()
		{

			@Override
			public void onResult(boolean shouldProceed)
			{
			}

			@Override
			public void onPrepare()
			{
			}

			@Override
			public boolean canProceed()
			{
				netHelper = new NetHelper(getApplicationContext());
				return false;
			}
		});

	}

}
