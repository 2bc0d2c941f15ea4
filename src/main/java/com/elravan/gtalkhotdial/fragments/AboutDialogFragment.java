/*
 * Shows an about dialog. createView inflates the layout, fills a self-scrolling text view from a
 * formatted string resource, and loads a fixed HTML page into a WebView. The "msg" and "pos"
 * arguments packed by newInstance are never read here. onStart then stretches the dialog window
 * and sets a minimum height on the content view.
 */
package com.elravan.gtalkhotdial.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtetro.commonlib.BaseDialogFragment;
import com.elravan.gtalkhotdial.R;

public class AboutDialogFragment extends BaseDialogFragment {
    /**
     * Packs both values into the argument bundle under "msg" and "pos"; nothing in this class
     * reads them back.
     */
    public static AboutDialogFragment newInstance(String msg, int pos) {
        AboutDialogFragment f = new AboutDialogFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putInt("pos", pos);
        f.setArguments(b);
        return f;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        TextView tvAbout = (TextView) v.findViewById(R.id.tv_about);
        // ScrollingMovementMethod lets a long text scroll inside the TextView itself, with no
        // ScrollView around it.
        tvAbout.setMovementMethod(new ScrollingMovementMethod());
        // The format resource receives two arguments in order: first the app name, then the
        // version text that is also written into the HTML page.
        tvAbout.setText(getString(R.string.about_text, new Object[]{getString(R.string.app_name), "2.24"}));
        ((WebView) v.findViewById(R.id.wv_about)).loadData("<html><p style=\"font-weight: 400; text-align: justify;\"><em>Version :" + "2.24" + "</em></p>" + "<p style=\"font-weight: 500; text-align: left;\"><em>Copyright &copy; Example Telecom Inc.&nbsp;&nbsp;All rights reserved.</em></p>" + "<p style=\"font-weight: 400; text-align: justify;\"><em>This App is for DialNow&reg;&nbsp;Pinless customers to make calls directly from their smart phones without dialing any access number. This app also allows to save frequently dialed destination phone numbers.</em></p>" + "<p style=\"font-weight: 400; text-align: justify;\"><em>The App dials a DialNow Access Number through your mobile network automatically. The App will dial specific saved destination phone number when you dial from Hot Number list or Speed Dial list. When you dial from Dial-Pad, the App will dial an Access Number automatically and pass destination number as DTMF tone. Passing destination number is a bit slow process and takes few extra seconds to dial. For faster dial we recommend to dial from Hot Number List.</em></p>" + "<p style=\"font-weight: 400; text-align: justify;\"><em><a href=\"http://www.dialnow.example\">www.dialnow.example</a></em></p>" + "</html>", "text/html", "utf-8");
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the window's attribute object, changes it, and writes it back with setAttributes
        // so the new size is applied to the dialog window.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The dialog fills the window; its minimum height is a quarter of the display height.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getView().setMinimumHeight(getContext().getResources().getDisplayMetrics().heightPixels / 4);
    }
}
