/*
 * Keeps a tour/POI list in a DetailListObjectContainer and refreshes it through one current
 * UpdateTask, which is replaced on every new run. Subclasses must call configure() with the search
 * options and callback before any refresh method, because the first run builds the task from those
 * fields. For the activity's lifetime, a broadcast receiver patches list elements in place when a
 * tour is saved offline or changes id, then notifies the container's listeners.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.api.ApiClient;
import de.mirorix.api.UpdateTask;
import de.mirorix.model.SearchOptions;
import de.mirorix.navigation2.TabbedActivity;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.TourChangeReceiver;

import java.util.Set;

public abstract class DetailListActivity extends TabbedActivity {
    private DetailListObjectContainer objectContainer;
    private UpdateTask updateTask;

    private SearchOptions dataSource;
    private UpdateTask.UpdateCallback updateCallback;

    private TourChangeReceiver changeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objectContainer = new DetailListObjectContainer();

        // Both handlers stop at the first element whose id matches, so one broadcast changes at
        // most one entry.
        changeReceiver = new TourChangeReceiver() {
            @Override
            public void onOfflineSaved(String tourId) {
                for (TourOrPoi object : objectContainer.getElements()) {
                    if (object.getId().equals(tourId)) {
                        object.setSavedOffline(true);
                        objectContainer.refreshListeners();
                        return;
                    }
                }
            }

            @Override
            public void onTourIdChanged(String oldId, String newId) {
                for (TourOrPoi object : objectContainer.getElements()) {
                    if (object.getId().equals(oldId)) {
                        AppLog.error(getClass(), "Broadcast: tour-id changed from " + oldId + " to " + newId + " -> object found and modified");
                        object.setId(newId);
                        // Besides getting the new id, the element is forced to type TOUR.
                        object.setType(OoiType.TOUR);
                        objectContainer.refreshListeners();
                        return;
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(changeReceiver, changeReceiver.createFilter());
    }

    @Override
    public void onDestroy() {
        // The running task is cancelled with interruption allowed before the receiver is removed.
        if (null != updateTask)
            updateTask.cancel(true);
        unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    public DetailListObjectContainer getObjectContainer() {
        return objectContainer;
    }

    /**
     * Needs an existing update task, so one of the refresh methods must have run first. Each
     * callback is passed on to the given listener. When the category update finishes, the current
     * task is cancelled and replaced by a copy started with forceRefresh true and async false.
     */
    public void addTabSelectionListener(final ApiClient.FavoriteListener favoriteListener) {
        onLoadingChanged(true);
        updateTask.updateCategories(true, new ApiClient.FavoriteListener[]{
                new ApiClient.FavoriteListener() {
                    @Override
                    public void onUpdateStarted(String[] ids) {
                        favoriteListener.onUpdateStarted(ids);
                    }

                    @Override
                    public void onUpdateFinished(String[] ids) {
                        favoriteListener.onUpdateFinished(ids);

                        // Restart the update task once the category update has finished
                        updateTask.cancel(false);
                        updateTask = new UpdateTask(updateTask);
                        updateTask.start(true, false);
                    }

                    @Override
                    public void onCategoryUpdated(String id, Set<TourOrPoi> details) {
                        favoriteListener.onCategoryUpdated(id, details);
                    }

                    @Override
                    public void onCategoryUnchanged(String id) {
                        favoriteListener.onCategoryUnchanged(id);
                    }

                    @Override
                    public void onCategoryFailed(String id) {
                        favoriteListener.onCategoryFailed(id);
                    }
                }
        });
    }

    protected SearchOptions getDataSource() {
        // Once a task exists, its search options take precedence over the value stored by
        // configure().
        return updateTask != null ? updateTask.getSearchOptions() : dataSource;
    }

    protected void configure(SearchOptions dataSource, UpdateTask.UpdateCallback updateCallback) {
        this.dataSource = dataSource;
        this.updateCallback = updateCallback;
    }

    protected void refresh() {
        runUpdate(false, true);
    }

    protected void loadCached() {
        runUpdate(false, false);
    }

    protected void forceRefresh() {
        runUpdate(true, true);
    }

    protected void cancelUpdate() {
        updateTask.cancel(false);
    }

    /**
     * The first call builds the task from configure()'s values. Later calls cancel the old task
     * without interruption and build the next one from it, so only the newest task is kept.
     * Example: refresh() then forceRefresh() leaves the first task cancelled and a second one
     * started with forceRefresh true.
     */
    private void runUpdate(boolean forceRefresh, boolean async) {
        if (updateTask == null) {
            updateTask = new UpdateTask(this, updateCallback, getObjectContainer(), dataSource);
        } else {
            updateTask.cancel(false);
            updateTask = new UpdateTask(updateTask);
        }
        updateTask.start(forceRefresh, async);
    }
}
