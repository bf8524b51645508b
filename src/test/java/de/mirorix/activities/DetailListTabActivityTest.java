/*
 * Opens screens the way the app does, from the home grid through tapOnHome, from a UriNavigator
 * intent or from an intent built here, and drives them with Robolectric. Activities are built with
 * setup, started intents are read from their shadows, runCategoryUpdate runs the category
 * download, and await waits for asynchronous results. The ContentStubServer is set up once for the
 * class with the same three calls as in AToBRoutingTest, and freshContentSingletons clears the
 * content singletons before each test. Lists are read through titles and entries, dialogs are
 * driven through chooseInDialog and enterText, and details pages are read through page and
 * webView.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.zendelix.eggental.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.mirorix.api.ApiClient;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.api.CategoryUpdateService;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.filter.TourFilterDialog;
import de.mirorix.fragments.CategoryChooserFragment;
import de.mirorix.fragments.ContainerListener;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.links.NavMenuItem;
import de.mirorix.links.UriNavigator;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TourOrPoiParcelable;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.SaveOfflineService;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;
import de.mirorix.tracking.TrackingLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category list as the menu's handlers open it (ACTIVITY_MODE 10 with "categoryIds"): it lists
 * the objects cached for the category, brings the category up to date from the content server's
 * stand-in (CategoryUpdateService), a tap opens their details, an empty category shows its empty
 * state. The category file is put where CategoryUpdateService leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetailListTabActivityTest {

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

    /**
     * Each test runs in a new application; the content singletons keep the context they were
     * made with, so each test starts them anew.
     */
    @Before
    public void freshContentSingletons() {
        // Clears the cached instances by reflection on their private static fields. The field
        // names must match those classes exactly, or setStaticField fails.
        ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        // BasketManager keeps its cached repository in "repository", so baskets also start from a
        // new one.
        ReflectionHelpers.setStaticField(BasketManager.class, "repository", null);
    }

    /**
     * Writes the JSON under the name the list reads for the category: ApiClient's file name for
     * the id, then "-" and the configured content language. The startup cleanup is awaited first,
     * so that it cannot delete the file after it has been written.
     */
    private static void cacheCategory(String categoryId, String json) throws Exception {
        awaitStartupCleanup();
        Context context = RuntimeEnvironment.getApplication();
        String fileName = ApiClient.getCategoryFileName(categoryId) + "-" + AppSettings.getAppConfig().getContentLanguage();
        // MODE_PRIVATE writes into the app's files directory and replaces any earlier file of the
        // same name.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The app's first start clears the cached category files in an AsyncTask; AsyncTasks run one
     * after the other, so the next one ends after that.
     */
    private static void awaitStartupCleanup() throws Exception {
        // An empty task. get with a five-second limit throws TimeoutException if the tasks queued
        // before it have not finished by then, so the test fails instead of hanging.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(5, TimeUnit.SECONDS);
    }

    /**
     * The intent a menu handler would send: mode 10, the category id, and POI as the tree type.
     */
    private static TourOrPoiListFragment open(String categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailListTabActivity.class);
        intent.putExtra("categoryIds", categoryId);
        intent.putExtra("ACTIVITY_MODE", 10);
        intent.putExtra("treeType", TreeType.POI.name());
        return open(intent);
    }

    private static TourOrPoiListFragment open(Intent intent) {
        // classOf picks the activity class the intent names, which can be a subclass of
        // DetailListTabActivity.
        DetailListTabActivity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
        // If the current fragment is of another type, this cast throws ClassCastException.
        return (TourOrPoiListFragment) activity.getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends DetailListTabActivity> classOf(Intent intent) {
        try {
            // The cast is unchecked, so a named class of another type only fails when
            // buildActivity uses it.
            return (Class<? extends DetailListTabActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the category update the list started, as Android would, and hands its result to the
     * list.
     */
    private static void runCategoryUpdate() throws Exception {
        // The cleanup is awaited first, so that it cannot remove the file the update is about to
        // write.
        awaitStartupCleanup();
        // The next started service must be exactly this one; any other makes the assertEquals
        // fail, and none at all throws on getComponent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CategoryUpdateService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread. Idling the main looper
        // afterwards delivers its result to the list.
        Robolectric.buildIntentService(CategoryUpdateService.class, started).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(TourOrPoiListFragment fragment) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to TourOrPoi; an adapter holding another type throws
            // ClassCastException.
            titles.add(((TourOrPoi) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Background work (route, details) ends on the main looper; waits up to three seconds for it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling the main looper and sleeping 10 ms. When time runs out, the
        // method returns silently, so callers assert after it. Unlike AToBRoutingTest.idleUntil,
        // an interrupt propagates as InterruptedException.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Clicks the home grid cell at the index of the menu item with this uri among the navigation
     * items' children, so the grid's child order must follow the menu's order. A uri missing from
     * the menu gives index -1, getChildAt returns null, and performClick throws.
     */
    private static Intent tapOnHome(String uri) throws InterruptedException {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavMenuItem menu = AppSettings.getNavigationItems();
        GridLayout grid = home.findViewById(R.id.navigation_vertical_grid);
        grid.getChildAt(menu.getChildren().indexOf(menu.findChildByUri(uri))).performClick();
        final Intent[] started = new Intent[1];
        // The lambda stores and tests the intent in one step. getNextStartedActivity consumes it,
        // so the array keeps the one found for the return.
        await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    /**
     * Waits until the loaded page contains loadedText; the assertion after the wait fails the test
     * if it never does.
     */
    private static DetailsTabActivity openDetails(Intent intent, final String loadedText) throws InterruptedException {
        final DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        await(() -> page(details).contains(loadedText));
        assertTrue(page(details).contains(loadedText));
        return details;
    }

    /** The HTML the details screen last loaded into its WebView. */
    private static String page(DetailsTabActivity details) {
        // Before the first loadDataWithBaseURL call this is null, and the page counts as empty, so
        // the await condition stays false.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(details)).getLastLoadDataWithBaseURL();
        return page != null ? page.data : "";
    }

    private static WebView webView(Activity activity) {
        // Expects the content view's first child to be a ViewGroup whose first child is the
        // WebView; a change to that layout breaks these casts.
        android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) screen.getChildAt(0);
    }

    @Test
    public void aHomeMenuEntryListsTheServersObjectsAndATapShowsTheirDetails() throws Exception {
        // The offers entry opens the list, and the update then fills it with the one object the
        // assertion expects.
        TourOrPoiListFragment fragment = open(tapOnHome("menu://offers"));
        runCategoryUpdate();
        assertEquals(Collections.singletonList("Drei Nächte auf der Hütte"), titles(fragment));

        // A row built freshly by the adapter, when clicked, starts the details intent read next.
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        openDetails(Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity(), "Halbpension und geführte Tour zum Latschenkopf.");
    }

    @Test
    public void theArTabShowsTheListedObjectsInTheCameraViewAndOpensThePickedOnesDetails() throws Exception {
        Intent list = tapOnHome("menu://offers");
        // The controller is kept so the screen can be paused and resumed around the result coming
        // back.
        org.robolectric.android.controller.ActivityController<? extends DetailListTabActivity> screen = Robolectric.buildActivity(classOf(list), list).setup();
        DetailListTabActivity activity = screen.get();
        runCategoryUpdate();
        // Camera and fine location are granted before the AR tab is chosen; the test expects the
        // AR activity to start at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Called for its effect of switching to the "AR" tab; its return value is not used.
        activity.indexOfTag("AR");
        ShadowLooper.idleMainLooper();

        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(de.mirorix.ar.AugmentedReality.class.getName(), ar.getComponent().getClassName());
        List<TourOrPoiParcelable> objects = ar.getParcelableArrayListExtra("ar_tourorpois");
        assertEquals("Drei Nächte auf der Hütte", objects.get(0).getTitle());

        // the object picked in the camera view comes back by its id; the list returns to its tab
        screen.pause();
        // The result arrives between pause and resume, the order in which Android delivers an
        // activity result. The listed object's id is what maps it back.
        shadowOf(activity).receiveResult(ar, Activity.RESULT_OK, new Intent().putExtra("objectId", objects.get(0).getId()));
        screen.resume();
        assertEquals(DetailsTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the result, the current fragment is the list again.
        assertTrue(activity.getCurrentFragment() instanceof TourOrPoiListFragment);
    }

    @Test
    public void theSkiResortsRouteListsTheWholeSkiResortTree() throws Exception {
        // The intent is built with a null title, so the bar title asserted below comes from the
        // route itself.
        TourOrPoiListFragment fragment = open(UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://skiresorts", null));
        runCategoryUpdate();
        assertEquals("Skigebiete", fragment.getActivity().getTitle().toString());
        assertEquals(Collections.singletonList("Skigebiet Obertal"), titles(fragment));
    }

    @Test
    public void anOffersDetailsListItsRecommendedTourWhoseLinkOpensTheTourDetailsWithItsImage() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://offers"));
        runCategoryUpdate();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Tourempfehlungen");

        Matcher link = Pattern.compile("href=\"(showobject://[^\"]*)\"").matcher(page(details));
        assertTrue(link.find());
        // The link is passed straight to the WebViewClient, as a tap on it would be, and the
        // client starts the tour's details.
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), link.group(1));
        Intent tour = shadowOf(details).getNextStartedActivity();
        Ooi shown = tour.getParcelableExtra("ooi");
        assertEquals("1002", shown.getId());
        assertEquals(OoiType.TOUR, shown.getType());
        final WebView page = webView(openDetails(tour, "Anspruchsvolle Bergtour mit Blick auf die Felswände des Tals."));

        // once the page has loaded, its image is loaded and set into its element: the file the page's base (the cache) holds
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // The image is set by evaluated JavaScript after the page has finished loading; the wait
        // is for that call.
        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // matches requires the whole script to be this one statement. Group 1 is the file name, a
        // possibly negative integer.
        Matcher image = Pattern.compile("document.getElementById\\('image9003'\\).src='(-?\\d+)';").matcher(shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(image.matches());
        // That name must be an existing file in the cache directory, which is the page's base.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), image.group(1)).isFile());
    }

    @Test
    public void aCommentsImageOnTheDetailsOpensTheCommentsGallery() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://offers"));
        runCategoryUpdate();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Gemütliche Stube");

        Matcher link = Pattern.compile("href=\"(commentgallery://[^\"]*)\"").matcher(page(details));
        assertTrue(link.find());
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), link.group(1));
        Intent gallery = shadowOf(details).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the descriptions of the comment images; the first one is checked.
        assertEquals("Die Stube", gallery.getStringArrayExtra("extra_descriptions")[0]);
    }

    @Test
    public void theDetailsWriteACommentLinkOpensTheCommentForm() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://offers"));
        runCategoryUpdate();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Gemütliche Stube");

        // The 6001 in the link is the id the comment form must receive as RELATED_OBJECT.
        assertTrue(page(details).contains("href=\"addcomment://6001\""));
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), "addcomment://6001");
        Intent comment = shadowOf(details).getNextStartedActivity();
        assertEquals(de.mirorix.community.CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("6001", comment.getStringExtra("RELATED_OBJECT"));
    }

    @Test
    public void aCommentsAuthorLinkOpensTheAuthorsProfile() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://offers"));
        runCategoryUpdate();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        final DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Gemütliche Stube");

        // The profile link whose anchor text is the comment author's full name.
        Matcher link = Pattern.compile("href=\"(showuser://[^\"]*)\">Anna Berger<").matcher(page(details));
        assertTrue(link.find());
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), link.group(1));
        // The profile starts only after its data has loaded. peek waits without consuming the
        // intent that is read next.
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        de.mirorix.community.UserProfile shown = shadowOf(details).getNextStartedActivity().getParcelableExtra("userprofile");
        assertEquals("Anna Berger", shown.getFullName());
    }

    @Test
    public void anObjectAddedToTheMemosFromItsDetailsIsListedUnderFavourites() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsTabActivity.class);
        // Opened directly with an Ooi of type HUT, without a list in between.
        intent.putExtra("ooi", new Ooi("3001", OoiType.HUT));
        DetailsTabActivity details = openDetails(intent, "Bewirtschaftete Schutzhütte unter dem Gipfel.");
        // The PopupMenu supplies an empty Menu, which the activity's own create and prepare
        // callbacks fill before the memo item is chosen.
        Menu menu = new PopupMenu(details, details.getWindow().getDecorView()).getMenu();
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        details.onOptionsItemSelected(menu.findItem(R.id.details_menu_zum_merkzettel_hinzufuegen));
        // The title comes from the data set for id 3001; only the id was passed in.
        assertEquals(Collections.singletonList("Latschenkopfhütte"), titles(openBasket(R.string.Merkzettel)));
    }

    /**
     * The favourites and a tour's details show their title in the bar and open their menu from
     * it; a tour not saved offline is offered to be saved before its guidance starts.
     */
    @Test
    public void theFavouritesAndATourShowTheirTitleAndOpenTheirMenuFromTheBar() throws Exception {
        FavoritesBasketsActivity baskets = Robolectric.buildActivity(FavoritesBasketsActivity.class, tapOnHome("menu://favourites")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(baskets.getString(R.string.Favoriten), bar(baskets).getTitle().toString());
        // The bar's first menu item opens the new-list dialog that enterText fills and confirms.
        bar(baskets).getMenu().performIdentifierAction(bar(baskets).getMenu().getItem(0).getItemId(), 0);
        enterText("Herbst");
        assertTrue(entries(findList(baskets)).contains("Herbst"));

        de.mirorix.tools.ToolsMenu.gps();
        // Any bindService call for SaveOfflineService gets the binder of a service built here, so
        // the details screen can bind without a running service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(RuntimeEnvironment.getApplication(), SaveOfflineService.class),
                null, Robolectric.buildService(SaveOfflineService.class).create().get().onBind(null));
        TourOrPoiListFragment fragment = searchFromHome("menu://tours");
        // The row is taken at the index of its title in the list.
        fragment.getListAdapter().getView(titles(fragment).indexOf("Rundweg am Lärchensee"), null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "einmal um den See");
        await(() -> details.isComplete());
        // After isComplete, the main looper is idled for another 100 ms, so that delayed work
        // posted by the screen runs before the bar is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Rundweg am Lärchensee", bar(details).getTitle().toString());
        // the page lies below the bar
        assertTrue(bar(details).getBottom() > 0 && details.findViewById(android.R.id.content).getTop() >= bar(details).getBottom());
        // Starting navigation for a tour that is not saved offline shows the dialog whose message
        // is read next.
        bar(details).getMenu().performIdentifierAction(R.id.details_menu_navigation_starten, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Die Tour ist nicht offline gespeichert. Speichere sie vor dem Start, damit die Navigation auch ohne Internetverbindung funktioniert.", message());
        // Choosing offline save shows its own dialog, which becomes the latest dialog that message
        // reads.
        bar(details).getMenu().performIdentifierAction(R.id.details_menu_offline_speichern, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Die Inhalte werden mit ihrem Kartenausschnitt auf dem Geraet gespeichert und stehen dann auch ohne Internetverbindung zur Verfuegung.", message());
    }

    private static String message() {
        // Reads the standard message view of the latest dialog; a dialog without one throws
        // NullPointerException.
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The bar the screen's theme gives it. */
    private static android.support.v7.widget.Toolbar bar(Activity activity) {
        // Looked up by appcompat's action_bar id, so it is null on a screen whose theme gives no
        // such bar.
        return activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Home menu, "Favoriten", then the basket with the given title. */
    private static TourOrPoiListFragment openBasket(int titleRes) throws InterruptedException {
        return openBasketTitled(RuntimeEnvironment.getApplication().getString(titleRes));
    }

    /**
     * Clicks the last adapter entry equal to title; entries are compared with equals against the
     * String. With no match, basket stays -1 and that position is clicked.
     */
    private static TourOrPoiListFragment openBasketTitled(String title) throws InterruptedException {
        FavoritesBasketsActivity baskets = Robolectric.buildActivity(FavoritesBasketsActivity.class, tapOnHome("menu://favourites")).setup().get();
        ListView list = findList(baskets);
        int basket = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(title)) {
                basket = i;
            }
        }
        // A null view is passed; performItemClick still calls the item click listener with the
        // position and id.
        list.performItemClick(null, basket, basket);
        return open(shadowOf(baskets).getNextStartedActivity());
    }

    @Test
    public void aListIsCreatedRenamedAndDeletedUnderFavourites() throws Exception {
        FavoritesBasketsActivity baskets = Robolectric.buildActivity(FavoritesBasketsActivity.class, tapOnHome("menu://favourites")).setup().get();
        Menu menu = new PopupMenu(baskets, baskets.getWindow().getDecorView()).getMenu();
        baskets.onCreateOptionsMenu(menu);
        // The first options item starts a new list; its title is asserted after the click.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(baskets.getString(R.string.Neue_Liste), menu.getItem(0).getTitle().toString());
        enterText("Herbst");
        ListView list = findList(baskets);
        assertTrue(entries(list).contains("Herbst"));

        // A long press opens the entry's action dialog, from which the next line picks rename.
        longPress(list, "Herbst");
        chooseInDialog(baskets.getString(R.string.Umbenennen));
        enterText("Herbstwege");
        // Only the absence of the old name is asserted.
        assertFalse(entries(list).contains("Herbst"));

        longPress(list, "Herbstwege");
        chooseInDialog(baskets.getString(R.string.Loeschen));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation's result is applied on the main looper before the list is read.
        ShadowLooper.idleMainLooper();
        assertFalse(entries(list).contains("Herbstwege"));
    }

    @Test
    public void anObjectIsMovedFromTheMemosToAnotherList() throws Exception {
        // The baskets are prepared through the repository directly, not through the screens.
        BasketRepository repository = BasketManager.getRepository(RuntimeEnvironment.getApplication());
        repository.createBasket("Herbst");
        // Only the id is set; the title asserted later comes from the data set's object with this
        // id.
        DetailedTourOrPoi hut = new DetailedTourOrPoi();
        hut.setId("3001");
        repository.addToBasket(hut, BasketType.MEMOS);
        TourOrPoiListFragment memos = openBasket(R.string.Merkzettel);

        // The long press on the first row opens the row's action dialog. The first choice then
        // opens a second dialog listing the target lists.
        memos.getListAdapter().getView(0, null, memos.getListView()).performLongClick();
        ShadowLooper.idleMainLooper();
        chooseInDialog(memos.getString(R.string.Verschieben_nach));
        chooseInDialog("Herbst");

        // The memos fragment shows the change without being reopened.
        assertEquals(Collections.emptyList(), titles(memos));
        assertEquals(Collections.singletonList("Latschenkopfhütte"), titles(openBasketTitled("Herbst")));
    }

    @Test
    public void anOwnTrackIsRemovedFromMyOwnTours() throws Exception {
        GPXTrack track = new GPXTrack();
        // Each test makes its own track under a new id.
        track.setId(Ooi.createNewId());
        track.setType(OoiType.TRACK);
        track.setTitle("Abendrunde");
        TrackingLauncher.saveTrack(RuntimeEnvironment.getApplication(), track);
        TourOrPoiListFragment ownTours = openBasket(R.string.Meine_Touren);

        ownTours.getListAdapter().getView(0, null, ownTours.getListView()).performLongClick();
        ShadowLooper.idleMainLooper();
        chooseInDialog(ownTours.getString(R.string.Entfernen));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The fragment already open shows the removal once the confirmation has been clicked and
        // the looper idled.
        assertEquals(Collections.emptyList(), titles(ownTours));
    }

    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String; an adapter of another item type throws
            // ClassCastException.
            entries.add((String) list.getAdapter().getItem(i));
        }
        return entries;
    }

    private static void longPress(ListView list, String entry) {
        int position = entries(list).indexOf(entry);
        // The long-click listener is called directly with a null view, the entry's position as
        // position and id. A missing entry gives -1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the entry of the list dialog shown last. */
    private static void chooseInDialog(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Every entry whose text equals entry is clicked, not only the first. String.valueOf
        // compares items of any type by their toString. With no match, nothing is clicked and the
        // test goes on.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the text input dialog shown last and confirms it. */
    private static void enterText(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its decor view, since its id is not known
        // here.
        input(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first EditText, starting with view itself; returns null when
     * there is none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The condition checks for a ViewGroup on every pass, so a plain View ends the loop at
        // once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText input = input(((android.view.ViewGroup) view).getChildAt(i));
            if (input != null) {
                return input;
            }
        }
        return null;
    }

    @Test
    public void aSavedTrackIsListedUnderMyOwnTours() throws Exception {
        GPXTrack track = new GPXTrack();
        track.setId(Ooi.createNewId());
        track.setType(OoiType.TRACK);
        track.setTitle("Abendrunde");
        TrackingLauncher.saveTrack(RuntimeEnvironment.getApplication(), track);
        assertEquals(Collections.singletonList("Abendrunde"), titles(openBasket(R.string.Meine_Touren)));
    }

    @Test
    public void theToursEntrySearchesThroughTheWhatWhereFilterAndItsTourFilterNarrowsTheList() throws Exception {
        WWFilterActivity search = Robolectric.buildActivity(WWFilterActivity.class, tapOnHome("menu://tours")).setup().get();
        ArrayList<View> buttons = new ArrayList<View>();
        // The search button is found by its label, and the first view with that text is clicked.
        search.getWindow().getDecorView().findViewsWithText(buttons, search.getString(R.string.Suchen), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        TourOrPoiListFragment fragment = open(shadowOf(search).getNextStartedActivity());
        runCategoryUpdate();
        // Four tours before any filter is applied.
        assertEquals(4, titles(fragment).size());

        DetailListTabActivity activity = (DetailListTabActivity) fragment.getActivity();
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.Filtern), menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowLooper.idleMainLooper();
        // The filter dialog is found by its class name, the tag it is shown under.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TourFilterDialog.class.getName())).getDialog();
        // Selecting hard difficulty and confirming leaves one tour in the list.
        dialog.findViewById(R.id.tour_filter_difficulty_hard).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("Über die Scharte zum Latschenkopf"), titles(fragment));
    }

    /** The data set's objects carry the regions they lie in: "Eggental" as "where" lists those in it. */
    @Test
    public void aRegionChosenAsWhereListsTheCategoriesObjectsInIt() throws Exception {
        WWFilterActivity search = Robolectric.buildActivity(WWFilterActivity.class, tapOnHome("menu://categories")).setup().get();
        // The filter's buttons are the children of the content's first child. As these tests use
        // them, 0 is "what", 1 is "where" and 2 is the search.
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        ListView where = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < where.getAdapter().getCount(); i++) {
            // Every item equal to "Eggental" is clicked; if none matches, no region is chosen.
            if ("Eggental".equals(where.getAdapter().getItem(i))) {
                where.performItemClick(null, i, i);
            }
        }
        buttons.getChildAt(2).performClick();
        TourOrPoiListFragment fragment = open(shadowOf(search).getNextStartedActivity());
        runCategoryUpdate();
        assertTrue(titles(fragment).contains("Latschenkopf"));
        // An object that lies outside the chosen region must not be listed.
        assertTrue(!titles(fragment).contains("Hoher Fels"));
    }

    /** Home grid's entry, then the what/where filter's search: the list it opens. */
    private static TourOrPoiListFragment searchFromHome(String uri) throws Exception {
        // The same path as the tours test above: home entry, the filter screen, its search button,
        // then the category update.
        WWFilterActivity search = Robolectric.buildActivity(WWFilterActivity.class, tapOnHome(uri)).setup().get();
        ArrayList<View> buttons = new ArrayList<View>();
        search.getWindow().getDecorView().findViewsWithText(buttons, search.getString(R.string.Suchen), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        TourOrPoiListFragment fragment = open(shadowOf(search).getNextStartedActivity());
        runCategoryUpdate();
        return fragment;
    }

    /** An event's details show its next date: the data set's dates are the ISO times NextDate reads. */
    @Test
    public void anEventsDetailsShowItsNextDate() throws Exception {
        TourOrPoiListFragment fragment = searchFromHome("menu://events");
        fragment.getListAdapter().getView(titles(fragment).indexOf("Bauernmarkt am Dorfplatz"), null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Speck, Käse, Brot und Honig");
        assertTrue(page(details).contains(marketsNextDate()));
    }

    /**
     * Formats the market's first date range, from start to end, with the abbreviated month, the
     * date and the time; the details and the list rows must show this text.
     */
    private static String marketsNextDate() {
        return android.text.format.DateUtils.formatDateRange(RuntimeEnvironment.getApplication(), DateUtils2.parseIsoToMillis("2026-12-19T08:00:00"),
                DateUtils2.parseIsoToMillis("2026-12-19T12:00:00"), android.text.format.DateUtils.FORMAT_ABBREV_MONTH
                        | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Miles and Fahrenheit chosen in "Einstellungen" of the "more" menu show in a list's distances, a tour's details and a
     * forecast; in German "Automatisch" would be kilometres and Celsius.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "de")
    public void milesAndFahrenheitChosenInTheSettingsShowInListsAndDetails() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.visit(AppSettings.getMenuMoreItems().findChildByUri("menu://offlineSettings"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, ToolsMenu.awaitStartedActivity(home)).setup().get();
        ListView rows = findList(settings);
        // Row 3 is the distance unit; row 4 below is the temperature unit.
        rows.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        chooseInDialog(settings.getString(R.string.distance_units_miles));
        // the watch gets the distance unit
        GoogleApiClient watch = new GoogleApiClient.Builder(settings).addApi(Wearable.API).build();
        // A client on the settings context reads the data item at wear:/user_setting. await blocks
        // for each pending result, and the outer wait polls until the settings change has written
        // the item.
        watch.connect();
        ShadowLooper.idleMainLooper();
        Uri userSetting = Uri.parse("wear:/user_setting");
        await(() -> Wearable.DataApi.getDataItem(watch, userSetting).await().getDataItem() != null);
        assertEquals("IMPERIAL", DataMap.fromByteArray(Wearable.DataApi.getDataItem(watch, userSetting).await().getDataItem().getData()).getString("measurement_unit_system"));
        rows.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        chooseInDialog(settings.getString(R.string.temperature_units_fahrenheit));
        // Row 3's text is the unit label, ": " and the chosen value.
        assertEquals(settings.getString(R.string.distance_units) + ": " + settings.getString(R.string.distance_units_miles), rows.getAdapter().getItem(3));

        // A location fix is set before the tours are listed, so that distance sorting has a
        // position to measure from.
        ToolsMenu.fix(ToolsMenu.gps(), 46.3871, 11.5334, null);
        DetailListTabActivity tours = (DetailListTabActivity) searchFromHome("menu://tours").getActivity();
        // Switches to the tab sorted by distance.
        tours.indexOfTag(ContainerListener.SortMode.DISTANCE.name());
        ShadowLooper.idleMainLooper();
        TourOrPoiListFragment byDistance = (TourOrPoiListFragment) tours.getCurrentFragment();
        View row = byDistance.getListAdapter().getView(0, null, byDistance.getListView());
        // The title, then a distance in parentheses made of digits and commas, in miles; the "de"
        // qualifier writes decimal commas.
        assertTrue(((android.widget.TextView) row.findViewById(R.id.TextViewItem)).getText().toString().matches("Schneeschuhrunde zur Weideralm \\([0-9,]+ mi\\)"));
        row.performClick();
        // The details show the tour's length in miles, with a decimal comma, followed by its
        // duration.
        openDetails(shadowOf(tours).getNextStartedActivity(), "<p style=\"white-space: pre-line;\">3,2 mi | 2 h");

        // Loads object 2003 before its weather link is handled.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).getDetailedTourOrPoi("2003");
        DeepLinkHandler.handleUrl(home, "weather://fullscreen/2003");
        ShadowLooper.idleMainLooper();
        WeatherDetailsPagerActivity forecast = Robolectric.buildActivity(WeatherDetailsPagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        android.support.v4.app.FragmentPagerAdapter days = (android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager) forecast.findViewById(R.id.viewpager)).getAdapter();
        // The first day's text carries both temperatures in Fahrenheit, on a line of their own.
        assertTrue(days.getItem(0).getArguments().getString("text").contains("\n36 °F / 57 °F\n"));
    }

    /** "Tourenplaner" on the home grid: the planner shows its own title, not the app's name. */
    @Test
    public void thePlannerFromTheHomeGridShowsItsTitleInItsBar() throws Exception {
        TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, tapOnHome("menu://tourPlanner")).setup().get();
        assertEquals("Tourenplaner", bar(planner).getTitle().toString());
    }

    /** Under the tours' root "0" the what/where filter's "what" offers "all" first, which sets a chosen one back. */
    @Test
    public void aWhatChosenUnderTheToursIsSetBackToAllOfThem() throws Exception {
        WWFilterActivity search = Robolectric.buildActivity(WWFilterActivity.class, tapOnHome("menu://tours")).setup().get();
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        // Opens the "what" dialog and chooses its item 1; the dialog is then opened again to check
        // its first entry.
        buttons.getChildAt(0).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        buttons.getChildAt(0).performClick();
        ListView what = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        assertEquals(search.getString(R.string.Alle), what.getAdapter().getItem(0));
        // Choosing "all" at position 0 sets the earlier choice back.
        what.performItemClick(null, 0, 0);
        buttons.getChildAt(2).performClick();
        TourOrPoiListFragment fragment = open(shadowOf(search).getNextStartedActivity());
        runCategoryUpdate();
        // The same four tours as a search with no "what" chosen.
        assertEquals(4, titles(fragment).size());
    }

    /** The events' route asks for the date tab; the what/where filter's search hands it on. Its rows show the next date as the details do. */
    @Test
    public void theEventsSearchFromHomeOpensOnTheDateTabAndItsRowsShowTheNextDate() throws Exception {
        TourOrPoiListFragment fragment = searchFromHome("menu://events");
        // The search hands on the event date tab as the fragment's TAB_TYPE argument.
        assertEquals(ContainerListener.SortMode.EVENT_DATE.name(), fragment.getArguments().getString(TourOrPoiListFragment.TAB_TYPE));
        View row = fragment.getListAdapter().getView(titles(fragment).indexOf("Bauernmarkt am Dorfplatz"), null, fragment.getListView());
        // The row's text is the title, a line break and the same formatted next date that the
        // details show.
        assertEquals("Bauernmarkt am Dorfplatz\n" + marketsNextDate(), ((android.widget.TextView) row.findViewById(R.id.TextViewItem)).getText().toString());
    }

    /** Each object whose details are shown is recorded: two opened are listed under "Zuletzt angesehen". */
    @Test
    public void twoObjectsOpenedAreListedUnderRecentlyViewed() throws Exception {
        TourOrPoiListFragment fragment = searchFromHome("menu://huts");
        for (int i = 0; i < 2; i++) {
            fragment.getListAdapter().getView(i, null, fragment.getListView()).performClick();
            // Building the details activity is enough to record the view; its page is not awaited.
            Robolectric.buildActivity(DetailsTabActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup();
        }
        // Both objects are listed, in the order asserted.
        assertEquals(Arrays.asList("Latschenkopfhütte", "Weideralm"), titles(openBasket(R.string.Zuletzt_angesehen)));
    }

    /** The tour filter's length labels: its kilometre scale, formatted as the distance it is. */
    @Test
    public void theTourFiltersLengthLabelsShowTheScalesDistances() throws Exception {
        DetailListTabActivity activity = (DetailListTabActivity) searchFromHome("menu://tours").getActivity();
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowLooper.idleMainLooper();
        // The filter dialog is found by its class name, the tag it is shown under, as in the tour
        // filter test.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TourFilterDialog.class.getName())).getDialog();
        // the test's locale measures in miles: the scale's top is 150 miles
        assertEquals("150+ mi", ((android.widget.TextView) dialog.findViewById(R.id.tour_filter_length_max)).getText().toString());
    }

    @Test
    public void anEventListOpensOnItsDateTabSoonestStartTimeFirst() throws Exception {
        // Opened through UriNavigator for the "all events" route with a title, not from the home
        // grid.
        TourOrPoiListFragment fragment = open(UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://events/all", "Veranstaltungen"));
        runCategoryUpdate();
        assertEquals(ContainerListener.SortMode.EVENT_DATE.name(), fragment.getArguments().getString(TourOrPoiListFragment.TAB_TYPE));
        // DateComparator.byNextDateFrom: the first next date's start time; descending undoes compareDateValues' newest first
        assertEquals(Arrays.asList("Bauernmarkt am Dorfplatz", "Almkonzert auf der Weideralm"), titles(fragment));
    }

    @Test
    public void aTopTipCategoryChosenFromTheMenuListsItsTipsInAllRegions() throws Exception {
        Intent chooser = tapOnHome("menu://toptips");
        CategoryChooserActivity activity = Robolectric.buildActivity(CategoryChooserActivity.class, chooser).setup().get();
        CategoryChooserFragment choice = (CategoryChooserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView categories = choice.getRecyclerView();
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its rows; without a
        // layout, findViewsWithText finds nothing.
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 800);
        ArrayList<View> hiking = new ArrayList<View>();
        categories.findViewsWithText(hiking, "Wandern", View.FIND_VIEWS_WITH_TEXT);
        View row = hiking.get(0);
        // The text view itself has no click listener, so the walk goes up through the parents
        // until it reaches the view that has one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        RegionChooserActivity region = Robolectric.buildActivity(RegionChooserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The first region in the list is chosen.
        findList(region).performItemClick(null, 0, 0);

        TourOrPoiListFragment fragment = open(shadowOf(region).getNextStartedActivity());
        runCategoryUpdate();
        assertEquals(Collections.singletonList("Rundweg am Lärchensee"), titles(fragment));
    }

    @Test
    public void theTopTipsLinkByNameListsThatCategorysTips() throws Exception {
        // The route chooses the category by name inside brackets instead of opening the chooser.
        TourOrPoiListFragment fragment = open(UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://toptips[name='Hütten']", "Top-Tipps"));
        runCategoryUpdate();
        assertEquals(Collections.singletonList("Latschenkopfhütte"), titles(fragment));
    }

    @Test
    public void theSnowReportsRowsShowTheLastSnowfall() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://snowreport"));
        runCategoryUpdate();
        android.widget.TextView row = fragment.getListAdapter().getView(0, null, fragment.getListView()).findViewById(R.id.TextViewItem);
        // The row is the title, a line break, the last snowfall label, ": " and the formatted
        // date.
        assertEquals("Skigebiet Obertal\n" + fragment.getString(R.string.Letzter_Schneefall) + ": "
                + DateUtils2.formatDate(DateUtils2.parseIsoToMillis("2026-12-12T18:00:00")), row.getText().toString());
    }

    @Test
    public void aSkiResortsDetailsShowItsSnowAndOpenedState() throws Exception {
        TourOrPoiListFragment fragment = open(tapOnHome("menu://skiresortsList"));
        runCategoryUpdate();
        fragment.getListAdapter().getView(0, null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Familienskigebiet");
        // The snow heights are listed one per line for each altitude, joined by the encoded line
        // break.
        assertTrue(page(details).contains("<h3>" + details.getString(R.string.Schneehoehe) + "</h3><p style=\"white-space: pre-line;\">1550 m: 45 cm&#10;2200 m: 90 cm</p>"));
        // The opened state is followed by its percentage.
        assertTrue(page(details).contains(details.getString(R.string.Offen) + ", 80 %"));
    }

    /** A hut's details show its primary image (its only one) and the sections its model holds, here its phone. */
    @Test
    public void aHutsDetailsShowItsPrimaryImageAndPhone() throws Exception {
        TourOrPoiListFragment fragment = searchFromHome("menu://huts");
        fragment.getListAdapter().getView(titles(fragment).indexOf("Latschenkopfhütte"), null, fragment.getListView()).performClick();
        DetailsTabActivity details = openDetails(shadowOf(fragment.getActivity()).getNextStartedActivity(), "Bewirtschaftete Schutzhütte");
        assertTrue(page(details).contains("<h3>" + details.getString(R.string.Kontakt) + "</h3><p style=\"white-space: pre-line;\">+39 0471 000 101</p>"));
        // The primary image appears as an element with its image id.
        assertTrue(page(details).contains("id=\"image9005\""));
    }

    /**
     * Follows first children from the content view down to the first ListView, so each view on the
     * way must be a ViewGroup.
     */
    private static ListView findList(Activity activity) {
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        while (!(content instanceof ListView)) {
            content = ((android.view.ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    @Test
    public void categoryListsItsObjectsAndATapOpensDetails() throws Exception {
        // Two objects are cached before the screen opens, so the list shows them without a
        // category update being run.
        cacheCategory("c1", "[{\"id\":\"7\",\"type\":\"hut\",\"title\":\"Alm\"},"
                + "{\"id\":\"8\",\"type\":\"poi\",\"title\":\"Brunnen\"}]");
        TourOrPoiListFragment fragment = open("c1");
        ListAdapter adapter = fragment.getListAdapter();
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, fragment.getListView());
        row.performClick();
        Intent next = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), next.getComponent().getClassName());
        // The first row's object, id "7", is passed to the details screen as "ooi".
        assertEquals("7", ((Ooi) next.getParcelableExtra("ooi")).getId());
    }

    @Test
    public void emptyCategoryShowsItsEmptyState() {
        // No file is cached for "none" and no update is run, so the adapter stays empty and its
        // empty view is shown.
        TourOrPoiListFragment fragment = open("none");
        assertEquals(0, fragment.getListAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getListView().getEmptyView().getVisibility());
    }
}

