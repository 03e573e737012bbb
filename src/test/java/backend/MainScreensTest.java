package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AddHealthPlanActivity;
import com.elvitec.android.aoyahealth.activity.EverydaySignActivity;
import com.elvitec.android.aoyahealth.activity.FeedBackActivity;
import com.elvitec.android.aoyahealth.activity.HealthPlanDetailActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.OxygenActivity;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;
import com.elvitec.android.aoyahealth.fragment.EveryDayFragment;
import com.elvitec.android.aoyahealth.fragment.FindFragment;
import com.elvitec.android.aoyahealth.fragment.HealthPlanFragment;
import com.elvitec.android.aoyahealth.fragment.HomePageFragment;
import com.elvitec.android.aoyahealth.fragment.PersonCenterFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * MainActivity's tabs switch its fragments; plans are listed, opened and added; a reading entered by
 * hand shows on the everyday card; the person centre's daily sign and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        backend.server.store.users.get("u1").put("isBasicInfo", "0");
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("u1"); // as a login does
    }

    /** The tab fragment shown: MainActivity adds each under its simple class name and hides the others. */
    private static Class<?> shown(MainActivity main) {
        Class<?> visible = null;
        for (Class<?> c : new Class<?>[]{HomePageFragment.class, HealthPlanFragment.class, EveryDayFragment.class,
                FindFragment.class, PersonCenterFragment.class}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
            if (f != null && !f.isHidden()) {
                assertEquals(null, visible);
                visible = c;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(HomePageFragment.class, shown(main));
        int[] tabs = {R.id.btn_main_plan, R.id.btn_main_record, R.id.btn_main_discover, R.id.btn_main_person, R.id.btn_main_home};
        Class<?>[] fragments = {HealthPlanFragment.class, EveryDayFragment.class, FindFragment.class, PersonCenterFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(main));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void healthPlansListedAndOpened() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView plans = (ListView) main.findViewById(R.id.listview_health_plan);
        TestBackend.await(() -> plans.getAdapter().getCount() == 2);
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("每日步行计划", ((HealthPlanEntity) detail.getSerializableExtra("healthPlan")).getTitle());
        HealthPlanDetailActivity shown = Robolectric.buildActivity(HealthPlanDetailActivity.class, detail).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.tv_health_plan_detail)).getText().toString().contains("每天步行三十分钟。"));
    }

    @Test
    public void healthPlanAddedShowsInPlanTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_main_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView plans = (ListView) main.get().findViewById(R.id.listview_health_plan);
        TestBackend.await(() -> plans.getAdapter().getCount() == 2);
        main.get().findViewById(R.id.fab_health_plan_to_add).performClick();
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddHealthPlanActivity.class.getName(), add.getComponent().getClassName());

        AddHealthPlanActivity form = Robolectric.buildActivity(AddHealthPlanActivity.class, add).setup().get();
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_plan_title)).setText("每周游泳");
        ((DatePicker) form.findViewById(R.id.dp_plan_start)).updateDate(2030, 0, 1);
        ((DatePicker) form.findViewById(R.id.dp_plan_end)).updateDate(2029, 11, 31);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((DatePicker) form.findViewById(R.id.dp_plan_end)).updateDate(2030, 2, 31);
        form.findViewById(R.id.btn_save).performClick();
        TestBackend.await(form::isFinishing);
        assertEquals("2030-01-01", backend.server.store.plans.get(0).get("startDate"));

        main.pause().resume(); // the changed flag starts the list's pull-to-refresh
        for (int i = 0; i < 1000 && plans.getAdapter().getCount() != 3; i++) {
            // Its header scroll posts itself until its time is up: the clock moves on task by task.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
        }
        assertEquals(3, plans.getAdapter().getCount());
        assertEquals("每周游泳", ((HealthPlanEntity) plans.getAdapter().getItem(2)).getTitle());
    }

    @Test
    public void dailySignShownInPersonCentre() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView signText = (TextView) main.get().findViewById(R.id.sign);
        TestBackend.await(() -> "签到".equals(signText.getText().toString()));
        main.get().findViewById(R.id.go_sign).performClick();
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EverydaySignActivity.class.getName(), start.getComponent().getClassName());

        EverydaySignActivity sign = Robolectric.buildActivity(EverydaySignActivity.class, start).setup().get();
        View button = sign.findViewById(R.id.btn_sign);
        TestBackend.await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        TextView state = (TextView) sign.findViewById(R.id.tv_everyday_sign);
        TestBackend.await(() -> "已签到".equals(state.getText().toString()));
        assertEquals(View.GONE, button.getVisibility());

        main.pause().resume();
        TestBackend.await(() -> "已签到".equals(signText.getText().toString()));
    }

    @Test
    public void feedbackSent() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlayout_person_center_feedback).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), start.getComponent().getClassName());

        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, start).setup().get();
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_save).performClick();
        TestBackend.await(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u1", backend.server.store.feedbacks.get(0).get("userId"));
        assertEquals("希望增加夜间模式", backend.server.store.feedbacks.get(0).get("content"));
    }

    @Test
    public void everydayCardShowsEnteredOxygen() throws Exception {
        OxygenActivity oxygen = Robolectric.setupActivity(OxygenActivity.class);
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num)).setText("97");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num_pulse)).setText("75");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_blood)).setText("1.2");
        oxygen.findViewById(R.id.btn_complete).performClick();
        TestBackend.await(() -> !backend.records().isEmpty());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = (TextView) main.findViewById(R.id.ky_home_list_item_oxygen);
        TestBackend.await(() -> value != null && "97".equals(value.getText().toString()));
    }
}
