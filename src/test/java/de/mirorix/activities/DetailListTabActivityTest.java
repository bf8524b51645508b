package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TreeType;

import static org.junit.Assert.assertEquals;

/**
 * A category list as the menu's handlers open it (ACTIVITY_MODE 10 with "categoryIds"): it lists
 * the objects cached for the category, a tap opens their details, an empty category shows its
 * empty state. The category file is put where CategoryUpdateService leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailListTabActivityTest {

    private static void cacheCategory(String categoryId, String json) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String fileName = ApiClient.getCategoryFileName(categoryId) + "-" + AppSettings.getAppConfig().getContentLanguage();
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static TourOrPoiListFragment open(String categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailListTabActivity.class);
        intent.putExtra("categoryIds", categoryId);
        intent.putExtra("ACTIVITY_MODE", 10);
        intent.putExtra("treeType", TreeType.POI.name());
        DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        TourOrPoiListFragment fragment = (TourOrPoiListFragment) activity.getCurrentFragment();
        // the list loads in the background (UpdateTask); waits up to half a second for its result
        for (int i = 0; i < 50 && !listed(fragment); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static boolean listed(TourOrPoiListFragment fragment) {
        ListAdapter adapter = fragment.getListAdapter();
        View empty = fragment.getListView().getEmptyView();
        return adapter != null && (adapter.getCount() > 0 || (empty != null && empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void categoryListsItsObjectsAndATapOpensDetails() throws IOException {
        cacheCategory("c1", "[{\"id\":\"7\",\"type\":\"hut\",\"title\":\"Alm\"},"
                + "{\"id\":\"8\",\"type\":\"poi\",\"title\":\"Brunnen\"}]");
        TourOrPoiListFragment fragment = open("c1");
        ListAdapter adapter = fragment.getListAdapter();
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, fragment.getListView());
        row.performClick();
        Intent next = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", ((Ooi) next.getParcelableExtra("ooi")).getId());
    }

    @Test
    public void emptyCategoryShowsItsEmptyState() {
        TourOrPoiListFragment fragment = open("none");
        assertEquals(0, fragment.getListAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getListView().getEmptyView().getVisibility());
    }
}
