package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.PermissionConstants;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.ActivityWebviewActivity;
import com.elvitec.android.aoyahealth.activity.HealthPlanDetailActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.activity.OxygenActivity;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;
import com.elvitec.android.aoyahealth.fragment.EveryDayFragment;
import com.elvitec.android.aoyahealth.fragment.FindFragment;
import com.elvitec.android.aoyahealth.fragment.HealthPlanFragment;
import com.elvitec.android.aoyahealth.fragment.HomePageFragment;
import com.elvitec.android.aoyahealth.fragment.PersonCenterFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.view.BadgeTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * MainActivity's tabs switch its fragments; a reading entered by hand shows on the everyday card; pushed
 * messages count on the home badge; the home banner opens its activity's page.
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

    /** The home page's view (MainActivity adds each tab fragment under its simple class name). */
    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName()).getView();
    }

    @Test
    public void pushedMessagesCountOnTheHomeBadgeUntilRead() throws Exception {
        // a numeric user id, as the stand-in gives them (the read mark's SQL takes it unquoted)
        Map<String, String> user = new LinkedHashMap<>(backend.server.store.users.get("u1"));
        user.put("id", "7");
        backend.server.store.users.put("7", user);
        KYunHealthApplication.getInstance().setUserId("7");
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("7");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (String text : new String[]{"今日步数已达标", "请测量血压"}) { // the push service's broadcast
            main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(main.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"plan\",\"url\":\"\",\"groupId\":\"\"}"),
                    PermissionConstants.Permissions.JPUSH_MESSAGE_PERMISSION);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = (ViewGroup) home(main).findViewById(R.id.actionbar_plus).getParent();
        TextView badge = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        assertTrue(badge instanceof BadgeTextView && badge.isShown());
        assertEquals("2", badge.getText().toString());

        home(main).findViewById(R.id.actionbar_plus).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, open).setup().get();
        ListView rows = (ListView) messages.findViewById(R.id.listview_my_message);
        assertEquals(2, rows.getCount());
        assertEquals("请测量血压", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeBannerOpensTheActivityPage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView recommend = (TextView) home(main).findViewById(R.id.tv_tuijian_title);
        TestBackend.await(() -> "睡前拉伸放松".equals(recommend.getText().toString())); // the home data came
        while (shadowOf(main).getNextStartedActivity() != null) { // the guide it opens
        }
        home(main).findViewById(R.id.lv_activity).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebviewActivity.class.getName(), open.getComponent().getClassName());
        ActivityWebviewActivity page = Robolectric.buildActivity(ActivityWebviewActivity.class, open).setup().get();
        assertEquals(System.getProperty(HttpUtils.SERVER_PROPERTY) + "/pages/activity/1.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
