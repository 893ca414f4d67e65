/*
 * Robolectric tests of the customer screen that opens after a search. Each test opens AfterSearch
 * for a user, may switch bottom tabs, clicks the save button and checks the toast. Before each
 * test the backend is awaited and the device placed at a known position. The tests then deny
 * location, cut the network, turn providers off or take the backend down to reach each branch.
 */
package com.pribenex.rd_erp;

import static com.pribenex.rd_erp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pribenex.rd_erp.daily_transaction.AfterSearch;
import com.pribenex.rd_erp.daily_transaction.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Check-in, visit detail and check-out of one customer. */
@RunWith(RobolectricTestRunner.class)
public class AfterSearchTest {

    @Before
    public void backend() {
        // placeDevice at 12.97, 77.59 gives every test a known location until the test denies it.
        awaitBackend();
        placeDevice(12.97, 77.59);
    }

    private static AfterSearch open(String userId) {
        // setup drives the activity through create, start and resume, so its views are ready to
        // query.
        return Robolectric.buildActivity(AfterSearch.class, customerIntent(userId)).setup().get();
    }

    private static View tab(AfterSearch activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view2)).setSelectedItemId(item);
        // The decor view is returned after settle, so lookups see the views of the newly selected
        // tab.
        settle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void checkInStoresThePositionThatTheDeviceReports() {
        View screen = open("RAVI").getWindow().getDecorView();
        // With location denied, the click only toasts a retry message. After the device is placed,
        // the same click checks in and echoes the coordinates.
        denyLocation();
        assertEquals("Fetching Location, Kindly Try Again", toastOf(() -> click(screen, R.id.btncheck_in)));
        placeDevice(12.97, 77.59);
        assertEquals("Checked in to C001 at 12.97, 77.59", toastOf(() -> click(screen, R.id.btncheck_in)));
    }

    @Test
    public void visitRemarksAreStoredAndEmptyRemarksAreAskedFor() {
        View screen = tab(open("RAVI"), R.id.navigation_visit_detail);
        assertEquals("Sri Ganesh Traders", text(screen, R.id.name));
        // No remarks are typed yet, so only the remarks prompt appears.
        assertEquals("Kindly Enter the Remarks", toastOf(() -> click(screen, R.id.btncheck_in)));
        type(screen, R.id.remarks, "Discussed new order & payment");
        denyLocation();
        assertEquals("Fetching Location, Kindly Try Again", toastOf(() -> click(screen, R.id.btncheck_in)));
        placeDevice(12.97, 77.59);
        // With the backend down the save reports a connection failure. The next click with it up
        // saves, and the & in the remarks arrives whole.
        assertEquals("Unable to Connect to Server", toastWithBackendDown(() -> click(screen, R.id.btncheck_in)));
        assertEquals("Visit saved for C001: Discussed new order & payment", toastOf(() -> click(screen, R.id.btncheck_in)));
    }

    @Test
    public void checkOutAfterCheckInReturnsToSearch() {
        AfterSearch activity = open("RAVI");
        // This check-in is what lets the later check-out succeed and leave the screen.
        toastOf(() -> click(activity.getWindow().getDecorView(), R.id.btncheck_in));
        View screen = tab(activity, R.id.navigation_check_out);
        denyLocation();
        assertEquals("Fetching Location, Kindly Try Again", toastOf(() -> click(screen, R.id.btncheck_in)));
        placeDevice(12.97, 77.59);
        assertEquals("Checked out of C001 at 12.97, 77.59", toastOf(() -> click(screen, R.id.btncheck_in)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Search.class.getName(), next.getComponent().getClassName());
        assertEquals("RAVI", next.getStringExtra("userid"));
        // The restarted Search carries the user id, and CLEAR_TASK removes the finished customer
        // screen from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void checkOutWithoutCheckInOnlyShowsTheServersMessage() {
        AfterSearch activity = open("MEENA");
        View screen = tab(activity, R.id.navigation_check_out);
        // MEENA never checked in, so only the server's refusal is shown and no screen starts.
        assertEquals("No check-in found for C001", toastOf(() -> click(screen, R.id.btncheck_in)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTheNetworkOffASaveSaysNoInternet() {
        // A null active network makes the connectivity check report offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View screen = tab(open("RAVI"), R.id.navigation_visit_detail);
        type(screen, R.id.remarks, "Discussed new order");
        assertEquals("No Internet Connectivity", toastOf(() -> click(screen, R.id.btncheck_in)));
    }

    @Test
    public void withLocationOffASaveShowsTheGpsDialogAndSendsNothing() {
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AfterSearch activity = open("RAVI");
        // With both providers off, the click shows the GPS dialog, which is the latest dialog of
        // any kind, and no toast appears.
        click(activity.getWindow().getDecorView(), R.id.btncheck_in);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Location is off"));
        assertEquals(0, ShadowToast.shownToastCount());

        // Pressing the Settings button must start the system location settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
