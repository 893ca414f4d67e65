/*
 * Hosts the search screen, a bottom navigation bar with three top-level destinations. The bar and
 * the action bar are wired to one NavController, so tapping a tab navigates and the title follows
 * the current destination. Back does not close the activity directly; it shows an exit dialog
 * through ActivityHelper.
 */
package com.pribenex.rd_erp.daily_transaction;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pribenex.rd_erp.R;

import app.dialog.ActivityHelper;

public class Search extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        // Needs the layout set above, since it finds the NavHostFragment inside it.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

    }

    @Override
    public void onBackPressed() {
        // The default Back handling is not called, so this activity is not finished here.
        ActivityHelper.showExitDialog(this);
    }
}
