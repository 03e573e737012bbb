package com.elvitec.android.aoyahealth.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elvitec.android.aoyahealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** No screen with an ActionBar compiles yet, so the bar is wired here as AboutActivity wires it. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    @Test
    public void tappingBackRunsTheAction() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBar actionBar = new ActionBar(activity);
        activity.setContentView(actionBar);
        actionBar.setTitle("关于");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void performAction(View v) {
                activity.finish();
            }

            @Override
            public int getDrawable() {
                return -1;
            }
        });
        assertTrue(activity.findViewById(R.id.actionbar_back).performClick());
        assertTrue(activity.isFinishing());
    }
}
