/*
 * Robolectric tests that drive the Search screen against the backend started beside the tests.
 * Each test submits text as user RAVI and follows the intent the click starts, opening it as the
 * next screen. Together they cover paging with clickcount, text containing an ampersand, a search
 * that matches nothing, a backend that cannot be reached, blank input, and a row tap that carries
 * the customer into AfterSearch.
 */
package com.pribenex.rd_erp;

import static com.pribenex.rd_erp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenex.rd_erp.daily_transaction.AfterSearch;
import com.pribenex.rd_erp.daily_transaction.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs before each test so requests have a server to reach; awaitBackend polls a socket on the
     * proxy port and fails after 20 seconds.
     */
    @Before
    public void backend() {
        awaitBackend();
    }

    /**
     * setup() takes the activity through create, start and resume, for both the first intent and
     * intents the screens start themselves.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(Search.class, intent).setup().get();
    }

    /**
     * The one-slot array lets the lambda keep the intent it polled, while waitUntil idles the main
     * looper so the background request can finish and start the next screen.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity results(String text) {
        Activity search = open(new Intent(app(), Search.class).putExtra("userid", "RAVI"));
        type(search.getWindow().getDecorView(), R.id.txtsearch, text);
        click(search.getWindow().getDecorView(), R.id.btnsearch);
        return open(nextStarted(search));
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    /**
     * Expectations follow the backend's data: "traders" gives five rows and then one on page two,
     * so the next page carries clickcount 2, and a fresh search typed on page two restarts at 1.
     */
    @Test
    public void matchingTextListsRowsAndNextShowsPageTwo() {
        Activity page1 = results("traders");
        assertEquals(5, list(page1).getAdapter().getItemCount());
        assertEquals("C001", text(list(page1).getChildAt(0), R.id.row_code));
        assertEquals("Sri Ganesh Traders", text(list(page1).getChildAt(0), R.id.row_name));

        click(page1.getWindow().getDecorView(), R.id.fabnext);
        Activity page2 = open(nextStarted(page1));
        assertEquals(2, page2.getIntent().getIntExtra("clickcount", 0));
        assertEquals(1, list(page2).getAdapter().getItemCount());
        assertEquals("Venkat Motor Traders", text(list(page2).getChildAt(0), R.id.row_name));

        type(page2.getWindow().getDecorView(), R.id.txtsearch, "deccan");
        click(page2.getWindow().getDecorView(), R.id.btnsearch);
        Activity newSearch = open(nextStarted(page2));
        assertEquals(1, newSearch.getIntent().getIntExtra("clickcount", 0));
        assertEquals("Deccan Spares", text(list(newSearch).getChildAt(0), R.id.row_name));
    }

    @Test
    public void textWithAnAmpersandIsSearchedWhole() {
        Activity found = results("& Sons");
        assertEquals(1, list(found).getAdapter().getItemCount());
        assertEquals("Kumar & Sons", text(list(found).getChildAt(0), R.id.row_name));
    }

    @Test
    public void textMatchingNothingSaysNoRecordsFound() {
        Activity search = open(new Intent(app(), Search.class).putExtra("userid", "RAVI"));
        type(search.getWindow().getDecorView(), R.id.txtsearch, "zzz");
        // Two clicks on the same screen: first the backend answers with no rows, then the proxy
        // port points at a just-closed socket so the request cannot connect.
        assertEquals("No Records Found", toastOf(() -> click(search.getWindow().getDecorView(), R.id.btnsearch)));
        assertEquals("Unable to Connect to Server",
                toastWithBackendDown(() -> click(search.getWindow().getDecorView(), R.id.btnsearch)));
    }

    @Test
    public void emptyTextSendsNothing() {
        Activity search = open(new Intent(app(), Search.class).putExtra("userid", "RAVI"));
        type(search.getWindow().getDecorView(), R.id.txtsearch, "   ");
        click(search.getWindow().getDecorView(), R.id.btnsearch);
        // Idles the looper for 50 ms so that any dialog, toast or started intent from the click
        // would already show in the three checks.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void rowTapOpensTheCustomerOnTheCheckInScreen() {
        Activity page1 = results("traders");
        // Taps the centre of the second visible row, so the expected customer is C002, not the
        // first row.
        tap(list(page1), 1);
        Intent customer = nextStarted(page1);
        assertTrue(page1.isFinishing());
        assertEquals(AfterSearch.class.getName(), customer.getComponent().getClassName());

        // Opening AfterSearch from the tap's intent checks that its extras carry the code, name,
        // city and state.
        Activity afterSearch = Robolectric.buildActivity(AfterSearch.class, customer).setup().get();
        assertEquals("C002", text(afterSearch.getWindow().getDecorView(), R.id.code));
        assertEquals("Lakshmi Traders", text(afterSearch.getWindow().getDecorView(), R.id.name));
        assertEquals("Mysuru", text(afterSearch.getWindow().getDecorView(), R.id.city));
        assertEquals("Karnataka", text(afterSearch.getWindow().getDecorView(), R.id.state));
    }
}
