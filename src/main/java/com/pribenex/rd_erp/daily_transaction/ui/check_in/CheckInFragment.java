/*
 * Shows a read-only customer record taken from the host activity's intent extras and, on a button
 * tap, sends a check-in through CheckInTask with the device's coordinates and a reverse-geocoded
 * address. Two location sources write the same latitude and longitude fields: the platform
 * LocationManager's passive provider and a Play services GoogleApiClient using the fused provider.
 * Each tap checks connectivity, then location settings, then reruns setupLocation, and it refuses
 * to send while both coordinates are 0.0. The Play services client is handed to
 * ActivityHelper.stopLocationUpdates before each reconnect and again in onDestroy.
 */
package com.pribenex.rd_erp.daily_transaction.ui.check_in;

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
import app.remote.tasks.CheckInTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CheckInFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Both come from the activity intent in onCreateView, are null if those extras are absent, and
     * are passed to CheckInTask as read.
     */
    public String userId = "";
    public String sledCode = "";

    /**
     * These stay 0.0 until a fix arrives, and no check-in is sent before then. Otherwise the
     * check-in sends the values held at click time.
     */
    public double latitude;
    public double longitude;
    /**
     * Only replaced when a lookup returns a result, so after a failed lookup it keeps the previous
     * address while the coordinates move on.
     */
    public String address = "";
    /**
     * Set in setupLocation after the permission check; onLocationChanged calls it without a null
     * check, so it must exist before any fix is delivered.
     */
    public Geocoder geocoder;
    /**
     * Lets the previous Play services client go and connects a new one on every call. Without a
     * location permission it stops there. Otherwise it asks the passive provider for
     * updates at most every 1000 ms or 1 m, and applies the last known fix straight away so the
     * fields are filled before the caller reads them.
     */
    public final void setupLocation() {
        // 1. Create an instance of location request (GPS tracking request object)
        locationRequest = new LocationRequest();
        // 2. Set its properties
        locationRequest.setFastestInterval(1L);
        // Used only by requestLocationUpdates: the fused provider aims for one fix per 1000 ms but
        // may deliver as often as every 1 ms when fixes are available.
        locationRequest.setInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // Runs with the old client before apiClient is replaced; on the first call that value is
        // still null.
        ActivityHelper.stopLocationUpdates(getActivity(), this, apiClient);
        apiClient = builder.build();
        apiClient.connect();

        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Returns only when both permissions are missing, so one granted permission is enough
        // here; the client above is already connecting either way.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The passive provider only reports fixes that other providers or apps produce, and this
        // listener gets them at most once per 1000 ms and per 1 m moved.
        service.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                1000,
                1, this);
        // Null when no cached fix exists, in which case onLocationChanged leaves the fields as
        // they were, which is 0.0 before any fix.
        Location location = service.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        onLocationChanged(location);
    }

    public LocationRequest locationRequest;
    // Google client to interact with Google API
    public GoogleApiClient apiClient;

    /**
     * Registers this fragment with the fused provider using locationRequest, so setupLocation must
     * have run first. On API 23+ it needs both fine and coarse permission, which is stricter than
     * setupLocation, where either one is enough.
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

    /**
     * Fills every field from the activity's intent rather than fragment arguments; absent extras
     * give null values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());
        View root = inflater.inflate(R.layout.fragment_check_in, container, false);
        // The request is answered asynchronously. If a tap comes before it is granted,
        // setupLocation stops at its permission check and the 0.0 test in the tap handler shows
        // the retry toast.
        ActivityHelper.requestLocationPermissions(getActivity());
        Intent intent = getActivity().getIntent() ;


        userId = intent.getStringExtra("userid");
        sledCode = intent.getStringExtra("sled_code");


        String name = intent.getStringExtra("name");
        String mobile1 = intent.getStringExtra("mobile1");
        String mobile2 = intent.getStringExtra("mobile2");
        String email = intent.getStringExtra("email");
        String add_line1 = intent.getStringExtra("add_line1");
        String add_line2 = intent.getStringExtra("add_line2");
        String add_line3 = intent.getStringExtra("add_line3");
        String branch = intent.getStringExtra("branch");
        String city = intent.getStringExtra("city");
        String state = intent.getStringExtra("state");
        String pin = intent.getStringExtra("pin");

        Button btnCheckIn = root.findViewById(R.id.btncheck_in);

        TextInputEditText code = root.findViewById(R.id.code);
        TextInputEditText Name = root.findViewById(R.id.name);
        TextInputEditText Mobile1 = root.findViewById(R.id.mobile_1);
        TextInputEditText Mobile2 = root.findViewById(R.id.mobile_2);
        TextInputEditText Email = root.findViewById(R.id.email);
        TextInputEditText Add1 = root.findViewById(R.id.add1);
        TextInputEditText Add2 = root.findViewById(R.id.add2);
        TextInputEditText Add3 = root.findViewById(R.id.add3);
        TextInputEditText Branch = root.findViewById(R.id.branch);
        TextInputEditText City = root.findViewById(R.id.city);
        TextInputEditText State = root.findViewById(R.id.state);
        TextInputEditText Pin = root.findViewById(R.id.pin);

        code.setText(sledCode);
        // Each field is disabled and given black text; the same three steps repeat for every field
        // below, and none of the values is read back.
        code.setEnabled(false);
        code.setTextColor(Color.BLACK);

        Name.setText(name);
        Name.setEnabled(false);
        Name.setTextColor(Color.BLACK);

        Mobile1.setText(mobile1);
        Mobile1.setEnabled(false);
        Mobile1.setTextColor(Color.BLACK);

        Mobile2.setText(mobile2);
        Mobile2.setEnabled(false);
        Mobile2.setTextColor(Color.BLACK);

        Email.setText(email);
        Email.setEnabled(false);
        Email.setTextColor(Color.BLACK);


        Add1.setText(add_line1);
        Add1.setEnabled(false);
        Add1.setTextColor(Color.BLACK);

        Add2.setText(add_line2);
        Add2.setEnabled(false);
        Add2.setTextColor(Color.BLACK);

        Add3.setText(add_line3);
        Add3.setEnabled(false);
        Add3.setTextColor(Color.BLACK);

        Branch.setText(branch);
        Branch.setEnabled(false);
        Branch.setTextColor(Color.BLACK);

        City.setText(city);
        City.setEnabled(false);
        City.setTextColor(Color.BLACK);

        State.setText(state);
        State.setEnabled(false);
        State.setTextColor(Color.BLACK);

        Pin.setText(pin);
        Pin.setEnabled(false);
        Pin.setTextColor(Color.BLACK);

        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, location settings, then a usable fix; the dialog
                // and task are created only when all three pass.
                if(NetworkChecker.getInstance(getActivity()).isConnected())
                {
                    if(ActivityHelper.isLocationDisabled(getActivity()))
                    {
                        ActivityHelper.showGpsDialog(getActivity());
                    } else {
                        // This runs synchronously, so the cached fix is applied before the task is
                        // built. Updates arriving afterwards reach the next tap.
                        setupLocation();
                        // Nothing is sent before the first fix arrives.
                        if (latitude == 0.0 && longitude == 0.0) {
                            // Example: a first tap with no cached passive fix leaves both at 0.0,
                            // so this shows. A later tap gets past the check once onConnected or
                            // an update has stored a fix. A real fix at exactly 0,0 is handled the
                            // same way.
                            Toast.makeText(getContext(), "Fetching Location, Kindly Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A new dialog per tap, not shown here; it goes to CheckInTask along with
                        // the activity.
                        ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyTheme);

                        // The task gets the values current at this moment; the address may still
                        // be "" if no lookup succeeded.
                        new CheckInTask(getContext(), userId, sledCode,
                                latitude,
                                longitude,
                                address, pd, getActivity()).execute();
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
        // Passes the current client, null if setupLocation never ran, to the same helper that
        // setupLocation calls before reconnecting.
        ActivityHelper.stopLocationUpdates(getActivity(), this, apiClient);
    }

    /**
     * Suspension is ignored; the fields keep their last values and the next tap builds a new
     * client.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Called once apiClient connects. A fused last location is stored without geocoding, so
     * address can describe an earlier fix until onLocationChanged runs again.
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
     * Failure is ignored, so only the passive provider can then supply a fix for the next tap.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * One method serves both the platform and the Play services listener, since both interfaces
     * declare onLocationChanged(Location); setupLocation also calls it directly with the cached
     * fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        try{
            // The coordinates are stored before geocoding, so they are kept even when the lookup
            // below throws.
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // A blocking lookup on the calling thread that asks for at most one result and keeps
            // only its first address line. An empty or null list leaves address unchanged, and an
            // IOException is only printed.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if(addressList != null && addressList.size() > 0) {
                address = addressList.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();}
    }

    /**
     * Provider events are ignored; the tap handler checks location settings itself through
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
