/*
 * Drives the app's main screens under Robolectric: each test starts an activity, clicks its views
 * as a user would, then checks what the screen shows and what reached the server store behind the
 * backend rule. Most tests follow one path. They build MainActivity, click a tab button and idle
 * the main looper so the fragment transaction runs. Then they take the next started intent from
 * the shadow and build the target activity from that same intent, so its extras arrive. The
 * helpers shown, open, started, fromRecordTab and find hold these steps, and the store is seeded
 * before a screen loads and read afterwards to confirm what was sent.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.PermissionConstants;
import com.bigkoo.pickerview.lib.WheelView;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.ActivityWebviewActivity;
import com.elvitec.android.aoyahealth.activity.AddHealthPlanActivity;
import com.elvitec.android.aoyahealth.activity.EverydaySignActivity;
import com.elvitec.android.aoyahealth.activity.FeedBackActivity;
import com.elvitec.android.aoyahealth.activity.HealthPlanDetailActivity;
import com.elvitec.android.aoyahealth.activity.HealthTestActivity;
import com.elvitec.android.aoyahealth.activity.KyHealthActivity;
import com.elvitec.android.aoyahealth.activity.KYBindingDeviceActivity;
import com.elvitec.android.aoyahealth.activity.KYGoalEnterActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.activity.OxygenActivity;
import com.elvitec.android.aoyahealth.activity.TemperatureWriteActivity;
import com.elvitec.android.aoyahealth.activity.WaistWriteActivity;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.activity.WeightMeasureActivity;
import com.elvitec.android.aoyahealth.activity.WeightWriteActivity;
import com.elvitec.android.aoyahealth.ecg.ecgdemo.EcgActivity;
import com.elvitec.android.aoyahealth.activity.SleepActivity;
import com.elvitec.android.aoyahealth.activity.SportActivity;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;
import com.elvitec.android.aoyahealth.fragment.EveryDayFragment;
import com.elvitec.android.aoyahealth.fragment.FindFragment;
import com.elvitec.android.aoyahealth.fragment.HealthPlanFragment;
import com.elvitec.android.aoyahealth.fragment.HomePageFragment;
import com.elvitec.android.aoyahealth.fragment.PersonCenterFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.view.BadgeTextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * MainActivity's tabs switch its fragments; plans are listed, opened and added; readings entered by
 * hand show on the everyday cards; the ECG records, the health tests and the health reports opened
 * from their buttons; the person centre's daily sign and feedback; pushed messages count on the home
 * badge; the home banner opens its activity's page; a sleep goal set from the sport screen's 目标设置
 * shows on the sleep screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * The tests reach the server's store through this rule's server field: they seed users and
     * records before screens load, and read plans, feedbacks and the user map afterwards.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Runs before every test body, so every screen built later sees the values set here.
     */
    @Before
    public void setUp() throws Exception {
        // Sets isBasicInfo on user u1 to "0" before any activity starts; tests that change u1
        // further do so after this.
        backend.server.store.users.get("u1").put("isBasicInfo", "0");
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("u1"); // as a login does
    }

    /** The tab fragment shown: MainActivity adds each under its simple class name and hides the others. */
    private static Class<?> shown(MainActivity main) {
        // Stays null if none of the five tabs is visible, which the caller's assertEquals then
        // reports as a mismatch.
        Class<?> visible = null;
        for (Class<?> c : new Class<?>[]{HomePageFragment.class, HealthPlanFragment.class, EveryDayFragment.class,
                FindFragment.class, PersonCenterFragment.class}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
            if (f != null && !f.isHidden()) {
                // Only one tab fragment may be visible at a time; a second visible one fails here
                // instead of one of them being returned.
                assertEquals(null, visible);
                visible = c;
            }
        }
        return visible;
    }

    /** MainActivity showing the tab of the given button. */
    private static MainActivity main(int tab) {
        // setupActivity runs the activity through create, start and resume, so the home tab is
        // already in place before the click.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(tab).performClick();
        // The tab click commits a fragment transaction that runs on the main looper; idling it
        // makes the new fragment and its views exist before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks the button and builds the activity it started with that intent, as Android does. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        from.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each click is matched
        // with the intent it caused; if the click started nothing this is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one carries its extras into the
        // new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Sets the field and presses the form's btn_save; any validation toast or finish is left for
     * the caller to check.
     */
    private static void save(Activity form, int field, String value) {
        ((EditText) form.findViewById(field)).setText(value);
        form.findViewById(R.id.btn_save).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks each tab in turn, ending on home, so every click is a change from the tab before and
     * the previous fragment must be hidden.
     */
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
            // The clicked button also holds the selected state that marks the current tab.
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void healthPlansListedAndOpened() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView plans = (ListView) main.findViewById(R.id.listview_health_plan);
        // The plan list fills from the server reply, so the test waits for two rows before
        // clicking the first.
        TestBackend.await(() -> plans.getAdapter().getCount() == 2);
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the HealthPlanEntity as a serializable extra under healthPlan;
        // its title is the first listed plan's.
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
        // Saving with an empty title stops at the first check and shows its toast.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_plan_title)).setText("每周游泳");
        ((DatePicker) form.findViewById(R.id.dp_plan_start)).updateDate(2030, 0, 1);
        ((DatePicker) form.findViewById(R.id.dp_plan_end)).updateDate(2029, 11, 31);
        // The end date lies before the start date, so the save is refused with a toast and the
        // form stays open.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((DatePicker) form.findViewById(R.id.dp_plan_end)).updateDate(2030, 2, 31);
        // With the end moved after the start, the save goes through and the form finishes once the
        // server answers.
        form.findViewById(R.id.btn_save).performClick();
        TestBackend.await(form::isFinishing);
        // DatePicker months count from zero, so month 0 given to updateDate is stored as month 01
        // in startDate.
        assertEquals("2030-01-01", backend.server.store.plans.get(0).get("startDate"));

        main.pause().resume(); // the changed flag starts the list's pull-to-refresh
        // The new plan comes third, after the two rows loaded before.
        TestBackend.frames(() -> plans.getAdapter().getCount() == 3);
        assertEquals(3, plans.getAdapter().getCount());
        assertEquals("每周游泳", ((HealthPlanEntity) plans.getAdapter().getItem(2)).getTitle());
    }

    @Test
    public void dailySignShownInPersonCentre() throws Exception {
        // An ActivityController is kept rather than the activity alone so MainActivity can be
        // paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView signText = (TextView) main.get().findViewById(R.id.sign);
        // The person centre fills its sign label from the server; 签到 there means today's sign is
        // still open.
        TestBackend.await(() -> "签到".equals(signText.getText().toString()));
        main.get().findViewById(R.id.go_sign).performClick();
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EverydaySignActivity.class.getName(), start.getComponent().getClassName());

        EverydaySignActivity sign = Robolectric.buildActivity(EverydaySignActivity.class, start).setup().get();
        View button = sign.findViewById(R.id.btn_sign);
        // The sign button becomes visible only after the sign screen has its state, so the click
        // waits for it.
        TestBackend.await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        TextView state = (TextView) sign.findViewById(R.id.tv_everyday_sign);
        TestBackend.await(() -> "已签到".equals(state.getText().toString()));
        // After signing, the button is hidden so the same day cannot be signed again from this
        // screen.
        assertEquals(View.GONE, button.getVisibility());

        // Resuming MainActivity makes the person centre read the sign state again, which now shows
        // 已签到.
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
        // An empty text is refused with a toast before anything is sent.
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_save).performClick();
        TestBackend.await(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The store holds one feedback, carrying the logged-in user's id u1 and the text typed.
        assertEquals("u1", backend.server.store.feedbacks.get(0).get("userId"));
        assertEquals("希望增加夜间模式", backend.server.store.feedbacks.get(0).get("content"));
    }

    @Test
    public void everydayCardShowsEnteredOxygen() throws Exception {
        // Oxygen is opened on its own, not from the tab, since only the record it sends matters
        // here.
        OxygenActivity oxygen = Robolectric.setupActivity(OxygenActivity.class);
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num)).setText("97");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num_pulse)).setText("75");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_blood)).setText("1.2");
        oxygen.findViewById(R.id.btn_complete).performClick();
        // Waits for the store to hold the reading before MainActivity is built, so the record tab
        // loads it with its first request.
        TestBackend.await(() -> !backend.records().isEmpty());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = (TextView) main.findViewById(R.id.ky_home_list_item_oxygen);
        TestBackend.await(() -> value != null && "97".equals(value.getText().toString()));
    }

    /** With no network the reading can be sent again: the button works and no spinner stays. */
    @Test
    public void oxygenOfflineCanBeSentAgain() {
        OxygenActivity oxygen = Robolectric.setupActivity(OxygenActivity.class);
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num)).setText("97");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_num_pulse)).setText("75");
        ((EditText) oxygen.findViewById(R.id.edt_oxygen_blood)).setText("1.2");
        // A null active network makes the connectivity check report no network, so the click takes
        // the offline path without reaching the server.
        shadowOf((ConnectivityManager) oxygen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        oxygen.findViewById(R.id.btn_complete).performClick();

        // After the offline attempt the button must stay clickable and the progress spinner gone,
        // so the user can press it again.
        assertTrue(oxygen.findViewById(R.id.btn_complete).isClickable());
        assertEquals(View.GONE, oxygen.findViewById(R.id.actionbar_progress).getVisibility());
    }

    @Test
    public void manualEntriesShowOnEverydayCards() throws Exception {
        // Height 170 on u1 lets the everyday card work out BMI from the weight entered below.
        backend.server.store.users.get("u1").put("height", "170");
        MainActivity main = main(R.id.btn_main_record);
        WaistWriteActivity waist = open(main, R.id.ky_home_list_item_waist_layout, WaistWriteActivity.class);
        // 300 is above the allowed 30 to 200 range, so the form shows the range toast and stays
        // open; 82 is then accepted.
        save(waist, R.id.et_waistline, "300");
        assertEquals("腰围应在30至200之间", ShadowToast.getTextOfLatestToast());
        save(waist, R.id.et_waistline, "82");
        TestBackend.await(waist::isFinishing);
        TemperatureWriteActivity temperature = open(main, R.id.ky_home_list_item_temperature_layout, TemperatureWriteActivity.class);
        save(temperature, R.id.et_temperature, "36.8");
        TestBackend.await(temperature::isFinishing);
        WeightMeasureActivity scale = open(main, R.id.ky_home_list_item_weight_content_layout, WeightMeasureActivity.class);
        // Weight is entered through the scale screen's manual entry button rather than straight
        // from the card.
        WeightWriteActivity weight = open(scale, R.id.weight_write_data, WeightWriteActivity.class);
        save(weight, R.id.et_weight, "65");
        TestBackend.await(weight::isFinishing);
        // One record each for waist, temperature and weight.
        assertEquals(3, backend.records().size());

        // A fresh MainActivity loads the record tab anew, so its cards show what the server now
        // holds.
        MainActivity again = main(R.id.btn_main_record);
        TestBackend.await(() -> "65".equals(text(again, R.id.ky_home_list_item_weight)));
        // BMI is weight over height in metres squared: 65 / (1.70 × 1.70) = 65 / 2.89 ≈ 22.49,
        // shown as 22.5.
        assertEquals("22.5", text(again, R.id.ky_home_list_item_bmi));
        assertEquals("82", text(again, R.id.ky_home_list_item_waist));
        assertEquals("36.8", text(again, R.id.ky_home_list_item_temperature));
    }

    /**
     * Adds an ecg record for u1 straight to the store, with no screen involved, holding the fields
     * the ECG list reads: id, recordDate, heartRate and result.
     */
    private void ecg(String id, String date, String heartRate, String result) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", "ecg");
        m.put("id", id);
        m.put("userId", "u1");
        m.put("recordDate", date);
        m.put("heartRate", heartRate);
        m.put("result", result);
        backend.records().add(m);
    }

    @Test
    public void ecgRecordsListedAndOneDeleted() throws Exception {
        // Two records on different days; the later one, with heart rate 95, is the one the header
        // shows.
        ecg("1", "2024-05-01 08:00:00", "72", "窦性心律");
        ecg("2", "2024-05-02 08:00:00", "95", "心律不齐");
        EcgActivity ecg = open(main(R.id.btn_main_record), R.id.ky_home_list_item_ecg_layout, EcgActivity.class);
        ExpandableListView list = (ExpandableListView) ecg.findViewById(R.id.history_list);
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("95", text(ecg, R.id.tv_result));
        assertEquals("心律不齐", text(ecg, R.id.tv_conclusion_state));

        // Calls the long-click listener directly at flat position 1 and then presses the dialog's
        // confirm button; this deletes record 2, the one with heart rate 95.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("1", backend.records().get(0).get("id"));
        // With record 2 gone, the header falls back to the remaining record's heart rate 72.
        assertEquals("72", text(ecg, R.id.tv_result));
    }

    @Test
    public void healthTestsListedAndOpened() throws Exception {
        // The health test list is reached from the home tab's ll_more view.
        HealthTestActivity tests = open(main(R.id.btn_main_home), R.id.ll_more, HealthTestActivity.class);
        ListView list = (ListView) tests.findViewById(R.id.listview_health_test);
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        // Clicks the second row (position 1); its intent opens WebViewActivity with that test's
        // title and page url.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(tests).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("抑郁自评", page.getStringExtra("title"));
        // Only the end of the url is checked, so the server address it begins with does not
        // matter.
        assertTrue(page.getStringExtra("url").endsWith("/pages/mentalTest/2.html"));
    }

    @Test
    public void healthReportsGroupedByYear() throws Exception {
        backend.server.store.users.get("u1").put("mobile", "13800000003"); // data.json seeds its reports
        KyHealthActivity health = open(main(R.id.btn_main_person), R.id.rlayout_person_center_my_health_record, KyHealthActivity.class);
        ExpandableListView list = (ExpandableListView) health.findViewById(R.id.listview_ky_health);
        ExpandableListAdapter reports = list.getExpandableListAdapter();
        // The reports come back in two year groups; the first holds two reports.
        TestBackend.await(() -> reports.getGroupCount() == 2);
        assertEquals("2024", ((com.elvitec.android.aoyahealth.entity.BaseHistoryEntity<?>) reports.getGroup(0)).getDate());
        assertEquals(2, reports.getChildrenCount(0));
        // getChildView is called with a null convertView, so the adapter inflates a fresh row that
        // can be read without the list laying it out.
        View newest = reports.getChildView(0, 0, false, null, list);
        assertEquals("2024.04.01-2024.06.30   健康报告", ((TextView) newest.findViewById(R.id.orderTitle)).getText().toString());
        // The newest report shows the iv_read mark and the older one hides it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_read).getVisibility());
        assertEquals(View.GONE, reports.getChildView(0, 1, false, null, list).findViewById(R.id.iv_read).getVisibility());
    }

    /** The home page's view (MainActivity adds each tab fragment under its simple class name). */
    private static View home(MainActivity main) {
        // Throws a NullPointerException if the home fragment was never added.
        return main.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName()).getView();
    }

    @Test
    public void pushedMessagesCountOnTheHomeBadgeUntilRead() throws Exception {
        // a numeric user id, as the stand-in gives them (the read mark's SQL takes it unquoted)
        Map<String, String> user = new LinkedHashMap<>(backend.server.store.users.get("u1"));
        // The copy keeps u1's other fields and changes only the id; it is stored under key "7" so
        // requests for that user find it.
        user.put("id", "7");
        backend.server.store.users.put("7", user);
        // The app's current user becomes "7", and a contacts table is created for it as setUp does
        // for u1.
        KYunHealthApplication.getInstance().setUserId("7");
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("7");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (String text : new String[]{"今日步数已达标", "请测量血压"}) { // the push service's broadcast
            // Each broadcast carries the package's category and requires the push permission, so
            // it reaches only a receiver whose filter matches that action and category and that
            // holds the permission.
            main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(main.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"plan\",\"url\":\"\",\"groupId\":\"\"}"),
                    PermissionConstants.Permissions.JPUSH_MESSAGE_PERMISSION);
        }
        // Idling delivers the two broadcasts and any view updates they post before the badge is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = (ViewGroup) home(main).findViewById(R.id.actionbar_plus).getParent();
        // The badge is the last child of the bar holding actionbar_plus, so it is found by
        // position rather than by id.
        TextView badge = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        assertTrue(badge instanceof BadgeTextView && badge.isShown());
        assertEquals("2", badge.getText().toString());

        home(main).findViewById(R.id.actionbar_plus).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, open).setup().get();
        ListView rows = (ListView) messages.findViewById(R.id.listview_my_message);
        assertEquals(2, rows.getCount());
        // The list shows the newest message first, so the second one sent is row 0.
        assertEquals("请测量血压", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a message marks it read, and the home badge drops from 2 to 1.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeBannerOpensTheActivityPage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView recommend = (TextView) home(main).findViewById(R.id.tv_tuijian_title);
        TestBackend.await(() -> "睡前拉伸放松".equals(recommend.getText().toString())); // the home data came
        while (shadowOf(main).getNextStartedActivity() != null) { // the guide it opens
        }
        // The loop above empties the queue of started intents, so the intent read after this click
        // is the banner's.
        home(main).findViewById(R.id.lv_activity).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebviewActivity.class.getName(), open.getComponent().getClassName());
        ActivityWebviewActivity page = Robolectric.buildActivity(ActivityWebviewActivity.class, open).setup().get();
        // The expected url joins the server address from the HttpUtils.SERVER_PROPERTY system
        // property with the activity's page path.
        assertEquals(System.getProperty(HttpUtils.SERVER_PROPERTY) + "/pages/activity/1.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Builds the activity of this type that was started, as Android would; others started meanwhile are passed. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity(); // also help pages, permission requests
        } while (intent != null && !new ComponentName(from, type).equals(intent.getComponent()));
        // Returns null when the queue runs out without a match, which lets fromRecordTab try
        // again.
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a card of the record tab once its everyday data is in. */
    private static <T extends Activity> T fromRecordTab(int card, Class<T> type) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_main_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array holds the built activity because a lambda cannot assign a local
        // variable.
        Object[] opened = new Object[1];
        TestBackend.await(() -> {
            // The card is clicked again on each check, since a click made before the everyday data
            // arrives starts nothing and started then returns null.
            main.findViewById(card).performClick();
            return (opened[0] = started(main, type)) != null;
        });
        return type.cast(opened[0]);
    }

    /** The views of a type in a tree, in layout order. */
    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        // A matching view is added and not searched further; any other group is walked child by
        // child, depth first, so the order follows the layout.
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
        // The sleep record is dated Store.today(), so the sleep screen counts it as last night's.
        night.put("recordDate", Store.today());
        // 360 minutes slept; against the final goal of 450 minutes this gives 360 / 450 = 80%.
        night.put("sleepTime", "360");
        backend.records().add(night);
        SportActivity sport = fromRecordTab(R.id.ky_home_list_item_sports_content_layout, SportActivity.class);
        // actionbar_plus_two on the sport screen opens device binding, whose goal row opens the
        // goal entry screen.
        sport.findViewById(R.id.actionbar_plus_two).performClick();
        KYBindingDeviceActivity binding = started(sport, KYBindingDeviceActivity.class);
        binding.findViewById(R.id.ky_binding_device_setting_goal_layout).performClick();
        KYGoalEnterActivity goal = started(binding, KYGoalEnterActivity.class);
        ((TabLayout) goal.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab shows the sleep goal page, and idling lets the tab change
        // apply.
        shadowOf(Looper.getMainLooper()).idle();
        // the host's Activity.getCurrentFocus answers only what is set here; Android answers the window's focus
        shadowOf(goal).setCurrentFocus(goal.getWindow().getCurrentFocus());
        // Each pick is read by position: in "08时00分" characters 0 to 2 give 08 and characters 3 to
        // 5 give 00, set as wheel items 8 and 0.
        String[] picks = {"08时00分", "07时30分"};
        // Stored goals are minutes: 8×60+0 = 480 and 7×60+30 = 450; setting twice checks that the
        // second submit replaces the first.
        String[] stored = {"480", "450"};
        for (int i = 0; i < picks.length; i++) {
            goal.findViewById(R.id.ky_sleep_enter_sleep_time_layout).performClick();
            Dialog timePicker = ShadowDialog.getLatestDialog();
            assertTrue(timePicker.isShowing());
            View picker = timePicker.getWindow().getDecorView();
            // find returns the hour wheel first and the minute wheel second, the order they sit in
            // the dialog.
            List<WheelView> hourMinute = find(picker, WheelView.class, new ArrayList<>());
            hourMinute.get(0).setCurrentItem(Integer.parseInt(picks[i].substring(0, 2)));
            hourMinute.get(1).setCurrentItem(Integer.parseInt(picks[i].substring(3, 5)));
            find(picker, Button.class, new ArrayList<>()).get(1).performClick(); // 取消, 确定
            assertEquals(picks[i], ((TextView) goal.findViewById(R.id.ky_sleep_enter_sleep_time_edit)).getText().toString());
            // Clearing the toasts makes the wait below see only the toast from this submit, not
            // the one left by the previous round.
            ShadowToast.reset();
            goal.findViewById(R.id.ky_sleep_enter_submit_btn).performClick();
            TestBackend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(stored[i], backend.server.store.users.get("u1").get("sleepGoal"));
        }

        // A fresh MainActivity opens the sleep screen, which reads the goal now stored.
        SleepActivity sleep = fromRecordTab(R.id.ky_home_list_item_sleep_layout, SleepActivity.class);
        // 360 minutes slept against the last goal of 450 gives 80%.
        assertEquals("完成度：80%", ((TextView) sleep.findViewById(R.id.tv_completeness)).getText().toString());
    }
}
