/*
 * Stateless static helpers that screens call around location-based work. They check and ask for
 * location permission, detect when no location provider is on and then offer the settings screen,
 * and release location updates when the work ends. Two dialogs follow the same AlertDialog
 * pattern, titled with the app name: one points to location settings, the other confirms leaving
 * the screen. Each helper acts only on the activity passed in.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pribenex.rd_erp.R;

/**
 * Action bar, location permission and location setting helpers, and the dialogs shared by the
 * screens.
 */
public final class ActivityHelper {

    public static void setupActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; in that case nothing
        // is shown.
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public static void requestLocationPermissions(Activity activity) {
        // If either permission is missing, one request asks for both. The answer reaches the
        // activity's onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    public static boolean isLocationDisabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // True only when both GPS and network providers are off; one enabled provider counts as
        // location on.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Ends the platform location updates that the listener gets and disconnects the Play services
     * client, if there is one.
     */
    public static void stopLocationUpdates(Activity activity, LocationListener listener, GoogleApiClient client) {
        ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        // client may be null for callers that never built a Play services client, and then only
        // the platform updates are removed.
        if (client != null) {
            client.disconnect();
        }
    }

    public static void showGpsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Location is off. Kindly turn on the location to continue.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings. The dialog has no negative button,
                        // so back or an outside tap dismisses it.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    public static void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to Exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishing ends only the activity given, not other activities in its
                        // task.
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
