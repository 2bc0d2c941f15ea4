/*
 * Shows a list of numbered dial slots, either hot-dial or speed-dial entries depending on the
 * stored "loadHotDial" flag, built from a server response cached in shared preferences.
 * reloadNumbers reads that cache, fillPlaceholders creates one empty "add number" slot per key,
 * loadNumbers overwrites the slots that have server entries, and applyFilter copies the matching
 * slots into visibleItems, sorts them and refreshes the adapter. fetchHotNumbers and deleteNumber
 * talk to the server; on success they store the fresh response and go back through reloadNumbers.
 * Taps on rows go through handleNumberClick, which opens the editor, asks to delete, shows a
 * context menu or starts a call, depending on the slot and on the edit and delete modes set from
 * the floating menu.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.commonlib.BaseActivity;
import com.valtetro.commonlib.BaseSelectionFragment;
import com.valtetro.commonlib.ContextPopupDialog;
import com.valtetro.commonlib.DividerItemDecoration;
import com.valtetro.commonlib.ListItem;
import com.valtetro.commonlib.MenuItem;
import com.valtetro.commonlib.ResponseData;
import com.valtetro.voip.BaseVoipActivity;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.adapters.HotNumberAdapter;
import com.elravan.gtalkhotdial.models.HotNumber;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Sort choices, the hot/speed mode and cached server data all live in helper.prefs, so most
 * handlers write a preference and then rebuild the list from it rather than keeping the state in
 * fields.
 */
public class HotNumbersFragment extends BaseSelectionFragment {
    RecyclerView recyclerView;
    EditText searchInput;
    ImageView searchIcon;
    ImageView hideSearchIcon;
    Button hotNumbersButton;
    Button speedDialButton;
    TextView serialSortLabel;
    TextView nameSortLabel;
    LinearLayout sortLayout;
    LinearLayout searchLayout;
    /**
     * Taken from the host's remoteNumber and appended to the "sortByName" and "sortByAsc"
     * preference keys, so the sort choice is stored separately for each value of it.
     */
    private String sessionId;
    FloatingActionMenu actionMenu;

    /**
     * Set only from the floating menu; applyFilter copies it into every visible item's editable
     * flag, which in turn steers handleNumberClick.
     */
    private boolean editMode;
    private boolean deleteMode;

    /**
     * Every slot of the current mode, placeholders included, where the slot for a key sits at
     * index key minus the mode's first key.
     */
    ArrayList<ResponseData> allItems;
    /**
     * Passed to the adapter at creation and after that only cleared and refilled by applyFilter,
     * never reassigned.
     */
    ArrayList<ResponseData> visibleItems;
    HotNumberAdapter adapter;

    /**
     * Position in visibleItems of the last tapped row; applyFilter scrolls back to it after each
     * rebuild so the list does not jump to the top.
     */
    private int selectedPosition = 0;
    private String logTag = "FragmentHotDialNumbers";

    /**
     * Holds the "data" object of the cached server response; loadNumbers reads the hot or speed
     * list out of it.
     */
    String hotNumbersData = "";
    String accessNumber;
    boolean isMaster;

    /**
     * Stores the message and position in the arguments bundle under "msg" and "pos".
     */
    public static HotNumbersFragment newInstance(String message, int x) {
        HotNumbersFragment f = new HotNumbersFragment();
        Bundle bdl = new Bundle();
        bdl.putString("msg", message);
        bdl.putInt("pos", x);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hot_and_speed_dial_numbers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.listCallHistory);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        serialSortLabel = (TextView) view.findViewById(R.id.tvSerial);
        nameSortLabel = (TextView) view.findViewById(R.id.tvName);
        sortLayout = (LinearLayout) view.findViewById(R.id.linSort);
        searchLayout = (LinearLayout) view.findViewById(R.id.linSearch);
        searchIcon = (ImageView) view.findViewById(R.id.ibSearch);
        hideSearchIcon = (ImageView) view.findViewById(R.id.ivHideSearch);
        hotNumbersButton = (Button)view.findViewById(R.id.btnHotNumbers);
        speedDialButton = (Button)view.findViewById(R.id.btnSpeedDial);
        searchInput = (EditText) view.findViewById(R.id.inputSearch);

        // Must run after speedDialButton is found and before reloadNumbers reads "loadHotDial", so
        // a non-master user is switched to hot-dial mode before the first list is built.
        hideSpeedDialIfNotMaster();

        // Needed before the sort handlers and updateSortTypeface run, since every sort preference
        // key ends with this value.
        sessionId = ((BaseVoipActivity) host).remoteNumber;

        hotNumbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show hot numbers
                helper.prefsEditor.putBoolean("loadHotDial",true).commit();
                reloadNumbers();
            }
        });

        speedDialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show speed dial
                helper.prefsEditor.putBoolean("loadHotDial",false).commit();
                reloadNumbers();
            }
        });

        nameSortLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap flips the stored direction whether or not the sort column changed; with
                // nothing stored the default false becomes true, so the first tap sorts ascending,
                // the next one descending.
                helper.prefsEditor.putBoolean("sortByName" + sessionId, true);
                helper.prefsEditor.putBoolean("sortByAsc" + sessionId, !helper.prefs.getBoolean("sortByAsc" + sessionId,false));
                helper.prefsEditor.commit();

                updateSortTypeface();
                // Rebuilds with an empty filter, so the re-sorted list shows every slot even if
                // text is left in the search box.
                applyFilter("");
            }
        });

        serialSortLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same toggle as the name label, but sorting by the numeric key; tapping here
                // after sorting by name also reverses the direction.
                helper.prefsEditor.putBoolean("sortByName" + sessionId, false);
                helper.prefsEditor.putBoolean("sortByAsc" + sessionId, !helper.prefs.getBoolean("sortByAsc" + sessionId,false));
                helper.prefsEditor.commit();

                updateSortTypeface();
                applyFilter("");
            }
        });

        updateSortTypeface();

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort bar and the search bar share the same space, so one is hidden whenever
                // the other is shown.
                sortLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                Animation animFadein = AnimationUtils.loadAnimation(host, R.anim.slidein);

                searchLayout.startAnimation(animFadein);
                searchInput.requestFocus();

                InputMethodManager imm = (InputMethodManager)host.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        hideSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.VISIBLE);
                Animation animFadein = AnimationUtils.loadAnimation(host, R.anim.slidein);

                sortLayout.startAnimation(animFadein);
                helper.hideKeyboard(searchIcon);
                // Passing an empty filter restores the full list once the search bar is hidden.
                applyFilter("");
            }
        });

        InputMethodManager imm = (InputMethodManager)host.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // applyFilter lowercases the fields it matches but not the filter itself, so the
                // query is lowercased here to make the search case-insensitive.
                applyFilter(searchInput.getText().toString().toLowerCase());
            }
        });

        // Both lists must exist before the adapter is built and before reloadNumbers or a server
        // response fills them.
        allItems = new ArrayList<ResponseData>();
        visibleItems = new ArrayList<ResponseData>();

        adapter = new HotNumberAdapter(visibleItems);
        // Plain clicks and right-icon clicks are handled the same way; only a long click passes
        // true, which opens the context menu for slots that already hold a number.
        adapter.setListener(new HotNumberAdapter.HotNumberListener() {
            @Override
            public void onItemClicked(HotNumber item, int position) {
                selectedPosition = position;
                handleNumberClick(item, false);
            }

            @Override
            public void onItemLongClicked(HotNumber item, int position) {
                selectedPosition = position;
                handleNumberClick(item, true);
            }

            @Override
            public void onRightIconClicked(HotNumber item, int position) {
                selectedPosition = position;
                handleNumberClick(item, false);
            }

            @Override
            public void onFooterVisible() {

            }
        });
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // When the "reloadHotnos" flag is set it is cleared and the list is fetched from the
        // server, and that response rebuilds the list through reloadNumbers; otherwise the list is
        // built at once from the cached response.
        if (helper.prefs.getBoolean("reloadHotnos", false)){
            helper.prefsEditor.putBoolean("reloadHotnos", false).commit();
            host.showDefaultProgress();
            fetchHotNumbers("");
        }
        else {
            reloadNumbers();
        }

        helper.prefsEditor.putBoolean("editingHotNumber", false).commit();

        actionMenu = (FloatingActionMenu)view.findViewById(R.id.fam);
        setupFloatingMenu(actionMenu);

        // Hides the floating menu once the last row is fully visible, so the menu does not cover
        // it, and shows it again when scrolling away; when every row fits on screen the visibility
        // is left as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                super.onScrolled(scrolledView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (visibleItemCount < totalItemCount) {
                    if (lastItem == (totalItemCount - 1)) {
                        actionMenu.setVisibility(View.GONE);
                    } else {
                        actionMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The flag defaults to true, so the first time this screen is created after it is first
        // stored, one server fetch runs and the flag is then saved as false.
        if (helper.prefs.getBoolean("updatedVesionInstalledFirstTime", true)){
            helper.prefsEditor.putBoolean("updatedVesionInstalledFirstTime", false).commit();
            fetchHotNumbers("");
        }

        return view;
    }

    /**
     * Precondition: fillPlaceholders must have run for the same mode, because each entry replaces
     * an existing slot with set; a key outside the placeholder range makes set throw
     * IndexOutOfBoundsException. Example: in hot-dial mode with startIndex 1, key "3" lands at
     * index 2; in speed-dial mode with hotNumberCount 10, startIndex is 11 and key "11" lands at
     * index 0.
     */
    private void loadNumbers(boolean isHotDial, int startIndex) {
        // The server data keeps hot and speed entries under separate list and element names, so
        // the mode picks both names.
        String numbersJson = helper.getJsonValue(hotNumbersData, (isHotDial ? "hotNumbers" : "speedNumbers"));
        ArrayList<HashMap<String, Object>> numsList = helper.parseJsonList(numbersJson, (isHotDial ? "hotNumber" : "speedNumber"));

        helper.logMessage("====> numbers " + numsList);

        for (HashMap<String, Object> k : numsList) {
            String key = (String) k.get("key");
            // Hot-dial entries carry their own dial number; every speed-dial entry gets the cached
            // access number instead, which later makes handleNumberClick pass true to confirmCall
            // for them.
            String access = (isHotDial ? (String) k.get("dialNumber") : accessNumber);
            String name = (String) k.get("name");
            String number = (String) k.get("destinationNumber");

            int keyColor = (isHotDial ? R.color.hot_dial_key_color : R.color.speed_dial_key_color);
            int nameColor = (isHotDial ? R.color.hot_dial_name_color : R.color.speed_dial_name_color);
            int numberColor = (isHotDial ? R.color.hot_dial_number_color : R.color.speed_dial_number_color);
            // True only for hot-dial entries whose "isShare" value is not "true" and that have a
            // destination number; speed-dial entries always get false.
            boolean numberSet = (isHotDial ? (!k.get("isShare").equals("true") && !TextUtils.isEmpty(number)) : false);

            HotNumber h = new HotNumber(key, access, name, number, keyColor, nameColor, numberColor, numberSet, false, false, isHotDial);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("data", h);

            ResponseData response = new ResponseData(map, false);
            allItems.set(helper.parseIntSafe(key) - startIndex, response);
        }

        applyFilter("");
    }

    /**
     * Clears allItems and adds maxCount placeholders whose keys run from add to add plus maxCount
     * minus one; for example add 1 and maxCount 5 give keys "1" to "5". Each has an empty
     * destination number, which handleNumberClick treats as an empty slot to offer adding a
     * number.
     */
    private void fillPlaceholders(boolean isHotDial, int maxCount, int add) {
        allItems.clear();

        int keyColor = (isHotDial ? R.color.hot_dial_key_color : R.color.speed_dial_key_color);
        int numberColor = (isHotDial ? R.color.hot_dial_number_color : R.color.speed_dial_number_color);

        for (int a = 0; a < maxCount; a++){
            HotNumber h = new HotNumber("" + (a + add), "",  getString(R.string.add_number), "",
                    keyColor, R.color.name_color_not_set, numberColor, false, false, false, false);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("data", h);

            ResponseData response = new ResponseData(map, false);

            allItems.add(response);
        }
    }

    /**
     * Only users stored as master may see speed dial; everyone else is forced into hot-dial mode
     * and the speed-dial button is hidden.
     */
    private void hideSpeedDialIfNotMaster() {
        if (!helper.prefs.getBoolean("isMaster", false)) {
            helper.prefsEditor.putBoolean("loadHotDial", true).commit();
            speedDialButton.setVisibility(View.GONE);
        }
    }

    /**
     * The active sort column is shown in bold italic and the other in normal type.
     */
    private void updateSortTypeface() {
        boolean sortByName = helper.prefs.getBoolean("sortByName" + sessionId, false);
        boolean sortByAsc = helper.prefs.getBoolean("sortByAsc" + sessionId, false);

        if (sortByName) {
            nameSortLabel.setTypeface(null, Typeface.BOLD_ITALIC);
            serialSortLabel.setTypeface(null, Typeface.NORMAL);
        }
        else {
            nameSortLabel.setTypeface(null, Typeface.NORMAL);
            serialSortLabel.setTypeface(null, Typeface.BOLD_ITALIC);
        }
    }

    /**
     * Sorting by name always puts placeholder slots (name equal to the "add number" text, ignoring
     * case) after real entries whatever the direction, then orders names case-insensitively,
     * reversed when descending. Sorting by key compares parsed integers, so "2" comes before "10"
     * where a string comparison would not put it.
     */
    private class NumberComparator implements Comparator {
        private final boolean sortByName;
        private final boolean sortAscending;

        public NumberComparator(boolean sortByName, boolean sortAscending) {
            this.sortByName = sortByName;
            this.sortAscending = sortAscending;
        }

        public int compareItems(ResponseData lhs, ResponseData rhs) {
            HotNumber number1 = (HotNumber) lhs.attributes.get("data");
            HotNumber number2 = (HotNumber) rhs.attributes.get("data");

            if (sortByName) {
                if (number1.getName().equalsIgnoreCase(getString(R.string.add_number)) && !number2.getName().equalsIgnoreCase(getString(R.string.add_number))){
                    return 1;
                }
                else if (!number1.getName().equalsIgnoreCase(getString(R.string.add_number)) && number2.getName().equalsIgnoreCase(getString(R.string.add_number))){
                    return -1;
                }
                else{
                    return sortAscending ? number1.getName().compareToIgnoreCase(number2.getName()) : number2.getName().compareToIgnoreCase(number1.getName());
                }
            }

            return sortAscending ?
                    Integer.compare(helper.parseIntSafe(number1.getKey()), helper.parseIntSafe(number2.getKey())) :
                    Integer.compare(helper.parseIntSafe(number2.getKey()), helper.parseIntSafe(number1.getKey()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((ResponseData) lhs, (ResponseData) rhs);
        }
    }

    /**
     * Keys 1 to 99 are split between the two modes: with hotNumberCount 10, hot dial gets maxCount
     * 10 starting at key 1 (keys 1 to 10) and speed dial gets 100 - 11 = 89 slots starting at key
     * 11 (keys 11 to 99). With a count of 0, hot dial has no slots and speed dial covers keys 1 to
     * 99.
     */
    private void reloadNumbers(){
        boolean isHotDial = helper.prefs.getBoolean("loadHotDial", true);
        if (isHotDial){
            // The active mode's button is marked with the light blue background and the other with
            // the dark primary color.
            hotNumbersButton.setBackgroundColor(getResources().getColor(R.color.blue_light));
            speedDialButton.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        }
        else{
            speedDialButton.setBackgroundColor(getResources().getColor(R.color.blue_light));
            hotNumbersButton.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        }

        // "hotnumber" holds the raw server response saved by fetchHotNumbers; only its "data"
        // object is kept for loadNumbers.
        String hotData = helper.prefs.getString("hotnumber", "");
        hotNumbersData = helper.getJsonValue(hotData,"data");
        accessNumber = helper.prefs.getString("accessNumber", "");
        isMaster = helper.prefs.getBoolean("isMaster",false);
        int numCount = helper.prefs.getInt("hotNumberCount", 0);

        int maxCount = (isHotDial ? numCount : 100 - (numCount + 1));
        int add = (isHotDial ? 1 : numCount + 1);

        // Placeholders first, then server entries written over them, so slots without a server
        // entry stay as "add number" rows.
        fillPlaceholders(isHotDial, maxCount, add);
        loadNumbers(isHotDial, add);
        applyFilter("");
    }

    /**
     * Returns true when the search box was already empty; otherwise it clears the text, which
     * fires afterTextChanged and so applyFilter with an empty filter, and returns false.
     */
    public boolean dismissSearch(){
        boolean isOriginal = true;
        if (!TextUtils.isEmpty(searchInput.getText().toString())){
            searchInput.setText("");
            isOriginal = false;
        }
        return  isOriginal;
    }

    /**
     * Sends the stored user name and password with service "getHotNumber". The progress dialog is
     * hidden on any response; on a successful login all returned fields are committed in one go
     * and the list is rebuilt, and message is shown afterwards only when it is not empty.
     */
    public void fetchHotNumbers(final String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", helper.prefs.getString("userName", ""));
        params.put("pass", helper.prefs.getString("userPass", ""));
        params.put("srv", "getHotNumber");

        HotDialHelper.getInstance(host).requestHotDial(getString(R.string.serverAddress), true, params, new HotDialHelper.Callback() {
            @Override
            public void onResponse(String msg) {
                helper.logMessage("===> Hot numbers " + msg);
                host.hideProgressDialog();

                String data = helper.getJsonValue(msg, "data");
                boolean login = helper.getJsonBoolean(data, "login");
                boolean isMaster = helper.getJsonBoolean(data, "isMaster");
                String accessNumber = helper.getJsonValue(data, "accessNumber");
                String accessNumberUse = helper.getJsonValue(data, "accessNumberUse");
                String customerCare = helper.getJsonValue(data, "customerCare");
                String customerCareGlobal = helper.getJsonValue(data, "customerCareGlobal");
                String regKey = helper.getJsonValue(data, "regKey");
                int countNums = helper.parseIntSafe(helper.getJsonValue(data, "hotNumbersCount"));

                // The commit has to happen before reloadNumbers, which reads the response, access
                // number, master flag and count back from preferences.
                if (login) {
                    helper.prefsEditor.putBoolean("isMaster", isMaster);
                    helper.prefsEditor.putBoolean("loggedIn", true);
                    // The whole response is stored, not just its "data" part; reloadNumbers takes
                    // "data" out of it again.
                    helper.prefsEditor.putString("hotnumber", msg);
                    helper.prefsEditor.putString("accessNumber", accessNumber);
                    helper.prefsEditor.putString("customerCare", customerCare);
                    helper.prefsEditor.putInt("hotNumberCount", countNums);
                    helper.prefsEditor.putString("regmd", regKey);
                    helper.prefsEditor.putString("accNumUse", accessNumberUse);
                    helper.prefsEditor.putString("cusCareGlobal", customerCareGlobal);
                    helper.prefsEditor.commit();

                    reloadNumbers();

                    if (!TextUtils.isEmpty(message)){
                        host.showDialogWithButtons(message, true, "", "OK");
                    }
                } else {
                    host.showDialogWithButtons("Login Failed", true, "", "OK");
                }
            }
        }, host);
    }

    /**
     * Sends service "delHotNumber" with the slot's key. On success it does not hide the progress
     * dialog itself but chains into fetchHotNumbers with the server's message, so the dialog stays
     * up until the fresh list arrives and the message is shown after the reload.
     */
    private void deleteNumber(final HotNumber h){
        host.showDefaultProgress();
        final String key = h.getKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", helper.prefs.getString("userName", ""));
        params.put("pass", helper.prefs.getString("userPass", ""));
        params.put("srv", "delHotNumber");
        params.put("key", key);

        helper.logMessage("====> Calculated Key " + key);

        HotDialHelper.getInstance(host).requestHotDial(getString(R.string.serverAddress), true, params, new HotDialHelper.Callback() {
            @Override
            public void onResponse(String msg) {
                helper.logMessage("===> Hot number deleted " + msg);

                String data = helper.getJsonValue(msg, "data");
                boolean isLogin = helper.getJsonBoolean(data, "login");
                String status = helper.getJsonValue(data, "srvStatus");
                String message = helper.getJsonValue(msg, "msg");

                if (isLogin) {
                    // A "srvStatus" of "1" counts as success; any other value shows the server's
                    // message and leaves the list unchanged.
                    if (status.equals("1")) {
                        fetchHotNumbers(message);
                    } else {
                        host.hideProgressDialog();
                        host.showDialogWithButtons(message, true, "", "OK");
                    }
                } else {
                    host.hideProgressDialog();
                    host.showDialogWithButtons("Login Failed", true, "", "OK");
                }
            }
        }, host);
    }

    @Override
    public void onMessage(Intent myIntent) {
        if (myIntent != null) {
            String fcommon = myIntent.getStringExtra("fcommonBk");

            if (fcommon != null){
                if (fcommon.equalsIgnoreCase("hotmenu")){

                }
            }
        }
    }

    /**
     * The menu icon shows a globe while edit or delete mode is active and the dot icon otherwise,
     * both when the menu is built and whenever the mode changes.
     */
    private void showFloatingMenu(final FloatingActionMenu menu){
        helper.logDebug("==>Showing hot floating menu", logTag);

        if (!editMode && !deleteMode){
            menu.getMenuIconView().setImageResource(R.drawable.menu_dot);
        }
        else{
            menu.getMenuIconView().setImageResource(R.drawable.ic_action_globe);
        }

        try {
            ((FrontView)host).sendAppBroadcast(host, "draweraction", "close");
            ArrayList<MenuItem> list = new ArrayList<MenuItem>();
            list.add(new MenuItem(1, getString(R.string.menu_edit), R.drawable.menu_edit, R.color.white, R.color.primary_dark, R.color.primary));
            list.add(new MenuItem(2, getString(R.string.menu_delete), R.drawable.menu_delete, R.color.white, R.color.primary_dark, R.color.primary));
            list.add(new MenuItem(3, getString(R.string.menu_refresh), R.drawable.menu_refresh, R.color.white, R.color.primary_dark, R.color.primary));

            host.setupFloatingMenu(host, menu, list, new BaseActivity.OnMenuActionListener() {
                @Override
                public void onMenuButtonClick() {
                    // While a mode is active, the main button leaves it and rebuilds the list
                    // instead of opening the menu.
                    if (editMode || deleteMode){
                        //revert
                        editMode = false;
                        deleteMode = false;
                        applyFilter("");
                        menu.getMenuIconView().setImageResource(R.drawable.menu_dot);
                    }
                    else{
                        menu.toggle(true);
                    }
                }

                @Override
                public void onMenuItemClick(final MenuItem item) {
                    // Items are matched by their label text against the string resources, so the
                    // labels given to the MenuItems must stay equal to those strings.
                    if (item.getLabel().equals(getString(R.string.menu_edit))) {
                        editMode = true;
                        deleteMode = false;
                        // Rebuilding is needed because the edit and delete flags are copied into
                        // each visible item only by applyFilter.
                        applyFilter("");
                        menu.getMenuIconView().setImageResource(R.drawable.ic_action_globe);
                    } else if (item.getLabel().equals(getString(R.string.menu_delete))) {
                        editMode = false;
                        deleteMode = true;
                        applyFilter("");
                        menu.getMenuIconView().setImageResource(R.drawable.ic_action_globe);
                    } else if (item.getLabel().equals(getString(R.string.menu_refresh))) {
                        editMode = false;
                        deleteMode = false;
                        host.showDefaultProgress();
                        // Refresh leaves both modes and reloads from the server; the success
                        // message is shown once the new list is stored.
                        fetchHotNumbers("Hot number synced successfully with server." );
                    }
                    else if (item.getLabel().equals("parent")) {

                    }
                }
            });
        }
        catch (Exception e){

        }
    }

    private void setupFloatingMenu(final FloatingActionMenu menu){
        showFloatingMenu(menu);
    }

    /**
     * The editor receives the slot serialized as JSON; without a network connection only a dialog
     * is shown.
     */
    private void openNumber(final HotNumber h){
        if (helper.isNetworkAvailable()){
            notifySelected(AddEditHotNumberFragment.newInstance(h.toJson().toString(), 0));
        }
        else {
            host.showDialog(getString(R.string.no_network_details), false);
        }
    }

    /**
     * Offers SMS, edit and delete for a slot, matching the chosen entry by its text against the
     * string resources.
     */
    private void showContextMenu(final HotNumber h){
        helper.logDebug("==>Showing context menu", logTag);
        try {
            ArrayList<ListItem> list = new ArrayList<ListItem>();
            list.add(new ListItem(1, getString(R.string.menu_sms_text), R.drawable.ic_menu_sms, R.color.black));
            list.add(new ListItem(2, getString(R.string.menu_edit), R.drawable.menu_edit, R.color.black));
            list.add(new ListItem(3, getString(R.string.menu_delete), R.drawable.menu_delete, R.color.black));
            ((FrontView)host).showListDialog("", list, new ContextPopupDialog.SelectionCallback () {
                @Override
                public void onNoSelection() {

                }

                @Override
                public void onItemSelected(ListItem item) {
                    if (item.getText().equals(getString(R.string.menu_sms_text))) {
                        if (helper.isNetworkAvailable()){
                            // The destination number is stored under "selectedExt" before the
                            // message screen opens.
                            helper.prefsEditor.putString("selectedExt", h.getDestinationNumber()).commit();
                            notifySelected(SendMessageFragment.newInstance("", 0));
                        }
                        else {
                            host.showDialog(getString(R.string.no_network_details), false);
                        }
                    }
                    else if (item.getText().equals(getString(R.string.menu_edit))) {
                        openNumber(h);
                    }
                    else if (item.getText().equals(getString(R.string.menu_delete))) {
                        host.showDialogWithListeners("Do you want to delete the number?", true, "Yes", "No", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.messageDialog.dismiss();
                                deleteNumber(h);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.messageDialog.dismiss();
                            }
                        });
                    }
                }
            }, true);
        }
        catch (Exception e){

        }
    }

    /**
     * Checks happen in a fixed order: an empty destination number always offers to add one, even
     * in edit or delete mode. Next an editable slot (edit mode or the slot's own flag) opens the
     * editor, then a deletable slot asks to delete, and otherwise a tap starts a call. In the last
     * three cases a long click shows the context menu instead.
     */
    private void handleNumberClick(final HotNumber h, boolean longClick) {
        if (TextUtils.isEmpty(h.getDestinationNumber())){
            host.showDialogWithListeners("Do you want to add number?", true, "Yes", "No", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.messageDialog.dismiss();
                    if (helper.isNetworkAvailable()){
                        openNumber(h);
                    }
                    else {
                        host.showDialog(getString(R.string.no_network_details), false);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.messageDialog.dismiss();
                }
            });
        }
        else{
            if (h.isEditable()){
                if (longClick){
                    showContextMenu(h);
                }
                else{
                    openNumber(h);
                }
            }
            else if (h.isDeletable()){
                if (longClick){
                    showContextMenu(h);
                }
                else{
                    host.showDialogWithListeners("Do you want to delete the number?", true, "Yes", "No", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            host.messageDialog.dismiss();
                            deleteNumber(h);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            host.messageDialog.dismiss();
                        }
                    });
                }
            }
            else{
                if (longClick){
                    showContextMenu(h);
                }
                else{
                    String access = (helper.prefs.getString("accessNumber", ""));
                    // Compared case-insensitively with the cached access number; speed-dial slots
                    // carry that number as their dial number, so they always pass true here, while
                    // hot-dial slots pass true only when their own dial number matches.
                    if (h.getDialNumber().equalsIgnoreCase(access)){
                        ((FrontView)host).confirmCall(h, true);
                    }
                    else{
                        ((FrontView)host).confirmCall(h, false);
                    }
                }
            }
        }
    }

    /**
     * The filter must already be lowercase, since only the fields are lowercased before matching;
     * an empty filter keeps every slot. A slot matches when its key, dial number, name or
     * destination number contains the text, but the placeholder name is skipped so a query such as
     * "add" does not match every empty slot.
     */
    private void applyFilter(String filter){
        visibleItems.clear();
        boolean isHotDial = helper.prefs.getBoolean("loadHotDial", true);

        for (ResponseData rd : allItems){
            HotNumber h = (HotNumber) rd.attributes.get("data");

            boolean visible = false;
            String key = h.getKey();
            String access = h.getDialNumber();
            String name = h.getName();
            String number = h.getDestinationNumber();

            if (TextUtils.isEmpty(filter)){
                visible = true;
            }
            else{
                //check if the item has to be visible
                if (key.toLowerCase().contains(filter) || access.toLowerCase().contains(filter)
                        || (name.toLowerCase().contains(filter) && !name.equalsIgnoreCase(getString(R.string.add_number))) || number.toLowerCase().contains(filter) ){
                    visible = true;
                }
            }

            // A new HotNumber is built for each visible slot so the mode flags go only into the
            // visible copy and the entries in allItems keep their original flags.
            if (visible){
                HotNumber filtered;
                boolean callable = h.isCallable();
                boolean editable = (editMode ? true : h.isEditable());
                // Works out to the value of deleteMode, so only delete mode marks a slot as
                // deletable.
                boolean deletable = (deleteMode ? (deleteMode ? true : false) : false);

                int keyColor = h.getKeyColor();
                int nameColor = h.getNameColor();
                int numberColor = h.getNumberColor();

                filtered = new HotNumber(key, access, name, number, keyColor, nameColor, numberColor, callable, editable, deletable, isHotDial);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("data", filtered);

                ResponseData response = new ResponseData(map, false);
                visibleItems.add(response);
            }
        }

        boolean sortByName = helper.prefs.getBoolean("sortByName" + sessionId, false);
        boolean sortByAsc = helper.prefs.getBoolean("sortByAsc" + sessionId, false);

        // Sorting happens after filtering and is read fresh from the per-session preferences each
        // time, so every rebuild keeps the chosen order.
        Collections.sort(visibleItems, new NumberComparator(sortByName, sortByAsc));
        adapter.notifyDataSetChanged();
        try {
            // selectedPosition may be left over from a longer list, and any exception from
            // scrolling is ignored so the rebuild still finishes.
            recyclerView.scrollToPosition(selectedPosition);
        } catch (Exception e) {
        }
    }
}
