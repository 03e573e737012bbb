/*
 * Launches AboutActivity through its full lifecycle, clicks the back view in its action bar, and
 * checks that the activity has started finishing.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertTrue;

import com.elvitec.android.aoyahealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ActionBar's back action set by AboutActivity runs when tapped: the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void tappingBackClosesTheScreen() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.actionbar_back).performClick();
        // isFinishing turns true as soon as finish() is called, so no looper idling is needed
        // before this check.
        assertTrue(activity.isFinishing());
    }
}
