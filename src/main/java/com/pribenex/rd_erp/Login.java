/*
 * Launcher screen that reads the user id and pass code fields when the login button is clicked. It
 * trims both and hands them to LoginTask with the installed version name, a new progress dialog
 * and this activity. Everything after the click is left to the task; the screen keeps no state of
 * its own.
 */
package com.pribenex.rd_erp;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.remote.tasks.LoginTask;

/**
 * Launcher screen: sends the user id and pass code, with this app's version, to the login check.
 */
public class Login extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final TextInputEditText userId = findViewById(R.id.userid);
        final TextInputEditText passCode = findViewById(R.id.passcode);
        Button button = findViewById(R.id.btnlogin);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package lookup fails, the version name stays empty and is still sent.
                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A new progress dialog with the MyTheme style is built on each click and given to
                // the task.
                ProgressDialog progressDialog = new ProgressDialog(Login.this, R.style.MyTheme);
                new LoginTask(Login.this, userId.getText().toString().trim(), passCode.getText().toString().trim(),
                        versionName, progressDialog, Login.this).execute();
            }
        });
    }
}
