/*
 * start picks the first intent and passes it to walk, which handles one screen per loop. Each loop
 * builds and resumes the activity, lets run advance the main looper, prints texts with printTexts
 * and draws the decor view to a PNG. It can then tap through userInput and run the looper again
 * before taking the next started activity. The screen number n is threaded through both walks, so
 * file names keep counting across the logged-in start.
 */
package com.elvitec.android.aoyahealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, with Robolectric as its host (README, "Start"): Robolectric creates the
 * manifest's application class; this starts the launcher activity (or -Dactivity=class), lets the
 * main looper run, and for that screen and each activity it then starts prints the class and the
 * texts it shows and writes target/screens/N-Name.png. With -Dlogin=mobile:password it also taps
 * through the welcome page and logs in, then starts the app once more (logged in). The external
 * storage is mounted first, as a phone has it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(name));
        File dir = new File("target/screens");
        dir.mkdirs();
        String login = System.getProperty("login");
        // The first walk returns one past its last file number, so three screens from 1 give 4,
        // and the second walk starts there.
        int n = walk(intent, dir, 1, login);
        if (login != null && !login.isEmpty()) {
            // the next start of the app, now logged in
            walk(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), dir, n, null);
        }
    }

    /** Starts the activity and each one it then starts; returns the next screen number. */
    private static int walk(Intent intent, File dir, int n, String login) throws Exception {
        // At most ten screens per walk: from n = 1 the loop ends when n reaches 11, or earlier
        // once no further intent is found.
        for (int last = n + 10; intent != null && n < last; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            run(Integer.getInteger("seconds", 5));
            System.out.println("== " + type.getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // A view that has not been laid out can measure 0 by 0. Math.max keeps the bitmap at
            // least 1 by 1, since createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + png);
            // The limit of 2 keeps colons in the password, so user:a:b gives user and a:b. Only a
            // screen that was tapped gets the second wait.
            if (login != null && !login.isEmpty() && userInput(activity, login.split(":", 2))) {
                run(Integer.getInteger("seconds", 5));
            }
            // the next activity started (system screens such as the permission prompt have no component)
            do {
                // Each call removes the intent it returns, so the loop drains intents without a
                // component until one names a class or none is left.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        return n;
    }

    /** With -Dlogin=mobile:password the host taps as the user would: past the welcome page, then logs in. */
    private static boolean userInput(Activity activity, String[] account) {
        // The welcome button is checked first, so a screen that has it is only tapped past, and
        // the login form is filled on a later screen.
        if (activity.findViewById(R.id.btn_welcome_start) != null) {
            activity.findViewById(R.id.btn_welcome_start).performClick();
            return true;
        }
        if (activity.findViewById(R.id.btn_login_confirm) == null || account.length < 2) {
            return false;
        }
        System.out.println("   (login as " + account[0] + ")");
        ((TextView) activity.findViewById(R.id.edt_input_username)).setText(account[0]);
        ((TextView) activity.findViewById(R.id.edt_input_password)).setText(account[1]);
        activity.findViewById(R.id.btn_login_confirm).performClick();
        return true;
    }

    /** Lets the main looper run its posted and delayed work, with time for replies from the network. */
    private static void run(int seconds) throws InterruptedException {
        // Each round moves the looper clock 250 ms and sleeps 50 ms so other threads can post
        // replies. 5 seconds gives 20 rounds: 5 s of looper time and at least 1 s of real time.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with all its children, so only texts in fully
        // visible branches are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
