/*
 * Shows the call log as a list in which date markers become header rows and all other entries
 * become call rows. loadHistory reads entries from CallLogDbHelper for the host activity's remote
 * number, turns them into ResponseData items in historyItems and refreshes the adapter. It runs
 * once in onCreateView and again when onMessage receives a call-history update whose value differs
 * from this fragment's tag. A header text above the list follows the dates of the rows on screen
 * while scrolling. Tapping a call row asks the host to confirm and dial; tapping its extension
 * switches tabs and broadcasts the number.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.commonlib.BaseSelectionFragment;
import com.valtetro.commonlib.DividerItemDecoration;
import com.valtetro.commonlib.ResponseData;
import com.valtetro.voip.BaseVoipActivity;
import com.valtetro.voip.CallLogDbHelper;
import com.valtetro.voip.CallLogEntry;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.adapters.CallLogAdapter;
import com.valtetro.voip.CallType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CallHistoryFragment extends BaseSelectionFragment {
    HotDialHelper app;
    CallLogAdapter adapter;
    TextView headerText;
    /**
     * The adapter holds this same list object, so loadHistory clears and refills it in place and
     * then only needs to notify the adapter.
     */
    ArrayList<ResponseData> historyItems;
    LinearLayout emptyView;
    private int scrollOffset = 0;
    Handler handler = new Handler();
    /**
     * Also acts as a sender id: onMessage skips any update whose value equals this tag.
     */
    private String logTag = "FragmentCallHistory";

    public static CallHistoryFragment newInstance(String data, int flags) {
        CallHistoryFragment callHist = new CallHistoryFragment();
        Bundle b = new Bundle();
        b.putString("msg", data);
        b.putInt("pos", flags);
        callHist.setArguments(b);
        return callHist;
    }

    /**
     * Returns "Today", "Yesterday " with a trailing space, or the first space-separated word of
     * origStr. Example: a call made earlier today gives "Today". For an older call with origStr
     * "datePart timePart", the result is "datePart".
     */
    private String formatDate(long msecs, String origStr) {
        Calendar today = Calendar.getInstance();
        Calendar caltdate = Calendar.getInstance();
        caltdate.setTimeInMillis(msecs);
        if (isSameDay(today, caltdate)) {
            return "Today";
        }
        // Stepping back with DAY_OF_YEAR lets Calendar cross month and year boundaries, so the
        // first day of a year is compared with the last day of the previous year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(today, caltdate) ? "Yesterday " : origStr.split(" ")[0];
    }

    /**
     * Both the year and the day of year must match; the day of year alone would equate the same
     * day in different years.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private void loadHistory() {
        // The database name and version come from string resources, and parseIntSafe turns the
        // version text into an int.
        CallLogDbHelper helper = CallLogDbHelper.getInstance(this.host.getApplicationContext(), getString(R.string.db_name), this.helper.parseIntSafe(getString(R.string.db_version)));
        this.historyItems.clear();
        // The log is filtered by remoteNumber, so the host must be a BaseVoipActivity or this cast
        // throws.
        ArrayList<CallLogEntry> entries = helper.getCallLog(((BaseVoipActivity) this.host).remoteNumber);
        for (int i = 0; i < entries.size(); i++) {
            CallLogEntry logEntry = entries.get(i);
            ResponseData item;
            // Date entries become section headers, all others become call rows
            if (logEntry.getType().equals(CallType.date)) {
                item = new ResponseData(null, false);
                // A ready flag marks a header row; both the click handler and the scroll listener
                // rely on it to tell headers from calls.
                item.ready = true;
                item.title = formatDate(logEntry.getCallTime(), logEntry.getCallTimeFormatted());
            } else {
                HashMap<String, Object> attribs = new HashMap<>();
                attribs.put("data", logEntry);
                item = new ResponseData(attribs, true);
            }
            this.historyItems.add(item);
        }
        // The header starts with the date of the first entry; with no entries, the header is
        // hidden and the empty-state layout is shown instead.
        if (entries.size() > 0) {
            CallLogEntry e = entries.get(0);
            this.headerText.setText(formatDate(e.getCallTime(), e.getCallTimeFormatted()));
            this.emptyView.setVisibility(View.GONE);
            this.headerText.setVisibility(View.VISIBLE);
        } else {
            this.headerText.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sends an app-wide broadcast on the fragment message action, carrying the number under
     * "selectedNumber".
     */
    public static void broadcastSelectedNumber(Context context, String number) {
        Intent intent = new Intent();
        intent.setAction(context.getResources().getString(R.string.ACTION_GSLFRAGMESSAGE));
        intent.putExtra("selectedNumber", number);
        context.sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View oldHistoryList = inflater.inflate(R.layout.fragment_content_call_history, container, false);
        final RecyclerView view = (RecyclerView) oldHistoryList.findViewById(R.id.listCallHistory);
        // Tells RecyclerView that adapter changes do not resize the list view itself, which spares
        // it some layout passes.
        view.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(manager);
        view.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        this.historyItems = new ArrayList<>();
        this.app = HotDialHelper.getInstance(this.host);
        this.adapter = new CallLogAdapter(this.historyItems);
        this.adapter.setListener(new CallLogAdapter.CallLogListener() {
            @Override
            public void onItemClicked(ResponseData item, int position) {
                // Header rows are ignored; a call row passes its number, device id and name to the
                // host's confirm-and-dial step.
                if (!item.ready) {
                    CallLogEntry logEntry = (CallLogEntry) item.attributes.get("data");
                    ((FrontView) host).confirmAccessNumberDial(logEntry.getNumber(), logEntry.getDeviceId(), logEntry.getName());
                }
            }

            @Override
            public void onFooterVisible() {
            }

            @Override
            public void onExtensionClicked(ResponseData item, int position) {
                ((FrontView) host).selectTab(1);
                // Tab 1 is selected first, and then the row's number is broadcast to whatever
                // listens for the fragment message action.
                CallLogEntry logEntry = (CallLogEntry) item.attributes.get("data");
                CallHistoryFragment.broadcastSelectedNumber(host, logEntry.getNumber());
            }
        });
        view.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.headerText = (TextView) oldHistoryList.findViewById(R.id.tvCallHistoryHead);
        this.emptyView = (LinearLayout) oldHistoryList.findViewById(R.id.llNoHistory);
        // loadHistory writes to headerText and emptyView, so it has to run after both are looked
        // up.
        this.loadHistory();
        // Keeps the date header in step with the first visible row while scrolling
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = view.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    // When scrolling up, a header that is first visible (and not at position 0)
                    // shows the date of the call row above it. When scrolling down, a header that
                    // reaches the top shows its own title. Example: with rows [header A, call 1,
                    // header B, call 2], scrolling up until header B is first shows call 1's date.
                    if (dy <= 0) {
                        if (!historyItems.get(pastVisiblesItems).ready || pastVisiblesItems == 0) {
                        } else {
                            CallLogEntry item = (CallLogEntry) historyItems.get(pastVisiblesItems - 1).attributes.get("data");
                            headerText.setText(formatDate(item.getCallTime(), item.getCallTimeFormatted()));
                        }
                    } else if (historyItems.get(pastVisiblesItems).ready) {
                        headerText.setText(historyItems.get(pastVisiblesItems).title);
                    }
                } catch (Exception e) {
                }
            }
        });
        // This fragment adds no options menu, and its menu items are kept hidden.
        this.setHasOptionsMenu(false);
        this.setMenuVisibility(false);
        return oldHistoryList;
    }

    @Override
    public void onMessage(Intent data) {
        if (data != null) {
            String value = data.getStringExtra("bkeyCallHistoryUpdated");
            // A null value or a value equal to logTag skips the reload.
            if (value != null && !value.equals(this.logTag)) {
                Log.d(this.logTag, "audBroadCastReceived: updateing call history");
                this.helper.logMessage("Updating call history");
                try {
                    // After the reload, the call log tab's badge is set to the count of unseen
                    // missed calls.
                    this.loadHistory();
                    ((FrontView) this.host).setTabTitle(3, String.valueOf(CallLogDbHelper.getInstance(this.host.getApplicationContext(), getString(R.string.db_name), this.helper.parseIntSafe(getString(R.string.db_version))).countUnseenMissedCalls()));
                } catch (Exception e) {
                }
            }
        }
    }
}
