/*
 * Loads the item master list for one user and fills SalesOrderFragment's item field with item
 * names. doInBackground first fetches the body with userId in the query, then parses the JSON
 * array. For each record it takes five fields: the name goes into itemList, and the other four are
 * packed into one string stored in the static SalesOrderFragment.itemDetails map under that name.
 * onPostExecute dismisses the progress dialog, shows a toast when nothing was loaded, and sets an
 * adapter over itemList when it has entries.
 */
package app.remote.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.pribenex.rd_erp.R;
import com.pribenex.rd_erp.daily_transaction.ui.sales_order.SalesOrderFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListTask extends AsyncTask<Void, Void, Void> {

    public final String centCode = "rderp";
    public final String baseUrl= "http://mobile.example/mobileapp/";
    @SuppressLint("StaticFieldLeak") public final Context context;
    @SuppressLint("StaticFieldLeak") public final Activity activity;
    public ProgressDialog progressDialog;
    /**
     * Sent as the userid query parameter, encoded, so the server can return a list for that user.
     */
    public final String userId;

    public int recordCount = 0;
    /**
     * Shown when the array is empty. Replaced with the connection error when the fetch throws.
     */
    public String message = "No Records Found";

    public ItemListTask(Context context, String userId, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.userId = userId;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    /**
     * Null until the body parses as an array. The null check in onPostExecute relies on this.
     */
    public ArrayList<String> itemList;

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(activity, R.style.MyTheme);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... voids) {

        // Empty after a failed fetch, which makes the array parse throw and leaves recordCount at
        // 0.
        String response = "";

        String requestURL = baseUrl+"itemmasterlist.jsp?flag=1" +
                "&centcode=" + centCode +
                "&userid=" + UrlQuery.encode(userId) +
                "";

        HttpURLConnection urlConnection = null;
        try {

            StringBuilder mJsonResponse = new StringBuilder();
            URL url = new URL(requestURL.replaceAll(" ", "%20"));
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader isw = new InputStreamReader(is);

            BufferedReader in = new BufferedReader(isw);
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                mJsonResponse.append(inputLine);
            }
            is.close();
            is.close();
            isw.close();
            in.close();

            response = mJsonResponse.toString();

        } catch (Exception e) {
            message = "Unable to Connect to Server";
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        try {
            // A body that is not a JSON array ends the parse here. itemList stays null and
            // itemDetails keeps its previous contents.
            JSONArray jsonArray = new JSONArray(response);
            recordCount = jsonArray.length();
            itemList = new ArrayList<String>();
            // The static map is rebuilt from scratch on the worker thread. The old map object is
            // discarded, not cleared.
            SalesOrderFragment.itemDetails = new HashMap<>();

            itemList.clear();
            SalesOrderFragment.itemDetails.clear();

            if (jsonArray.length() > 0) {

                for (int i = 0; i < recordCount; i++) {

                    JSONObject record_obj = jsonArray.getJSONObject(i);

                    // Every field defaults to an empty string, so a missing or null key still
                    // yields a slot in the packed value.
                    String code = "";
                    if (!record_obj.isNull("ItCode")) {
                        code = record_obj.getString("ItCode");
                    }

                    String name = "";
                    if (!record_obj.isNull("ItName")) {
                        name = record_obj.getString("ItName");
                    }

                    String id = "";
                    if (!record_obj.isNull("ItId")) {
                        id = record_obj.getString("ItId");
                    }

                    String cost = "";
                    if (!record_obj.isNull("PartCost")) {
                        cost = record_obj.getString("PartCost");
                    }

                    String url = "";
                    if (!record_obj.isNull("ImagePath")) {
                        url = record_obj.getString("ImagePath");
                    }

                    // item details keyed by name: code, id, image path and cost joined by "<br>"
                    String value = code + "<br>" + id + "<br>" + url + "<br>" + cost;

                    // Example: code A1, id 7, image path img/a.png and cost 12.5 give
                    // "A1<br>7<br>img/a.png<br>12.5". A missing id gives
                    // "A1<br><br>img/a.png<br>12.5".
                    itemList.add(String.valueOf(name));
                    // Items sharing a name appear twice in itemList, but only the later record's
                    // details remain in the map.
                    SalesOrderFragment.itemDetails.put(name, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // For example, a failed connection gives recordCount 0 and a toast reading "Unable to
            // Connect to Server".
            if(recordCount==0){
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
            // No prompt row is inserted here, so adapter position 0 is the first item returned by
            // the server.
            if (itemList != null && itemList.size() > 0) {
                ArrayAdapter<String> adptr = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, itemList);
                SalesOrderFragment.auto_item_code.setAdapter(adptr);
            }
        }
    }
}
