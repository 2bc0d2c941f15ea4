/*
 * Shows a full-screen help dialog with an expandable FAQ list and a customer-care number the user
 * can call. createView sets up the list with faqItems and an ExpandableAdapter, fills the
 * customer-care text from preferences, wires the call icon, and then calls loadHelpItems.
 * loadHelpItems wraps the FAQ building in a ValidationCallback: its canProceed refills faqItems
 * through addQuestion, and its onResult collapses the list. The callback is handed to a
 * BackgroundCheckTask. onStart sizes the dialog window once the view exists.
 */
package com.elravan.gtalkhotdial.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.commonlib.BackgroundCheckTask;
import com.valtetro.commonlib.BaseDialogFragment;
import com.valtetro.commonlib.DividerItemDecoration;
import com.valtetro.commonlib.ValidationCallback;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.expandable.ChildItem;
import com.elravan.gtalkhotdial.expandable.ExpandableAdapter;
import com.elravan.gtalkhotdial.expandable.ExpandableRecyclerAdapter;
import com.elravan.gtalkhotdial.expandable.GroupItem;

import java.util.ArrayList;

public class HelpFragment extends BaseDialogFragment {

	private ExpandableAdapter faqAdapter;
	private ArrayList<GroupItem> faqItems;
	TextView customerCareText;
	ImageView customerCareIcon;

	public static HelpFragment newInstance(String msg, int pos) {
		HelpFragment frag = new HelpFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		args.putInt("pos", pos);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Builds one group per question with one child per answer, and each child also carries the
	 * question text. Every call below passes a single answer, so each group has exactly one child.
	 */
	private void addQuestion(String question, String... answers) {
		ArrayList<ChildItem> children = new ArrayList<>();
		for (String a : answers) {
			children.add(new ChildItem(question, a));
		}
		GroupItem gItem = new GroupItem(question, children);
		faqItems.add(gItem);
	}

	private void loadHelpItems() {
		ValidationCallback validationCallback = new ValidationCallback() {

			@Override
			public void onPrepare() {
			}


			@Override
			public void onResult(boolean result) {
				// Once loading has finished, the adapter is told to show all groups collapsed.
				faqAdapter.setExpanded(false);
			}

			// A Looper is prepared if the current thread has none, so code run here that needs one
			// on this thread does not fail.
			@Override
			public boolean canProceed() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				// The list is cleared first, so running the callback again rebuilds the FAQ
				// instead of appending duplicates.
				if (faqItems.size() > 0) {
					faqItems.clear();
				}

				// Groups appear in the order they are added here, each one a question and answer
				// pair taken from string resources.
				addQuestion(getString(R.string.q_what_is_hot_dial),
						new String[]{getString(R.string.a_what_is_hot_dial)});

				addQuestion(getString(R.string.q_how_to_use),
						new String[]{getString(R.string.a_how_to_use)});

				addQuestion(getString(R.string.q_hot_number),
						new String[]{getString(R.string.a_hot_number)});

				addQuestion(getString(R.string.q_charge),
						new String[]{getString(R.string.a_charge)});


				addQuestion(getString(R.string.q_call_log),
						new String[]{getString(R.string.a_call_log)});


				addQuestion(getString(R.string.q_manage_hot_number_list),
						new String[]{getString(R.string.a_manage_hot_number_list)});

				addQuestion(getString(R.string.q_hot_number_define),
						new String[]{getString(R.string.a_hot_number_define)});


				addQuestion(getString(R.string.q_add_hot_number),
						new String[]{getString(R.string.a_add_hot_number)});


				addQuestion(getString(R.string.q_sort_hot_number),
						new String[]{getString(R.string.a_sort_hot_number)});

				addQuestion(getString(R.string.q_edit_hot_no),
						new String[]{getString(R.string.a_edit_hot_no)});

				addQuestion(getString(R.string.q_delete_hot_no),
						new String[]{getString(R.string.a_delete_hot_no)});

				addQuestion(getString(R.string.q_referesh_hot_no),
						new String[]{getString(R.string.a_referesh_hot_no)});
				addQuestion(getString(R.string.q_call_contact_list),
						new String[]{getString(R.string.a_call_contact_list)});
				addQuestion(getString(R.string.q_check_balance),
						new String[]{getString(R.string.a_check_balance)});

				addQuestion(getString(R.string.q_call_customer_care),
						new String[]{getString(R.string.a_call_customer_care)});

				addQuestion(getString(R.string.q_how_to_log_out),
						new String[]{getString(R.string.a_how_to_log_out)});
				addQuestion(getString(R.string.q_send_text),
						new String[]{getString(R.string.a_send_text)});

				addQuestion(getString(R.string.q_text_log),
						new String[]{getString(R.string.a_text_log)});

				return true;
			}


		};


		BackgroundCheckTask task = new BackgroundCheckTask(validationCallback);
	}

	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hotdial_help, container, false);
		// faqItems must exist before the adapter is built and before loadHelpItems runs, since
		// addQuestion adds to it and the adapter is given this list.
		faqItems = new ArrayList<>();

		customerCareIcon = rootView.findViewById(R.id.ivCallCustomerCare);

		RecyclerView listRecyclerView = rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listRecyclerView.setLayoutManager(mLayoutManager);
		listRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		customerCareText = rootView.findViewById(R.id.tvCustomerCare);

		// The customer-care number that is shown, and later dialed by the icon, comes from the
		// "customerCare" preference; an unset value shows empty text.
		String customerCare = helper.prefs.getString("customerCare", "");
		String cusCareGlobal = helper.prefs.getString("cusCareGlobal", "");
		customerCareText.setText(customerCare);

		faqAdapter = new ExpandableAdapter(activity, faqItems);
		faqAdapter.setGroupListener(new ExpandableRecyclerAdapter.GroupListener() {
			@Override
			public void onGroupExpanded(int position) {
				// Expanding a group collapses every other one, so at most one answer is open at a
				// time.
				for (int i = 0; i < faqItems.size(); i++) {
					if (i != position)
						faqAdapter.collapseGroup(i);
				}

			}

			@Override
			public void onGroupCollapsed(int position) {
				helper.logDebug("FragmentHelp", "Collapsed position " + position + " =============>");
			}
		});
		faqAdapter.setChildClickListener(new ExpandableAdapter.ChildClickListener() {
			@Override
			public void onChildClick(int groupPosition, int childPosition) {
				ChildItem item = faqItems.get(groupPosition).getChildList().get(childPosition);
			}

			@Override
			public void onChildLongClick(int groupPosition, int childPosition) {
				ChildItem item = faqItems.get(groupPosition).getChildList().get(childPosition);
			}
		});
		listRecyclerView.setAdapter(faqAdapter);

		customerCareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The call uses whatever number is currently shown in the text. If CALL_PHONE is
				// not granted, this tap only requests the permission and places no call, so the
				// user must tap again once it is granted. The request goes through the activity,
				// so the result arrives there under FrontView.callPermissionRequestCode.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customerCareText.getText().toString()));
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.CALL_PHONE},
							FrontView.callPermissionRequestCode);

				} else {
					Log.d("FragmentHelp", "makeGSMCall: we are here");
					startActivity(intent);
				}
			}
		});


		loadHelpItems();


		return rootView;
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStart() {
		super.onStart();
		// The dialog window is stretched to match its parent in both directions. getAttributes
		// returns WindowManager.LayoutParams, which is why the cast back to that type is valid.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

		// The root view also gets a minimum height of a quarter of the screen height. For example,
		// a 1920-pixel-high display gives 480 pixels, and integer division drops any remainder.
		int mHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int fragHeight = mHeight / 4;
		getView().setMinimumHeight(fragHeight);
	}

}
