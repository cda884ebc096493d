/*
 * Runs the app's screens under Robolectric from a plain main method and prints what each shows.
 * main starts TestServer and prints its address, runs the Run class through JUnit, prints any
 * failure traces, and exits with 0 on success or 1 otherwise. Run starts the launcher activity,
 * lets the main looper run, and prints the texts, dialog and toast shown. It then follows the next
 * activity started, until none was.
 */
package org.lormetro.polarishtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the event server's stand-in on a free port and points the app at it, then starts the app
 * under Robolectric, the host of this Android code: the launcher activity that the manifest names,
 * then each activity it opens, printing what each screen shows.
 */
public class StartApp {

    public static void main(String[] args) {
        System.out.println("event server: " + TestServer.start().getUrl());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop ends when there is no launch intent or when no further activity start was
            // recorded; each round takes the next recorded start.
            while (intent != null) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the activity through create, start and resume and makes it visible.
                // Idling the main looper for ten seconds of looper clock then runs posted work and
                // delayed messages due in that span.
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                print(activity);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : ""));
            if (activity.getTitle() != null) {
                System.out.println("title: " + activity.getTitle());
            }
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog still showing and owned by this activity is printed.
            if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static void printTexts(View view) {
            // A view that is not visible is skipped with all its children; for other views,
            // non-empty texts print depth first in child order.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
