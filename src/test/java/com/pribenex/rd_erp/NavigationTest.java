/*
 * Robolectric tests of moving between screens, with no backend wait. The launcher intent opens
 * Login, Search and AfterSearch start with their first destinations, and a Search tab shows the
 * view model's message. Back leads from AfterSearch to Search and from Search to an exit prompt.
 * Search is always built with the userid extra RAVI.
 */
package com.pribenex.rd_erp;

import static com.pribenex.rd_erp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pribenex.rd_erp.daily_transaction.AfterSearch;
import com.pribenex.rd_erp.daily_transaction.Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private Search search() {
        // Search gets the userid extra in the same way LoginTest sees it passed after a successful
        // login.
        return Robolectric.buildActivity(Search.class, new Intent(app(), Search.class).putExtra("userid", "RAVI")).setup().get();
    }

    @Test
    public void launcherShowsLoginAndEachActivityOpensItsStartDestination() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        // The launch intent must name Login, which shows Login is the launcher activity.
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        for (int id : new int[]{R.id.userid, R.id.passcode, R.id.btnlogin}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertNotNull(search().findViewById(R.id.txtsearch));
        AfterSearch afterSearch = Robolectric.buildActivity(AfterSearch.class, customerIntent("RAVI")).setup().get();
        assertNotNull(afterSearch.findViewById(R.id.pin));
        BottomNavigationView bar = afterSearch.findViewById(R.id.nav_view2);
        // Every bottom tab must show its title in either its small or its large label, whichever
        // the bar uses for that item.
        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            View tab = bar.findViewById(item.getItemId());
            assertTrue(item.getTitle() + " shows its title",
                    tab.findViewById(com.google.android.material.R.id.smallLabel).isShown()
                            || tab.findViewById(com.google.android.material.R.id.largeLabel).isShown());
        }
    }

    @Test
    public void markLeaveShowsTheViewModelsMessage() {
        Search search = search();
        ((BottomNavigationView) search.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        settle();
        assertEquals("Mark Leave is coming soon", text(search.getWindow().getDecorView(), R.id.text_notifications));
    }

    @Test
    public void backInAfterSearchOpensSearchWithTheSameUser() {
        Robolectric.buildActivity(AfterSearch.class, customerIntent("RAVI")).setup().get().onBackPressed();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Search.class.getName(), next.getComponent().getClassName());
        assertEquals("RAVI", next.getStringExtra("userid"));
    }

    @Test
    public void backInSearchAsksBeforeExiting() {
        Search search = search();
        search.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the dialog and Search stays open; Yes on a second prompt finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(search.isFinishing());
        search.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(search.isFinishing());
    }
}
