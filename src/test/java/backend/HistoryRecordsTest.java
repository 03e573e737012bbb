/*
 * Exercises a history screen built on BaseHistoryRecordsActivity through WaistHistoryActivity.
 * setUp stores two waistline records for u1 on different days. The test checks that the screen
 * groups them into two days and shows the newer value. It then deletes the newest day's record
 * through a long press and confirmation, and expects the list, the store and the shown value to
 * fall back to the older record.
 */
package backend;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.WaistHistoryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** A history screen through BaseHistoryRecordsActivity: records of two days listed, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordsTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        // Two dates give two day groups; the later record, 79 on 2024-05-02, is the one the result
        // view should show.
        record("1", "2024-05-01 08:00:00", "80");
        record("2", "2024-05-02 08:00:00", "79");
    }

    /**
     * Builds one waistline row in the shape the history screen reads. The description is empty and
     * the user is always u1.
     */
    private void record(String id, String date, String waist) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", "waistline");
        m.put("id", id);
        m.put("userId", "u1");
        m.put("recordDate", date);
        m.put("waistline", waist);
        m.put("description", "");
        backend.server.store.records.add(m);
    }

    @Test
    public void listsTwoDaysShowsNewestAndDeletesOne() throws Exception {
        WaistHistoryActivity activity = Robolectric.setupActivity(WaistHistoryActivity.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.history_list);
        // Records load asynchronously, so the test waits for both day groups before reading the
        // result.
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("79", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());

        // group 0 is expanded: flat position 1 is its record; long press asks, confirm deletes
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Only confirming the dialog deletes; the record at flat position 1 is id 2, the newest
        // day's.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // After the delete, one record, id "1", remains, and the result falls back to its value,
        // 80.
        assertEquals(1, backend.server.store.records.size());
        assertEquals("1", backend.server.store.records.get(0).get("id"));
        assertEquals("80", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }
}
