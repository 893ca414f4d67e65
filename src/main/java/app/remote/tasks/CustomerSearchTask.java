/*
 * Searches customers on the remote server in the background, then opens the Search screen with the
 * matches or shows a toast when none came back. onPreExecute shows a blocking progress dialog on
 * the UI thread. doInBackground sends a GET request built from the user, the search text and the
 * click count, and parses the JSON array reply into ItemDetail objects. onPostExecute dismisses
 * the dialog and either starts Search or shows a toast. The background step writes searchResults,
 * resultCount and message, and the UI step reads them.
 */
package app.remote.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pribenex.rd_erp.R;
import com.pribenex.rd_erp.daily_transaction.Search;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.model.ItemDetail;

public class CustomerSearchTask extends AsyncTask<Void, Void, Void> implements Serializable {

    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final String centCode = "rderp";
    public final String userId;
    public final String searchText;
    public final int clickCount;
    public final String baseUrl = "http://erp-backend.example/mobileapp/";
    public ProgressDialog progressDialog;
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;
    /**
     * Filled by doInBackground and sent whole as the "arraylist" extra. It is cleared before each
     * parse, so it holds only the latest reply.
     */
    public final ArrayList<ItemDetail> searchResults = new ArrayList<>();
    /**
     * Set to the length of the JSON array. It stays 0 when the request or the parse fails, which
     * sends onPostExecute to the toast branch.
     */
    public int resultCount = 0;
    /**
     * Text of the no-result toast. The default covers a reply of [], and doInBackground replaces
     * it only when the request fails.
     */
    public String message = "No Records Found";

    public CustomerSearchTask(Context context, String userId, String searchText, int clickCount, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.userId = userId;
        this.searchText = searchText;
        this.clickCount = clickCount;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        // A fresh dialog replaces the one passed to the constructor. It cannot be cancelled or
        // touched away, so it stays up until onPostExecute dismisses it.
        this.progressDialog = new ProgressDialog(activity, R.style.MyTheme);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        // centCode and clickCount go into the query as they are, while userId and searchText pass
        // through UrlQuery.encode first.
        String urlString = baseUrl + "searchcustomer.jsp?flag=1&centcode=" + centCode + "&userid=" + UrlQuery.encode(userId) +
                "&searchtxt=" + UrlQuery.encode(searchText) + "&clickcount=" + clickCount;
        String jsonFile = "";
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder sb = new StringBuilder();

            // Any space left in the URL becomes %20, so the request carries no raw spaces.
            urlString = urlString.replaceAll(" ", "%20");
            URL urlToRequest = new URL(urlString);
            urlConnection = (HttpURLConnection)urlToRequest.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);

            String current;
            // readLine drops line breaks, so the reply's lines are joined with no separator.
            while ((current = bufferedReader.readLine()) != null) {
                sb.append(current);
            }

            in.close();
            in.close();
            isr.close();
            bufferedReader.close();
            jsonFile = sb.toString();
        } catch(Exception e) {
            // On any failure jsonFile keeps its initial text, and the parse below then ends in the
            // JSONException handler. resultCount stays 0, so this message is what the user sees.
            message = "Unable to Connect to Server";
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        try {
            // This parse runs even after a network failure, when jsonFile still holds its initial
            // text; org.json rejects that as an array, so that case goes to the catch.
            JSONArray jsonArray = new JSONArray(jsonFile);
            // For example, a reply of three objects sets resultCount to 3 and adds three
            // ItemDetail entries. A reply of [] leaves it 0 and keeps the "No Records Found"
            // message.
            resultCount = jsonArray.length();
            searchResults.clear();
            if(jsonArray.length() > 0) {
                for (int i = 0; i < resultCount; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    ItemDetail dl = new ItemDetail();
                    // Each key is copied only when it is present and not JSON null, so a missing
                    // field leaves that ItemDetail field as constructed.
                    if (!jo.isNull("Mobile2")) {
                        dl.mobile2 = jo.getString("Mobile2");
                    }
                    if (!jo.isNull("SledName")) {
                        dl.sledName = jo.getString("SledName");
                    }
                    if (!jo.isNull("Email")) {
                        dl.email = jo.getString("Email");
                    }
                    if (!jo.isNull("Pin")) {
                        dl.pin = jo.getString("Pin");
                    }
                    if (!jo.isNull("Branch")) {
                        dl.branch = jo.getString("Branch");
                    }
                    if (!jo.isNull("State")) {
                        dl.state = jo.getString("State");
                    }
                    if (!jo.isNull("SledCode")) {
                        dl.sledCode = jo.getString("SledCode");
                    }
                    if (!jo.isNull("City")) {
                        dl.city = jo.getString("City");
                    }
                    if (!jo.isNull("AddLine1")) {
                        dl.addLine1 = jo.getString("AddLine1");
                    }
                    if (!jo.isNull("AddLine2")) {
                        dl.addLine2 = jo.getString("AddLine2");
                    }
                    if (!jo.isNull("AddLine3")) {
                        dl.addLine3 = jo.getString("AddLine3");
                    }
                    if (!jo.isNull("Mobile1")) {
                        dl.mobile1 = jo.getString("Mobile1");
                    }
                    searchResults.add(dl);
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

        // Once the activity is finishing, every UI step is skipped, including dismissing the
        // dialog.
        if(!activity.isFinishing()) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With at least one result, Search opens with the user, the list, the click count and
            // the search text as extras.
            if(resultCount > 0) {
                try {
                    Intent mainIntent = new Intent(context, Search.class);
                    mainIntent.putExtra("userid", userId);
                    mainIntent.putExtra("arraylist", searchResults);
                    mainIntent.putExtra("clickcount", clickCount);
                    mainIntent.putExtra("txtsearch", searchText);
                    // If Search fails to start, the exception is only printed and no toast
                    // follows.
                    context.startActivity(mainIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
