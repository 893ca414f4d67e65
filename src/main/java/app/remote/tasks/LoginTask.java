/*
 * Checks a user's credentials and app version with the remote server, then routes the user.
 * onPreExecute shows a blocking progress dialog. doInBackground sends the GET request and copies
 * the UserName, UserExist, APKVersion and ShowMsg fields of the JSON reply into fields.
 * onPostExecute dismisses the dialog, shows the message, and for an existing user opens either the
 * Search screen or the app's store page, depending on the version flag.
 */
package app.remote.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pribenex.rd_erp.R;
import com.pribenex.rd_erp.daily_transaction.Search;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final String centCode = "rderp";
    public final String userId;
    public final String passCode;
    public final String appVersion;
    public final String baseUrl = "http://erp-backend.example/mobileapp/";
    public ProgressDialog progressDialog;
    /**
     * Shown in a toast on every completion that reaches the UI, whatever the outcome.
     */
    public String message = "";
    public String userName = "";
    /**
     * Both start false, so a failed request or a reply without these keys leads to no navigation.
     */
    public boolean userExists = false, apkVersion = false;
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;

    public LoginTask(Context context, String userId, String passCode, String appVersion, ProgressDialog progressDialog, Activity activity) {
        this.context = context;
        this.userId = userId;
        this.passCode = passCode;
        this.appVersion = appVersion;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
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
            // The credentials and the app version go in as query parameters, each passed through
            // UrlQuery.encode.
            String urlString = baseUrl + "checklogin.jsp?flag=1&centcode=" + centCode + "&userid=" + UrlQuery.encode(userId) +
                    "&passcode=" + UrlQuery.encode(passCode) + "&mob_app_version=" + UrlQuery.encode(appVersion);

            urlString = urlString.replaceAll(" ", "%20");
            URL urlToRequest = new URL(urlString);
            urlConnection = (HttpURLConnection)urlToRequest.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);

            String jsonFile;
            while ((jsonFile = bufferedReader.readLine()) != null) {
                sb.append(jsonFile);
            }

            in.close();
            in.close();
            isr.close();
            bufferedReader.close();
            jsonFile = sb.toString().trim();

            // getString and getBoolean throw on wrong types, and a throw here or in the request
            // lands in the catch, which replaces message. Fields set before the throw keep their
            // values.
            JSONObject mainObj = new JSONObject(jsonFile);
            if(!mainObj.isNull("UserName")) {
                userName = mainObj.getString("UserName");
            }
            // isNull is true both for a missing key and for JSON null, so either case keeps the
            // default.
            if(!mainObj.isNull("UserExist")) {
                userExists = mainObj.getBoolean("UserExist");
            }
            if(!mainObj.isNull("APKVersion")) {
                apkVersion = mainObj.getBoolean("APKVersion");
            }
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
        if(!activity.isFinishing()) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The toast comes before navigation, so it shows even when a new screen opens.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            // There are three outcomes. An existing user with an accepted version goes to Search,
            // an existing user with a rejected version goes to the store page, and an unknown user
            // only sees the toast.
            if(userExists) {
                if(apkVersion) {
                    Intent mainIntent = new Intent(activity, Search.class);
                    // The "userid" extra carries the UserName from the server, not the userId that
                    // was typed.
                    mainIntent.putExtra("userid", userName);
                    activity.startActivity(mainIntent);
                } else {
                    final String appPackageName = context.getPackageName();
                    try {
                        // The market: scheme needs an app that handles it. When none does, the
                        // https store page is opened instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        }
    }
}
