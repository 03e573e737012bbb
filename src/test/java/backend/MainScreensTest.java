package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HealthPlanDetailActivity;
import com.elvitec.android.aoyahealth.activity.KYBindingDeviceActivity;
import com.elvitec.android.aoyahealth.activity.KYGoalEnterActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.OxygenActivity;
import com.elvitec.android.aoyahealth.activity.SleepActivity;
import com.elvitec.android.aoyahealth.activity.SportActivity;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;
import com.elvitec.android.aoyahealth.fragment.EveryDayFragment;
import com.elvitec.android.aoyahealth.fragment.FindFragment;
import com.elvitec.android.aoyahealth.fragment.HealthPlanFragment;
import com.elvitec.android.aoyahealth.fragment.HomePageFragment;
import com.elvitec.android.aoyahealth.fragment.PersonCenterFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's tabs switch its fragments; a reading entered by hand shows on the everyday card; a sleep goal
 * set from the sport screen's 目标设置 shows on the sleep screen.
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

    /** Builds the activity of this type that was started, as Android would; others started meanwhile are passed. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity(); // also help pages, permission requests
        } while (intent != null && !new ComponentName(from, type).equals(intent.getComponent()));
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a card of the record tab once its everyday data is in. */
    private static <T extends Activity> T fromRecordTab(int card, Class<T> type) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object[] opened = new Object[1];
        TestBackend.await(() -> {
            main.findViewById(card).performClick();
            return (opened[0] = started(main, type)) != null;
        });
        return type.cast(opened[0]);
    }

    /** The views of a type in a tree, in layout order. */
    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void sleepGoalSetFromSportScreenShowsOnSleepScreen() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is
        Map<String, String> night = new LinkedHashMap<>(); // last night's sleep, as a band uploads it
        night.put("kind", "sleep");
        night.put("userId", "u1");
        night.put("recordDate", Store.today());
        night.put("sleepTime", "360");
        backend.records().add(night);
        backend.server.store.users.get("u1").put("sportGoal", "0"); // goals as a new account has them
        backend.server.store.users.get("u1").put("sleepGoal", "0");
        SportActivity sport = fromRecordTab(R.id.ky_home_list_item_sports_content_layout, SportActivity.class);
        sport.findViewById(R.id.actionbar_plus_two).performClick();
        KYBindingDeviceActivity binding = started(sport, KYBindingDeviceActivity.class);
        binding.findViewById(R.id.ky_binding_device_setting_goal_layout).performClick();
        KYGoalEnterActivity goal = started(binding, KYGoalEnterActivity.class);
        ((TabLayout) goal.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // the host's Activity.getCurrentFocus answers only what is set here; Android answers the window's focus
        shadowOf(goal).setCurrentFocus(goal.getWindow().getCurrentFocus());
        String[] picks = {"08时00分", "07时30分"};
        String[] stored = {"480", "450"};
        for (int i = 0; i < picks.length; i++) {
            goal.findViewById(R.id.ky_sleep_enter_sleep_time_layout).performClick();
            Dialog timePicker = ShadowDialog.getLatestDialog();
            assertTrue(timePicker.isShowing());
            View picker = timePicker.getWindow().getDecorView();
            List<WheelView> hourMinute = find(picker, WheelView.class, new ArrayList<>());
            hourMinute.get(0).setCurrentItem(Integer.parseInt(picks[i].substring(0, 2)));
            hourMinute.get(1).setCurrentItem(Integer.parseInt(picks[i].substring(3, 5)));
            find(picker, Button.class, new ArrayList<>()).get(1).performClick(); // 取消, 确定
            assertEquals(picks[i], ((TextView) goal.findViewById(R.id.ky_sleep_enter_sleep_time_edit)).getText().toString());
            ShadowToast.reset();
            goal.findViewById(R.id.ky_sleep_enter_submit_btn).performClick();
            TestBackend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(stored[i], backend.server.store.users.get("u1").get("sleepGoal"));
        }

        SleepActivity sleep = fromRecordTab(R.id.ky_home_list_item_sleep_layout, SleepActivity.class);
        assertEquals("完成度：80%", ((TextView) sleep.findViewById(R.id.tv_completeness)).getText().toString());
    }
}
