/*
 * Starts Backend, finds the launcher activity by asking the package manager for MAIN/LAUNCHER in
 * this package, builds it, and prints the visible text of its window and of the latest dialog if
 * one is showing. It asserts nothing.
 */
package com.telrelix.huiboss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, hosted by Robolectric: the back-end stand-in on 127.0.0.1, then the launcher activity that the
 * manifest names; prints what the screen shows. Run by the README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Backend starts first so the requests the activity makes during setup have a server to
        // reach.
        System.out.println("back-end stand-in: " + Backend.start().baseUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken. get(0) throws if the manifest declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        Backend.settle();
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE together with its
     * children. Empty TextViews print nothing, and every line gets the same two-space indent
     * whatever its depth.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
