/*
 * Runs as an IntentService that downloads the URL in the "url" extra into a folder named after
 * app_name on external storage. While it runs, a "DownloadCancel" broadcast whose isCancelled
 * extra is true stops the copy loop. A true isCancelled preference also marks the run as
 * cancelled. A cancelled file is deleted. A completed file is announced with a broadcast on the
 * updatedownloaded action that carries its path. The preference is reset to false after every run
 * that reaches the end of the copy.
 */
package com.valtetro.commonlib;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads file from server in background
 */

public class DownloadService extends IntentService {
    public NetHelper downloadHelper;

    public DownloadService() {
        super("DownloadService");
    }

    public void publishProgress(String msg) {

    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(cancelReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    boolean cancelled = false;
    /**
     * Sets the cancelled flag that the copy loop checks. It is registered in onHandleIntent and
     * unregistered in onDestroy, and the catch there covers the case where it was never
     * registered.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelled = intent.getBooleanExtra("isCancelled", false);
            downloadHelper.logMessage("cancelled received");
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new helper is made for each intent, and the cancel receiver logs through it.
        downloadHelper = new NetHelper(getApplicationContext());
        try

        {
            registerReceiver(cancelReceiver, new IntentFilter("DownloadCancel"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        String url = intent.getStringExtra("url");
        // This is the same folder the file is written to, and it is used to find the file for
        // deletion.
        String filepath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name).toString();
        try {
            URL myFileUrl = new URL(url);
            URLConnection conection = myFileUrl.openConnection();
            conection.connect();
            // getting file length
            int lengthOfFile = conection.getContentLength();
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            // The file name is guessed from the URL, with the URL's own extension as the mime type
            // hint.
            String fileName = URLUtil.guessFileName(url, null, fileExtension);
            File f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            f.mkdirs();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(myFileUrl.openStream());

            // Output stream to write file
            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // The flag is checked after a chunk is read but before it is written, so the chunk
                // that was just read is dropped.
                if (cancelled) {
                    downloadHelper.logMessage("cancelled");
                    break;
                }
                total += count;
                // publishing the progress....
                String msg = (int) ((total * 100) / lengthOfFile) + " % downloaded";
                publishProgress(msg);

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // A cancelled download is removed from the folder it was written to and not offered.
            boolean aborted = cancelled || NetHelper.prefs.getBoolean("isCancelled", false);
            if (aborted) {
                try {
                    File file = new File(filepath + "/" + fileName);
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Resetting the preference after both outcomes means a later download does not start
            // out cancelled.
            NetHelper.prefsEditor.putBoolean("isCancelled", false);
            NetHelper.prefsEditor.commit();

            if (!aborted) {
                publishProgress("Downloaded Successfully");
                Intent i = new Intent(getString(R.string.updatedownloaded));
                i.putExtra("path", Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName);
                sendBroadcast(i);
            }


        } catch (IOException e) {
            // On an I/O error nothing is broadcast, and any partly written file stays where it is.
            publishProgress("Error occured while downloading");
            downloadHelper.logMessage(e.getMessage());
            e.printStackTrace();
        }
    }
}
