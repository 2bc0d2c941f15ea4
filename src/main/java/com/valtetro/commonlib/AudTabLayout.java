/*
 * A horizontally scrolling tab bar that follows a ViewPager. Its only child is a TabStrip that
 * holds one tab view per adapter page. setViewPager clears the strip, installs PageChangeHandler
 * on the pager, and builds the tabs in populateTabs. Because the tabs are built at that moment,
 * setViewIds, setTabType, setTitleColor and setTabPagerItemList must be called before
 * setViewPager. Page scroll events move the strip's indicator and the scroll position, then go on
 * to an optional external listener. Tapping a tab selects the pager page with the same index.
 */
package com.valtetro.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 *         This is horizontally scrollable tablayout
 *         Supports labels with or without icons or both
 *         A custom layout can be inflated from ids set via {@link #setViewIds(int, int, int)}:
 *         the TextView id is used for the tab title, the ImageView id for the tab icon
 */
public class AudTabLayout extends HorizontalScrollView {
    /**
     * Tab views are added here in adapter order, so a child's index is its page position.
     */
    private final TabStrip tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabType tabType = TabType.TEXT;
    private Integer titleColor = Color.WHITE;
    private boolean usePagerItems = false;
    private int layoutResId;
    private int iconViewId;
    private int titleViewId;
    /**
     * This is how far a non-first tab stays from the left edge when scrolled into view.
     */
    private int scrollOffset;
    public ArrayList<IconLabel> tabItems;
    public Context context;

    public AudTabLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public AudTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public AudTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // A 24dp offset turned into pixels, for example 48 pixels at density 2.
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabContainer = new TabStrip(context);
        addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up a drawable by name in the app package. getIdentifier returns 0 when no drawable has
     * that name.
     */
    private int getDrawableResId(String resName) {
        return getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    private Drawable getTabIcon(IconLabel page) {
        return page.icon;
    }

    /**
     * Populate tabs view with viewpager items
     */
    private void populateTabs() {
        // Any exception ends the loop. Tabs already added stay, and the rest are not built.
        try {
            final PagerAdapter adapter = viewPager.getAdapter();
            TabClickListener tabClickListener = new TabClickListener();
            for (int i = 0; i < adapter.getCount(); i++) {
                View tabView = null;
                TextView textView = null;
                ImageView imageView = null;
                // With a custom layout, the title and icon views are found inside it by the ids
                // given to setViewIds. Either can be null if the layout lacks it.
                if (layoutResId != 0) {
                    tabView = LayoutInflater.from(getContext()).inflate(layoutResId, tabContainer, false);
                    textView = (TextView) tabView.findViewById(titleViewId);
                    imageView = (ImageView) tabView.findViewById(iconViewId);
                }

                // Without a custom layout, a default text or icon view is built according to
                // tabType.
                if (null == tabView) {
                    if (tabType.equals(TabType.TEXT)) {
                        tabView = createTextView(getContext());
                    } else if (tabType.equals(TabType.ICON)) {
                        tabView = createIconView(getContext());
                    }
                }

                // Default mode: the title comes from adapter.getPageTitle, and the icon is the
                // drawable whose resource name equals that title. For example, a page titled
                // "home" uses the drawable named home.
                if (!usePagerItems) {
                    // If the textView was not set by the layout resource, but the tab View is an TextView (or a subclass) than use this.
                    if (textView == null && TextView.class.isInstance(tabView)) {
                        textView = (TextView) tabView;
                    }

                    if (textView != null) {
                        textView.setText(adapter.getPageTitle(i));
                    } else if (TextView.class.isInstance(tabView)) {
                        ((TextView) tabView).setText(adapter.getPageTitle(i));
                    }

                    // If the imageView was not set by the layout resource, but the tab View is an ImageView (or a subclass) than use this.
                    if (imageView != null) {
                        imageView.setImageResource(getDrawableResId(String.valueOf(adapter.getPageTitle(i))));
                    } else if (ImageView.class.isInstance(tabView)) {
                        ((ImageView) tabView).setImageResource(getDrawableResId(String.valueOf(adapter.getPageTitle(i))));
                    }
                } else {
                    // Pager-items mode needs a custom layout with both views, and takes item i
                    // from tabItems. An empty label hides the text view. If this part throws, for
                    // example because tabItems is shorter than the adapter, the tab is still
                    // added, only without its icon or label.
                    try {
                        IconLabel item = tabItems.get(i);
                        imageView.setImageDrawable(getTabIcon(item));
                        if (!item.label.equalsIgnoreCase("")) {
                            textView.setText(item.label);
                        } else {
                            textView.setVisibility(GONE);
                        }
                    } catch (Exception ex) {

                    }
                }
                // One listener serves all tabs and finds the page by the clicked view's position
                // among the strip's children.
                tabView.setOnClickListener(tabClickListener);

                tabContainer.addView(tabView);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset sits at scrollOffset from the left,
     * except for the first tab at rest. For example, tab 2 with left 300, offset 0 and
     * scrollOffset 48 gives scrollTo(252). Out-of-range indexes are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabContainer.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabContainer.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab
     * view is not set via {@link #setViewIds(int, int, int)}.
     */
    protected ImageView createIconView(Context context) {
        // Icon tab with the theme's selectable background on API 11 and above, and 16dp padding on
        // all sides.
        ImageView imageView = new ImageView(context);
        if (Build.VERSION.SDK_INT >= 11) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            imageView.setBackgroundResource(outValue.resourceId);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * A layoutId of 0 switches custom layouts off, and populateTabs falls back to the default
     * views.
     */
    public void setViewIds(int layoutId, int textViewId, int iconViewId) {
        layoutResId = layoutId;
        titleViewId = textViewId;
        this.iconViewId = iconViewId;
    }

    /**
     * Works only when the tab at tabPos holds a TextView with id count, that is, with a custom
     * layout. An empty text or "0" hides the badge.
     */
    public void setBadgeText(int tabPos, String text) {
        View tabView = tabContainer.getChildAt(tabPos);
        TextView viewById = (TextView) tabView.findViewById(R.id.count);

        if (text.equalsIgnoreCase("") || (text.equalsIgnoreCase("0"))) {
            viewById.setVisibility(GONE);
        } else {
            viewById.setVisibility(VISIBLE);
            viewById.setText(text);
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab
     * view is not set via {@link #setViewIds(int, int, int)}.
     */
    @SuppressLint("NewApi")
    protected TextView createTextView(Context context) {
        // Default text tab: centred bold 12sp text, all caps on API 14 and above, 16dp padding. It
        // uses titleColor, which defaults to white.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        if (Build.VERSION.SDK_INT >= 11) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            textView.setAllCaps(true);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        System.out.println("c " + titleColor);
        if (titleColor != null) {
            textView.setTextColor(titleColor);
        }
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the scroll position to the pager's current page each time the view is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set a custom {@link TabColorizer} to be used when drawing the tab strip indicator.
     * <p/>
     * <p>If you only care about setting custom colors for the indicator use
     * {@link #setSelectedIndicatorColors(int...)}}
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabContainer.setColorProvider(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        tabContainer.setDividerColors(colors);
    }

    /**
     * Set whether the tab views in the tab strip should fill the tab strip.
     * Set to false to left align tab views.
     *
     * @param fittingChildren Whether to fill the tab strip with child views.
     */
    public void setFittingChildren(boolean fittingChildren) {
        // Passed to the strip as its equal-width setting.
        tabContainer.setEqualWidth(fittingChildren);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Sets the colors which will be used for the selected tab indicator.
     *
     * @param colors the colors to draw.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabContainer.setSelectedColors(colors);
    }

    /**
     * A null list is ignored. Once a list is set, pager-items mode stays on for this view.
     */
    public void setTabPagerItemList(ArrayList<IconLabel> list) {
        if (list != null) {
            tabItems = list;
            usePagerItems = true;
        }
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Set the {@link ViewPager} to be coupled with this layout.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets setViewPager be called again without duplicate tabs. Passing null
        // just leaves the strip empty.
        tabContainer.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager, so external code should register
            // through setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(new PageChangeHandler());
            populateTabs();
        }
    }


    /**
     * Marks only the tab at the given index as selected. An index out of range clears every tab.
     */
    public void setViewSelected(int tab) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == tab);
        }
    }

    public static interface TabColorizer {
        public int getIndicatorColor(int position);

        public int getDividerColor(int position);
    }

    public static enum TabType {
        TEXT,
        ICON
    }

    /**
     * Keeps the strip in step with the pager, then forwards each event to pageChangeListener.
     * scrollState holds the last reported scroll state.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageSelected(int position) {
            // The strip is moved here only when the pager is idle. During drags and settling,
            // onPageScrolled already moves it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabContainer.setScroll(position, 0);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabContainer.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabContainer.setScroll(position, positionOffset);

            View selectedTab = tabContainer.getChildAt(position);
            // The scroll follows the swipe by the swiped fraction of the tab width. For example,
            // an offset of 0.5 on a 200px tab adds 100px.
            int extraOffset = (selectedTab != null) ? (int) (positionOffset * selectedTab.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

    }

    /**
     * Finds the clicked view's index by comparing identity with each child, then asks the pager to
     * show that page.
     */
    private class TabClickListener implements OnClickListener {

        @Override

        public void onClick(View v) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (v == tabContainer.getChildAt(i)) {
                    viewPager.setCurrentItem(i);

                    break;
                }
            }
        }
    }
}
