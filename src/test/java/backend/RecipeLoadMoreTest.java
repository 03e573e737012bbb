/*
 * Checks that the recipe list in RegimenGoodActivity shows a first page of 10 recipes and fetches
 * the last 2 only after it is scrolled to its end. setUp grows the backend's recipe list before
 * the activity starts, so the first request already sees all 12. The test then waits for page one
 * and lets looper time pass to show that no early second request lands. Finally it selects the
 * last row and waits for the count to reach 12.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.RegimenGoodActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** RecipeSearchFragment's load-more container asks for page 2 once the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class RecipeLoadMoreTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        List<Map<String, String>> recipes = backend.server.store.list("recipes");
        // Adding ids 6 to 12 brings the total to 12, so the store must already hold 5 recipes.
        for (int i = 6; i <= 12; i++) { // 12 recipes: a page of 10, then 2
            // Each new row is a copy of recipe 0 with only a new id, so recipe 0 itself is not
            // changed.
            Map<String, String> r = new LinkedHashMap<>(recipes.get(0));
            r.put("id", String.valueOf(i));
            recipes.add(r);
        }
    }

    @Test
    public void nextPageLoadedAtTheListsEnd() throws Exception {
        RegimenGoodActivity activity = Robolectric.setupActivity(RegimenGoodActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_data);
        // getCount includes the load-more footer, so footers are subtracted to count recipe rows;
        // 10 means only page one has arrived.
        TestBackend.await(() -> list.getCount() - list.getFooterViewsCount() == 10);
        // Half a second of looper time would let an early page-2 reply arrive before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, list.getCount() - list.getFooterViewsCount()); // end not reached yet
        list.setSelection(9); // the last row (the footer is not selectable)
        // Selecting row 9 reaches the list's end, and 10 + 2 = 12 rows show that page 2 was
        // requested and appended.
        TestBackend.await(() -> list.getCount() - list.getFooterViewsCount() == 12);
    }
}
