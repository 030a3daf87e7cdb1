package com.norderix.invoicemakerapplication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The start screen. It holds one of the five screens (invoices first) and a navigation drawer,
 * opened by the toolbar's menu button, that switches between them. Each screen brings its own
 * toolbar, which it sets as the action bar.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A recreated activity gets its screen back from the fragment manager.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_invoices);
            show(new InvoiceFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_clients:
                show(new ClientsFragment());
                break;
            case R.id.nav_products:
                show(new ProductFragment());
                break;
            case R.id.nav_stats:
                show(new StatsFragment());
                break;
            case R.id.nav_settings:
                show(new SettingsFragment());
                break;
            default:
                show(new InvoiceFragment());
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The screens show the menu button (ic_menu) as home.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
