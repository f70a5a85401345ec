/*
 * Shows one page fragment at a time inside a plain FrameLayout. The options menu lists the four
 * titles, and each title's index serves as the menu item id and as the argument to showPage, which
 * maps the index to a fragment, sets the screen title and replaces the current page.
 */
package mwg.protowellness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import fragment.AlertsFragment;
import fragment.NotificationsFragment;
import fragment.SleepstatusFragment;
import fragment.VitalsFragment;

/**
 * The cloud screen: the Alerts, Vitals, Sleep status and Notifications pages, chosen from the
 * options menu; Alerts comes first.
 */
public class CloudNavigationDrawerActivity extends FragmentActivity {
    /**
     * The order here decides the menu ids and must match the cases in showPage: 0 Alerts, 1
     * Vitals, 2 Sleep status and 3 Notifications.
     */
    private static final String[] PAGE_TITLES = {"Alerts", "Vitals", "Sleep status", "Notifications"};

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The container needs an id because the fragment transaction in showPage places pages by
        // id.
        container.setId(View.generateViewId());
        setContentView(container);
        // The first page is added only on a fresh start; after a recreation the fragment manager
        // restores the page that was showing.
        if (savedInstanceState == null)
            showPage(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < PAGE_TITLES.length; i++)
            menu.add(Menu.NONE, i, i, PAGE_TITLES[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids 0 to 3 come from the menu built here; any other item goes to the default
        // handling.
        if (item.getItemId() >= 0 && item.getItemId() < PAGE_TITLES.length) {
            showPage(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPage(int index) {
        Fragment page;
        switch (index) {
            case 1:
                page = VitalsFragment.newInstance(index);
                break;
            case 2:
                page = SleepstatusFragment.newInstance(index);
                break;
            case 3:
                page = NotificationsFragment.newInstance(index);
                break;
            // Index 0 lands here, and so would any index without its own case.
            default:
                page = AlertsFragment.newInstance(index);
                break;
        }
        setTitle(PAGE_TITLES[index]);
        // replace removes the previous page. Nothing goes on the back stack, so Back leaves the
        // activity instead of returning to the earlier page.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), page).commit();
    }
}
