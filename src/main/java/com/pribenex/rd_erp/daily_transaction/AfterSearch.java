/*
 * Hosts a bottom-navigation screen with four top-level destinations (check-in, visit detail, sales
 * order, check-out), so none of them shows an Up arrow in the action bar. It keeps the "userid"
 * extra from its launching intent. On Back it starts Search with that id in a cleared task instead
 * of returning to whatever is underneath.
 */
package com.pribenex.rd_erp.daily_transaction;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pribenex.rd_erp.R;

public class AfterSearch extends AppCompatActivity {

    /**
     * Null when the launching intent has no "userid" extra; it is handed back to Search as is.
     */
    public String userId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_search);
        BottomNavigationView navView = findViewById(R.id.nav_view2);

        Intent i = getIntent();
        userId = i.getStringExtra("userid");
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_check_in, R.id.navigation_visit_detail, R.id.navigation_sales_order, R.id.navigation_check_out)
                .build();
        // Must come after setContentView, because the controller is looked up from the
        // NavHostFragment in the inflated layout.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment2);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), com.pribenex.rd_erp.daily_transaction.Search.class);
        i.putExtra("userid", userId);
        // Starting from the application context requires NEW_TASK, and CLEAR_TASK then removes
        // every existing activity, this one included, so Back ends this screen without calling
        // super.onBackPressed().
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(i);
    }
}
