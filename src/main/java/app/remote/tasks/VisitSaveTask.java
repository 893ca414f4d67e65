/*
 * Records a customer visit on the remote server and shows the server's reply in a toast.
 * onPreExecute shows a blocking progress dialog. doInBackground sends the user, customer,
 * coordinates, location text and visit detail as one GET query, and copies ShowMsg from the JSON
 * reply into message. onPostExecute dismisses the dialog and shows that message.
 */
package app.remote.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pribenex.rd_erp.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VisitSaveTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final String centCode = "rderp";
    public final String userId;
    public final String custCode;
    public final String visitDetail;
    public final String baseUrl = "http://erp-backend.example/mobileapp/";
    public ProgressDialog progressDialog;
    /**
     * Keeps its initial value when the reply has no ShowMsg. Any failure replaces it with the
     * connection error.
     */
    public String message = "";
    public final Double latitude;
    public final Double longitude;
    public final String location;
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;

    /**
     * Coordinates come before the location and visit detail here, so positional callers must keep
     * this order.
     */
    public VisitSaveTask(Context context, String userId, String custCode, Double latitude, Double longitude, String location, String visitDetail, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.userId = userId;
        this.custCode = custCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.visitDetail = visitDetail;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        // The passed-in dialog is replaced by this one, which stays up until onPostExecute
        // dismisses it.
        this.progressDialog = new ProgressDialog(activity, R.style.MyTheme);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Doubles are joined directly, so a null coordinate is sent as null and others in
            // Double.toString form, such as 12.5. The string parameters go through
            // UrlQuery.encode.
            String urlString = baseUrl + "savevisitdetail.jsp?flag=1&centcode=" + centCode + "&userid=" + UrlQuery.encode(userId) +
                    "&custcode=" + UrlQuery.encode(custCode) + "&latitude=" + latitude + "&longitude=" + longitude +
                    "&location=" + UrlQuery.encode(location) + "&visitdetail=" + UrlQuery.encode(visitDetail);
            urlString = urlString.replaceAll(" ", "%20");
            URL urlToRequest = new URL(urlString);
            urlConnection = (HttpURLConnection)urlToRequest.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String jsonFile;
            // readLine drops line breaks, so lines are joined without separators before parsing.
            while ((jsonFile = bufferedReader.readLine()) != null) {
                sb.append(jsonFile);
            }

            in.close();
            in.close();
            isr.close();
            bufferedReader.close();
            jsonFile = sb.toString().trim();

            // The reply must be a JSON object. An array or a body that does not parse throws and
            // ends in the catch.
            JSONObject mainObj = new JSONObject(jsonFile);
            if(!mainObj.isNull("ShowMsg")) {
                message = mainObj.getString("ShowMsg");
            }
        } catch(Exception e) {
            message = "Unable to Connect to Server";
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Once the activity is finishing, both the dialog dismissal and the toast are skipped.
        if(!activity.isFinishing()) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
