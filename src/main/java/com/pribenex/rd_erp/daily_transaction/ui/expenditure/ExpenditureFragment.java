/*
 * Records one expense entry: it starts ExpenseListTask, reads the spinner, amount and remarks on a
 * button press, and sends them with the current position through ExpenseSaveTask. The position has
 * two sources. The platform passive provider feeds onLocationChanged, which also reverse-geocodes
 * into address. A Play services client feeds onConnected, which copies the last fused fix or asks
 * for more. Both write the shared latitude and longitude fields that the save reads, and 0.0 for
 * both counts as no fix. The client is handed back to ActivityHelper when the fragment is
 * destroyed.
 */
package com.pribenex.rd_erp.daily_transaction.ui.expenditure;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.common.NetworkChecker;
import app.dialog.ActivityHelper;
import app.remote.tasks.ExpenseListTask;
import app.remote.tasks.ExpenseSaveTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.pribenex.rd_erp.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpenditureFragment extends Fragment implements LocationListener,
        com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read only inside the click handler, so edits made before the press are all that count.
     */
    public TextInputEditText remarksInput, amountInput;
    /**
     * Maps a spinner label to the code that is sent. A label missing from the map is sent as the
     * code itself. The map is static, so every instance shares it.
     */
    public static HashMap<String, String> expenseCodes = new HashMap<>();
    public static Spinner expenseSpinner;
    /**
     * These start as empty strings, so a press before any spinner selection fails the length check
     * on expenseCode. userId is overwritten from the intent and can become null.
     */
    public String selectedExpense = "", expenseCode = "", address = "", amount = "", remarks = "", userId = "";
    public Geocoder geocoder;
    /**
     * Both stay 0.0 until a fix arrives. The click handler treats that pair as no position yet.
     */
    public double latitude, longitude;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;


    public ExpenditureFragment() {
        // Required empty public constructor
    }


    /**
     * Rebuilds the location request and connects a new client on every call, letting the previous
     * one go. Without a location permission it stops there; otherwise it registers for passive
     * updates, then seeds the position from the last cached fix.
     */
    public void startLocationUpdates() {
        // Create the location request
        locationRequest = new LocationRequest();
        // These values reach the fused provider only when requestLocationUpdates passes
        // locationRequest to it: updates every 1000 ms, no faster than 1 ms apart, at high
        // accuracy.
        locationRequest.setFastestInterval(1L);
        locationRequest.setInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // Passes the client from the previous call (null on the first call) to ActivityHelper
        // before the field is replaced, so the old client is not lost untracked.
        ActivityHelper.stopLocationUpdates(getActivity(), this, googleApiClient);
        googleApiClient = builder.build();
        // connect() is asynchronous, so onConnected runs after this method returns. Its fix is too
        // late for a save started in the same click.
        googleApiClient.connect();

        LocationManager locationManager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location;

        // Either permission is enough here, while requestLocationUpdates and onConnected on M and
        // above need both.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The passive provider only delivers fixes that other requests produce, at most one per
        // 1000 ms and 1 metre.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        // Must be set before the call below, because onLocationChanged dereferences geocoder.
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        if (location != null) {
            // Runs synchronously, so a cached fix is already stored when the click handler checks
            // the coordinates.
            onLocationChanged(location);
        }
    }


    /**
     * Registers this fragment for fused updates at the rate set in locationRequest. Below M,
     * permissions are granted at install time, so no check is made. It is called from onConnected
     * and needs googleApiClient to be connected.
     */
    public final void requestLocationUpdates() {
        // Request location updates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest
                    .permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                            .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                        this);
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                    this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());
        View root = inflater.inflate(R.layout.fragment_expenditure, container, false);

        ActivityHelper.requestLocationPermissions(getActivity());

        // One dialog is shared by the list task and every save task started from this view.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.MyTheme);

        new ExpenseListTask(getContext(), progressDialog, getActivity()).execute();

        expenseSpinner = (Spinner) root.findViewById(R.id.spin_code);
        amountInput = (TextInputEditText) root.findViewById(R.id.amount);
        remarksInput = (TextInputEditText) root.findViewById(R.id.remarks);
        Button button = (Button) root.findViewById(R.id.btncheck_in);

        Intent intent = getActivity().getIntent();
        // Null when the host activity's intent has no "userid" extra.
        userId = intent.getStringExtra("userid");


        expenseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // For example, a label found in expenseCodes yields its mapped code, while an
                // unknown label such as the prompt text becomes the code unchanged and is blanked
                // at the check below.
                selectedExpense = expenseSpinner.getSelectedItem().toString().trim();
                expenseCode = expenseCodes.containsKey(selectedExpense) ? expenseCodes.get(selectedExpense) : selectedExpense;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: network, then the location setting, then the fields.
                // Any failure shows a toast or the GPS dialog and sends nothing.
                if (NetworkChecker.getInstance(getActivity()).isConnected()) {


                    if (ActivityHelper.isLocationDisabled(getActivity())) {
                        ActivityHelper.showGpsDialog(getActivity());
                    } else {

                        amount = amountInput.getText().toString().trim();
                        remarks = remarksInput.getText().toString().trim();
                        // The prompt entry counts as no selection, so it fails the length check
                        // that follows.
                        if (expenseCode.equalsIgnoreCase("Select Expense Detail *"))
                            expenseCode = "";
                        if (expenseCode.length() > 0 && amount.length() > 0 &&
                                remarks.length() > 0) {

                            // The save below starts right after this call, so it sends whatever
                            // position is set by then. That is the cached fix if one exists,
                            // otherwise the previous values. With no fix yet, nothing is saved.
                            startLocationUpdates();
                            if (latitude == 0.0 && longitude == 0.0) {
                                Toast.makeText(getContext(), "Fetching Location, Kindly Try Again", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // address is empty if geocoding never succeeded, or it holds the text
                            // from an earlier fix if the latest lookup found nothing.
                            new ExpenseSaveTask(getContext(), userId, expenseCode, amount, remarks,
                                    latitude, longitude, address, progressDialog, getActivity())
                                    .execute();
                        } else {
                            Toast.makeText(getContext(), "Either Expense Detail / Amount / " +
                                    "Remarks are missing", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "No Internet Connectivity",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client created by the most recent startLocationUpdates call.
        ActivityHelper.stopLocationUpdates(getActivity(), this, googleApiClient);
    }

    /**
     * Suspension and connection failure are ignored, and the position keeps its last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On M and above, it copies the last fused fix and asks for updates only when there is none.
     * Below M, it copies any fix and always asks for updates. This path never geocodes, so address
     * does not change here.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest
                    .permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                            .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location == null) {
                    requestLocationUpdates();
                } else {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        } else {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Serves both listener interfaces, since the platform and fused callbacks share this
     * signature. The coordinates are stored before the lookup, so they are kept even when
     * getFromLocation throws IOException.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            List<Address> addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    // get just a single address
                    1);
            // An empty or null result leaves the previous address in place.
            if (addresses != null && addresses.size() > 0) {
                Address addressElements = addresses.get(0);
                address = addressElements.getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform provider's status and enable or disable events are not used.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
