package de.mirorix.sync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketProvider;
import de.mirorix.api.ContentManager;
import de.mirorix.api.DetailedOoiCache;
import de.mirorix.api.LegacyDataMigrator;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.FileUtils;
import de.mirorix.images.ImageDisplay;
import de.mirorix.images.ImageRequest;
import de.mirorix.images.ImageRequest.ImageType;
import de.mirorix.images.ImageUtils;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Id;
import de.mirorix.objects.IdList;
import de.mirorix.objects.Images;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.OfflineEntryManager;

import com.zendelix.framework.util.StringUtils;

import java.io.File;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Synchronize methods for tours.
 * 
 */
public class TourSynchronizer extends SyncAdapterBase {

	/**
	 * Tracks tour sync state in the content provider.
	 */
	private final MyToursSync2 myToursSync;
	/**
	 * Talks to the server for tours and the tour basket.
	 */
	private final MyToursSync imageSyncer;
	private final ContentManager basketManager;
	private final Context appContext;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param autoInitialize
	 *            AutoInitialize - passed to the super constructor
	 */
	public TourSynchronizer(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		myToursSync = new MyToursSync2(context);
		imageSyncer = new MyToursSync(context);
		basketManager = ContentManager.getInstance(context);
		appContext = context;
	}

	@Override
	protected void syncLocalChanges() throws SyncFailedException {
		// upload all modified tours to the server
		List<IdentifiableSyncItem> items = myToursSync.getAll();
		for (int i = 0; i < items.size() && !isCancelled(); i++) {
			IdentifiableSyncItem item = items.get(i);
			// New and modified tours are only uploaded once the cached detail has a title and
			// geometry; otherwise the row stays for a later sync.
			if (item.isNew()) {
				// create new tour on server
				DetailedTourOrPoi tour = (DetailedTourOrPoi) DetailedOoiCache.loadDetailed(item.getEffectiveId());
				if (tour != null) {
					if (tour.hasTitle() && tour.hasGeoJson() && !isCancelled()) {
						DetailedTourOrPoi tmp = imageSyncer.createTourOrPoi(tour);
						applyTourUpdate(tmp, tour, item);
					}
				} else {
					// in any case remove item from MyTours
					myToursSync.deleteItem(item);
				}
			} else if (item.isModified()) {
				// modify tour on server
				DetailedTourOrPoi tour = (DetailedTourOrPoi) DetailedOoiCache.loadDetailed(item.getEffectiveId());
				if (tour != null) {
					if (tour.hasTitle() && tour.hasGeoJson() && !isCancelled()) {
						DetailedTourOrPoi tmp = imageSyncer.attachTourOrPoi(item.getWebId(), tour);
						applyTourUpdate(tmp, tour, item);
					}
				} else {
					myToursSync.deleteItem(item);
				}
			} else if (item.isDeleted()) {
				// remove tour from server
				if (item.hasWebId()) {
					// Deleted rows are dropped locally even when they have no web id, since the
					// server never had them.
					imageSyncer.isItemInBasket(item.getWebId());
				}
				myToursSync.deleteItem(item);
			}
		}
	}

	@Override
	protected void syncRemoteChanges() throws SyncFailedException {
		// Read before fetching so a tour created in this sync round still counts as on the server
		// if the fetched list lags behind.
		String lastAddedTourId = Services.getCommunityManager().getLastAddedTourId();

		List<IdentifiableSyncItem> listTours = myToursSync.getAll();
		// fetches (basket) ids from server
		IdList listBasketIds = isCancelled() ? null : imageSyncer.fetchIdList();

		// Nothing is removed locally unless the fetch succeeded; a null list would otherwise
		// delete every synced tour.
		if (Services.getCommunityManager().isSyncEnabled() && listBasketIds != null && !isCancelled()) {

			// add the last added tour explicitly if it is missing from the fetched ids
			if (lastAddedTourId != null && !listBasketIds.contains(lastAddedTourId)) {
				AppLog.debug(this.getClass(), "add last added tour " + lastAddedTourId);
				listBasketIds.addId(lastAddedTourId);
			}

			// save ids on local side
			imageSyncer.replaceStoredIds(listBasketIds.getStringSet());

			// delete all ids locally that are not on server

			removeDeletedTours(listTours, listBasketIds);

			imageSyncer.removeStaleIds(this, listBasketIds);

			List<DetailedTourOrPoi> serverTours = imageSyncer.loadBasketItems(this);
			updateFromServer(listTours, serverTours);
			imageSyncer.saveItems(this, serverTours);

		}
	}

	/**
	 * Apply server response for a tour update or insert.
	 * 
	 * @param updatedTour
	 *            updated tour (tour representation on the server)
	 * @param localTour
	 *            local tour (tour representation on the app, may contain locally added images)
	 * @param item
	 *            Local tour status item
	 * @throws SyncFailedException
	 *             Sync failed
	 */
	private void applyTourUpdate(DetailedTourOrPoi updatedTour, DetailedTourOrPoi localTour, IdentifiableSyncItem item)
			throws SyncFailedException {
		if (updatedTour != null && !isCancelled()) {
			boolean fetch = true;

			// First upload of a new tour: the local id is swapped for the server id everywhere it
			// is referenced before anything else uses the tour.
			if (!item.hasWebId()) {
				AppLog.debug(this.getClass(), "apply new web id " + updatedTour.getId());
				fetch = false;
				String oldId = item.getLocalId();
				String newId = updatedTour.getId();
				item.setWebId(newId);
				myToursSync.updateItem(item);

				// The cache entry under the old local id is dropped; the updated tour is cached
				// under its new id below.
				DetailedOoiCache.deleteDetailed(oldId);
				replaceTourIdInBaskets(oldId, newId);

				replaceTourIdInOffline(oldId, newId);

				Services.getCommunityManager().setLastAddedTourId(newId);
			}

			// merge local images into the updated tour
			boolean localImagesAdded = mergeLocalImages(localTour, updatedTour);

			// store the updated tour in the cache
			updatedTour.setType(OoiType.TOUR);
			DetailedOoiCache.loadDetailedOoi(updatedTour);
			// move the tour from my routes and my tracks to my tours
			basketManager.removeFavorite(updatedTour, BasketType.MYROUTES.getId());
			basketManager.removeFavorite(updatedTour, BasketType.MYTRACKS.getId());
			basketManager.addFavorite(updatedTour, BasketType.MYTOURS.getId());

			// old id was an local id, send broadcast so that listeners are notified about the new web id
			if (!fetch) {
				Bundle bundle = new Bundle();
				// The item keeps its local id after the web id is set, so this sends the old local
				// id with the new web id.
				bundle.putString("old_id", item.getLocalId());
				bundle.putString("id", updatedTour.getId());
				sendSyncBroadcast("de.mirorix.intent.action.TOUR_ID_CHANGED", bundle);
			}

			// if there is an elevation profile and it has been used, get rid of the temporary file
			if (updatedTour.getElevationProfile() != null) {
				// The temporary elevation file is deleted only once the server profile loads, so
				// the user never ends without a profile image.
				if (isCached(ImageType.THUMB_ELEVATION, updatedTour.getElevationProfile().getId())) {
					String newEl = localTour.getElevationProfile() != null ? localTour.getElevationProfile().getId()
							: null;
					if (FileUtils.isFileUri(newEl)) {
						ImageUtils.deleteCachedFile(Uri.parse(newEl));
					}
				}
			}

			// if local images have been added, set the tour to "modified" again
			// for the next sync to upload the added images
			if (localImagesAdded) {
				AppLog.debug(getClass(), "local images to upload - set modified");
				myToursSync.markModified(item);
				// also upload the local images here
				syncImages(updatedTour);
			}

			// delete the item once no local images remain
			if (!updatedTour.hasLocalImages() && !isCancelled()) {
				AppLog.debug(getClass(), "synchronization completed - delete tour from content provider");
				myToursSync.deleteItem(item);
			}

		}
	}

	/**
	 * Server images come first, then local ones; the cover image is taken from the local tour only
	 * when the merged one has none.
	 */
	private boolean mergeLocalImages(DetailedTourOrPoi locale, DetailedTourOrPoi merged) {
		boolean localImages = locale.hasLocalImages();
		if (localImages) {
			Images images = new Images();
			images.addAll(merged.getImages());
			images.addAll(locale.getLocalImages());
			merged.setImages(images);

			if (!StringUtils.isNotBlank(merged.getImageId())) {
				merged.setImageid(locale.getImageId());
			}
		}
		return localImages;
	}

	/**
	 * Upload all local images of a tour.
	 * 
	 * @param tour
	 *            Tour
	 * @throws SyncFailedException
	 *             Sync failed
	 */
	private void syncImages(DetailedTourOrPoi tour) throws SyncFailedException {
		ArrayList<Image> serverImages = tour.getImages();
		ArrayList<Image> localImages = tour.getLocalImages();

		// upload each image successively
		for (int i = 0; i < localImages.size() && !isCancelled(); i++) {
			Image image = localImages.get(i);
			Uri originalUri = Uri.parse(image.getId());

			File file = fetchImageFile(originalUri);

			if (file != null && !isCancelled()) {
				String tempUri = Uri.fromFile(file).toString();
				DetailedTourOrPoi updatedTour = imageSyncer.addImageToPoi(tour, image, tempUri);
				if (updatedTour != null && !isCancelled()) {

					// take over new cached thumbnails
					cacheImageThumbnails(serverImages, updatedTour);

					// now take over remaining (still unsynchronized) local images, not yet uploaded
					Images keepLocalImages = new Images();
					keepLocalImages.addAll(updatedTour.getImages());
					for (int j = i + 1; j < localImages.size(); j++) {
						keepLocalImages.add(localImages.get(j));
					}
					updatedTour.setImages(keepLocalImages);
					if (!StringUtils.isNotBlank(updatedTour.getImageId())) {
						updatedTour.setImageid(tour.getImageId());
					}

					// put updated POI to cache
					updatedTour.setType(OoiType.TOUR);
					DetailedOoiCache.loadDetailedOoi(updatedTour);

					AppLog.debug(getClass(), "ImageSync: tempUri=" + tempUri + ", originalUri=" + originalUri.toString() + ", lastPathSegment=" + originalUri.getLastPathSegment());
					// The original local file is deleted only when the migrator reports success
					// for it.
					if (LegacyDataMigrator.syncImageFile(getContext(), originalUri)) {
						ImageUtils.deleteCachedFile(originalUri);
					}
					tour = updatedTour;
				}
			}
		}
	}

	/**
	 * Retrieve the image from a given local URI into a temporary file. The image gets scaled down.
	 * 
	 * @param imageUri
	 *            Image uri (content://)
	 * @return Temporary image file in the cache directory
	 */
	private File fetchImageFile(Uri imageUri) {
		// One fixed file name is reused and cleared before each image, so uploads must stay
		// sequential.
		File tempFile = new File(AppDirectories.InternalStorageDirectories.getCacheDirectory(getContext()),
				"imageUpload.png");
		if (tempFile.exists()) tempFile.delete();
		ImageUtils.saveScaledImage(getContext(), imageUri, tempFile);

		// Returned even if scaling wrote nothing.
		return tempFile;
	}

	/**
	 * Preloads thumbnails of images new to the server; an image is added to the known list only
	 * when not cancelled, so later calls retry it.
	 */
	private void cacheImageThumbnails(ArrayList<Image> existing, DetailedTourOrPoi tour) {
		for (Image image : tour.getImages()) {
			if (image != null && !existing.contains(image) && StringUtils.isNotBlank(image.getId())) {
				if (image.getId().equals(tour.getImageId())) {
					isCached(ImageType.THUMB_SQUARE, image.getId());
				}
				isCached(ImageType.THUMB_SQUARE_GALLERY, image.getId());
				isCached(ImageType.FULLSCREEN, image.getId());
				if (!isCancelled()) {
					existing.add(image);
				}
			}
		}
	}

	/**
	 * Loads the bitmap as a side effect; a cancel always reports false.
	 */
	private boolean isCached(ImageType type, String imageId) {
		return !isCancelled() && ImageDisplay.loadBitmap(new ImageRequest(type, imageId).getUrl()) != null;
	}

	/**
	 * Update tours that are already in the content provider.
	 * 
	 * @param providerTours
	 *            List of tours in the content provider
	 * @param fetchedTours
	 *            List of tours fetched from the server
	 */
	private void updateFromServer(List<IdentifiableSyncItem> providerTours, List<DetailedTourOrPoi> fetchedTours) {
		for (DetailedTourOrPoi serverTour : fetchedTours) {
			for (IdentifiableSyncItem item : providerTours) {
				if (item.matchesWebId(serverTour.getId()) && !isCancelled()) {
					boolean keep = true;
					// A modified row with local images stays unsynced so those images are uploaded
					// later; the server copy gets them merged in.
					if (item.isModified()) {
						DetailedTourOrPoi localTour = (DetailedTourOrPoi) DetailedOoiCache.loadDetailed(item
								.getEffectiveId());
						if (localTour != null) {
							if (localTour.hasLocalImages()) {
								keep = false;
								mergeLocalImages(localTour, serverTour);
							}
						}
					}
					if (!isCancelled()) {
						serverTour.setType(OoiType.TOUR);
						DetailedOoiCache.loadDetailedOoi(serverTour);
						if (keep) {
							myToursSync.markSynced(item);
						}
					}
					// A server tour matches at most one row.
					break;
				}
			}
		}
	}

	/**
	 * Removes all tours that are no longer on the server.
	 * 
	 * @param providerTours
	 *            List of tours in the content provider
	 * @param fetchedIds
	 *            List of all tours on the server
	 */
	private void removeDeletedTours(List<IdentifiableSyncItem> providerTours, IdList fetchedIds) {
		for (int i = 0; i < providerTours.size() && !isCancelled(); i++) {
			IdentifiableSyncItem item = providerTours.get(i);
			// keep all new, locally added tours
			if (!item.isNew()) {
				boolean found = false;
				// check if the tour is on the server
				if (fetchedIds.hasIds()) {
					for (Id id : fetchedIds.getIds()) {
						if (item.matchesWebId(id.getId())) {
							found = true;
							break;
						}
					}
				}
				if (!found && !isCancelled()) {
					// not on Server, can be deleted from app
					AppLog.info(getClass(), "removing tour " + item.getWebId());
					// The cache entry goes only when the provider row was really deleted.
					if (myToursSync.deleteItem(item)) {
						DetailedOoiCache.deleteDetailed(item.getWebId());
					}
				}
			}
		}
	}

	/**
	 * Replaces a tour id in all baskets.
	 * 
	 * @param oldId
	 *            Old id
	 * @param newId
	 *            New id
	 */
	private void replaceTourIdInBaskets(String oldId, String newId) {
		BasketProvider provider = new BasketProvider(appContext);
		for (BasketEntry basket : provider.getAllBaskets()) {
			Set<String> ids = basketManager.getFavoriteIds(basket.getId());
			// Only baskets that held the old id are rewritten.
			if (ids != null && ids.remove(oldId)) {
				ids.add(newId);
				basketManager.saveFavoriteIds(basket.getId(), ids);
			}
		}
	}

	private void replaceTourIdInOffline(String oldId, String newId) {
		OfflineEntryManager manager = new OfflineEntryManager(appContext);
		manager.open();
		if (manager.getObjectEntryIds().contains(oldId)) {
			manager.renameEntry(oldId, newId);
		}
		manager.close();
	}

}
