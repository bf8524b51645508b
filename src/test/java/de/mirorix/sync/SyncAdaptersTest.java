/*
 * Tests the sync adapters for the user's own data end to end against a stub server that is started
 * fresh for each test. Each test logs in through StandInSession and places data on the device or,
 * through call, on the server. It then runs one adapter with runSync and checks both sides. Setup
 * clears the static singletons and each sync service's cached adapter by reflection, so nothing
 * carries the application of an earlier test. runSync acts as the system: it binds the service,
 * starts the adapter under the system uid and polls until onFinished.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendelix.eggental.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesBasketsActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.community.StandInSession;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.links.NavMenuItem;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.ToolsMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static de.mirorix.community.StandInSession.await;
import static de.mirorix.community.StandInSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync of the user's own data with the content server's stand-in, run the way Android runs a
 * requested sync: it binds the sync service of the manifest and starts its adapter for the account
 * and authority; the adapter finds the authority's content provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncAdaptersTest {

    /**
     * The five authorities the login must make syncable and request a sync for.
     */
    private static final String[] AUTHORITIES = {"com.zendelix.eggental.basketcontentprovider", "com.zendelix.eggental.mytourscontentprovider",
            "com.zendelix.eggental.mycommentscontentprovider", "com.zendelix.eggental.myconditionscontentprovider",
            "com.zendelix.eggental.mypurchasescontentprovider"};

    private ContentStubServer server;

    @Before
    public void startStandIn() throws Exception {
        // each test runs in a new application; the singletons and the sync adapters keep the context they were made with
        ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ReflectionHelpers.setStaticField(BasketManager.class, "repository", null);
        // Each of these services keeps its adapter in a static field named syncAdapter; clearing
        // it makes the next bind build an adapter for this test's application.
        for (Class<?> service : new Class<?>[] {BasketSyncService.class, MyToursSyncService.class, MyCommentsSyncService.class, MyPurchasesSyncService.class}) {
            ReflectionHelpers.setStaticField(service, "syncAdapter", null);
        }
        // Port 0 lets the system pick a free port, so tests never compete for a fixed one.
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        // Trust and routing are set before any app code runs, so the app's first requests already
        // go to the stub server.
        server.routeHostsHere();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void loginRequestsTheSyncOfEveryAuthority() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");

        Account account = Services.getCommunityManager().getSyncAccount();
        // Exactly one account of the sync type must exist after the login.
        assertEquals(1, android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(account.type).length);
        for (String authority : AUTHORITIES) {
            // Each authority must be marked syncable (1) and must have at least one recorded sync
            // request.
            assertEquals(authority, 1, ContentResolver.getIsSyncable(account, authority));
            assertTrue(authority, ShadowContentResolver.getStatus(account, authority).syncRequests > 0);
        }
    }

    @Test
    public void wifiComingUpRequestsTheSync() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        Account account = Services.getCommunityManager().getSyncAccount();
        // the syncs the login requested have ended
        for (String authority : AUTHORITIES) {
            ContentResolver.cancelSync(account, authority);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network becomes the active one, so whatever the broadcast triggers
        // sees the device on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The package is set, so the broadcast goes to the app's own receivers only.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(ShadowContentResolver.getStatus(account, "com.zendelix.eggental.basketcontentprovider").syncRequests > 0);
    }

    @Test
    public void withoutLoginNoSyncIsRequested() {
        // No login has happened; the test accepts either no status or a zero count for the basket
        // authority, and requires the request to be kept pending.
        SyncManager.requestSyncAll();

        Account account = Services.getCommunityManager().getSyncAccount();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.zendelix.eggental.basketcontentprovider");
        assertTrue(status == null || status.syncRequests == 0);
        assertTrue(Services.getCommunityManager().isSyncPending());
    }

    @Test
    public void basketsTravelBothWays() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        BasketManager.getRepository(RuntimeEnvironment.getApplication()).createBasket("Herbsttouren");
        // This basket exists only on the server and has to come down; the local "Herbsttouren" has
        // to go up.
        call(server, "POST", "user/7001/basket", "{\"title\":\"Hüttenrunde\",\"item\":[{\"id\":\"1002\"}]}");

        // One basket sync has to carry both directions.
        runSync(BasketSyncService.class, "com.zendelix.eggental.basketcontentprovider");

        List<String> onServer = new ArrayList<String>();
        // The server lists baskets under "basket", each with its title.
        for (JsonElement basket : call(server, "GET", "user/7001/basket", null).getAsJsonArray("basket")) {
            onServer.add(basket.getAsJsonObject().get("title").getAsString());
        }
        assertTrue(onServer.toString(), onServer.contains("Herbsttouren"));
        List<String> onDevice = new ArrayList<String>();
        for (BasketEntry basket : BasketManager.getRepository(RuntimeEnvironment.getApplication()).getAllBaskets()) {
            onDevice.add(basket.getTitle());
        }
        assertTrue(onDevice.toString(), onDevice.contains("Hüttenrunde"));
    }

    @Test
    public void aMemoEntryGoesUpToTheDefaultBasketAndTheOtherBasketsStillComeDown() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        DetailedTourOrPoi hut = new DetailedTourOrPoi();
        hut.setId("3001");
        // The memo is stored in the device's MEMOS basket; the check below reads it from the
        // server's default basket.
        BasketManager.getRepository(RuntimeEnvironment.getApplication()).addToBasket(hut, BasketType.MEMOS);
        call(server, "POST", "user/7001/basket", "{\"title\":\"Hüttenrunde\",\"item\":[{\"id\":\"1002\"}]}");

        runSync(BasketSyncService.class, "com.zendelix.eggental.basketcontentprovider");

        JsonArray memos = call(server, "GET", "user/7001/basket/default", null).getAsJsonArray("item");
        // The uploaded memo 3001 is the first item of the default basket.
        assertEquals("3001", memos.get(0).getAsJsonObject().get("id").getAsString());
        List<String> onDevice = new ArrayList<String>();
        for (BasketEntry basket : BasketManager.getRepository(RuntimeEnvironment.getApplication()).getAllBaskets()) {
            onDevice.add(basket.getTitle());
        }
        // Uploading the memos does not stop the server-only basket from coming down.
        assertTrue(onDevice.toString(), onDevice.contains("Hüttenrunde"));
    }

    @Test
    public void aPlannedTourIsUploadedAndItsNewIdAnnounced() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        BasketRepository repository = BasketManager.getRepository(RuntimeEnvironment.getApplication());
        // under a local id, as the tour planner (RoutePlanningTask) creates and fills it
        DetailedTourOrPoi planned = repository.createPlannedTour("x1");
        planned.setTitle("Abendrunde");
        planned.setGeoJson("{\"type\":\"LineString\",\"coordinates\":[[11.58,46.41,1500],[11.59,46.42,1620]]}");
        // The tour is in the basket only under its local id "x1" before the sync.
        repository.addPlannedTourToBasket(planned, BasketType.MYROUTES);

        runSync(MyToursSyncService.class, "com.zendelix.eggental.mytourscontentprovider");

        JsonArray tours = call(server, "GET", "user/7001/tours", null).getAsJsonArray("data");
        // Exactly one tour is on the server after the sync: the planned one, now under a server
        // id.
        assertEquals(1, tours.size());
        Intent changed = null;
        // Scans every broadcast the application sent and keeps the last TOUR_ID_CHANGED one.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("de.mirorix.intent.action.TOUR_ID_CHANGED".equals(broadcast.getAction())) {
                changed = broadcast;
            }
        }
        assertEquals("x1", changed.getStringExtra("old_id"));
        // The announced new id must equal the id the server gave the tour, so a listener can
        // replace "x1" with it.
        assertEquals(tours.get(0).getAsJsonObject().get("id").getAsString(), changed.getStringExtra("id"));
    }

    @Test
    public void ownCommentsComeDownWithTheirObject() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        // The comment exists only on the server and points at object 1002, so the sync also has to
        // fetch that object.
        call(server, "PUT", "user/7001/community/1002/comment", "{\"description\":\"Oben noch Schnee.\",\"assessment\":4}");

        runSync(MyCommentsSyncService.class, "com.zendelix.eggental.mycommentscontentprovider");

        Set<Comment> comments = ContentManager.getInstance(RuntimeEnvironment.getApplication()).getComments(true);
        assertEquals(1, comments.size());
        // The comment arrives with its related object, carrying that object's title from the
        // server.
        assertEquals("Über die Scharte zum Latschenkopf", comments.iterator().next().getRelatedOoi().getTitle());
    }

    @Test
    public void aSyncedCommentIsListedUnderMyComments() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
        call(server, "PUT", "user/7001/community/1002/comment", "{\"description\":\"Oben noch Schnee.\",\"assessment\":4}");
        runSync(MyCommentsSyncService.class, "com.zendelix.eggental.mycommentscontentprovider");

        // home grid, "Favoriten", "Meine Kommentare"
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid's tiles follow the order of the navigation items, so the favourites item's
        // index among the children is its tile's index.
        NavMenuItem menu = AppSettings.getNavigationItems();
        ((GridLayout) home.findViewById(R.id.navigation_vertical_grid)).getChildAt(menu.getChildren().indexOf(menu.findChildByUri("menu://favourites"))).performClick();
        // awaitStartedActivity returns the intent the tile click started; building the activity
        // from it opens the favourites as the tap would.
        FavoritesBasketsActivity baskets = Robolectric.buildActivity(FavoritesBasketsActivity.class, ToolsMenu.awaitStartedActivity(home)).setup().get();
        // The basket list is the first child of the first child of the content view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) baskets.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (baskets.getString(R.string.Meine_Kommentare).equals(list.getAdapter().getItem(i))) {
                // Clicks the entry whose label is the "Meine Kommentare" string; no row view is
                // passed, only its position and id.
                list.performItemClick(null, i, i);
            }
        }
        Intent comments = shadowOf(baskets).getNextStartedActivity();
        DetailListTabActivity screen = Robolectric.buildActivity(DetailListTabActivity.class, comments).setup().get();
        // Idling lets the fragment fill its list before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TourOrPoiListFragment fragment = (TourOrPoiListFragment) screen.getCurrentFragment();
        ListAdapter listed = fragment.getListAdapter();
        assertEquals(1, listed.getCount());
        listed.getView(0, null, fragment.getListView());
        // The synced comment is listed as one entry whose title is the comment's description.
        assertEquals("Oben noch Schnee.", ((TourOrPoi) listed.getItem(0)).getTitle());
    }

    @Test
    public void purchasesSyncLeavesTheUserUnpaid() throws Exception {
        StandInSession.login("anna.berger@example.org", "Latemar-2026");

        runSync(MyPurchasesSyncService.class, "com.zendelix.eggental.mypurchasescontentprovider");

        // After the purchases sync the user is still not premium, and the first count returned for
        // the own-purchases basket is zero.
        assertFalse(Services.getCommunityManager().isPremium());
        assertEquals(0, BasketManager.getRepository(RuntimeEnvironment.getApplication()).countBasketItems(BasketType.OWNPURCHASES)[0]);
    }

    /**
     * What Android does for a requested sync: binds the service, starts a sync on its adapter and
     * waits until the adapter reports it finished.
     */
    private static void runSync(Class<? extends Service> serviceClass, String authority) throws Exception {
        Service service = Robolectric.buildService(serviceClass).create().get();
        // Binding with the sync adapter action returns the binder, which is wrapped as an
        // ISyncAdapter the way the system would.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // An AtomicBoolean, because onFinished may be called on a thread other than the one
        // polling the flag.
        final AtomicBoolean finished = new AtomicBoolean();
        Bundle extras = new Bundle();
        // ALL asks for a full sync, and the start time is now.
        extras.putString("sync_mode", SyncManager.SyncMode.ALL.name());
        extras.putLong("sync_start_timestamp", System.currentTimeMillis());
        // the system's sync manager is the caller the adapter answers
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, authority, Services.getCommunityManager().getSyncAccount(), extras);
        // The calling uid is reset as soon as startSync returns, so later binder calls in the test
        // see the default uid again.
        ShadowBinder.reset();
        // The sync can go on after startSync returns, so the wait polls the flag that onFinished
        // sets.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return finished.get();
            }
        });
    }
}
