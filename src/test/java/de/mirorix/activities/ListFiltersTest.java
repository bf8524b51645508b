/*
 * Drives list screens under Robolectric to check that a list narrows its objects by a chosen
 * region, by a what/where search, by a condition time range and by an event date range. A
 * ContentStubServer runs for the whole class. Before each test the ContentManager and ApiClient
 * singletons are reset. Most tests wait for earlier AsyncTasks and then write a category's objects
 * as JSON into the app's private files. Each test then drives the screens and reads the resulting
 * list through open and titles.
 */
package de.mirorix.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;

import com.zendelix.eggental.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.mirorix.api.ApiClient;
import de.mirorix.api.CategoryUpdateService;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.filter.EventFilterDialog;
import de.mirorix.filter.TimeRange;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filters a list takes: the region handed on by the region chooser, the event filter's date
 * range and the condition filter's time range chosen from the list's menu.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListFiltersTest {

    /**
     * Shared by every test of the class: started once before the first test and stopped once after
     * the last.
     */
    private static ContentStubServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        server.routeHostsHere();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Before
    public void freshContentSingletons() {
        // Nulling the static instance fields through reflection keeps one test's ContentManager
        // and ApiClient objects from being reused by the next.
        ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }

    /**
     * AsyncTasks run one after the other: the next one ends after the app's start-up cleanup.
     */
    private static void awaitEarlierTasks() throws Exception {
        // The default AsyncTask executor runs tasks one at a time in submission order, so this
        // empty task can only finish after every task queued before it. get waits at most five
        // seconds and throws a TimeoutException past that.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(5, TimeUnit.SECONDS);
    }

    private static TourOrPoiListFragment open(Intent intent) {
        // setup takes the activity through create, start, resume and visible. Idling the main
        // looper then runs the work those steps posted before the fragment is read.
        DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The cast holds only if the current fragment is a TourOrPoiListFragment; otherwise a
        // ClassCastException fails the test.
        return (TourOrPoiListFragment) activity.getCurrentFragment();
    }

    /**
     * Collects the titles in adapter order; an empty adapter gives an empty list, and every item
     * must be a TourOrPoi.
     */
    private static List<String> titles(TourOrPoiListFragment fragment) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TourOrPoi) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void aRegionChosenNarrowsTheListToThatRegionsObjects() throws Exception {
        // the program's start fetches the region tree from the stand-in
        Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's queued tasks finish before the test writes category c1's file.
        awaitEarlierTasks();
        Context context = RuntimeEnvironment.getApplication();
        // The name is the category file name and the content language joined by a hyphen. The list
        // for c1 reads its objects from this file, so its two entries are the only objects the
        // assertion can see.
        String fileName = ApiClient.getCategoryFileName("c1") + "-" + AppSettings.getAppConfig().getContentLanguage();
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // Alm has two regions and Brunnen one region that differs from both, so the Eggental
            // choice is expected to keep Alm and drop Brunnen.
            out.write(("[{\"id\":\"7\",\"type\":\"hut\",\"title\":\"Alm\",\"regions\":[\"1019930\",\"1019901\"]},"
                    + "{\"id\":\"8\",\"type\":\"poi\",\"title\":\"Brunnen\",\"regions\":[\"1000001\"]}]").getBytes(StandardCharsets.UTF_8));
        }
        Intent chooser = new Intent(context, RegionChooserActivity.class);
        chooser.putExtra("categoryIds", "c1");
        chooser.putExtra("treeType", TreeType.POI.name());
        RegionChooserActivity region = Robolectric.buildActivity(RegionChooserActivity.class, chooser).setup().get();
        // Expects the chooser's content view to be the ListView itself, as the first child of
        // android.R.id.content.
        ListView list = (ListView) ((android.view.ViewGroup) region.findViewById(android.R.id.content)).getChildAt(0);
        // Stays -1 if no row reads Eggental; if several rows match, the last matching position
        // wins.
        int eggental = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Eggental".equals(String.valueOf(list.getAdapter().getItem(i)))) {
                eggental = i;
            }
        }
        // The row view is null and the position doubles as the id. The click makes the chooser
        // start the list activity for the region.
        list.performItemClick(null, eggental, eggental);

        // getNextStartedActivity takes the intent the chooser started, and open builds that list
        // so its titles can be read.
        assertEquals(Collections.singletonList("Alm"), titles(open(shadowOf(region).getNextStartedActivity())));
    }

    /**
     * The what/where filter (menu://wwFilterTest): a region chosen as "where" narrows the list the
     * search opens, and comes first among the regions the next time, as the last search.
     */
    @Test
    public void aWhatWhereSearchNarrowsTheListAndIsRememberedInTheLastSearches() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitEarlierTasks();
        Context context = RuntimeEnvironment.getApplication();
        // Category 220 holds Latschenkopf and Hoher Fels with different regions, so a where choice
        // can leave only one of them.
        String fileName = ApiClient.getCategoryFileName("220") + "-" + AppSettings.getAppConfig().getContentLanguage();
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(("[{\"id\":\"2101\",\"type\":\"poi\",\"title\":\"Latschenkopf\",\"regions\":[\"1019930\"]},"
                    + "{\"id\":\"2103\",\"type\":\"poi\",\"title\":\"Hoher Fels\",\"regions\":[\"1000001\"]}]").getBytes(StandardCharsets.UTF_8));
        }
        // The same intent, with no title, is used again below for the second search screen.
        Intent route = UriNavigator.buildIntent(context, "menu://wwFilterTest", null);
        WWFilterActivity search = Robolectric.buildActivity(WWFilterActivity.class, route).setup().get();
        // The screen's first content child holds the buttons: child 1 opens the where choice and
        // child 2 starts the search.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        // The where choice is the newest AlertDialog; in a first search, position 2 must be
        // Vinschgau.
        ListView where = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Vinschgau", where.getAdapter().getItem(2));
        where.performItemClick(null, 2, 2);
        buttons.getChildAt(2).performClick();
        assertEquals(Collections.singletonList("Hoher Fels"), titles(open(shadowOf(search).getNextStartedActivity())));

        // A new screen from the same intent reads the remembered search, so Vinschgau is expected
        // to move from position 2 to position 1 of the where list.
        search = Robolectric.buildActivity(WWFilterActivity.class, route).setup().get();
        ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("Vinschgau", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(1));
    }

    /**
     * A condition list shows the last two weeks' conditions (the stored range's default); a
     * longer range chosen from its menu shows the older ones too.
     */
    @Test
    public void aConditionTimeRangeChosenFromTheMenuWidensTheConditionList() throws Exception {
        awaitEarlierTasks();
        Context context = RuntimeEnvironment.getApplication();
        // Dates are written as yyyy-MM-dd, the form the dayOfInspection fields take.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
        long now = System.currentTimeMillis();
        String fileName = ApiClient.getCategoryFileName("c2") + "-" + AppSettings.getAppConfig().getContentLanguage();
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // One condition is 3 days old and one is 60 days old. 3 falls within 14 days and 60
            // does not, while both fall within a year.
            out.write(("[{\"id\":\"71\",\"type\":\"condition\",\"title\":\"Pulver am Latschenkopf\",\"dayOfInspection\":\"" + day.format(new Date(now - TimeUnit.DAYS.toMillis(3))) + "\"},"
                    + "{\"id\":\"72\",\"type\":\"condition\",\"title\":\"Eis am Hohen Fels\",\"dayOfInspection\":\"" + day.format(new Date(now - TimeUnit.DAYS.toMillis(60))) + "\"}]").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(context, DetailListTabActivity.class);
        intent.putExtra("categoryIds", "c2");
        intent.putExtra("ACTIVITY_MODE", 10);
        // treeType is passed as the enum constant's name string.
        intent.putExtra("treeType", TreeType.CONDITION.name());
        TourOrPoiListFragment fragment = open(intent);
        assertEquals(Collections.singletonList("Pulver am Latschenkopf"), titles(fragment));

        DetailListTabActivity activity = (DetailListTabActivity) fragment.getActivity();
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill. Item 0 is
        // then run as if tapped, which opens the time range picker as an AlertDialog.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both position and id take ONE_YEAR's ordinal, so the picker's rows must follow
        // TimeRange's declaration order.
        picker.getListView().performItemClick(null, TimeRange.ONE_YEAR.ordinal(), TimeRange.ONE_YEAR.ordinal());
        // Idles the main looper so the list reflects the new range before its titles are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(2, titles(fragment).size());
    }

    /** A tab opened after the list has loaded shows the list the kept time range narrows. */
    @Test
    public void aTabOpenedLaterShowsTheFilteredList() throws Exception {
        awaitEarlierTasks();
        Context context = RuntimeEnvironment.getApplication();
        // A single condition 60 days old lies outside the default range, so the filtered tab is
        // expected to show none.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60)));
        String fileName = ApiClient.getCategoryFileName("c3") + "-" + AppSettings.getAppConfig().getContentLanguage();
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(("[{\"id\":\"73\",\"type\":\"condition\",\"title\":\"Eis am Hohen Fels\",\"dayOfInspection\":\"" + day + "\"}]").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(context, DetailListTabActivity.class);
        intent.putExtra("categoryIds", "c3");
        intent.putExtra("treeType", TreeType.CONDITION.name());
        DetailListTabActivity activity = (DetailListTabActivity) open(intent).getActivity();
        // the date tab, not yet shown (the alphabet tab is the first one shown)
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();

        // Reads the fragment of the tab now selected rather than the one open returned, which
        // belongs to the first tab shown.
        assertEquals(0, titles((TourOrPoiListFragment) activity.getCurrentFragment()).size());
    }

    @Test
    public void anEventDateRangeNarrowsTheEventList() throws Exception {
        // Opens the events list before the category update has run.
        TourOrPoiListFragment fragment = open(UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://events/all", "Veranstaltungen"));
        awaitEarlierTasks();
        // The service started for the category update is taken from the shadow application.
        // handleIntent runs it on this thread, so its work is done when the call returns.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(CategoryUpdateService.class, update).create().handleIntent();
        ShadowLooper.idleMainLooper();
        // Two events are expected after the update, before any filter applies.
        assertEquals(2, titles(fragment).size());

        DetailListTabActivity activity = (DetailListTabActivity) fragment.getActivity();
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowLooper.idleMainLooper();
        // The event filter shows as a DialogFragment tagged with its class name, and its
        // AlertDialog holds the date fields.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EventFilterDialog.class.getName())).getDialog();
        dialog.findViewById(R.id.event_filter_date_to).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the last month of the year; this sets the
        // end of the range.
        picker.updateDate(2026, 11, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Confirming the filter dialog applies the range, after which only one event is expected
        // to remain.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("Bauernmarkt am Dorfplatz"), titles(fragment));
    }
}
