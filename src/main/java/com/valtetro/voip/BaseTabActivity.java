/*
 * Base activity for screens that show pages in a ViewPager under an icon tab strip, with a
 * toolbar, a drawer and an optional action button on the toolbar. Subclasses supply the views, the
 * pager adapter, the tab items and the drawer through abstract methods, and setupViews calls these
 * in a fixed order. A page selection from the pager or from an ActionTabChange broadcast leads to
 * an ActionTabChangeNotice broadcast and clears the child back stack of the visible fragment. The
 * selected tab is saved under the preference key lasttab on destroy and restored by setupTabs.
 * Back presses pop child fragments before the activity finishes.
 */
package com.valtetro.voip;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.commonlib.AudTabLayout;
import com.valtetro.commonlib.IconLabel;
import com.valtetro.commonlib.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTabActivity extends BaseVoipActivity implements Marker
{
    public AudTabLayout tabLayout;
    public Toolbar actionBar, messageBar;
    public ArrayList<IconLabel> tabItems = new ArrayList<IconLabel>();
    public ViewPager pager;
    /**
     * Index of the selected page. It is restored from lasttab in setupTabs, updated in
     * onPageSelected and saved in onDestroy.
     */
    public int currentTab = 0;
    /**
     * Passed to the pager in setupViews. A subclass may lower it before that call, and any value
     * below 2 also hides the tab strip.
     */
    public int offscreenPageLimit = 5;

    /**
     * Order matters here. setupActionBar must run before setupLocalAction, which reads actionBar,
     * and pager must exist before setupTabs binds the strip to it and selects the saved tab.
     */
    public void setupViews()
    {
        initViews();
        setupActionBar();
        findMessageBar();
        pager = (ViewPager)findViewById(R.id.viewPager);
        pager.setOffscreenPageLimit(offscreenPageLimit);
        pager.setAdapter(createPagerAdapter());
        setupTabs();
        setupLocalAction();
    }

    private void findMessageBar()
    {
        messageBar = (Toolbar)findViewById(R.id.gsl_message_bar);
    }

    public void setupTabs()
    {
        try
        {
            // A failed read is ignored and leaves currentTab at its previous value, which is 0 on
            // a first run.
            currentTab = appHelper.prefs.getInt("lasttab", 0);
        }
        catch (final Exception e)
        {
            //NO-OP
        }
        tabLayout = (AudTabLayout)findViewById(R.id.sliding_tabs);
        tabLayout.setTitleColor(0xffffffff);
        tabLayout.setFittingChildren(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tabstrip_color));
        tabLayout.setViewIds(R.layout.testtab, R.id.tabtext, R.id.tabimage);
        tabLayout.setTabPagerItemList(getTabItems());
        tabLayout.setTabType(AudTabLayout.TabType.ICON);
        tabLayout.setDividerColors(android.support.v4.content.ContextCompat.getColor(this, R.color.TabDividerColor));
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(final int state)
            {

            }

            @Override
            public void onPageScrolled(final int number, final float positionOffset, final int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(final int number)
            {
                // Any page change hides the toolbar action, so the page that wants it must show it
                // again with setLocalActionImage. sendTabChangeNotice runs before currentTab is
                // updated, so its oldtab extra holds the page being left: moving from 0 to 2 sends
                // number 2 and oldtab 0.
                setLocalActionVisible(false);
                tabLayout.setViewSelected(number);
                sendTabChangeNotice(number);
                currentTab = number;
            }
        });

        // Of these two actions, only ActionTabChange is handled by onBroadcastReceived below.
        registerAction(getString(R.string.ActionTabChange));
        registerAction(getString(R.string.ActionServiceConnected));

        if (offscreenPageLimit < 2)
        {
            tabLayout.setVisibility(View.GONE);
        }

        //Selecting Tab
        selectTab(currentTab);
    }

    public void setupLocalAction()
    {
        if (actionBar != null)
        {
            final ImageView localAction = (ImageView)actionBar.findViewById(R.id.imgLocalAction);
            // The button starts hidden and setLocalActionImage shows it. Clicks broadcast
            // ActionCustomMenuPressed with the index of the page selected at click time.
            localAction.setVisibility(View.GONE);
            localAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    sendCustomMenuBroadcast();
                }
            });
        }
    }

    public void sendCustomMenuBroadcast()
    {
        final Intent customMenuBroadcast = new Intent(getString(R.string.ActionCustomMenuPressed));
        customMenuBroadcast.putExtra("current", currentTab);
        sendBroadcast(customMenuBroadcast);
    }

    public void setupActionBar()
    {
        actionBar = (Toolbar)findViewById(R.id.gsl_action_bar);
        // The logo is set only when AppIdentity is 1. The title is blanked so the toolbar shows no
        // text.
        if (getResources().getInteger(R.integer.AppIdentity) == 1)
        {
            actionBar.setLogo(R.drawable.logo);
        }
        actionBar.setTitle("");
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawer(R.id.fragment_drawer);
    }

    /**
     * @param drawerId drawerId
     */
    public abstract void setupDrawer(int drawerId);

    /**
     * @return the adapter for the view pager
     */
    public abstract FragmentPagerAdapter createPagerAdapter();

    /**
     * @return the items shown as tabs
     */
    public abstract ArrayList<IconLabel> getTabItems();

    public abstract void initViews();

    /**
     * Subclasses override these hooks to change back handling. When shouldPopFragmentsOnBack
     * returns false, onBackPressed does nothing at all. When only shouldFinishOnBack returns
     * false, child fragments still pop but the activity stays open.
     */
    public boolean shouldPopFragmentsOnBack()
    {
        return true;
    }

    public boolean shouldFinishOnBack()
    {
        return true;
    }

    /**
     * @param tab tab
     * @param title title
     */
    public void setTabTitle(final int tab, final String title)
    {
        // The text is shown as the badge of the tab at index tab.
        tabLayout.setBadgeText(tab, title);
    }

    /**
     * @param visible visible
     */
    public void setLocalActionVisible(final boolean visible)
    {
        if (actionBar != null)
        {
            final ImageView localAction = (ImageView)actionBar.findViewById(R.id.imgLocalAction);
            localAction.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param intent intent
     */
    @Override
    public void onBroadcastReceived(final Intent intent)
    {

        if (intent.getAction().toString().equals(getString(R.string.ActionTabChange)))
        {
            // An intent without a tab extra selects page 1.
            selectTab(intent.hasExtra("tab") ? intent.getExtras().getInt("tab") : 1);
        }
    }

    /**
     * @param imgResourceId imgResourceId
     */
    public void setLocalActionImage(final int imgResourceId)
    {
        if (actionBar != null)
        {
            final ImageView localAction = (ImageView)actionBar.findViewById(R.id.imgLocalAction);
            localAction.setVisibility(View.VISIBLE);
            localAction.setImageResource(imgResourceId);
        }
    }

    /**
     * @param tab tab
     */
    public void selectTab(final int tab)
    {
        pager.setCurrentItem(tab);
        scheduleTabNotice(tab);
    }

    /**
     * @param tab tab
     */
    public void scheduleTabNotice(final int tab)
    {
        // Each call creates a new Timer whose single task sends the notice 1500 ms later. run
        // executes on that Timer's own thread rather than the main thread.
        final Timer rateTimer = new Timer();
        rateTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                sendTabChangeNotice(tab);
            }
        }, 1500);
    }

    /**
     * @param oldTab oldTab
     */
    protected void sendTabChangeNotice(final int oldTab)
    {
        try
        {
            // Keyboard-hiding failures are ignored so that the broadcast below is still sent.
            appHelper.hideKeyboard(tabLayout);
        }
        catch (final Exception exception)
        {
        }
        final Intent broadcastNotice = new Intent(getString(R.string.ActionTabChangeNotice));
        // number carries the tab argument, and oldtab carries currentTab as it stands at the
        // moment of the call.
        broadcastNotice.putExtra("number", oldTab);
        broadcastNotice.putExtra("oldtab", currentTab);
        sendBroadcast(broadcastNotice);
        appHelper.logDebug("broadcast sent", "REGDEBUG");
        try
        {
            // Only the first visible top-level fragment with a non-empty child back stack is
            // cleared. Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry,
            // and the return skips the remaining fragments. Any exception here is swallowed.
            final List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (final Fragment fragment : fragments)
            {
                if (fragment.isVisible())
                {
                    final FragmentManager childFm = fragment.getChildFragmentManager();
                    if (childFm.getBackStackEntryCount() > 0)
                    {
                        // pops the whole child back stack
                        childFm.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return;
                    }
                }
            }
        }
        catch (final Exception error)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        if (shouldPopFragmentsOnBack())
        {
            boolean poppedFragment = false;
            try
            {
                final List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (final Fragment fragment : fragments)
                {
                    if (fragment.isVisible())
                    {
                        final FragmentManager childFm = fragment.getChildFragmentManager();
                        if (childFm.getBackStackEntryCount() > 0)
                        {
                            // A back press pops only the top entry of the first visible fragment's
                            // child stack that has entries.
                            childFm.popBackStack();
                            poppedFragment = true;
                            break;
                        }
                    }
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
            // The activity closes through super only when no child entry was popped, which
            // includes the case where the fragment scan threw.
            if (!poppedFragment)
            {
                boolean finish = shouldFinishOnBack();
                if (finish)
                {
                    super.onBackPressed();
                }

            }
        }
    }

    @Override
    protected void onDestroy()
    {

        // Saved before super so that the next setupTabs reopens this tab.
        appHelper.prefsEditor.putInt("lasttab", currentTab);
        appHelper.prefsEditor.commit();
        super.onDestroy();
    }
}
