/*
 * Follows a first launch from SplashActivity to LoginActivity. The splash's delayed start is
 * released by advancing the main looper, and the captured intent is used to build WelcomeActivity.
 * Its start button must then open login and clear the first-launch flag held by the application.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A first launch: Splash opens WelcomeActivity, which ends the first launch and opens Login. */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

    @Test
    public void firstLaunchGoesThroughWelcomeToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time release the splash's posted start, so the test expects the
        // delay to be no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // This is checked after the click, because the welcome screen clears the flag as it
        // leaves.
        assertFalse(KYunHealthApplication.getInstance().isFirstLaunch());
    }
}
