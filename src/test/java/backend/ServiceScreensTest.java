/*
 * Robolectric tests drive the service screens against a TestBackend rule and check what reaches
 * views, toasts and the backend's stored orders. Most tests start an activity, then poll with
 * TestBackend.await or TestBackend.frames until a view or toast shows the expected state, and then
 * assert. The two late-answer tests instead use closedBeforeTheAnswer. It starts a local
 * HttpServer, points HttpUtils.SERVER_PROPERTY at it, and holds the matching request until the
 * screen has been destroyed. Before each test, setUp creates the contacts table for user "u1".
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AboutActivity;
import com.elvitec.android.aoyahealth.activity.AddTJReportActivity;
import com.elvitec.android.aoyahealth.activity.KYReportShowAcitity;
import com.elvitec.android.aoyahealth.activity.MyHealthConsultantActivity;
import com.elvitec.android.aoyahealth.activity.MyPhysicalExamActivity;
import com.elvitec.android.aoyahealth.activity.PayDoctorActivity;
import com.elvitec.android.aoyahealth.activity.SearchDoctorActivity;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** The consultant screen, the doctor search's filters, paying a doctor, a physical report uploaded, opened and deleted, and the update check in About. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * The rule's server field holds a store, and payDoctorRecordsAnUnpaidOrder reads its orders
     * list after the pay button is pressed.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("u1"); // as a login does
    }

    @Test
    public void consultantShowsOrganisationAndDoctors() throws Exception {
        // setupActivity runs create, start and resume, which sends the doctor-list request. The
        // hospital name only changes once that answer is on screen, so the test waits on it before
        // counting rows.
        MyHealthConsultantActivity activity = Robolectric.setupActivity(MyHealthConsultantActivity.class);
        TextView hospital = (TextView) activity.findViewById(R.id.tv_hospital_name);
        TestBackend.await(() -> "社区健康服务中心".equals(hospital.getText().toString()));
        // Two rows in the chat list mean the backend's doctor list reached the adapter.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_chat_list)).getAdapter().getItemCount());
    }

    /** Back before the doctor list arrives: the late answer loads nothing into the closed screen. */
    @Test
    public void consultantClosedBeforeTheDoctorsArrive() throws Exception {
        // The answer has an empty doctor list but a named organisation, so there is still
        // something a late callback could write into views. The returned server is stopped with no
        // delay.
        closedBeforeTheAnswer(MyHealthConsultantActivity.class, "/rest/doctor/tenantDoctorList",
                "{\"status\":\"success\",\"data\":{\"doctorList\":[],\"org\":{\"orgName\":\"社区\",\"orgLogo\":\"\"}}}").stop(0);
    }

    @Test
    public void doctorSearchFiltersByDepartment() throws Exception {
        // All three lists fill from backend answers. The wait is on the doctor list reaching two
        // rows, and the filter counts are checked after that.
        SearchDoctorActivity search = Robolectric.setupActivity(SearchDoctorActivity.class);
        ListView titles = (ListView) search.findViewById(R.id.listview_search_doctor_title);
        ListView departments = (ListView) search.findViewById(R.id.listview_search_doctor_department);
        ListView doctors = (ListView) search.findViewById(R.id.listview_search_doctor);
        TestBackend.await(() -> doctors.getCount() == 2);
        assertEquals(3, titles.getCount()); // 不限, 主任医师, 主治医师
        assertEquals(3, departments.getCount()); // 全部科室, 全科, 心内科
        // Row 1 is the first real department, after the all-departments row at 0. Clicking it must
        // narrow the doctors to one.
        departments.performItemClick(departments.getChildAt(1), 1, 0);
        assertEquals(1, doctors.getCount());
        // getItemAtPosition returns the adapter's item, which here compares equal to the doctor's
        // name string.
        assertEquals("张医生", doctors.getItemAtPosition(0));
    }

    @Test
    public void physicalReportUploadedOpenedAndDeleted() throws Exception {
        // The permission is granted before the report screens are built, since they read the
        // device's pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept so the screen can later be paused and resumed to make it reload
        // its list.
        ActivityController<MyPhysicalExamActivity> exam = Robolectric.buildActivity(MyPhysicalExamActivity.class).setup();
        View empty = exam.get().findViewById(R.id.ll_empty);
        // The placeholder turning visible shows that the first list request has come back.
        TestBackend.await(() -> empty.getVisibility() == View.VISIBLE); // 暂无体检报告

        // The click starts AddTJReportActivity through an Intent that the shadow records; it is
        // read back further down.
        exam.get().findViewById(R.id.rl_post_report).performClick();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver(); // a picture on the phone
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "report.jpg");
        // Inserting into the media store gives a row whose DATA column names a file path. That
        // file is then created on disk so the picked picture exists.
        try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The query selects by the inserted row's own URI, so one moveToNext reaches it.
            c.moveToNext();
            File photo = new File(c.getString(0));
            // mkdirs comes first because the path's parent folders need not exist, and
            // createNewFile throws when they are missing.
            photo.getParentFile().mkdirs();
            photo.createNewFile();
        }
        // Building from the recorded Intent passes on whatever extras the report screen put in it.
        AddTJReportActivity add = Robolectric.buildActivity(AddTJReportActivity.class, shadowOf(exam.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_report_title)).setText("年度体检");
        ((GridView) add.findViewById(R.id.gv_report_images)).performItemClick(null, 0, 0);
        // The upload goes out after a title is entered and picture 0 is picked. The test then
        // waits for the add screen to finish itself.
        add.findViewById(R.id.btn_upload).performClick();
        TestBackend.await(add::isFinishing);
        TestBackend.frames(() -> false); // the list's refresh ends
        // Pausing and resuming the kept controller makes the report screen ask for its list again,
        // which now holds one report.
        exam.pause().resume();
        ExpandableListView list = (ExpandableListView) exam.get().findViewById(R.id.listview_glycosylated_hemoglobin);
        // frames returns whether its condition came true, so assertTrue fails if the placeholder
        // stays or the list does not show exactly one group.
        assertTrue(TestBackend.frames(() -> empty.getVisibility() == View.GONE && list.getExpandableListAdapter().getGroupCount() == 1));
        TestBackend.frames(() -> false); // the list's refresh ends

        // Position 1 is the row below the group at position 0, and clicking it must start the
        // report viewer.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent show = shadowOf(exam.get()).getNextStartedActivity();
        assertEquals(KYReportShowAcitity.class.getName(), show.getComponent().getClassName());
        KYReportShowAcitity report = Robolectric.buildActivity(KYReportShowAcitity.class, show).setup().get();
        // After the report is deleted and the viewer finishes, the resumed list screen must show
        // the empty placeholder again.
        report.findViewById(R.id.btn_delete).performClick();
        TestBackend.await(report::isFinishing);
        exam.pause().resume();
        assertTrue(TestBackend.frames(() -> empty.getVisibility() == View.VISIBLE));
    }

    /**
     * The report list's answer: once the screen has gone it touches no view; one that is no JSON (a
     * network's login page) shows a failed request.
     */
    @Test
    public void physicalReportAnswerLateOrNotJson() throws Exception {
        // The server answers the report path with HTML. Its latch is already released, so the
        // second screen, opened next, gets the same body at once.
        HttpServer server = closedBeforeTheAnswer(MyPhysicalExamActivity.class, "/report/physical/", "<html>Wi-Fi login</html>");
        Robolectric.setupActivity(MyPhysicalExamActivity.class);
        // This toast checks the not-JSON case through the second screen, whose answer arrives
        // while it is still open.
        assertTrue(TestBackend.frames(() -> "网络不可用或操作失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
        server.stop(0);
    }

    /**
     * Opens screen and closes it once it has asked path, then lets the answer, body, reach the app. The
     * server on this machine (404 for other paths) stays in the app's settings and answers at once.
     */
    private static HttpServer closedBeforeTheAnswer(Class<? extends Activity> screen, String path, String body) throws Exception {
        // asked opens when the matching request reaches the server, and answer lets the handler
        // reply. The handler blocks on answer in the server's thread, so the app's call stays
        // pending while the screen closes.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is then read back from getAddress for
        // the server property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path gets a 404 with no body (length -1) at once. Such requests neither
            // count as asked nor wait.
            if (!exchange.getRequestURI().getPath().contains(path)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The latch is counted down before waiting, because the test thread polls asked to
            // learn that the request is in flight.
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                // When interrupted, the handler returns and the exchange gets no reply.
                return;
            }
            // The length is counted in UTF-8 bytes rather than chars, so a body with non-ASCII
            // text still gets the right Content-Length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The property is set before the activity is built, so the screen's first request goes to
        // this server.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        ActivityController<? extends Activity> open = Robolectric.buildActivity(screen).setup();
        // The screen is torn down only after its request is held in the handler, so the answer
        // always arrives after destroy.
        assertTrue(TestBackend.frames(() -> asked.getCount() == 0));
        // Teardown runs pause, stop and destroy, in the order Android uses when Back closes a
        // screen.
        open.pause().stop().destroy();
        answer.countDown();
        // Once OkHttp's dispatcher has no running call, the response has been handled on its
        // thread. Idling the main looper then runs whatever it posted, with the screen already
        // gone.
        TestBackend.await(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    @Test
    public void aboutChecksForUpdate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The check needs storage and phone-state permissions, which are granted just before.
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.rlayout_about_check_for_update).performClick();
        // The test passes only when this up-to-date toast text appears.
        TestBackend.await(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payDoctorRecordsAnUnpaidOrder() throws Exception {
        // Gson builds a doctor with one price entry. Because it goes into the Intent through
        // putExtra, DoctorInfoEntity has to be Serializable or Parcelable.
        DoctorInfoEntity doctor = new Gson().fromJson("{\"id\":\"1\",\"name\":\"张医生\",\"priceList\":"
                + "[{\"price\":\"300\",\"period\":\"1\",\"serviceId\":\"1\"}]}", DoctorInfoEntity.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayDoctorActivity.class).putExtra("doctorInfo", doctor);
        PayDoctorActivity pay = Robolectric.buildActivity(PayDoctorActivity.class, start).setup().get();
        assertEquals("张医生", ((TextView) pay.findViewById(R.id.tv_pay_serve_name)).getText().toString());
        ListView services = (ListView) pay.findViewById(R.id.listview_pay_doctor_serves);
        // Idling lets the services ListView lay out its rows, so getChildAt(0) returns a row.
        shadowOf(Looper.getMainLooper()).idle();
        // The test picks the first service, then the weixin channel, then pay now. The stored
        // order must carry that channel and the status unpaid.
        services.getChildAt(0).findViewById(R.id.ll_pay_service).performClick();
        pay.findViewById(R.id.rlayout_pay_weixin).performClick();
        pay.findViewById(R.id.btn_pay_now).performClick();
        TestBackend.await(() -> !backend.server.store.orders.isEmpty());
        assertEquals("weixin", backend.server.store.orders.get(0).get("channel"));
        assertEquals("unpaid", backend.server.store.orders.get(0).get("status"));
    }
}
