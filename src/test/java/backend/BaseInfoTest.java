/*
 * Opens BaseInfoActivity with the extras of the settings flow, moves from gender to birthday, sets
 * the picker, clicks through the remaining steps and waits for the activity to finish. It then
 * reads user u1 from the TestBackend server's store and expects the picked birthday.
 */
package backend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BaseInfoActivity;
import com.elvitec.android.aoyahealth.view.CustomDatePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A birthday picked in BaseInfoActivity's CustomDatePicker is the one submitted. */
@RunWith(RobolectricTestRunner.class)
public class BaseInfoTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void pickedBirthdayIsSubmitted() throws Exception {
        // as AlertPersonalInfoActivity opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BaseInfoActivity.class)
                .putExtra("isFirstInto", false).putExtra("setting", true);
        // setup runs the activity through create, start and resume, so its views exist before the
        // clicks.
        BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class, start).setup().get();
        activity.findViewById(R.id.basic_info_first).performClick(); // gender -> birthday
        ((CustomDatePicker) activity.findViewById(R.id.kyun_health_basic_info_datePicker)).updateDate(1985, 2, 4);
        for (int i = 0; i < 3; i++) { // height, weight, done
            activity.findViewById(R.id.basic_info_next_btn).performClick();
        }
        // The store is read only after the activity finishes, because the clicks alone do not
        // guarantee that the submission has been stored.
        TestBackend.await(activity::isFinishing);
        assertEquals("1985-03-04", backend.server.store.users.get("u1").get("birthday"));
    }
}
