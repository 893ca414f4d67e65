/*
 * Downloads one image from a URL off the UI thread and puts it into an image view. A progress
 * dialog that cannot be cancelled is shown in onPreExecute and dismissed in onPostExecute.
 */
package app.remote.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.pribenex.rd_erp.R;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    @SuppressLint("StaticFieldLeak")
    public final AppCompatImageView imageView;
    public ProgressDialog progressDialog;
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;

    public ImageLoadTask(AppCompatImageView imageView, ProgressDialog progressDialog, Activity activity) {
        this.imageView = imageView;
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
    public Bitmap doInBackground(String... url) {
        // Only the first argument is used, so execute must be given at least one URL string.
        String url_data = url[0];
        Bitmap bitmap = null;
        // try-with-resources closes the stream. On any failure bitmap stays null.
        try (InputStream in = new URL(url_data).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        // A null result clears the view's image. This runs whether or not the activity is
        // finishing.
        imageView.setImageBitmap(result);
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
