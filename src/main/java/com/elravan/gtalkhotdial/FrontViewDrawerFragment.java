/*
 * Builds the navigation drawer's five-entry menu and turns taps on it into actions: a token-based
 * web dialog, a balance check that can lead to a recharge dialog, help and about dialogs, or a
 * confirmed logout. createView sets up the vertical RecyclerView, creates the adapter over an
 * empty items list, and then loads the label strings and fills that list. Taps are routed by
 * comparing the tapped entry's title with those labels, ignoring case. The three network actions
 * send the stored user name and password with a service name through HotDialHelper, show a
 * progress dialog first, and hide it in the callback before reading the "data" object from the
 * response.
 */
package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtetro.commonlib.DividerItemDecoration;
import com.valtetro.commonlib.NavigationDrawerFragment;
import com.valtetro.commonlib.ResponseData;
import com.elravan.gtalkhotdial.adapters.DrawerMenuAdapter;
import com.elravan.gtalkhotdial.fragments.AboutDialogFragment;
import com.elravan.gtalkhotdial.fragments.HelpFragment;
import com.elravan.gtalkhotdial.fragments.WebViewDialogFragment;
import com.elravan.gtalkhotdial.models.MenuEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * helper, activity and closeDrawer are not declared here, so they come from
 * NavigationDrawerFragment; the network actions and dialogs all go through them.
 */
public class FrontViewDrawerFragment extends NavigationDrawerFragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The backing list is shared with the adapter, and each entry holds a MenuEntry under the
     * "data" key; buildMenu fills it after the adapter already holds the list.
     */
    ArrayList<ResponseData> items;
    DrawerMenuAdapter adapter;
    /**
     * This handler is created in createView with no looper argument, so the runnables posted by
     * attachAdapterWhenReady run on the thread that ran createView.
     */
    Handler handler;

    /**
     * This must run after items is assigned, because the adapter is built over that list object.
     */
    private void initAdapter() {
        adapter = new DrawerMenuAdapter(items, helper);
        adapter.setOnMenuClickListener(new DrawerMenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(ResponseData item, int position, final ImageView view) {
                HashMap<String, Object> params = item.attributes;
                // A row without a "data" entry yields null, and the tap then only closes the
                // drawer.
                MenuEntry menuEntry = (MenuEntry) params.get("data");
                // The drawer closes before any action runs, so a title that matches no label still
                // closes it.
                closeDrawer();
                if (menuEntry != null) {
                    String message = menuEntry.getTitle();
                    // Titles are matched against the labels from loadLabels; if these are still
                    // null, equalsIgnoreCase returns false for every branch.
                    if (message.equalsIgnoreCase(logLabel)) {
                        // Both network actions stop here with a message when no connection is
                        // reported, before any progress dialog appears.
                        if (!helper.isNetworkAvailable()) {
                            activity.showMessage(getString(R.string.no_internet_error));
                            return;
                        }
                        requestAccessToken();
                    } else if (message.equalsIgnoreCase(balanceLabel)) {
                        if (!helper.isNetworkAvailable()) {
                            activity.showMessage(getString(R.string.no_internet_error));
                            return;
                        }
                        showBalance();
                    } else if (message.equalsIgnoreCase(helpLabel)) {
                        // Help and About both use the tag "dialog", and any exception thrown by
                        // show is caught and ignored, so the tap then opens nothing.
                        HelpFragment dialogFragment = HelpFragment.newInstance(
                                "Help", 0);
                        try {
                            dialogFragment.show(getChildFragmentManager(), "dialog");
                        } catch (Exception e) {

                        }
                    } else if (message.equalsIgnoreCase(aboutLabel)) {
                        AboutDialogFragment dialogFragment = AboutDialogFragment.newInstance(
                                "About", 0);
                        try {
                            dialogFragment.show(getChildFragmentManager(), "dialog");
                        } catch (Exception e) {

                        }
                    } else if(message.equalsIgnoreCase(logoutLabel)) {
                        // The positive listener clears the stored login state; the negative
                        // listener only dismisses the question.
                        activity.showDialogWithListeners("Do your really want to logout", true, "Log Out", "Cancel", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loggedIn flag, password, user name and "lastno" are reset
                                // together, and commit writes them synchronously before
                                // LoginActivity is opened.
                                helper.prefsEditor.putBoolean("loggedIn", false);
                                helper.prefsEditor.putString("userPass", "");
                                helper.prefsEditor.putString("userName", "");
                                helper.prefsEditor.putString("lastno", "");
                                helper.prefsEditor.commit();
                                activity.messageDialog.dismiss();
                                activity.openActivityThenFinish(LoginActivity.class,true);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.messageDialog.dismiss();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFooterVisible() {

            }
        });
    }


    /**
     * This sends srv=getAccessToken to the fixed address below rather than the serverAddress
     * resource, and opens WebViewDialogFragment with an empty title.
     */
    private void requestAccessToken() {
        // The progress dialog is hidden only inside onResponse, so it stays up until HotDialHelper
        // calls back.
        activity.showDefaultProgress();
        HotDialHelper api = HotDialHelper.getInstance(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", helper.prefs.getString("userName", ""));
        params.put("pass", helper.prefs.getString("userPass", ""));
        params.put("srv", "getAccessToken");
        final String serverAddress = "https://www.voiceline.example/pinless/sms_new.php?";
        api.requestHotDial(serverAddress, true, params, new HotDialHelper.Callback() {
            @Override
            public void onResponse(String url) {
                activity.hideProgressDialog();
                helper.logMessage("===>Url to see log " + url);
                // The callback argument is parsed as the JSON response text: "data" is taken from
                // it, then "token" from that.
                String result = helper.getJsonValue(url, "data");
                String accessToken = helper.getJsonValue(result, "token");
                // An empty or missing token opens nothing; only the progress dialog goes away.
                if (!TextUtils.isEmpty(accessToken)) {
                    WebViewDialogFragment dialogFragment = WebViewDialogFragment.newInstance(accessToken, 0, "");

                    try {
                        dialogFragment.show(getChildFragmentManager(), "dialog");
                    } catch (Exception e) {

                    }
                }
            }
        }, activity);

    }

    /**
     * This asks the serverAddress resource for srv=getBalance and shows either the balance or a
     * recharge offer.
     */
    private void showBalance() {
        activity.showDefaultProgress();
        HotDialHelper api = HotDialHelper.getInstance(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", helper.prefs.getString("userName", ""));
        params.put("pass", helper.prefs.getString("userPass", ""));
        params.put("srv", "getBalance");
        final String serverAddress = getString(R.string.serverAddress);
        api.requestHotDial(serverAddress, true, params, new HotDialHelper.Callback() {
            @Override
            public void onResponse(String url) {
                activity.hideProgressDialog();
                helper.logMessage("===>Balance response " + url);
                String result = helper.getJsonValue(url, "data");
                boolean status = helper.getJsonBoolean(result, "login");
                String balance = helper.getJsonValue(result, "balance");
                // A login value of false or an empty balance ends the callback with nothing shown.
                if (!status || TextUtils.isEmpty(balance)) {

                } else {
                    // Strips every character that is not a digit, a dot or a minus, so "$12.50 USD"
                    // becomes "12.50" and "-$12" becomes "-12" for the numeric check, while the
                    // dialog still shows the text as received. A balance that still reads as no
                    // number offers a recharge.
                    String balance_new = balance.replaceAll("[^\\d.-]", "");
                    Log.d("FrontView", "serverResponse: " + balance_new);
                    Double check;
                    try {
                        // Double.valueOf throws NumberFormatException for "", "-" or "1.2.3", and
                        // each of these becomes 0.
                        check = Double.valueOf(balance_new);
                    } catch (NumberFormatException e) {
                        check = 0d;
                    }
                    // The test is strict: 5.01 shows a plain OK dialog, while exactly 5, 4.99 or
                    // any negative balance asks about recharging.
                    if (check > 5) {
                        activity.showDialogWithButtons("Your Current Balance : " + balance, true, "", "OK");
                    } else {
                        String snkbartxt = "Your Current Balance : " + balance + ".";
                        activity.showDialogWithListeners(snkbartxt + "\r\n     Do you want to recharge?", true, "Yes", "No", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The recharge request starts before the question dialog is
                                // dismissed.
                                requestRechargeToken();
                                activity.messageDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.messageDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }, activity);
    }

    /**
     * This uses the same srv as requestAccessToken but sends it to the serverAddress resource. It
     * needs login to be true, reads the token from "accessToken" rather than "token", and titles
     * the web dialog "Recharge".
     */
    private void requestRechargeToken() {
        activity.showDefaultProgress();
        HotDialHelper api = HotDialHelper.getInstance(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", helper.prefs.getString("userName", ""));
        params.put("pass", helper.prefs.getString("userPass", ""));
        params.put("srv", "getAccessToken");
        final String serverAddress = getString(R.string.serverAddress);
        api.requestHotDial(serverAddress, true, params, new HotDialHelper.Callback() {
            @Override
            public void onResponse(String url) {
                activity.hideProgressDialog();
                helper.logMessage("===>token response " + url);
                String result = helper.getJsonValue(url, "data");
                boolean status = helper.getJsonBoolean(result, "login");
                String accessToken = helper.getJsonValue(result, "accessToken");
                if (!status || TextUtils.isEmpty(accessToken)) {
                } else {
                    WebViewDialogFragment dialogFragment = WebViewDialogFragment.newInstance(accessToken, 0, "Recharge");
                    try {
                        dialogFragment.show(getChildFragmentManager(), "dialog");
                    } catch (Exception e) {

                    }
                }
            }
        }, activity);
    }
    /**
     * These localized titles both label the rows and act as the keys the click listener matches
     * on, so a label change affects both.
     */
    private String logLabel;
    private String balanceLabel;
    private String helpLabel;
    private String aboutLabel;
    private String logoutLabel;

    /**
     * getString needs the fragment attached to a context, which holds when createView calls this.
     */
    private void loadLabels() {
        logLabel = getString(R.string.text_log);
        balanceLabel = getString(R.string.balance);
        helpLabel = getString(R.string.help);
        aboutLabel = getString(R.string.about);
        logoutLabel = getString(R.string.log_out);
    }

    /**
     * Names and icons are paired by index, so the two arrays must stay the same length and in the
     * same order; Help and About share the info icon.
     */
    private void buildMenu() {
        String[] menuNamesArray = {logLabel, balanceLabel, helpLabel, aboutLabel, logoutLabel};
        int[] menuIconsArray = {R.drawable.log, R.drawable.balance, R.drawable.info, R.drawable.info, R.drawable.logout};

        for (int loop = 0; loop < menuNamesArray.length; loop++) {
            MenuEntry entry = new MenuEntry(menuNamesArray[loop], menuIconsArray[loop]);
            HashMap<String, Object> param = new HashMap<>();
            param.put("data", entry);
            ResponseData itemx = new ResponseData(param, false);
            items.add(itemx);
        }
        // When called from createView the adapter is already set, so the refresh is posted to the
        // handler instead of running during the current pass.
        if (adapter != null)
            attachAdapterWhenReady(recyclerView, adapter);
    }

    // Re-posts itself until the RecyclerView is no longer computing a layout, then notifies the adapter.
    protected void attachAdapterWhenReady(final RecyclerView recyclerView,
                                          final DrawerMenuAdapter adapter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // RecyclerView throws IllegalStateException if notifyDataSetChanged is called
                // while it computes a layout, so the refresh waits for that to end.
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Each retry goes to the end of the message queue, which lets the layout pass
                    // finish; there is no limit on retries.
                    attachAdapterWhenReady(recyclerView, adapter);
                }
            }
        });
    }



    @Override
    public void onMessage(Intent intent) {
        // A missing extra yields null, which TextUtils.isEmpty treats as empty, so such intents
        // are ignored.
        String action = intent.getStringExtra("draweraction");
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("close")) {
                closeDrawer();
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frontview_navigation_drawer, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listMain);
        // This tells RecyclerView that changes to the adapter's items do not change its own size,
        // so it can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // items and handler must exist before initAdapter and buildMenu use them.
        items = new ArrayList<>();
        handler = new Handler();
        initAdapter();
        recyclerView.setAdapter(adapter);
        // This first refresh sees an empty list; the rows appear through the refresh that
        // buildMenu posts.
        adapter.notifyDataSetChanged();
        // Labels must load before buildMenu, which uses them as row titles.
        loadLabels();
        buildMenu();
        return rootView;
    }

}
