/*
 * Updates locally cached category files of tours and POIs in a background IntentService and
 * reports progress through an optional ResultReceiver. onHandleIntent resolves the category ids.
 * For each id, organizeUpdateSet merges the stored pending ids with server-side modifications and
 * may fetch a full id list for a deletion check. updateCategory2 then loads the pending objects in
 * chunks and streams them, with the surviving cached entries, into a temporary file that replaces
 * the category file. It also persists the ids still left to load. Result codes 99 and 102 frame
 * the whole run; 100 and 101 are sent per category.
 */
package de.mirorix.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryUpdateService extends IntentService {

    /**
     * The extra keys written here must match the ones onHandleIntent reads; treeType travels as
     * its enum name and is restored with TreeType.valueOf.
     */
    public static Intent createIntent(Context context, String[] categoryIds, TreeType treeType, String filenameExtension,
                                      String dayOfInspectionFilter, boolean loadAll, ResultReceiver receiver) {
        Intent intent = new Intent(context, CategoryUpdateService.class);
        intent.putExtra("categoryIds", categoryIds);
        intent.putExtra("treeType", treeType.name());
        intent.putExtra("filenameExtension", filenameExtension);
        intent.putExtra("dayOfInspectionFilter", dayOfInspectionFilter);
        intent.putExtra("loadAll", loadAll);
        intent.putExtra("resultReceiver", receiver);

        return intent;
    }

    public CategoryUpdateService() {
        super("CategoryUpdateService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] subCategoryIds = intent.getStringArrayExtra("categoryIds");
        String treeTypeString = intent.getStringExtra("treeType");
        // A missing tree type or id array ends the job without sending any result code.
        if (treeTypeString == null || subCategoryIds == null || subCategoryIds.length == 0) {
            AppLog.error(getClass(), "category update failed: treeType or catIds missing");
            return;
        }

        TreeType treeType = TreeType.valueOf(treeTypeString);

        // A single id "0" is expanded to the ids of all leaves under the tree's root; if the tree
        // has no leaves, the array stays as ["0"].
        if (subCategoryIds.length == 1 && subCategoryIds[0].equals("0")) {
            CategoryItem treeRoot = ContentManager.getInstance(this).getCategoryItem(treeType);
            List<CategoryItem> leaves = CategoryItem.getLeaves(treeRoot);

            if (leaves != null && leaves.size() > 0) {
                subCategoryIds = new String[leaves.size()];
                for (int i = 0; i < subCategoryIds.length; i++) {
                    subCategoryIds[i] = leaves.get(i).getId();
                }
            }
        }

        Bundle progressExtras = new Bundle();
        progressExtras.putStringArray("categoryIds", subCategoryIds);

        String filenameExtension = intent.getStringExtra("filenameExtension");
        ResultReceiver receiver = intent.getParcelableExtra("resultReceiver");

        boolean loadAll = intent.getBooleanExtra("loadAll", false);

        if (receiver != null) {
            // Code 99 is sent before any work starts and carries the resolved id array.
            receiver.send(99, progressExtras);
        }

        // For TOPTIP trees the whole tree is cached in one call, with the observer limited to the
        // requested ids; the allowed keys are cleared afterwards so that later caching is not
        // restricted.
        if (treeType == TreeType.TOPTIP) {
            ContentManager contentManager = ContentManager.getInstance(this);

            contentManager.getObserver().addAllowedKeys(subCategoryIds);
            contentManager.cacheTree(treeType);
            contentManager.getObserver().clearAllowedKeys();
        } else {
            String dayOfInspectionFilter = intent.getStringExtra("dayOfInspectionFilter");

            for (String categoryId : subCategoryIds) {
                updateCategory2(categoryId, treeType, filenameExtension, dayOfInspectionFilter, loadAll, receiver);
            }
        }
        // Code 102 is sent after all categories, whatever each one's outcome was.
        if (receiver != null) {
            receiver.send(102, progressExtras);
        }
    }

    /**
     * Sends 101 when no pending set could be loaded or writing failed, and 100 when there was
     * nothing to save or the merge succeeded. Only the successful path with loaded elements adds
     * those elements to the bundle as JSON.
     */
    private void updateCategory2(String categoryId, TreeType treeType, String filenameExtension, String dayOfInspectionFilter, boolean loadAll, ResultReceiver receiver) {
        ApiClient apiClient = ApiClient.getInstance(this);
        Bundle progressExtras = new Bundle();
        progressExtras.putString("categoryId", categoryId);

        Pair<Set<String>, Set<String>> updateSets = organizeUpdateSet(categoryId, treeType, filenameExtension, dayOfInspectionFilter, loadAll);

        if (updateSets == null) { //Got null from organizeUpdateSet(). No update, send result and finish job
            if (receiver != null) {
                receiver.send(101, progressExtras);
            }

            return;
        }

        Set<String> updateObjectIdSet = updateSets.first;
        Set<String> removedObjectIdSet = updateSets.second;

        String[] objectIdChunks = ApiUtils.splitIntoChunks(updateObjectIdSet);
        boolean isListMode = treeType.supportsListMode();
        Set<TourOrPoi> updateElements = new HashSet<>();

        // An empty chunk array still continues, because a pending deletion check may need to
        // rewrite the file.
        if (objectIdChunks.length == 0) { //No elements to load or nothing to update
            AppLog.error(getClass(), "No category update necessary.");
        } else {
            // Without loadAll only the first two chunks are loaded
            int loopIterations = loadAll ? objectIdChunks.length : Math.min(2, objectIdChunks.length);
            for (int i = 0; i < loopIterations; i++) {
                // List-mode trees fetch plain TourOrPoi objects and other trees fetch the detailed
                // variant; both go into the same set.
                if (isListMode) {
                    Set<TourOrPoi> list = apiClient.loadTourOrPois(objectIdChunks[i]);
                    if (list != null) {
                        updateElements.addAll(list);
                        list.clear();
                    }
                } else {
                    Set<DetailedTourOrPoi> set = apiClient.loadDetailedTourOrPois(objectIdChunks[i]);
                    if (set != null) {
                        updateElements.addAll(set);
                        set.clear();
                    }
                }
            }
        }

        int updateElementsSize = updateElements.size();
        // With nothing loaded and no deletion check, the category file is left untouched and code
        // 100 is sent without elements.
        if (updateElements.size() <= 0 && removedObjectIdSet == null) {
            AppLog.debug(getClass(), "updateCategory(): nothing saved: no update necessary");

            if (receiver != null) {
                receiver.send(100, progressExtras);
            }

            return;
        } else {
            AppLog.verbose(getClass(), "updateCategory():  limited update Size =  " + updateElements.size() + ", real update Size = " + updateObjectIdSet.size());
        }

        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());

            Gson gson = builder.create();

            // The merge is written to a private temporary file first, so the category file is
            // replaced only after the new array is complete.
            JsonWriter writer = JsonStreamer.createWriter(openFileOutput("oids-temp", Context.MODE_PRIVATE));
            JsonReader reader;
            String catFileName = ApiClient.getCategoryFileName(categoryId) + filenameExtension;
            // The category file is read from app storage first, then from the API cache. If both
            // fail, the reader is null and the new file holds only the updated elements.
            try {
                reader = JsonStreamer.createReader(openFileInput(catFileName));
            } catch (Exception ex) {
                try {
                    reader = JsonStreamer.createReader(ApiCacheFacade.open(this, catFileName));
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    reader = null;
                }
            }

            int newCatSize = 0;
            int alreadyContained = 0;
            int deleted = 0;

            writer.beginArray();

            // Write updated elements.
            for (Object updateObj : updateElements) {
                TourOrPoi updateElement = (TourOrPoi) updateObj;

                // Each freshly loaded id is taken out of the deletion-check set so it is not
                // counted as missing later.
                if (removedObjectIdSet != null)
                    removedObjectIdSet.remove(updateElement.getId());

                gson.toJson(updateElement, TourOrPoi.class, writer);
                newCatSize++;
            }

            if (reader != null) {
                reader.beginArray();

                // Write cached elements except the ones we just updated or that were deleted.
                while (reader.hasNext()) {
                    TourOrPoi cachedElement = gson.fromJson(reader, TourOrPoi.class);
                    // The HashSet lookup relies on TourOrPoi equality; a cached copy of a
                    // just-loaded element is skipped because the new version was already written.
                    if (updateElements.contains(cachedElement)) {
                        alreadyContained++;
                        continue;
                    }
                    // During a deletion check, the set holds the ids from the query made without a
                    // modified date. A cached entry whose id is not in it is dropped. Each id that
                    // is found is removed, so in the end only ids absent from both cache and
                    // update remain.
                    if (removedObjectIdSet != null && !removedObjectIdSet.remove(cachedElement.getId())) {
                        deleted++;
                        continue;
                    }

                    newCatSize++;
                    gson.toJson(cachedElement, TourOrPoi.class, writer);
                }

                reader.endArray();
                reader.close();
            }

            writer.endArray();
            writer.close();

            AppLog.error(getClass(), "NewCatSize = " + newCatSize + " updateElementsSize = " + updateElementsSize +
                    " alreadyContained = " + alreadyContained + " deleted = " + deleted);

            // Finally, rename the file.
            File cachedFile = new File(getFilesDir(), catFileName);

            // The old file is deleted before the rename because File.renameTo can fail when the
            // target already exists.
            cachedFile.delete();
            new File(getFilesDir(), "oids-temp").renameTo(cachedFile);

            // The check is marked done for this category. Listed ids that were neither cached nor
            // loaded join the pending set, so they are fetched on later runs.
            if (removedObjectIdSet != null) {
                Services.getAppPreferences().setDeletedObjectsChecked(categoryId, treeType);
                if (!removedObjectIdSet.isEmpty()) {
                    AppLog.debug(getClass(), "There are " + removedObjectIdSet.size() + " missing elements, add them to the updateSet");
                    updateObjectIdSet.addAll(removedObjectIdSet); // <- re-use updateSet
                }
            }

            // Remove updated "oids" from updateSet.
            Set<String> updatedOids = new HashSet<>();
            for (Object o : updateElements) {
                if (o == null) {
                    continue;
                }
                updatedOids.add(((TourOrPoi) o).getId());
            }
            // Only ids that were actually loaded leave the pending set; the rest is saved here and
            // reloaded by organizeUpdateSet next time.
            updateObjectIdSet.removeAll(updatedOids);
            apiClient.saveCollection(categoryId, updateObjectIdSet);

            AppLog.debug(getClass(), "updateCategory(): all saved : update sucessful");

            if (receiver != null && updateElements.size() > 0) {
                progressExtras.putString("updateElements", gson.toJson(updateElements, new TypeToken<Set<TourOrPoi>>() {}.getType()));

                receiver.send(100, progressExtras);
            }
        } catch (IOException e) {
            // On an IO failure, code 101 is sent and the pending set saved below is not rewritten.
            e.printStackTrace();

            if (receiver != null) {
                receiver.send(101, progressExtras);
            }
        }
    }

    /**
     * Returns null only when no pending set can be loaded. Otherwise the first element is the
     * pending id set, and the second is the id list for the deletion check, or null when no check
     * runs.
     */
    private Pair<Set<String>, Set<String>> organizeUpdateSet(String categoryId, TreeType treeType, String filenameExtension, String dayOfInspectionFilter, boolean loadAll) {
        ApiClient apiClient = ApiClient.getInstance(this);
        Set<String> updateSet = apiClient.loadUpdateSet(categoryId);

        if (updateSet == null) {
            AppLog.error(getClass(), "organizeCategoryUpdateSet(): loading update set returned null");
            return null;
        }

        // The last-modified value is keyed by category id plus file extension, so each file
        // variant tracks its own date.
        String lastModified = apiClient.resolveKey(categoryId + filenameExtension);
        Set<String> modified = apiClient.loadModifiedObjectIds(categoryId, treeType, lastModified, dayOfInspectionFilter);

        // The pending set and the date are rewritten only when the server reported ids that were
        // not already pending, since addAll returns false when nothing new was added.
        if (modified != null && updateSet.addAll(modified)) {
            AppLog.debug(getClass(), "UpdateSet changed, write the new set and lastModified");
            apiClient.saveCollection(categoryId, updateSet);
            apiClient.saveLastModified(categoryId + filenameExtension);
        }

        Set<String> removedObjectIdSet = null;

        // The check runs for full loads, or when the preferences report it as due for this
        // category and tree type.
        if (loadAll || Services.getAppPreferences().needsDeletedObjectsCheck(categoryId, treeType)) {
            // Without a modified-date the first request already returned all items
            removedObjectIdSet = modified;
            if (lastModified != null) {
                removedObjectIdSet = apiClient.loadModifiedObjectIds(categoryId, treeType, null, dayOfInspectionFilter);
            }

            AppLog.debug(getClass(), "Checking for deleted objects");

            // A null or empty list disables the check, so an empty server answer drops no cached
            // entries.
            if (removedObjectIdSet == null || removedObjectIdSet.isEmpty()) {
                AppLog.error(getClass(), "ObjectIdList was null or empty");
                removedObjectIdSet = null;
            } else {
                AppLog.debug(getClass(), "ObjectIdList size: " + removedObjectIdSet.size());
            }
        }

        return new Pair<>(updateSet, removedObjectIdSet);
    }
}
