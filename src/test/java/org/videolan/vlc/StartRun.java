/*
 * Shared Robolectric harness that PlayUtilsTest imports statically. prepare points the JVM's HTTP
 * proxy at a local LicenceServer and makes sure an ANDROID_ID exists. open launches StartActivity
 * with a VIEW intent for a file, and idle drains the main looper until no server answer is
 * pending. dialog and view find widgets by resource name in the latest dialog, and app is null
 * until prepare runs, so prepare must come first. run is the scripted driver, and print dumps the
 * named text views, the latest toast, the clipboard and every started Intent.
 */
package org.videolan.vlc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.video.PlayUtils;

import java.io.File;

import licenceserver.LicenceServer;

// The start command (README): opens -Dvideo in StartActivity, runs -Dsteps ("id=text" types, "id" clicks)
// and prints what the user sees after each.
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    static Application app;

    // the licence-server stand-in on 127.0.0.1, the request pointed at it; an ANDROID_ID as a device has
    static void prepare() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // OkHttp's default ProxySelector reads http.proxyHost and http.proxyPort on each request,
        // so the app's request reaches the local server whatever host its URL names, and a later
        // change of port takes effect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(LicenceServer.start(0)));
        // Robolectric may leave ANDROID_ID unset; a fixed value keeps the device id non-null in
        // queries and clipboard text.
        if (PlayConfig.getDeviceID(app) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        }
    }

    static Activity open(File video) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        // setup() runs create, start and resume, so StartActivity's onCreate shows the dialog and
        // the resume is what MyActivityManager records.
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    // runs the main thread's work, waiting while a server answer is awaited
    static void idle() {
        // The first idle runs posted work. The loop then waits at most 200 × 50 ms = 10 s while
        // the loading dialog shows, idling after each sleep so OkGo's posted callback can run and
        // close it.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && PlayUtils.loadingDialog != null && PlayUtils.loadingDialog.isShowing(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early rather than being rethrown.
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the latest dialog Robolectric saw, which may already be dismissed; print checks
     * isShowing for that reason.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View view(String id) {
        // Ids are looked up by name at run time, so no R class is needed; getIdentifier gives 0
        // for an unknown name.
        return dialog().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void run() throws Exception {
        prepare();
        open(new File(System.getProperty("video")));
        print();
        // Steps are separated by ";", and split("=", 2) keeps any further "=" in the text:
        // "ed_line_password=a=b" types "a=b" into that field, while "butt_vgf_play" clicks that
        // button.
        for (String step : System.getProperty("steps", "").split(";")) {
            // An unset property gives "", which splits into one empty step, and a trailing ";"
            // leaves no empty piece at all; either way no empty step reaches view().
            if (step.isEmpty()) {
                continue;
            }
            String[] idText = step.split("=", 2);
            if (idText.length == 2) {
                ((TextView) view(idText[0])).setText(idText[1]);
            } else {
                view(step).performClick();
            }
            idle();
            System.out.println("> " + step);
            print();
        }
    }

    static void print() {
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printViews(dialog.getWindow().getDecorView());
        } else {
            System.out.println("no dialog open");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting after printing makes each toast appear once.
            ShadowToast.reset();
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is never cleared, so once set it is printed again after every step.
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getText());
        }
        // Drains the started-Intent queue, so each start is printed once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getComponent() + " " + started.getAction() + " " + started.getData()
                    + " " + started.getExtras());
        }
    }

    static void printViews(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            TextView text = (TextView) view;
            // Masking the colour to 24 bits drops alpha, so Color.RED prints as #FF0000.
            System.out.printf("  %s%s \"%s\" #%06X%n", app.getResources().getResourceEntryName(view.getId()),
                    view.getVisibility() == View.VISIBLE ? "" : " (gone)", text.getText(), text.getCurrentTextColor() & 0xFFFFFF);
        }
    }
}
