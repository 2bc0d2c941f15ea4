/*
 * Hosts the content of one tab. newInstance stores the tab index in the arguments under "tab".
 * onCreateView inflates a container layout and adds the child fragment for that index.
 */
package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtetro.commonlib.BaseFragment;
import com.elravan.gtalkhotdial.fragments.CallHistoryFragment;
import com.elravan.gtalkhotdial.fragments.DialerFragment;
import com.elravan.gtalkhotdial.fragments.HotNumbersFragment;
import com.elravan.gtalkhotdial.fragments.PhoneContactsFragment;

public class TabFragment extends BaseFragment {
	public static TabFragment newInstance(int tabIndex) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tabIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.child_fragment, container, false);
		// The arguments field comes from BaseFragment. Index 0 shows hot numbers, 1 the dialer, 2
		// phone contacts and 3 call history. Any other index adds no child and leaves the
		// container empty.
		int tabIndex = arguments.getInt("tab");
		if(tabIndex==0){
			addFragment(HotNumbersFragment.newInstance("", 0));
		}else if(tabIndex == 1){
			addFragment(new DialerFragment());
		}else if(tabIndex == 2){
			addFragment(PhoneContactsFragment.newInstance("", "tab"));
		}else if(tabIndex ==3){
			addFragment(CallHistoryFragment.newInstance("", 0));
		}
		
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
