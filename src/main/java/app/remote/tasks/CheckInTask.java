/*
 * Sends a customer check-in (user, customer code, coordinates and location text) to the server and
 * shows the server's reply as a toast. The task runs in AsyncTask order. onPreExecute shows a
 * blocking progress dialog on the UI thread. doInBackground makes the HTTP GET on a worker thread
 * and stores the reply text in message. onPostExecute dismisses the dialog and shows message. The
 * message field is the only result handed from the worker thread back to the UI thread.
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

public class CheckInTask extends AsyncTask<Void, Void, Void> {

    public final String centCode = "rderp";
    public final String baseUrl= "http://mobile.example/mobileapp/";
    @SuppressLint("StaticFieldLeak") public final Context context;
    @SuppressLint("StaticFieldLeak") public final Activity activity;
    public final String userId;
    public final String custCode;
    public final Double latitude;
    public final Double longitude;
    public final String location;
    /**
     * Replaced in onPreExecute, so the dialog passed to the constructor is never the one shown or
     * dismissed.
     */
    public ProgressDialog progressDialog;
    /**
     * Stays empty when the reply parses but has no ShowMsg key, or a null one, which gives a toast
     * with no text.
     */
    public String message = "";

    public CheckInTask(Context context, String userId, String custCode, Double latitude, Double longitude, String location, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.userId = userId;
        this.custCode = custCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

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

        HttpURLConnection urlConnection = null;
        try {
            StringBuilder mJsonResponse = new StringBuilder();
            // The coordinates are Doubles joined by string conversion, so a null coordinate is
            // sent as the text "null". Only the string fields go through UrlQuery.encode.
            String requestURL = baseUrl+"savecheckin.jsp?flag=1&centcode=" +
                    "" + centCode +
                    "&userid=" + UrlQuery.encode(userId) +
                    "&custcode=" + UrlQuery.encode(custCode) +
                    "&latitude=" + latitude +
                    "&longitude=" + longitude +
                    "&location=" + UrlQuery.encode(location) +
                    "";

            // Any space still in the URL after encoding becomes %20 before the URL object is
            // built.
            URL url = new URL(requestURL.replaceAll(" ", "%20"));
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader isw = new InputStreamReader(is);

            BufferedReader in = new BufferedReader(isw);
            String inputLine;
            // readLine drops line breaks, so a JSON body spread over several lines is joined into
            // one string that still parses.
            while ((inputLine = in.readLine()) != null) {
                mJsonResponse.append(inputLine);
            }
            is.close();
            is.close();
            isw.close();
            in.close();

            String readStream = mJsonResponse.toString().trim();

            JSONObject root = new JSONObject(readStream);

            if (!root.isNull("ShowMsg")) {
                message = root.getString("ShowMsg");
            }

        } catch (Exception e) {
            // Every failure lands here, including a body that is not a JSON object. A server error
            // page is therefore reported as a connection failure.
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
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // When the activity is finishing, neither the dialog nor the toast is touched.
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
