/*
 * Shows the device's phone contacts in a searchable list and, when one is tapped, passes a
 * ContactDetailsFragment built from that contact's numbers to notifySelected. onCreateView binds
 * the adapter to filteredContacts and loads contacts only while the list is empty: directly if
 * READ_CONTACTS is granted, otherwise after onMessage receives a message listing that permission.
 * loadContacts reads phone rows sorted by display name and merges rows that share a contact id
 * into one ContactEntry through contactIndex. It then copies everything into filteredContacts,
 * which the search box rebuilds from contacts on each edit, matching by name or by number.
 */
package com.elravan.gtalkhotdial.fragments;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetro.commonlib.BackgroundCheckTask;
import com.valtetro.commonlib.BaseSelectionFragment;
import com.valtetro.commonlib.DividerItemDecoration;
import com.valtetro.commonlib.ValidationCallback;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.adapters.PhoneContactAdapter;
import com.elravan.gtalkhotdial.models.ContactEntry;
import com.elravan.gtalkhotdial.models.PhoneNumberEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PhoneContactsFragment extends BaseSelectionFragment {

    PhoneContactAdapter contactsAdapter;
    EditText searchInput;
    ArrayList<ContactEntry> contacts;
    /**
     * Maps a contact id to that contact's position in contacts, so a later phone row with the same
     * id adds to the existing entry instead of creating a duplicate.
     */
    HashMap<String, Integer> contactIndex;
    /**
     * The list the adapter displays; it is cleared and refilled in place so the adapter's
     * reference stays valid.
     */
    ArrayList<ContactEntry> filteredContacts;
    private String TAG = "FragmentPhoneContacts";

    public static PhoneContactsFragment newInstance(String msg, String comingFrom) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putString("comingFrom", comingFrom);
        PhoneContactsFragment fragment = new PhoneContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true as soon as any stored number contains the given text as a substring, so "555"
     * matches "555-1234" and an empty string matches any non-null number. An exception such as a
     * null number is logged and stops the scan; retVal is still false at that point, so the method
     * returns false.
     */
    private boolean containsNumber(ArrayList<PhoneNumberEntry> numbers, String number) {
        boolean retVal = false;
        for (int i = 0; i < numbers.size(); i++) {
            try {
                if (numbers.get(i).getNumber().contains(number)) {
                    retVal = true;
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "checkIfNumberExisT: " + e.getMessage());
                break;
            }
        }
        return retVal;
    }

    /**
     * The callback's onPrepare empties the three collections, canProceed fills them from the
     * contacts provider, and onResult publishes the result to the adapter.
     */
    private void loadContacts() {
        new BackgroundCheckTask(new ValidationCallback() {
            @Override
            public void onPrepare() {
                // Existing collections are cleared rather than replaced, because the adapter holds
                // filteredContacts and a new instance would detach it from the list.
                if (contacts != null)
                    contacts.clear();
                else
                    contacts = new ArrayList<>();

                if (filteredContacts != null)
                    filteredContacts.clear();
                else
                    filteredContacts = new ArrayList<>();

                if (contactIndex != null)
                    contactIndex.clear();
                else
                    contactIndex = new HashMap<>();
            }

            @Override
            public void onResult(boolean result) {
                // Copies the full list, so search text already in the box is not applied to fresh
                // data until it is edited again.
                filteredContacts.clear();
                filteredContacts.addAll(contacts);
                contactsAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean canProceed() {
                ContentResolver cr = host.getContentResolver();
                // Only rows flagged as having a phone number are read, in ascending name order, so
                // contacts are ordered by the first row seen for each id.
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "='1'", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

                // Toast.makeText needs a Looper on the calling thread, so one is prepared here if
                // this thread has none.
                if (Looper.myLooper() == null)
                    Looper.prepare();

                // With a null cursor, the collections stay as onPrepare left them, which is empty.
                if (phones == null)
                    return false;

                if (phones.getCount() == 0) {
                    Toast.makeText(host, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                }

                while (phones.moveToNext()) {
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String numberCategory = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String contactPhotoUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String customLabel;
                    // Maps the numeric type to a label, for example TYPE_MOBILE to "Mobile". Any
                    // other type, including custom ones, becomes "Default".
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            customLabel = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            customLabel = "Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            customLabel = "Mobile-Work";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            customLabel = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            customLabel = "Other";
                            break;
                        default:
                            customLabel = "Default";
                    }

                    // Because of the substring test, a repeated number is skipped, and so is a
                    // number that appears inside one already stored, for example "1234" when
                    // "5551234" exists.
                    if (contactIndex.containsKey(id)) {
                        // add number to existing contact,
                        // only if not already present
                        int index = contactIndex.get(id);
                        if (!containsNumber(contacts.get(index).getNumbers(), phoneNumber))
                            contacts.get(index).addNumber(new PhoneNumberEntry(phoneNumber, customLabel, false));
                    } else {
                        // create new contact
                        ArrayList<PhoneNumberEntry> numbers = new ArrayList<>();
                        numbers.add(new PhoneNumberEntry(phoneNumber, customLabel, false));

                        // Name and photo come from the first row seen for this id.
                        ContactEntry contactEntry = new ContactEntry(id, name, numbers, contactPhotoUri);
                        contacts.add(contactEntry);
                        // After the add, size() - 1 is the new entry's position. For example, a
                        // third contact gets index 2.
                        contactIndex.put(id, contacts.size() - 1);
                    }
                }
                phones.close();
                // Both exits return false, and onResult ignores its argument, so the filled lists
                // carry the outcome.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_contacts, container, false);
        RecyclerView contactView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        contactView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        contactView.setLayoutManager(llm);
        contactView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The collections survive view recreation, so a rebuilt view reuses loaded contacts, and
        // the check at the end skips reloading.
        if (contacts == null)
            contacts = new ArrayList<>();
        if (contactIndex == null)
            contactIndex = new HashMap<>();
        if (filteredContacts == null)
            filteredContacts = new ArrayList<>();

        contactsAdapter = new PhoneContactAdapter(filteredContacts);
        contactsAdapter.setListener(new PhoneContactAdapter.PhoneContactListener() {
            @Override
            public void onContactClicked(ContactEntry entry, int pos) {
                // pos indexes filteredContacts, the list the adapter shows, so a tap maps
                // correctly while a search is active.
                ContactEntry contactEntry = filteredContacts.get(pos);
                ArrayList<PhoneNumberEntry> numbers = contactEntry.getNumbers();

                // These are parallel arrays: number[i] and numberType[i] describe the same entry.
                String number[] = new String[numbers.size()];
                String numberType[] = new String[numbers.size()];

                for (int i = 0; i < numbers.size(); i++) {
                    number[i] = numbers.get(i).getNumber();
                    numberType[i] = numbers.get(i).getType();
                }

                View view = host.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The original comingFrom argument is forwarded, for example "sms" when this
                // screen was opened from SendMessageFragment.
                ContactDetailsFragment contactDetailsFragment = ContactDetailsFragment.
                        newInstance(contactEntry.getName(), number, numberType, arguments.getString("comingFrom"));

                notifySelected(contactDetailsFragment);
            }
        });
        contactView.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();

        searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Names match case-insensitively. Numbers match as a raw substring, so "555"
                // matches "555-1234" but "5551234" does not. An empty query matches every name and
                // restores the full list.
                String query = searchInput.getText().toString();
                filteredContacts.clear();

                if (contacts != null) {
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredContacts.add(contacts.get(i));
                        } else if (containsNumber(contacts.get(i).getNumbers(), query)) {
                            filteredContacts.add(contacts.get(i));
                        }
                    }
                }

                contactsAdapter.notifyDataSetChanged();
            }
        });

        // Loads only when nothing is loaded yet. Without the permission, it asks for it with
        // request code 3, and onMessage later starts the load.
        if (contacts.size() == 0) {
            if (host.isPermissionGranted(permission.READ_CONTACTS))
                loadContacts();
            else
                host.requestPermission(permission.READ_CONTACTS, 3);
        }

        return rootView;
    }

    /**
     * If the search box has text, clears it (the watcher then restores the full list) and returns
     * false. Returns true only when the box is already empty.
     */
    public boolean handleBackPressed() {
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            searchInput.setText("");
            return false;
        }
        return true;
    }

    @Override
    public void onMessage(Intent intent) {
        // Any exception, such as an intent without extras making getExtras() null, is swallowed,
        // and no load happens.
        try {
            String[] perms = intent.getExtras().getStringArray(getString(R.string.fReqPermission));
            if (perms != null && Arrays.asList(perms).contains(permission.READ_CONTACTS))
                loadContacts();
        } catch (Exception e) {
        }
    }
}
