/*
 * Shows one contact's name and phone numbers as a list and routes a tapped number according to the
 * "comingFrom" argument. newInstance packs the name, two parallel string arrays and that argument
 * into the fragment's arguments. onCreateView reads them back, builds a header row plus one row
 * per number, and wires the adapter's listener. A tap either saves the number for the message
 * screen, fills in a hot number being edited, or switches tabs and broadcasts the number through
 * sendSelectedNumber; only the "tab" case reacts to the callback button.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtetro.commonlib.BaseSelectionFragment;
import com.valtetro.commonlib.DividerItemDecoration;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.adapters.ContactDetailsAdapter;
import com.elravan.gtalkhotdial.models.ContactNumber;
import com.elravan.gtalkhotdial.models.HotNumber;

import java.util.ArrayList;

public class ContactDetailsFragment extends BaseSelectionFragment {

	private RecyclerView recyclerView;
	String contactName, comingFrom;
	Bitmap contactPhoto = null;

	/**
	 * The array passed as contactType is stored under "numbers" and contactNumber under "types",
	 * and onCreateView reads "numbers" as the phone numbers, so the first array argument must hold
	 * the numbers.
	 */
	public static ContactDetailsFragment newInstance(String contactName, String[] contactType, String[] contactNumber, String update) {
		ContactDetailsFragment frag = new ContactDetailsFragment();
		Bundle args = new Bundle();
		args.putString("name", contactName);
		args.putStringArray("numbers", contactType);
		args.putStringArray("types", contactNumber);
		args.putString("comingFrom", update);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fragment_contact_details, container, false);
		recyclerView = v.findViewById(R.id.listMain);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		// The two arrays are read as parallel lists, so "types" needs at least as many entries as
		// "numbers" for the loop below.
		Bundle bundle = arguments;
		contactName = bundle.getString("name");
		final String[] contactNumbers = bundle.getStringArray("numbers");
		String[] contactType = bundle.getStringArray("types");
		comingFrom = bundle.getString("comingFrom");

		if (contactNumbers != null && contactNumbers.length > 0) {
			HotDialHelper hotDialHelper = HotDialHelper.getInstance(host);
			contactPhoto = hotDialHelper.getContactPhoto(contactNumbers[0]);
		}
		ArrayList<ContactNumber> contactDetailsList = new ArrayList<>();
		// Position 0 is a header row holding the name, with an empty type and the flag set to
		// true. A contact with two numbers therefore yields three rows, with the numbers at
		// positions 1 and 2.
		contactDetailsList.add(new ContactNumber(contactName, "", true));

		for (int i = 0; i < contactNumbers.length; i++) {
			contactDetailsList.add(new ContactNumber(contactNumbers[i], contactType[i], false));
		}
		final ContactDetailsAdapter adapter = new ContactDetailsAdapter(contactDetailsList, contactPhoto, comingFrom);
		adapter.setListener(new ContactDetailsAdapter.ContactListener() {
			@Override
			public void onContactClicked(ContactNumber contact, int position) {
				if (comingFrom.equals("sms")) {
					// The number travels through the "selectedExt" preference, the same key
					// DialerFragment writes before it opens SendMessageFragment; three entries are
					// popped from the parent's child back stack before the message screen is
					// shown.
					helper.prefsEditor.putString("selectedExt", contact.getNumber()).commit();

					getParentFragment().getChildFragmentManager().popBackStack();
					getParentFragment().getChildFragmentManager().popBackStack();
					getParentFragment().getChildFragmentManager().popBackStack();

					notifySelected(SendMessageFragment.newInstance("", 0));
				}
				if (comingFrom.equals("addHotNumber")) {
					// Editing needs a hot number saved as JSON under "savedHotNumberForEditing".
					// It is rebuilt, given this contact's name and the tapped number, and passed
					// on as JSON after the same three pops; with nothing saved, an error toast is
					// shown and the screen is closed.
					String hotNo = helper.prefs.getString("savedHotNumberForEditing", "");
					if (!TextUtils.isEmpty(hotNo)) {
						HotNumber h1 = HotNumber.fromJson(hotNo, helper);
						h1.setName(contactName);
						h1.setNumber(contact.getNumber());
						getParentFragment().getChildFragmentManager().popBackStack();
						getParentFragment().getChildFragmentManager().popBackStack();
						getParentFragment().getChildFragmentManager().popBackStack();
						notifySelected(AddEditHotNumberFragment.newInstance(h1.toJson().toString(), 0));
					} else {
						helper.showToast("Error occurred");
						host.onBackPressed();
					}


				} else if (comingFrom.equals("tab")) {
					((FrontView) host).selectTab(1);
					sendSelectedNumber(host, contact.getNumber());
				}

			}

			@Override
			public void onCallbackClicked(ContactNumber contact, int position) {
				if (comingFrom.equals("tab")) {
					((FrontView) host).confirmAccessNumberDial(contact.getNumber(), null, contactName);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return v;
	}

	/**
	 * Broadcasts the number under the "selectedNumber" extra, the key that
	 * DialerFragment.onMessage reads to fill its field.
	 */
	public static void sendSelectedNumber(Context context, String selectedNumber) {
		Intent selectedIntent = new Intent();
		selectedIntent.setAction(context.getResources().getString(R.string.ACTION_GSLFRAGMESSAGE));
		selectedIntent.putExtra("selectedNumber", selectedNumber);
		context.sendBroadcast(selectedIntent);
	}

}
