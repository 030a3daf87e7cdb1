/*
 * Checks that MainActivity opens on the invoices fragment and that each drawer entry replaces the
 * fragment in R.id.container and changes the title. Drawer motion only advances as looper time
 * passes and the window draws, so settle() runs after every action before the drawer's state is
 * read. current() then reads whichever fragment the container holds.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnInvoicesAndTheDrawerSwitchesScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle(activity);
        assertTrue(current(activity) instanceof InvoiceFragment);
        // The collapsing toolbar belongs to the invoices screen and must be showing at start.
        assertTrue(activity.findViewById(R.id.collapsing_toolbar).isShown());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The three arrays run in parallel, giving the entry clicked, the fragment expected and
        // the title expected. Invoices comes last so the loop ends where the app started, and its
        // expected title is empty.
        int[] items = {R.id.nav_clients, R.id.nav_products, R.id.nav_stats, R.id.nav_settings, R.id.nav_invoices};
        Class<?>[] screens = {ClientsFragment.class, ProductFragment.class, StatsFragment.class,
                SettingsFragment.class, InvoiceFragment.class};
        String[] titles = {"Clients", "Products", "Stats", "Settings", ""};
        for (int i = 0; i < items.length; i++) {
            // The shown screen's menu button opens the drawer.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(activity);
            assertEquals(screens[i], current(activity).getClass());
            assertEquals(titles[i], activity.getTitle().toString());
            // Picking an entry must also close the drawer again.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    /**
     * Lets the drawer's slide finish: it moves on each drawing pass.
     */
    private static void settle(MainActivity activity) {
        // A 10 by 10 canvas is enough because the drawing is needed only for its effect on the
        // drawer, not for its pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // Three rounds each advance one second of looper time and then draw. The idle after the
        // loop runs whatever the last pass posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
