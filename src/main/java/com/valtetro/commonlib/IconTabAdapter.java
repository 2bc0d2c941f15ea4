package com.valtetro.commonlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * A pager adapter that shows an icon as the title of each of its pages.
 */
public abstract class IconTabAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * Value returned by getCount(). It is public, so writing to it changes what getCount() reports without any
     * other notification.
     */
    public int count = 0;
    public Context context;
    /**
     * The count is fixed here and only changes if the public field is written later.
     */
    public IconTabAdapter(android.support.v4.app.FragmentManager fm, Context context,int count) {
        super(fm);
        this.context = context;
        this.count = count;
    }


    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return createFragment(position);
    }

    public abstract android.support.v4.app.Fragment createFragment(int position);

    public abstract Drawable createIcon(int position);

    @Override
    public int getCount() {
        return count;
    }

    public Drawable getIcon(int position) {
        return createIcon(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The drawable comes from createIcon on every call. setBounds below changes that drawable,
        // so a shared instance would be resized for every tab that uses it.
        Drawable image = getIcon(position);
        // An ImageSpan draws its drawable at the drawable's bounds. Without bounds the icon has no
        // size, so it is sized to a square of the configured integer resource.
        image.setBounds(0, 0, context.getResources().getInteger(R.integer.tab_icon_size), context.getResources().getInteger(R.integer.tab_icon_size));
        ImageSpan inxImageSpan = new ImageSpan(image);
        // The title is a single space that carries the icon as an image span
        SpannableString sp = new SpannableString(" ");
        sp.setSpan(inxImageSpan, sp.length() - 1, sp.length(), 0);
        return sp;
    }
}
