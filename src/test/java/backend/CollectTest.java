/*
 * Drives real activities under Robolectric against TestBackend and checks both the server's store
 * and the lists shown afterwards. Helpers find a fragment's ListView, count its data rows without
 * headers and footers, open a row's page and tap its collect button, and check the single row in
 * MyCollectActivity. Three flows are covered: collecting a searched recipe, browsing two
 * categories and collecting a recipe that then leads the most-collected list, and collecting an
 * article from the discover tab. Each check waits with TestBackend.await, because the lists fill
 * in only after their requests are answered.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.MyCollectActivity;
import com.elvitec.android.aoyahealth.activity.RegimenGoodActivity;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.adapter.NewsTabAdapter;
import com.elvitec.android.aoyahealth.fragment.MyCollectArticleFragment;
import com.elvitec.android.aoyahealth.fragment.MyCollectRecipeFragment;
import com.elvitec.android.aoyahealth.fragment.RecipeSearchFragment;
import com.elvitec.android.aoyahealth.fragment.RecipeSynthesizeFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recipe found by search and an article from the discover list are collected, then listed in my collections;
 * a recipe category lists its recipes, and one collected there counts under 收藏最多.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("u1"); // as a login does
    }

    /** The list of the activity's first fragment of the given type (lists are ListViews). */
    private static ListView list(FragmentActivity activity, Class<?> type) {
        // The first fragment of the type that has a view wins. Its view is either the ListView
        // itself or a layout holding one with id lv_data. Null means nothing is attached yet, so
        // callers wait for it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView() instanceof ListView ? (ListView) f.getView() : (ListView) f.getView().findViewById(R.id.lv_data);
            }
        }
        return null;
    }

    private static String firstRow(ListView list, int id) {
        // Reads the first visible child. This is the first data row only while the list has no
        // header and is scrolled to the top.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // -1 until an adapter is set, so a wait on a count cannot pass before the list is bound.
        // Worked case: 7 items with one footer count as 6 rows.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens the clicked row's page and taps its collect star. */
    private void collect(FragmentActivity from, ListView rows, String expected) throws Exception {
        // Robolectric records the started intent instead of opening the page, so the detail
        // activity is built by hand from that intent.
        TestBackend.await(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent page = shadowOf(from).getNextStartedActivity();
        WebTestItem_activity web = Robolectric.buildActivity(WebTestItem_activity.class, page).setup().get();
        // Runs the page's pending main-looper work before the collect button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        web.findViewById(R.id.actionbar_plus).performClick();
        // Store entries look like kind|user|id, e.g. recipe|u1|3, so the wait ends once this item
        // is stored.
        TestBackend.await(() -> backend.server.store.collects.contains(expected));
    }

    private void listedInMyCollections(Class<?> fragment, int nameId, String name) throws Exception {
        MyCollectActivity mine = Robolectric.setupActivity(MyCollectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list(mine, fragment);
        // Exactly one row is expected: the only item this test collected.
        TestBackend.await(() -> rows(rows) == 1);
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(nameId)).getText().toString());
    }

    @Test
    public void searchedRecipeCollected() throws Exception {
        RegimenGoodActivity search = Robolectric.setupActivity(RegimenGoodActivity.class);
        ListView rows = list(search, RecipeSearchFragment.class);
        TestBackend.await(() -> rows(rows) == 5); // all recipes before a keyword is given
        ((EditText) search.findViewById(R.id.edt_regimen_search)).setText("汤");
        search.findViewById(R.id.btn_regimen_search).performClick();
        // Searching 汤 leaves two recipes; the first one is recipe 3, listed as 冬瓜排骨汤.
        TestBackend.await(() -> rows(rows) == 2);
        collect(search, rows, "recipe|u1|3");
        listedInMyCollections(MyCollectRecipeFragment.class, R.id.recipes_name, "冬瓜排骨汤");
    }

    @Test
    public void categoryRecipesListedAndCollected() throws Exception {
        RegimenGoodActivity recipes = Robolectric.setupActivity(RegimenGoodActivity.class);
        ListView types = (ListView) recipes.findViewById(R.id.lv_recipe_type);
        // The three recipe categories must be shown before any is clicked.
        TestBackend.await(() -> types.getChildCount() == 3);
        String[] firstRecipe = {"清炒西兰花", "冬瓜排骨汤"}; // of 家常菜, 汤羹
        for (int i = 0; i < 2; i++) {
            // Each category click reloads the list. The wait therefore checks the first name as
            // well as the count, so the previous category's two rows cannot satisfy it.
            types.performItemClick(types.getChildAt(i), i, 0);
            ListView rows = list(recipes, RecipeSynthesizeFragment.class);
            String first = firstRecipe[i];
            TestBackend.await(() -> rows(rows) == 2 && rows.getChildCount() > 0 && first.equals(firstRow(rows, R.id.recipes_name)));
        }
        // After the loop 汤羹 is selected, so its first recipe, id 3, is collected.
        collect(recipes, list(recipes, RecipeSynthesizeFragment.class), "recipe|u1|3");
        // Selecting 汤羹 again reloads the most-collected list, which must now put 冬瓜排骨汤 first with
        // a count of 9.
        types.performItemClick(types.getChildAt(1), 1, 0);
        ListView most = (ListView) recipes.findViewById(R.id.lv_data_collect); // 收藏最多
        TestBackend.await(() -> rows(most) == 2 && most.getChildCount() > 0);
        assertEquals("冬瓜排骨汤", firstRow(most, R.id.recipes_name));
        assertEquals("收藏：9", firstRow(most, R.id.recipes_favorite));
    }

    @Test
    public void discoveredArticleCollected() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Switches to the discover tab; the idle lets its fragments attach before the news page is
        // looked up.
        main.findViewById(R.id.btn_main_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.await(() -> list(main, NewsTabAdapter.NewsPageFragment.class) != null);
        // The first article is stored as news|u1|1 and must be listed in my collections under its
        // title.
        collect(main, list(main, NewsTabAdapter.NewsPageFragment.class), "news|u1|1");
        listedInMyCollections(MyCollectArticleFragment.class, R.id.tv_tuijian_title, "春季如何预防感冒");
    }
}
