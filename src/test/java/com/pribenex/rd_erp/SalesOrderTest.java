/*
 * Robolectric tests of the sales order tab and the expense tab. Their spinners and item list load
 * from the backend, which is awaited before each test. pickItem, enterQty and confirmLine stand
 * for the user's steps. The main test walks a whole order: picking lines, checking amounts,
 * refused and failed submits, a good submit, and deleting a line.
 */
package com.pribenex.rd_erp;

import static com.pribenex.rd_erp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pribenex.rd_erp.daily_transaction.AfterSearch;
import com.pribenex.rd_erp.daily_transaction.Search;
import com.pribenex.rd_erp.daily_transaction.ui.sales_order.SalesOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales order and expenditure screens, whose lists come from the server. */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderTest {

    @Before
    public void backend() {
        awaitBackend();
        placeDevice(12.97, 77.59);
    }

    private static void pickItem(View screen, int position) {
        AutoCompleteTextView item = screen.findViewById(R.id.auto_item_code);
        // Setting the text does not fire the listener, so it is called directly with the position
        // as both position and id. Parent and view are null, so this works only while the listener
        // uses the position alone.
        item.setText((String) item.getAdapter().getItem(position));
        item.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private static void enterQty(View screen, String qty) {
        type(screen, R.id.qty, qty);
        // Only an Enter key-down is sent. The screen computes the amount from it, as the later
        // check of 500 for 2 × 250 shows.
        screen.findViewById(R.id.qty).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void confirmLine(View screen, String remarks) {
        type(screen, R.id.item_remarks, remarks);
        click(screen, R.id.btnconfirm);
        settle();
    }

    @Test
    public void linesAreConfirmedDeletedAndSubmitted() {
        AfterSearch activity = Robolectric.buildActivity(AfterSearch.class, customerIntent("RAVI")).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view2)).setSelectedItemId(R.id.navigation_sales_order);
        settle();
        View screen = activity.getWindow().getDecorView();
        Spinner distributors = screen.findViewById(R.id.spin_code_distributor);
        AutoCompleteTextView item = screen.findViewById(R.id.auto_item_code);
        // The lists arrive in the background, so the test waits until both adapters are set.
        waitUntil(() -> distributors.getAdapter() != null && item.getAdapter() != null);
        assertEquals("Select Distributor *", distributors.getAdapter().getItem(0));
        // The distributor spinner's three entries include the prompt at position 0, so two
        // distributors are offered; the item list holds three items.
        assertEquals(3, distributors.getAdapter().getCount());
        assertEquals(3, item.getAdapter().getCount());

        pickItem(screen, 0);
        assertEquals("BRK-01", text(screen, R.id.item_code));
        assertEquals("101", text(screen, R.id.item_id));
        assertEquals("250", text(screen, R.id.part_cost));
        ImageView image = screen.findViewById(R.id.item_image);
        // The item picture also loads in the background; the test waits for a bitmap 64 pixels
        // wide.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        enterQty(screen, "2");
        assertEquals("500", text(screen, R.id.amount));
        confirmLine(screen, "urgent & boxed");
        pickItem(screen, 1);
        enterQty(screen, "3");
        confirmLine(screen, "stock");
        pickItem(screen, 2);
        // The third item costs 92.5, so a quantity of 2 gives 185.0. It is never confirmed, so it
        // stays out of the two saved lines.
        assertEquals("92.5", text(screen, R.id.part_cost));
        enterQty(screen, "2");
        assertEquals("185.0", text(screen, R.id.amount));

        RecyclerView lines = screen.findViewById(R.id.item_recyclerview);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("Oil Filter", text(lines.getChildAt(1), R.id.row_item_name));
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment2);
        SalesOrderFragment fragment = (SalesOrderFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The fragment's table, read through dbHelper, holds the same two lines that the list
        // shows.
        assertEquals(2, fragment.dbHelper.getItems().size());

        type(screen, R.id.remarks, "first order");
        // Remarks without a distributor are refused. A distributor with empty remarks then gets
        // the same message.
        assertEquals("Item / Remarks / Distributor Name is missing", toastOf(() -> click(screen, R.id.btnsubmit)));
        distributors.setSelection(1);
        settle();
        type(screen, R.id.remarks, "");
        assertEquals("Item / Remarks / Distributor Name is missing", toastOf(() -> click(screen, R.id.btnsubmit)));
        type(screen, R.id.remarks, "first order");
        denyLocation();
        assertEquals("Fetching Location, Kindly Try Again", toastOf(() -> click(screen, R.id.btnsubmit)));
        placeDevice(12.97, 77.59);
        // The failed submit keeps the lines, so the next submit still sends 2 lines.
        assertEquals("Unable to Connect to Server", toastWithBackendDown(() -> click(screen, R.id.btnsubmit)));
        assertEquals("Sales order saved for C001 via D01: 2 lines, total 860",
                toastOf(() -> click(screen, R.id.btnsubmit)));

        // Tapping the first line opens a dialog whose negative button deletes that line from both
        // the list and the table.
        tap(lines, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Oil Filter", fragment.dbHelper.getItems().get(0).itemName);
        assertEquals("Confirm Item Details", toastOf(() -> click(screen, R.id.btnsubmit)));
    }

    @Test
    public void listsThatCannotBeFetchedSaySo() {
        AfterSearch activity = Robolectric.buildActivity(AfterSearch.class, customerIntent("RAVI")).setup().get();
        // With the backend down, opening the tab makes both list loads fail. Two connection toasts
        // appear, and none of them says No Records Found.
        assertEquals("Unable to Connect to Server", toastWithBackendDown(() -> {
            ((BottomNavigationView) activity.findViewById(R.id.nav_view2)).setSelectedItemId(R.id.navigation_sales_order);
            waitUntil(() -> ShadowToast.shownToastCount() == 2);
        }));
        assertFalse(ShadowToast.showedToast("No Records Found"));
    }

    @Test
    public void expensesAreSavedUnderAChosenHead() {
        // Expense heads live on the Search dashboard tab, so no customer is needed.
        Search search = Robolectric.buildActivity(Search.class, new Intent(app(), Search.class).putExtra("userid", "RAVI"))
                .setup().get();
        ((BottomNavigationView) search.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        settle();
        View screen = search.getWindow().getDecorView();
        Spinner heads = screen.findViewById(R.id.spin_code);
        waitUntil(() -> heads.getAdapter() != null);
        assertEquals("Select Expense Detail *", heads.getAdapter().getItem(0));
        assertEquals(3, heads.getAdapter().getCount());
        settle();

        type(screen, R.id.amount, "150");
        type(screen, R.id.remarks, "taxi & tip");
        // The prompt entry is still selected, so the save is refused even though amount and
        // remarks are filled.
        assertEquals("Either Expense Detail / Amount / Remarks are missing", toastOf(() -> click(screen, R.id.btncheck_in)));
        heads.setSelection(1);
        settle();
        denyLocation();
        assertEquals("Fetching Location, Kindly Try Again", toastOf(() -> click(screen, R.id.btncheck_in)));
        placeDevice(12.97, 77.59);
        assertEquals("Unable to Connect to Server", toastWithBackendDown(() -> click(screen, R.id.btncheck_in)));
        // The & in the remarks reaches the server whole.
        assertEquals("Expense saved: Travel 150, taxi & tip", toastOf(() -> click(screen, R.id.btncheck_in)));
    }
}
