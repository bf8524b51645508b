/*
 * Configures and handles the options menu for a detail screen of a tour or point of interest.
 * populate shows or hides each fixed item according to what the given object supports, and adds
 * one checkable item per extra memo basket to the memo submenu. handleItemClick sends a selected
 * item's id to the matching action, and treats any unmatched item that has a path as a basket
 * toggle. After a basket toggle, the options menu is invalidated so it can be prepared again.
 */
package de.mirorix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.framework.menu.MenuEntry;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.community.ConditionActivity;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routeguidance.GuidanceLauncher;
import de.mirorix.routing.TourPlanningLauncher;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.share.ShareHelper;
import de.mirorix.tracking.TemplateHelper;

public abstract class DetailMenus {

    /**
     * Does nothing unless the menu already holds items and poi is non-null, so it must run after
     * the menu resource has been inflated. The items it looks up by id must exist in that menu.
     */
    public static void populate(final BaseActivity activity, final DetailedTourOrPoi poi, Menu menu) {
        if (menu.size() > 0 && poi != null) {
            menu.findItem(R.id.details_menu_anfahrt_planen).setVisible(PoiActions.hasGeolocation(poi));
            MenuItem navItem = menu.findItem(R.id.details_menu_hierher_navigieren).setVisible(PoiActions.canShowOnMap(poi));

            // The same item is reused for tours, but with a title that points to the tour's start
            // point.
            if (poi.isTour()) {
                navItem.setTitle(R.string.Zum_Startpunkt_navigieren);
            }

            menu.findItem(R.id.details_menu_navigation_starten).setVisible(GuidanceLauncher.canStartGuidance((Context) activity, poi));

            final BasketRepository repository = BasketManager.getRepository(activity);

            // Computed once and reused as the visibility of the memo item and of every extra
            // basket item.
            boolean canNavigate = PoiActions.canNavigate((Activity) activity, poi);

            // The intent only carries the memos basket id under "menu_tree", and the checkmark
            // shows whether the object is already in that basket.
            Intent memos = new Intent();
            memos.putExtra("menu_tree", BasketType.MEMOS.getId());
            menu.findItem(R.id.details_menu_zum_merkzettel_hinzufuegen)
                    .setVisible(canNavigate)
                    .setTitle(R.string.Zum_Merkzettel_hinzufuegen)
                    .setChecked(repository.isInBasket(poi, BasketType.MEMOS.getId()))
                    .setIntent(memos);

            MenuItem memoModuleMenuGroup = menu.findItem(R.id.details_menu_memo);
            SubMenu memoSubMenu = memoModuleMenuGroup.getSubMenu();
            // Baskets are matched to existing submenu items by title, so running populate again
            // reuses items instead of adding duplicates. Two baskets with equal titles would share
            // one item.
            for (BasketEntry basket : repository.getExtraMemoBaskets()) {
                MenuItem basketItem = null;
                for (int i = 0; i < memoSubMenu.size(); i++) {
                    if (memoSubMenu.getItem(i).getTitle().equals(basket.getTitle())) {
                        basketItem = memoSubMenu.getItem(i);
                        break;
                    }
                }
                // New items get id 0 and order 0 in the memo item's group. They have no fixed id,
                // so handleItemClick reaches them through its default branch.
                if (basketItem == null) {
                    Intent b = new Intent();
                    b.putExtra("menu_tree", basket.getId());
                    basketItem = memoSubMenu.add(memoModuleMenuGroup.getGroupId(), 0, 0, basket.getTitle()).setCheckable(true).setIntent(b);
                }
                // Runs for both found and new items, so each check state is refreshed from the
                // repository on every call.
                basketItem.setChecked(repository.isInBasket(poi, basket.getId())).setVisible(canNavigate);
            }

            menu.findItem(R.id.details_menu_offline_speichern)
                    .setVisible(SaveOfflineLauncher.canSaveOffline(activity, poi));

            menu.findItem(R.id.details_menu_anrufen)
                    .setVisible(PoiActions.hasPhone(poi));

            menu.findItem(R.id.details_menu_email_schreiben)
                    .setVisible(PoiActions.hasEmail(poi));

            menu.findItem(R.id.details_menu_zum_adressbuch_hinzufuegen)
                    .setVisible(PoiActions.hasContactInfo(poi));

            menu.findItem(R.id.details_menu_edit_tour).setVisible(TourPlanningLauncher.canPlanTour(activity, poi));
            // These two planning entries are always hidden here, whatever the object supports.
            menu.findItem(R.id.details_menu_start_planning_with_start).setVisible(false);
            menu.findItem(R.id.details_menu_start_planning_with_target).setVisible(false);

            menu.findItem(R.id.details_menu_per_email_verschicken).setVisible(ShareHelper.canSendByEmail(poi));
            menu.findItem(R.id.details_menu_als_vorlage_verwenden).setVisible(TemplateHelper.canUseAsTemplate(poi));
            menu.findItem(R.id.details_menu_mit_freunden_teilen).setVisible(ShareHelper.canShare(poi));
            // Needs both the app-wide setting and support on the object itself.
            menu.findItem(R.id.details_menu_aktuelle_bedingung_anlegen).setVisible(AppSettings.canCreateCurrentConditions() && poi.supportsConditions());

            menu.findItem(R.id.details_menu_export).setVisible(ShareHelper.canExport(poi));
            menu.findItem(R.id.details_menu_export_gpx).setVisible(ShareHelper.canExportGpx(poi));
        }
    }

    /**
     * Every path returns 0. Fixed ids start their action directly or post it, and any other item
     * is handled as a basket toggle.
     */
    public static int handleItemClick(final BaseActivity activity, final DetailedTourOrPoi poi, MenuEntry item) {

        BasketRepository repository = BasketManager.getRepository(activity);

        switch (item.getId()) {
            case R.id.details_menu_anfahrt_planen:
                PoiActions.navigateFromCurrentLocation(activity, poi);
                return 0;
            case R.id.details_menu_hierher_navigieren:
                PoiActions.openNavigation(activity, poi);
                return 0;
            case R.id.details_menu_mit_freunden_teilen:
                // Share, offline save and both exports are posted to a Handler on the calling
                // thread's looper, so they run after this click handler has returned rather than
                // inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.shareWithFriends(activity, poi);
                    }
                });
                return 0;


            case R.id.details_menu_per_email_verschicken:
                ShareHelper.sendByEmail((Activity) activity, poi);
                break;

            case R.id.details_menu_offline_speichern:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        SaveOfflineLauncher.saveOffline(activity, true);
                    }
                });
                return 0;
            case R.id.details_menu_navigation_starten:
                GuidanceLauncher.startGuidance(activity, poi);
                return 0;
            case R.id.details_menu_anrufen:
                PoiActions.dialPhone(activity, poi);
                return 0;
            case R.id.details_menu_email_schreiben:
                PoiActions.sendEmail(activity, poi);
                return 0;
            case R.id.details_menu_zum_adressbuch_hinzufuegen:
                PoiActions.saveContact(activity, poi);
                return 0;
            case R.id.details_menu_edit_tour:
                TourPlanningLauncher.launchPlanner(activity, poi);
                return 0;
            case R.id.details_menu_als_vorlage_verwenden:
                TemplateHelper.useAsTemplate((Activity) activity, poi);
                return 0;

            case R.id.details_menu_aktuelle_bedingung_anlegen:

                // The condition screen gets the object's id under "RELATED_OBJECT", and its result
                // comes back to the activity with request code 432.
                Intent intent = new Intent(activity, ConditionActivity.class);
                intent.putExtra("RELATED_OBJECT", poi.getId());
                activity.startActivityForResult(intent, 432);

                break;


            case R.id.details_menu_export:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.export(activity, (TourOrPoi) poi);
                    }
                });
                return 0;
            case R.id.details_menu_export_gpx:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.exportGpx(activity, poi);
                    }
                });
                return 0;
            default:
                // The repository is only changed when its add or remove call reports a change, and
                // only then is the activity's result marked as changed. For example, a checked
                // entry whose object is already in the basket leaves the result alone.
                if (item.getPath() != null) {
                    if (item.isChecked()) {
                        if (repository.addToBasket(poi, item.getPath())) {
                            ActivityResults.markChanged(activity);
                        }
                    } else {
                        if (repository.removeFromBasket(poi, item.getPath())) {
                            ActivityResults.markChanged(activity);
                        }
                    }
                    // Refreshes the menu so check states follow the basket contents, even if
                    // nothing changed.
                    activity.supportInvalidateOptionsMenu();
                }
                break;
        }
        return 0;
    }
}
