/*
 * Builds a sales order screen where the user picks a distributor and items, stages each confirmed
 * line as a row in the local temp_item_detail table, and submits the staged lines with the device
 * location. onCreateView binds the views, deletes rows left in temp_item_detail, starts the
 * distributor and item list tasks, and attaches the listeners. Confirming a line inserts a row and
 * calls refreshItems, which rebuilds the list, the position-to-serial map used for deletion and
 * the itemSummary string that the submit button passes to SalesOrderSaveTask. Both the fused
 * client and LocationManager write latitude, longitude and address, and submission needs a
 * non-zero coordinate.
 */
package com.pribenex.rd_erp.daily_transaction.ui.sales_order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.NetworkChecker;
import app.erp.core.adapter.ItemAdapter;
import app.database.ItemDatabaseHelper;
import app.decor.DividerDecoration;
import app.dialog.ActivityHelper;
import app.remote.model.ItemDetail;
import app.remote.tasks.DistributorListTask;
import app.remote.tasks.ImageLoadTask;
import app.remote.tasks.ItemListTask;
import app.remote.tasks.SalesOrderSaveTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.pribenex.rd_erp.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements both the platform and the fused LocationListener, so one onLocationChanged serves
 * both sources, and the GoogleApiClient callbacks, so the client built in setupLocationClient
 * reports its connection back to this fragment.
 */
public class SalesOrderFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static and reassigned on every onCreateView. Its text is the key that the item click
     * listener looks up in itemDetails, and the confirm button reads it as the line's item name.
     */
    public static AppCompatAutoCompleteTextView auto_item_code;

    public ItemDatabaseHelper dbHelper;
    public Geocoder geocoder;

    /**
     * Bound in onCreateView. itemCode, partCost, itemId and amount are disabled there, so price
     * and ids come from the selected item and amount comes from the price × qty listeners rather
     * than from typing.
     */
    public TextInputEditText itemCode, partCost, itemId, qty, amount, itemRemarks, remarks;
    public AppCompatImageView itemImage;
    public RecyclerView itemRecyclerView;
    /**
     * The selected entry's text is mapped through distributorCodes into dist_code_str whenever the
     * selection changes.
     */
    @SuppressLint("StaticFieldLeak")
    public static Spinner cust_code_distributor;

    /**
     * Both stay 0.0 until a location arrives, and no order is submitted before then.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;

    /**
     * Shared scratch state. The listeners, the confirm button and refreshItems overwrite price,
     * qty_str, total_amt_str, itemId_str, item_name and itemRemarks_str in turn, so their values
     * depend on whichever ran last. dist_code_str starts empty, so submit rejects the order until
     * a distributor is selected.
     */
    public String itemSummary = "", selectedItemDetail = "", itemId_str = "",
            imageURL = "", price="", itemRemarks_str="", ic_str="", address = "", remarks_str = "", userId_str="",
            sledCode_str="", qty_str="", total_amt_str="", item_name ="", dist_name_str ="", dist_code_str="";


    /**
     * Line amount kept as BigDecimal, so decimal prices multiply without binary floating-point
     * rounding. It is overwritten by each calculation.
     */
    public BigDecimal total = BigDecimal.ZERO;
    /**
     * distributorCodes maps a spinner display name to its code. itemDetails maps an item name to
     * one string whose <br>-separated parts are code, id, image URL and price, in that order.
     */
    public static HashMap<String, String> distributorCodes, itemDetails;
    // Record to hold every single item

    public final ItemDetail currentItem = new ItemDetail();
    /**
     * refreshItems replaces this list object with the result of dbHelper.getItems(). The adapter
     * cast there needs that result to be an ArrayList.
     */
    public List<ItemDetail> items = new ArrayList<>();
    /**
     * Maps an adapter position to that row's sno so a tapped row can be deleted by serial. For
     * example, rows with serials 4 and 7 give {0="4", 1="7"}. It stays null until refreshItems
     * first runs, and a lookup for an absent position becomes the string "null" in the click
     * handler.
     */
    public HashMap<Integer, String> serialHashMap = null;

    /**
     * Reloads the order lines from temp_item_detail and rebuilds the position-to-serial map and
     * itemSummary. As a side effect, itemId_str, price, qty_str, total_amt_str,
     * itemRemarks_str and item_name are left holding the last row's values.
     */
    public static void refreshItems(SalesOrderFragment _fragment){
        // Clear existing..
        _fragment.items.clear();

        // A fresh map on each call means positions from a longer previous list do not survive into
        // the new one.
        _fragment.serialHashMap = new HashMap<>();
        _fragment.serialHashMap.clear();

        // Read from db
        _fragment.items = _fragment.dbHelper.getItems();

        _fragment.itemSummary = "";
        // Declared outside the loop and not reset per row. A row whose serial is null therefore
        // maps to the previous row's serial, or to "" for the first row.
        String serialStr = "";
        for(int i=0; i < _fragment.items.size(); i++){
            // Resetting per row makes a null field produce an empty slot in the summary instead of
            // the previous row's value.
            _fragment.itemId_str = "";
            _fragment.qty_str = "";
            _fragment.price = "";
            _fragment.total_amt_str = "";
            _fragment.itemRemarks_str = "";
            _fragment.item_name = "";

            if(_fragment.items.get(i).itemId != null)
                _fragment.itemId_str = _fragment.items.get(i).itemId.trim();

            if(_fragment.items.get(i).qty != null)
                _fragment.qty_str = _fragment.items.get(i).qty.trim();

            if(_fragment.items.get(i).price != null)
                _fragment.price = _fragment.items.get(i).price.trim();

            if(_fragment.items.get(i).amount != null)
                _fragment.total_amt_str = _fragment.items.get(i).amount.trim();

            if(_fragment.items.get(i).itemRemarks != null)
                _fragment.itemRemarks_str = _fragment.items.get(i).itemRemarks.trim();

            if(_fragment.items.get(i).getSerial() != null)
                serialStr = _fragment.items.get(i).getSerial().trim();

            if(_fragment.items.get(i).itemName != null)
                _fragment.item_name = _fragment.items.get(i).itemName.trim();

            // Add to Hash map -> Easier way to get serial to delete
            _fragment.serialHashMap.put(i, serialStr);

            // Each row adds one record to the summary. For example, id 12, qty 3, price 50, amount
            // 150 and remarks "urgent" append "12;3;50;150;urgent<br>". Submission rejects the
            // order while this string is empty.
            _fragment.itemSummary += _fragment.itemId_str + ";" + _fragment.qty_str + ";"
                    + _fragment.price + ";"
                    + _fragment.total_amt_str + ";" + _fragment.itemRemarks_str + "<br>";
        }

        // Update Items on the page
        ItemAdapter mAdapter = new ItemAdapter((ArrayList<ItemDetail>) _fragment.items);
        mAdapter.notifyDataSetChanged();
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(_fragment.getActivity());
        // A new adapter and layout manager are attached on every refresh, so the list always shows
        // the rows just read from the database.
        _fragment.itemRecyclerView.setHasFixedSize(true);
        _fragment.itemRecyclerView.setLayoutManager(mLayoutManager);
        // Adding the divider only when none exists stops repeated refreshes from stacking several
        // dividers under each row.
        if (_fragment.itemRecyclerView.getItemDecorationCount() == 0) {
            _fragment.itemRecyclerView.addItemDecoration(new DividerDecoration(_fragment.getActivity()));
        }
        _fragment.itemRecyclerView.setAdapter(mAdapter);
        _fragment.itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        _fragment.itemRecyclerView.setVisibility(View.VISIBLE);
    }

    public boolean itemsChanged = false;

    public LocationRequest mLocationRequest;

    public GoogleApiClient mGoogleApiClient;

    /**
     * On API 23 and above, fused updates are requested only when both fine and coarse permission
     * are granted. Below 23 the request always goes through. It uses mGoogleApiClient and
     * mLocationRequest, so setupLocationClient must have built them first.
     */
    public final void startLocationUpdates() {
        if (Build.VERSION.SDK_INT < 23 ||
                (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this listener and the current client to ActivityHelper, so location callbacks
        // stop when the fragment is destroyed.
        ActivityHelper.stopLocationUpdates(getActivity(), this, mGoogleApiClient);
    }

    /**
     * Suspension is ignored. latitude and longitude keep their last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On API 23 and above it returns without a location if either permission is missing. It takes
     * the last known fused location if there is one, and otherwise asks for updates. Below 23 it
     * takes the last location if present and requests updates in both cases. Values set here skip
     * the geocoder, so address only changes when onLocationChanged runs.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation == null)
                startLocationUpdates();
            else {
                latitude = mCurrentLocation.getLatitude();
                longitude = mCurrentLocation.getLongitude();
            }
        } else {
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude();
                longitude = mCurrentLocation.getLongitude();
            }
            startLocationUpdates();
        }
    }

    /**
     * A failed fused connection changes nothing here. The LocationManager path in
     * setupLocationClient runs independently of it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }
    /**
     * Called from submit. It builds a high-accuracy request every 1000 ms, hands the old client to
     * ActivityHelper.stopLocationUpdates, then builds and connects a new client. The connection
     * arrives later through onConnected. It also registers this fragment with LocationManager on
     * GPS if enabled, else network, at 1000 ms and 1 m. Finally it feeds the last known location
     * straight into onLocationChanged.
     */
    public final void setupLocationClient() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setFastestInterval(1L);
        mLocationRequest.setInterval(1000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        GoogleApiClient.Builder mLocationClientBuilder = new GoogleApiClient.Builder(getContext());
        mLocationClientBuilder.addApi(LocationServices.API);
        mLocationClientBuilder.addConnectionCallbacks(this);
        mLocationClientBuilder.addOnConnectionFailedListener(this);
        // Runs before the field is reassigned, so it receives the previous client. On the first
        // call that client is null.
        ActivityHelper.stopLocationUpdates(getActivity(), this, mGoogleApiClient);
        mGoogleApiClient = mLocationClientBuilder.build();
        mGoogleApiClient.connect();

        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService
                (Context.LOCATION_SERVICE);

        // Getting the name of the provider
        String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
                LocationManager.GPS_PROVIDER :
                LocationManager.NETWORK_PROVIDER;

        // Returns only when both permissions are denied, so coarse permission alone is enough for
        // the LocationManager path, while the fused path in startLocationUpdates needs both.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // onLocationChanged receives the location updates.
        mLocationManager.requestLocationUpdates(provider, 1000, 1, this);
        // Getting Current Location
        Location location = mLocationManager.getLastKnownLocation(provider);

        // Must be assigned before the call below, because onLocationChanged calls getFromLocation
        // on it.
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        // Synchronous. This is the only location the current submit click can use. A null last
        // known location is ignored by onLocationChanged.
        onLocationChanged(location);

    }
    /**
     * Inflates the form, locks the read-only fields, empties the staging table, starts the
     * distributor and item list tasks, and attaches every listener. Each listener reads and writes
     * the fragment fields, so all their shared state lives on the fragment rather than in local
     * variables.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());
        View root = inflater.inflate(R.layout.fragment_sales_order, container, false);

        // Request permission
        ActivityHelper.requestLocationPermissions(getActivity());

        // The launching activity's intent supplies the user id, which is sent to ItemListTask and
        // to the save task, plus the code and name shown in the locked fields.
        Intent it = getActivity().getIntent();
        userId_str = it.getStringExtra("userid");
        sledCode_str = it.getStringExtra("sled_code");
        String sled_name = it.getStringExtra("name");

        // Items
        Button btnSubmit = (Button) root.findViewById(R.id.btnsubmit);
        Button btnConfirm = (Button) root.findViewById(R.id.btnconfirm);
        EditText code = (TextInputEditText) root.findViewById(R.id.code);
        EditText name = (TextInputEditText) root.findViewById(R.id.name);
        auto_item_code = (AppCompatAutoCompleteTextView) root.findViewById(R.id.auto_item_code);
        remarks = (TextInputEditText) root.findViewById(R.id.remarks);
        itemCode = (TextInputEditText) root.findViewById(R.id.item_code);
        partCost = (TextInputEditText) root.findViewById(R.id.part_cost);
        qty = (TextInputEditText) root.findViewById(R.id.qty);
        amount = (TextInputEditText) root.findViewById(R.id.amount);
        itemRemarks = (TextInputEditText) root.findViewById(R.id.item_remarks);
        itemId = (TextInputEditText) root.findViewById(R.id.item_id);
        itemImage = (AppCompatImageView) root.findViewById(R.id.item_image);
        itemRecyclerView = (RecyclerView) root.findViewById(R.id.item_recyclerview);
        cust_code_distributor = (Spinner) root.findViewById(R.id.spin_code_distributor);
        dbHelper = new ItemDatabaseHelper(getContext());

        code.setText(sledCode_str);
        code.setEnabled(false);
        code.setTextColor(Color.BLACK);

        // Items
        name.setText(sled_name);
        name.setEnabled(false);
        name.setTextColor(Color.BLACK);

        itemCode.setEnabled(false);
        itemCode.setTextColor(Color.BLACK);

        partCost.setEnabled(false);
        partCost.setTextColor(Color.BLACK);

        itemId.setEnabled(false);
        itemId.setTextColor(Color.BLACK);

        amount.setEnabled(false);
        amount.setTextColor(Color.BLACK);

        // Request runtime permission
        ActivityHelper.requestLocationPermissions(getActivity());

        // Check whether the temp item table has rows.
        dbHelper.initialized = false;
        String strTableCount = "SELECT count(*) FROM " + "temp_item_detail";

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(strTableCount, null);
        Log.i("cols", cursor.getColumnCount() + "");

        // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // row count.
        cursor.moveToFirst();
        int tempCount = cursor.getInt(0);
        cursor.close();

        // Set initialized.
        dbHelper.initialized = tempCount > 0;
        // Erase all rows if any are left
        if(dbHelper.initialized) {
            // Leftover rows from an earlier order are deleted so each order starts empty. Removing
            // the table's sqlite_sequence entry restarts its AUTOINCREMENT counter, so serials
            // begin again at 1. initialized ends true only when both statements succeed.
            dbHelper.initialized = false;
            try {
                SQLiteDatabase resetDb = dbHelper.getWritableDatabase();
                resetDb.execSQL("DELETE FROM " + "temp_item_detail");
                resetDb.execSQL("DELETE FROM sqlite_sequence WHERE NAME='" + "temp_item_detail" + "'");
                dbHelper.initialized = true;
            } catch (Exception e) {
                dbHelper.initialized = false;
            }
        }

        // Start fetching
        final ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);

        // Distributor List
        DistributorListTask  task = new DistributorListTask (getContext(), pDialog, getActivity());
        // The same pDialog is handed to both list tasks here and later to the image and save
        // tasks.
        task.execute();

        // Item List
        ItemListTask itemListTask = new ItemListTask(getContext(), userId_str, pDialog, getActivity());
        itemListTask.execute();

        cust_code_distributor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                dist_name_str = cust_code_distributor.getSelectedItem().toString().trim();
                // A name that is not a key is used as the code itself. The placeholder "Select
                // Distributor *" passes through this way, and submit then blanks it.
                dist_code_str = distributorCodes.containsKey(dist_name_str) ? distributorCodes.get(dist_name_str) : dist_name_str;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Fill item details for the chosen item
        auto_item_code.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3)
            {
                item_name = auto_item_code.getText().toString().trim();

                // The lookup needs the stored string to split into at least four parts. For
                // example, "A100<br>12<br><br>50" gives code A100, id 12, no image URL and price
                // 50, so no image is loaded.
                selectedItemDetail = itemDetails.get(item_name);

                if (selectedItemDetail != null && selectedItemDetail.length() > 0) {
                    String details[] = selectedItemDetail.split("<br>");
                    ic_str = details[0];
                    itemId_str = details[1];
                    imageURL = details[2];
                    price = details[3];

                    itemCode.setText(ic_str);
                    itemId.setText(itemId_str);

                    if (imageURL.length() > 0) {
                        // Image Load Task
                        new ImageLoadTask(itemImage, pDialog, getActivity()).execute(imageURL);
                    }

                    partCost.setText(price);
                }
            }
        });

        qty.setOnKeyListener(new View.OnKeyListener()
        {
            // Returns false, so the Enter key still reaches the field. The amount is recomputed
            // only when both price and qty are non-empty, and each must parse as a BigDecimal.
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    price = partCost.getText().toString().trim();
                    qty_str = qty.getText().toString().trim();
                    if ((price.length() > 0) && (qty_str.length() > 0)) {
                        // Both fields may hold decimals. For example, price 50 and qty 3 give
                        // 150, and price 92.5 and qty 2 give 185.0.
                        total = new BigDecimal(price).multiply(new BigDecimal(qty_str));
                        total_amt_str = String.valueOf(total);
                        amount.setText(total_amt_str);
                    }
                }
                return false;
            }
        });

        // Runs on both gaining and losing focus, recomputing the amount from price and qty as they
        // stand.
        amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {


                    price = partCost.getText().toString().trim();
                    qty_str = qty.getText().toString().trim();
                    total = new BigDecimal(price).multiply(new BigDecimal(qty_str));
                    total_amt_str = String.valueOf(total);
                    amount.setText(total_amt_str);

            }
        });

        // When price or qty is empty, amount is set back to total_amt_str, which may still hold
        // the amount of an earlier line.
        itemRemarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {

                price= partCost.getText().toString().trim();
                qty_str = qty.getText().toString().trim();

                if ((price.length() > 0) && (qty_str.length() > 0)){
                    total = new BigDecimal(price).multiply(new BigDecimal(qty_str));
                    total_amt_str = String.valueOf(total);
                }
                amount.setText(total_amt_str);
            }
        });

        // Stages a line only when all six fields are non-empty, remarks included. It then checks
        // that temp_item_detail exists in sqlite_master, inserts the row and reloads the list.
        // Finally it marks the order as changed and clears the inputs for the next line.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                item_name = auto_item_code.getText().toString().trim();
                itemId_str = itemId.getText().toString().trim();
                qty_str = qty.getText().toString().trim();
                price = partCost.getText().toString().trim();
                total_amt_str = amount.getText().toString().trim();
                itemRemarks_str = itemRemarks.getText().toString().trim();

                if ((item_name.length() > 0) && (itemId_str.length() > 0)
                        && (qty_str.length() > 0) && (price.length() > 0)
                        && (total_amt_str.length() > 0) &&
                        (itemRemarks_str.length() > 0)) {

                    Cursor tableCursor = null;

                    // Check if temp table is created or not, if not then it will crash
                    boolean tempTableExists = false;
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    // sqlite_master lists every table in the database. A non-empty result means
                    // the insert below has a table to write to.
                    String sql = "SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '"+ "temp_item_detail" +"'";
                    tableCursor = db.rawQuery(sql, null);
                    if(tableCursor != null) {
                        int cnt = tableCursor.getCount();
                        tableCursor.close();
                        if(cnt > 0){
                            tempTableExists = true;
                        }
                    }

                    if (tempTableExists) {

                        // Add current item
                        currentItem.itemName = item_name;
                        currentItem.itemId = itemId_str;
                        currentItem.qty = qty_str;
                        currentItem.price = price;
                        currentItem.amount = total_amt_str;
                        currentItem.itemRemarks = itemRemarks_str;

                        // The insert goes through the helper's writable database, which is closed
                        // before refreshItems reads the rows back through dbHelper.getItems().
                        final SQLiteDatabase item_db = dbHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        values.put("it_id", currentItem.itemId);
                        values.put("it_qty", currentItem.qty);
                        values.put("it_price", currentItem.price);
                        values.put("it_amount", currentItem.amount);
                        values.put("it_remark", currentItem.itemRemarks);
                        values.put("it_name", currentItem.itemName);

                        item_db.insert("temp_item_detail", null, values);

                        // Close it
                        item_db.close();

                        // Refresh items
                        refreshItems(SalesOrderFragment.this);

                        // The submit button sends only while this is true. Deleting a line sets it
                        // back to false.
                        itemsChanged = true;

                        // Erase all texts
                        auto_item_code.setText("");
                        itemId.setText("");
                        qty.setText("");
                        partCost.setText("");
                        amount.setText("");
                        itemRemarks.setText("");
                        imageURL = "";
                        itemImage.setImageResource(R.drawable.ic_image_black_24dp);
                    }
                }
            }
        });

        btnSubmit.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Checks run in a fixed order: network, then location enabled, then remarks,
                // staged items and distributor, then itemsChanged, and last a non-zero coordinate.
                // The first failure shows its own message and stops the submission.
                if (NetworkChecker.getInstance(getActivity()).isConnected())
                {
                    if (ActivityHelper.isLocationDisabled(getActivity())) {
                        ActivityHelper.showGpsDialog(getActivity());
                    }
                    else {
                        remarks_str = remarks.getText().toString().trim();
                        // The spinner's placeholder text counts as no distributor, so it fails the
                        // missing-field check below.
                        if (dist_code_str.equalsIgnoreCase("Select Distributor *"))
                            dist_code_str = "";
                        if ((remarks_str.length() <= 0) || (itemSummary.length() <= 0)
                                || (dist_code_str.length() <= 0))  {
                            Toast.makeText(getContext(), "Item / Remarks / Distributor Name is missing", Toast.LENGTH_LONG).show();
                        } else {
                            if (itemsChanged) {
                                // Location is refreshed here, but the save task below is built in
                                // the same click with the current latitude, longitude and address.
                                // Only the last known location, which setupLocationClient passes
                                // to onLocationChanged synchronously, can reach this order.
                                // Updates requested there arrive on later callbacks, so with no
                                // fix yet nothing is submitted and the user is asked to try again.
                                setupLocationClient();
                                if (latitude == 0.0 && longitude == 0.0) {
                                    Toast.makeText(getContext(), "Fetching Location, Kindly Try Again", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                SalesOrderSaveTask task = new SalesOrderSaveTask(userId_str, sledCode_str,
                                        remarks_str, itemSummary, address, latitude, longitude, getContext(),
                                        dist_code_str, pDialog, getActivity());
                                task.execute();
                            } else {
                                Toast.makeText(getContext(), "Confirm Item Details", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else {
                    Toast.makeText(getContext(), "No Internet Connectivity", Toast.LENGTH_LONG).show();
                }
            }
        });

        // While a finger is down on the list, the parent is told not to intercept, so the list
        // scrolls instead of its container. The parent may intercept again after ACTION_UP. The
        // event is passed to the list itself and always reported as consumed.
        itemRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle the list's own touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        // A tap on a row turns its adapter position into a serial through serialHashMap and asks
        // before deleting it.
        itemRecyclerView.addOnItemTouchListener(new ItemTouchHandler(getActivity(), new ItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                String itemSno = String.valueOf(serialHashMap.get(position));
                showDeleteConfirmation(itemSno);
            }
        }));
        return root;
    }

    /**
     * The button labels are reversed from their roles: the positive button reads "No" and keeps
     * the row while setting itemsChanged to true. The negative button reads "Yes", deletes the
     * matching row and sets itemsChanged to false, so another line must be confirmed before
     * submitting. For example, itemSno "7" deletes where sno='7', and the list reloads only if
     * deleteRows reports success.
     */
    public final void showDeleteConfirmation(final String itemSno){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to Delete Selected Detail?");
        builder.setCancelable(false);

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                itemsChanged = true;
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                itemsChanged = false;
                if(dbHelper.deleteRows("temp_item_detail", " where sno='"+ itemSno +"'")){
                    refreshItems(SalesOrderFragment.this);
                }
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }
    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ItemSelectListener{
        void onItemClick(int position);
    }

    /**
     * Sends every intercepted event to a GestureDetector. When the detector reports a single tap
     * over a child view, the listener gets that child's position. It returns false throughout, so
     * scrolling and the list's own touch handling continue.
     */
    public static class ItemTouchHandler implements RecyclerView.OnItemTouchListener {

        public final GestureDetector gestureDetector;
        public final ItemSelectListener listener;

        public ItemTouchHandler(Context context, ItemSelectListener _listener) {

            this.listener = _listener;

            gestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent report true for the up event
                // of a tap, which is what triggers the click.
                @Override public boolean onSingleTapUp (MotionEvent event ) {
                    return true ;
                }
                // Overridden to do nothing, so a long press never counts as a tap.
                @Override public void onLongPress(MotionEvent e) {
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if(childView != null && listener!= null && gestureDetector.onTouchEvent (e)) {
                // Converts the touched child view into its adapter position, which is the key used
                // in serialHashMap.
                int adapterPosition = rv.getChildPosition(childView);
                listener.onItemClick(adapterPosition);
            }

            // Do not steal any touch events
            return false ;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Serves both LocationManager and fused updates, and is also called directly by
     * setupLocationClient. null is ignored. latitude and longitude are set before geocoding, so
     * they survive an IOException. address is replaced only when the geocoder returns a result,
     * otherwise it keeps the previous value.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            List<Address> addresses;
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if(addresses != null && addresses.size() > 0 ){
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Provider status changes are ignored. The provider is chosen once on each setupLocationClient
     * call.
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
