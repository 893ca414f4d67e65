/*
 * Shows one customer's details, taken from the host activity's intent, as read-only fields, and
 * saves a visit with the user's remarks and the device position. Location reaches the shared
 * latitude, longitude and address fields from two sources. One is the platform passive provider,
 * whose cached fix initLocation applies at once. The other is a Google Play services client, whose
 * onConnected and requestLocationUpdates deliver fused fixes later. The save button checks
 * connectivity, the location setting and the remarks, then calls initLocation and passes the
 * current field values to VisitSaveTask.
 */
package com.pribenex.rd_erp.daily_transaction.ui.visit_detail;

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
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.common.NetworkChecker;
import app.remote.tasks.VisitSaveTask;
import app.dialog.ActivityHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.pribenex.rd_erp.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class VisitDetailFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener
        , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {




    /**
     * Both coordinates start at 0.0. The save handler treats a pair of zeros as no fix yet, so a
     * real position at exactly 0,0 is treated the same way.
     */
    public double longitude;
    public double latitude;
    /**
     * Created in initLocation only after the permission check passes, and onLocationChanged calls
     * it for reverse geocoding.
     */
    public Geocoder geocoder;
    /**
     * Holds the first address line of the last fix that geocoded successfully. It stays empty
     * until then, and the save task receives whatever it holds.
     */
    public String address = "";
    /**
     * Set in onCreateView from the "userid" extra, as sledCode is from "sled_code". getStringExtra
     * gives null when an extra is absent.
     */
    public String userId = "";
    public String sledCode = "";
    /**
     * Built in initLocation before connect() is called, so it is set by the time onConnected
     * reaches requestLocationUpdates.
     */
    public LocationRequest locationRequest;
    public GoogleApiClient googleApiClient;


    /**
     * Kept as a field because the save click listener reads it after onCreateView has returned.
     */
    public TextInputEditText remarksInput;

    public VisitDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Each call replaces the client: the previous googleApiClient (null on the first call) goes to
     * ActivityHelper.stopLocationUpdates, then a new one is built and connected. connect() returns
     * before the connection completes, so fused fixes come later through onConnected. Without both
     * location permissions denied... rather, if neither permission is granted, it returns right
     * after connect, leaving geocoder and the coordinates untouched.
     */
    public final void initLocation(){
        // Create the location request to start receiving updates
        locationRequest = new LocationRequest();
        // Updates are asked for every 1000 ms, but the 1 ms fastest interval accepts them as
        // quickly as any other requester produces them.
        locationRequest.setFastestInterval(1L);
        locationRequest.setInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Build the Google API client for location services
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        ActivityHelper.stopLocationUpdates(getActivity(), this, googleApiClient);
        googleApiClient = builder.build();
        googleApiClient.connect();
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The passive provider only relays fixes that others obtain, at most every 1000 ms and
        // after 1 m of movement. Its last known fix may be null, which onLocationChanged ignores.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 1F, this);
        Location current = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        // Must exist before the manual onLocationChanged call below, because that call
        // reverse-geocodes.
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        onLocationChanged(current);

    }


    /**
     * Implements both listener interfaces, so passive and fused fixes overwrite the same fields
     * and the latest arrival wins.
     */
    @Override
    public void onLocationChanged(Location location) {
        // No cached location may be available yet
        if (location == null) {
            return;
        }

        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // At most one result is requested. On IOException the coordinates are already updated,
            // but address keeps its previous value.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude,1);
            if (null != addresses && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(
                        0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {

    }
    @Override
    public void onProviderDisabled(String provider) {

    }








    /*Called once the Google API client is connected*/
    @Override
    public void onConnected(Bundle savedInstanceState) {
        // On API 23 and above both permissions must be granted. If either is missing it returns
        // with no updates. If a cached fused fix exists it is stored and the return skips
        // requestLocationUpdates; only a null fix falls through to start continuous updates.
        if (Build.VERSION.SDK_INT >= 23){
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }else{
                return;
            }
        } else {
            // Below API 23 permissions are granted at install. So any cached fix is stored and
            // updates are always requested afterwards.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        requestLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the current client and this listener so location delivery can end with the
        // fragment.
        ActivityHelper.stopLocationUpdates(getActivity(), this, googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Starts fused updates to onLocationChanged with the interval and priority set in
     * initLocation. It relies on googleApiClient being connected, which is why onConnected is its
     * caller.
     */
    public final void requestLocationUpdates() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ActivityHelper.setupActionBar((AppCompatActivity)getActivity());
        View view = inflater.inflate(R.layout.fragment_visit_detail, container, false);

        // Permissions are requested when the view is created. They may still be denied when save
        // is tapped, in which case initLocation gets no passive fix.
        ActivityHelper.requestLocationPermissions(getActivity());
        EditText codeInput;
        EditText nameInput;
        EditText email;
        TextInputEditText mobile1;
        Button btnSave;
        // Values come from the host activity's intent, not fragment arguments, so they follow
        // whatever started that activity.
        Intent intent =  getActivity().getIntent();

        userId = intent.getStringExtra("userid");
        sledCode = intent.getStringExtra("sled_code");
        String customerName = intent.getStringExtra("name");
        String mobile1Id = intent.getStringExtra("mobile1");
        String emailId = intent.getStringExtra("email");




        codeInput = (TextInputEditText)view.findViewById(R.id.code);
        nameInput = (TextInputEditText)view.findViewById(R.id.name);
        mobile1 = (TextInputEditText)view.findViewById(R.id.mobile_1);
        email = (TextInputEditText)view.findViewById(R.id.email);
        remarksInput = (TextInputEditText) view.findViewById(R.id.remarks);
        btnSave = (Button)view.findViewById(R.id.btncheck_in);

        // Each identity field is disabled and set to black so it reads as plain text instead of
        // greyed-out input.
        codeInput.setText(sledCode);
        codeInput.setEnabled(false);
        codeInput.setTextColor(Color.BLACK);
        nameInput.setText(customerName);
        nameInput.setEnabled(false);
        nameInput.setTextColor(Color.BLACK);
        mobile1.setText(mobile1Id);
        mobile1.setEnabled(false);
        mobile1.setTextColor(Color.BLACK);
        email.setText(emailId);
        email.setEnabled(false);
        email.setTextColor(Color.BLACK);



        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, then the location setting (showing the GPS
                // dialog), then non-empty trimmed remarks. Only when all pass is location fetched
                // and the visit sent.
                if(NetworkChecker.getInstance(getActivity()).isConnected()){
                    if(ActivityHelper.isLocationDisabled(getActivity())){
                        ActivityHelper.showGpsDialog(getActivity());
                    }else{
                        String remarks = remarksInput.getText().toString().trim();
                        if(remarks.length() > 0){
                            // initLocation runs synchronously, so the task receives whatever
                            // latitude, longitude and address hold right after the cached passive
                            // fix is applied. With no fix yet, nothing is saved and the user is
                            // asked to try again.
                            initLocation();
                            if (latitude == 0.0 && longitude == 0.0) {
                                Toast.makeText(getContext(), "Fetching Location, Kindly Try Again", Toast.LENGTH_LONG).show();
                                return;
                            }
                            ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.MyTheme);
                            // The task receives a snapshot of the fields at this moment. A fused
                            // fix arriving later does not change what it sends.
                            new VisitSaveTask(getContext(),userId,sledCode,latitude,longitude,address,remarks,progressDialog,getActivity()).execute();
                        }else{
                            Toast.makeText(getContext(), "Kindly Enter the Remarks", Toast.LENGTH_LONG).show();
                        }

                    }
                }else{
                    Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_LONG).show();
                }
            }
        });






        return view;
    }

}
