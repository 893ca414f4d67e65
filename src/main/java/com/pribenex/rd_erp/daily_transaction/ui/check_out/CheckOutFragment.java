/*
 * Shows the customer code and name from the host activity's intent and, on a button tap, sends a
 * check-out through CheckOutTask with the device's coordinates and a reverse-geocoded address.
 * Location comes from the platform passive provider and a Play services fused client, and both
 * write the same latitude and longitude fields. A tap checks connectivity and location settings,
 * reruns setupLocation, and sends nothing while both coordinates are 0.0. The Play services client
 * is passed to ActivityHelper.stopLocationUpdates before each reconnect and in onDestroy.
 */
package com.pribenex.rd_erp.daily_transaction.ui.check_out;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.pribenex.rd_erp.R;

import app.core.common.NetworkChecker;
import app.dialog.ActivityHelper;
import app.remote.tasks.CheckOutTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CheckOutFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read from the activity intent in onCreateView, null when the extras are absent, and passed
     * to CheckOutTask as read.
     */
    public String userId = "";
    public String sledCode = "";

    /**
     * These stay 0.0 until a fix arrives, and no check-out is sent before then. Otherwise the
     * check-out sends the values held at click time.
     */
    public double latitude;
    public double longitude;
    /**
     * Replaced only when a lookup returns a result; otherwise it keeps its previous value.
     */
    public String address = "";
    /**
     * Created in setupLocation after the permission check; onLocationChanged uses it without a
     * null check.
     */
    public Geocoder geocoder;

    /**
     * Lets the previous Play services client go and connects a new one on every call. Without a
     * location permission it stops there; otherwise it asks the passive provider for updates at
     * most every 1000 ms or 1 m, and applies the last known fix immediately.
     */
    public final void setupLocation() {
        // 1. Create an instance of location request (GPS tracking request object)
        locationRequest = new LocationRequest();
        // 2. Set its properties
        locationRequest.setFastestInterval(1L);
        // Only requestLocationUpdates uses this request: about one fused fix per 1000 ms, and as
        // often as every 1 ms when fixes are available.
        locationRequest.setInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // Given the old client before apiClient is replaced; that value is null on the first call.
        ActivityHelper.stopLocationUpdates(getActivity(), this, apiClient);
        apiClient = builder.build();
        apiClient.connect();

        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Stops only when both permissions are missing, whereas requestLocationUpdates needs both
        // granted on API 23+.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passive updates arrive only when some other provider or app produces a fix, at most once
        // per 1000 ms and 1 m.
        service.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                1000,
                1, this);
        // Null when nothing is cached, which leaves the fields unchanged.
        Location location = service.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        onLocationChanged(location);
    }


    public LocationRequest locationRequest;
    public GoogleApiClient apiClient;

    /**
     * Registers with the fused provider using locationRequest, so it relies on setupLocation
     * having set that request and the client.
     */
    public final void requestLocationUpdates() {
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Request location updates with
        // apiClient(GoogleApiClient),
        // locationRequest( the object created for FusedLocationAPi) and
        // this object as the listener
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());
        View root = inflater.inflate(R.layout.fragment_check_out, container, false);
        // Answered asynchronously; a tap before the grant stops setupLocation at its permission
        // check and ends at the retry toast.
        ActivityHelper.requestLocationPermissions(getActivity());
        Intent intent = getActivity().getIntent();

        userId = intent.getStringExtra("userid");
        sledCode = intent.getStringExtra("sled_code");

        String name = intent.getStringExtra("name");

        Button btnCheckOut = root.findViewById(R.id.btncheck_in);

        TextInputEditText code = root.findViewById(R.id.code);
        TextInputEditText Name = root.findViewById(R.id.name);

        // Code and name are shown disabled with black text and are never read back.
        code.setText(sledCode);
        code.setEnabled(false);
        code.setTextColor(Color.BLACK);

        Name.setText(name);
        Name.setEnabled(false);
        Name.setTextColor(Color.BLACK);

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network first, then location settings, then a usable fix; the dialog and task
                // are created only when all three pass.
                if(NetworkChecker.getInstance(getActivity()).isConnected())
                {
                    if(ActivityHelper.isLocationDisabled(getActivity()))
                    {
                        ActivityHelper.showGpsDialog(getActivity());
                    } else {
                        // This runs synchronously, so only the cached fix can reach this
                        // check-out. Later updates reach the next tap.
                        setupLocation();
                        // Nothing is sent before the first fix arrives.
                        if (latitude == 0.0 && longitude == 0.0) {
                            // Example: a first tap with nothing cached leaves both at 0.0, so this
                            // toast shows. A later tap gets past the check once onConnected or an
                            // update has stored a fix. A real fix at exactly 0,0 is refused too.
                            Toast.makeText(getContext(), "Fetching Location, Kindly Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Created per tap and not shown here; CheckOutTask receives it along with
                        // the activity.
                        ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyTheme);

                        // The argument order differs from CheckInTask's: address comes before the
                        // coordinates and the context after them.
                        new CheckOutTask(userId,
                                sledCode,
                                address,
                                latitude,
                                longitude,
                                getContext(), pd, getActivity()).execute();
                    }
                } else {
                    Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_LONG).show();
                }
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the current client, null if no tap ever ran setupLocation, to the helper that
        // setupLocation uses before reconnecting.
        ActivityHelper.stopLocationUpdates(getActivity(), this, apiClient);
    }

    /**
     * Ignored; the fields keep their last values and the next tap connects a new client.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Runs after apiClient connects and stores a fused last location without geocoding, so address
     * may still describe an earlier fix.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Since Android 6.0, API 23+
        // the location permissions have to be granted explicitly
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // return if the user has not granted the location permissions.
                return;
            }}
        // Get the last location of this device through the FusedLocationProviderApi
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
        }
        // request updates when there is no last location, and always below API 23
        requestLocationUpdates();
    }

    /**
     * Ignored; the passive provider then stays the only source of fixes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Serves both listener interfaces, which declare the same onLocationChanged(Location), and is
     * also called directly by setupLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        try{
            latitude = location.getLatitude();
            // The coordinates are stored before the lookup, so they stay updated if it throws.
            longitude = location.getLongitude();

            // A blocking lookup for at most one result that keeps its first address line. An empty
            // or null list changes nothing, and an IOException is only printed.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if(addressList != null && addressList.size() > 0) {
                address = addressList.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();}
    }

    /**
     * Provider events are ignored; the tap handler checks location settings through
     * ActivityHelper.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
