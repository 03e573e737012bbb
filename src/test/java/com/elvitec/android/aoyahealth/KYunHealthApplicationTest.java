/*
 * Round-trips the login state between two application objects. The Robolectric application stores
 * the fields, and a second instance is attached to the same base context and created. Its getters
 * must then return the same values, so the state has to live somewhere the base context can reach.
 */
package com.elvitec.android.aoyahealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;

import com.elvitec.android.aoyahealth.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The login state written by one application instance is read back by the next one. */
@RunWith(RobolectricTestRunner.class)
public class KYunHealthApplicationTest {

    @Test
    public void loginStateSurvivesANewInstance() throws Exception {
        KYunHealthApplication app = (KYunHealthApplication) RuntimeEnvironment.getApplication();
        app.setUserId("42");
        app.setAccount("13800000000", "tok-1");
        app.setLoginType("0");
        app.setIsBasicInfo("0");
        app.setFirstLaunch(false);

        // Built with new, so it starts with no base context and no fields set.
        KYunHealthApplication restarted = new KYunHealthApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection makes it callable here.
        // It has to run before onCreate, in the same order the system uses.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        restarted.onCreate();

        assertEquals("42", restarted.getLoginUserId());
        assertEquals("13800000000", restarted.getUserName());
        assertEquals("tok-1", restarted.getToken());
        assertEquals("0", restarted.getLoginType());
        assertEquals("0", restarted.getIsBasicInfo());
        assertFalse(restarted.isFirstLaunch());
        // The pillow service reads the user id by its preference key.
        assertEquals("42", restarted.getPreference(restarted, AppConstants.USER_ID, ""));
    }
}
