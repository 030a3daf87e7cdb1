/*
 * Holds static steps that tests chain to move between screens under Robolectric. start builds
 * MainActivity and picks a drawer item, and next builds whatever screen the previous one started,
 * using its own intent. back resumes a covered screen, and save clicks the save menu item. rows
 * and row lay the shared RecyclerView out and read it, and longPress and shows cover touch and
 * text lookup. Most steps end by idling the main looper, so work posted to it has run before the
 * caller asserts anything.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps a user takes between the app's screens, as Robolectric runs them.
 */
final class Ui {

    private Ui() {
    }

    /**
     * Runs every task queued on the main looper that is due at the current clock time, without
     * moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> start(int drawerItem) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView navigation = main.get().findViewById(R.id.nav_view);
        // Selects the drawer item as a tap would, with no extra flags.
        navigation.getMenu().performIdentifierAction(drawerItem, 0);
        idle();
        return main;
    }

    /**
     * Starts the screen that {@code from} asked for, with the intent it gave.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // This call takes the intent off the queue, so each started screen can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup takes the new activity through create, start and resume, so its views exist and
        // are filled.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    /**
     * Comes back to a screen that another one covered.
     */
    static void back(ActivityController<?> to) {
        // The pause and resume pair imitates coming back from a covering screen, so onResume runs
        // again.
        to.pause().resume();
        idle();
    }

    static void save(Activity activity) {
        // Clicks the save action, so the activity handles it as it would a tap on the menu item.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
    }

    /**
     * setText notifies any TextWatchers, so listeners react as they would to typing.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts of each row of a list, joined with " | ".
     */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Measuring and laying out make the RecyclerView create and bind its row views. Rows that
        // fall below 2000 pixels are not created and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        // The list has not been scrolled, so child i is the row at position i.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    static View row(Activity activity, int position) {
        // Lays the list out first so that the child at this position exists.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(position);
    }

    /**
     * Presses a view with a finger and lifts it once the long press has fired.
     */
    static void longPress(View view) {
        // Both events share this down time, as the events of one gesture must.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moving the clock on by twice the long-press timeout makes the long-press callback fire
        // before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Walks depth-first and keeps the text of each TextView, which includes subclasses such as
     * EditText and Button, without looking inside them.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
