/*
 * Supplies pages and icons to IconTabAdapter. Every position gets a TabFragment built for that
 * same index and the launcher icon, so the tabs differ only by the child fragment TabFragment
 * chooses.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valtetro.commonlib.IconTabAdapter;

public class TabPagerAdapter extends IconTabAdapter {
	public TabPagerAdapter(FragmentManager fm, Context context, int count) {
		super(fm, context,count);
	}
	
	@Override
	public Fragment createFragment(int index) {
		if(index == 0){
			return TabFragment.newInstance(index);
		}else{
			return TabFragment.newInstance(index);
		}
	}

	@Override
	public Drawable createIcon(int position) {
		if(position== 0){
			return context.getResources().getDrawable(R.drawable.ic_launcher);
		}else{
			return context.getResources().getDrawable(R.drawable.ic_launcher);
		}
	}
}
