/*
 * Loads the expense master list and fills ExpenditureFragment's expense spinner. doInBackground
 * first fetches the body into response, then parses it separately as a JSON array. Each record
 * yields a display name for expenseList and a name-to-code pair in the static
 * ExpenditureFragment.expenseCodes map. onPostExecute reports an empty or failed load with a
 * toast. For a non-empty list, it puts a prompt row first and sets the adapter. message,
 * recordCount and expenseList carry the results from the worker thread to the UI thread.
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
import com.pribenex.rd_erp.daily_transaction.ui.expenditure.ExpenditureFragment;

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

public class ExpenseListTask extends AsyncTask<Void, Void, Void> {

    public final String centCode = "rderp";
    public final String baseUrl= "http://mobile.example/mobileapp/";
    @SuppressLint("StaticFieldLeak") public final Context context;
    @SuppressLint("StaticFieldLeak") public final Activity activity;
    public ProgressDialog progressDialog;

    /**
     * Remains 0 when the fetch or the parse fails, so the toast path covers both cases.
     */
    public int recordCount = 0;
    /**
     * Shown when a valid array comes back with no elements. Replaced by the connection error if
     * the fetch throws.
     */
    public String message = "No Records Found";

    public ExpenseListTask(Context context, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    /**
     * Stays null if the body does not parse as an array, which skips the adapter update.
     */
    public ArrayList<String> expenseList;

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

        // Starts empty, so a failed fetch feeds "" to the parser below, which throws
        // JSONException.
        String response = "";
        String requestURL = baseUrl+"expensemasterlist.jsp?flag=1" +
                "&centcode=" + centCode +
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
            // Example: a body of [{"Code":"E1","Name":"Fuel"}] gives recordCount 1, expenseList
            // ["Fuel"] and the map entry Fuel→E1.
            JSONArray jsonArray = new JSONArray(response);
            recordCount = jsonArray.length();
            expenseList = new ArrayList<String>();
            // Each run swaps in a new static map, so codes from an earlier load are dropped, not
            // merged.
            ExpenditureFragment.expenseCodes = new HashMap<>();

            expenseList.clear();
            ExpenditureFragment.expenseCodes.clear();

            if (jsonArray.length() > 0) {

                for (int i = 0; i < recordCount; i++) {

                    JSONObject record_obj = jsonArray.getJSONObject(i);

                    String value = "";
                    if (!record_obj.isNull("Code")) {
                        value = record_obj.getString("Code");
                    }

                    String show = "";
                    if (!record_obj.isNull("Name")) {
                        show = record_obj.getString("Name");
                    }

                    expenseList.add(String.valueOf(show));
                    // A repeated Name overwrites the earlier code in the map but still adds a
                    // second spinner row.
                    ExpenditureFragment.expenseCodes.put(show, value);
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

            // Example: after a connection error, the toast text is "Unable to Connect to Server",
            // because the fetch's catch replaced the default message.
            if (recordCount == 0) {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
            if (expenseList != null && expenseList.size() > 0 ) {
                // Added on the UI thread after parsing, so the prompt sits at position 0 and has
                // no key in expenseCodes.
                expenseList.add(0, "Select Expense Detail *");
                ArrayAdapter<String> adptr = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, expenseList);
                ExpenditureFragment.expenseSpinner.setAdapter(adptr);
            }
        }
    }
}
