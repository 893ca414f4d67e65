/*
 * Robolectric tests of the login screen, with the backend awaited before each test. Each test
 * fills the two fields, clicks login, and checks the toast and the next started activity. Together
 * they cover a right pair, a pass code containing an ampersand, a wrong pass code and an outdated
 * installed version.
 */
package com.pribenex.rd_erp;

import static com.pribenex.rd_erp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.net.Uri;

import com.pribenex.rd_erp.daily_transaction.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void backend() {
        awaitBackend();
    }

    private Login login(String userId, String passCode) {
        // The fields are typed after setup, once the activity's views exist.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.userid, userId);
        type(login.getWindow().getDecorView(), R.id.passcode, passCode);
        return login;
    }

    @Test
    public void rightPairOpensSearchWithTheUsersId() {
        Login login = login("ravi", "1234");
        // The id typed in lower case comes back upper-cased, both in the greeting and in the extra
        // passed to Search.
        assertEquals("Welcome RAVI", toastOf(() -> click(login.getWindow().getDecorView(), R.id.btnlogin)));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Search.class.getName(), next.getComponent().getClassName());
        assertEquals("RAVI", next.getStringExtra("userid"));
    }

    @Test
    public void passCodeWithAnAmpersandIsSentWhole() {
        // A raw & would split the query, so this passes only if the pass code reaches the server
        // encoded and whole.
        Login login = login("arun", "12&34");
        assertEquals("Welcome ARUN", toastOf(() -> click(login.getWindow().getDecorView(), R.id.btnlogin)));
    }

    @Test
    public void wrongPassCodeOnlyShowsTheServersMessage() {
        Login login = login("ravi", "9999");
        assertEquals("Invalid User Id or Pass Code", toastOf(() -> click(login.getWindow().getDecorView(), R.id.btnlogin)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void oldVersionOpensTheStorePage() {
        // Setting 0.9 in the shadow package manager makes Login read it as the installed version,
        // so the server asks for an update.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        Login login = login("meena", "5678");
        assertEquals("Kindly update the app to version 1.0", toastOf(() -> click(login.getWindow().getDecorView(), R.id.btnlogin)));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("market://details?id=com.pribenex.rd_erp"), next.getData());
    }
}
