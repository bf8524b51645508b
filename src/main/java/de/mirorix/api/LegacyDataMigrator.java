/*
 * Moves data kept in older storage layouts into the current baskets and caches, and estimates and
 * checks the storage such moves need. Old favorites are split between the memo category and
 * mycontent, and planned tours in mycontent are rebuilt from cached details into the MYROUTES
 * basket. Legacy tour directories become MYTRACKS entries with their images copied out. Old
 * offline detail files move into the ooi cache directory, and gpx files are imported unless a
 * stored track has the same title. The methods share only two constants and the class monitor
 * taken by migrateOfflineSet and reimportTracks.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.zendelix.units.UnitFactory;

import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import de.mirorix.application.AppSettings;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.images.ImageUtils;
import de.mirorix.model.ImageInfo;
import de.mirorix.model.TourState;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RoutePlanningTask;
import de.mirorix.saveoffline.FileSet;
import de.mirorix.saveoffline.StorageUtils;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.SelectionLoader;
import de.mirorix.tracking.GpxFileNamer;
import de.mirorix.tracking.GpxTrackParser;
import de.mirorix.tracking.TrackingLauncher;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LegacyDataMigrator {

	/**
	 * Name prefix of image copies made during import; syncImageFile copies only files that carry
	 * it.
	 */
	private static final String	PREFIX_IMAGE_COPIES		= "imgx";

	/**
	 * Internal file holding a JSON array of the cache ids that were saved offline.
	 */
	private static final String	LEGACY_CACHE_FILE_NAME	= "saveOfflineSet";

	/**
	 * PLANNED favorites go to the mycontent category and all others to the memo category, each
	 * merged into the ids already stored there. Example: favorites a (planned), b and c, with
	 * stored memo ids {c, d}, add a to mycontent's ids and save {b, c, d} for the memos.
	 */
	static void migrateFavorites(Context context) {
		final ContentManager manager = ContentManager.getInstance(context);
		final String latteCategory = BasketType.MEMOS.getId();
		final String plannerCategory = "mycontent";

		final ApiClient apiClient = ApiClient.getInstance(context);
		List<TourOrPoi> oldFavorites = apiClient.getFavorites();

		AppLog.error(BasketManager.class, "Loaded old favorites 'merkzettel': size = " + oldFavorites.size());

		if (oldFavorites.size() > 0) {
			final List<String> plannedTourIds = new ArrayList<String>();
			for (Iterator<TourOrPoi> iterator = oldFavorites.iterator(); iterator.hasNext();) {
				TourOrPoi item = iterator.next();
				// Removing planned items leaves oldFavorites with only the memo candidates, which
				// the later log line counts.
				if (item.is(OoiType.PLANNED)) {
					plannedTourIds.add(item.getId());
					iterator.remove();
				}
			}

			Map<String, Set<String>> categoryIds = new HashMap<String, Set<String>>();

			boolean addedPlannerCategory = !categoryIds.containsKey(plannerCategory);
			if (addedPlannerCategory) {
				categoryIds.put(plannerCategory, manager.getFavoriteIds(plannerCategory));
			}
			categoryIds.get(plannerCategory).addAll(plannedTourIds);

			boolean addedLatteCategory = !categoryIds.containsKey(latteCategory);
			if (addedLatteCategory) {
				categoryIds.put(latteCategory, manager.getFavoriteIds(latteCategory));
			}
			Set<String> oldTourIds = new HashSet<String>();
			for (TourOrPoi tour : oldFavorites) {
				oldTourIds.add(tour.getId());
			}
			categoryIds.get(latteCategory).addAll(oldTourIds);

			// The && skips saving the memo ids when the mycontent save fails, and success is then
			// false.
			final boolean success = manager.saveFavoriteIds(plannerCategory, categoryIds.get(plannerCategory))
					&& manager.saveFavoriteIds(latteCategory, categoryIds.get(latteCategory));

			if (success) {
				AppLog.error(BasketManager.class, "Loaded old favorites: added " + oldFavorites.size() + " to memo and "
						+ plannedTourIds.size() + " to myroutes");
				if (addedLatteCategory) {
					categoryIds.remove(latteCategory);
				}
				if (addedPlannerCategory) {
					categoryIds.remove(plannerCategory);
				}
			}
		}
	}

	/**
	 * Moves the old planned tours stored in the 'mycontent' category into the MYROUTES basket, each with a new id. Tours
	 * whose cached details can't be loaded stay in 'mycontent'; if all were moved, the category is cleared.
	 * 
	 * @param context Context for getting shared resources.
	 */
	static void migratePlannedTours(Context context) {
		final ContentManager manager = ContentManager.getInstance(context);
		Set<String> contents = manager.getFavoriteIds("mycontent");
		if (contents.size() > 0) {
			AppLog.info(BasketManager.class, "found " + contents.size() + " old planned tours");
			String language = AppSettings.getAppConfig().getContentLanguage();
			SelectionLoader selectionLoader = new SelectionLoader(context);

			Set<String> unmigrated = new HashSet<String>();

			BasketRepository repository = BasketManager.getRepository(context);
			for (String tourId : contents) {
				DetailedTourOrPoi tour = loadLegacyDetail(context, tourId, language);
				if (tour != null) {
					AppLog.info(BasketManager.class, "found tour " + tour.getTitle());
					// The new id is set before applyTour and addToBasket, so the tour is stored
					// under it; removePlan afterwards is called with that same new id.
					tour.setId(Ooi.createNewId());
					tour.setWorkflowState("new");
					ActivitySelection selection = selectionLoader.buildSelection(tour.getActivityId());
					TourState tourState = new TourState(selection, tour);
					RoutePlanningTask.applyTour(context, tourState, tour);
					repository.addToBasket(tour, BasketType.MYROUTES);
					RoutePlanCache.removePlan(tour.getId());
				} else {
					// Tours that couldn't be loaded are kept in mycontent by the save below.
					unmigrated.add(tourId);
				}
			}

			if (unmigrated.size() > 0) {
				manager.saveFavoriteIds("mycontent", unmigrated);
			} else {
				manager.clearFavorites("mycontent");
			}
		}
	}

	/**
	 * Reads one cached detail from the app's files directory, named details-<language>-<id>, for
	 * example details-de-42 for language de and id 42. Returns null when the file is missing or
	 * can't be read or parsed.
	 */
	private static DetailedTourOrPoi loadLegacyDetail(Context context, String id, String language) {
		DetailedTourOrPoi result = null;

		AppLog.info(LegacyDataMigrator.class, "Loading old detailed data from cache. Language: " + language);

		// Load from cache (file level)
		final String cacheId = "details-" + language + "-" + id;
		// open the file, load from file
		File detailFile = new File(context.getFilesDir(), cacheId);
		// The File check and openFileInput refer to the same file, because openFileInput opens
		// names inside getFilesDir.
		if (detailFile.exists()) {
			try {
				FileInputStream fis = context.openFileInput(cacheId);
				JsonReader jsonReader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
				Gson gson = new Gson();
				result = gson.fromJson(jsonReader, DetailedTourOrPoi.class);
				jsonReader.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Imports the <code>*.tour</code> directories found in the tracks directory as tracks into the MYTRACKS basket. The
	 * <code>.cache</code> directories there are deleted first, and each tour directory is deleted once it was imported.
	 * 
	 * @param context The context from which the shared preferences shall be retrieved.
	 * @return true if import was a success, false if any error has occurred.
	 */
	static boolean importLegacyTours(Context context) {
		// Stays true when there is nothing to import; tours without a tour file or with an
		// unreadable track are skipped without changing it.
		boolean success = true;

		File tracksDir = AppDirectories.ExternalStorageDirectories.getTracksDirectory(context);
		if (tracksDir != null && tracksDir.exists()) {
			deleteCacheDirs(tracksDir);

			// list *.tour subdirs
			File[] tourDirs = tracksDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory() && pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".tour");
				}
			});

			if (tourDirs != null && tourDirs.length > 0) {
				for (File tour : tourDirs) {
					BasketRepository repository = BasketManager.getRepository(context);

					File tourFile = new File(tour, "tour");
					if (tourFile.exists()) {
						GPXTrack currentTrack = (GPXTrack) DetailedOoiCache.readFromFile(tourFile, GPXTrack.class);
						if (currentTrack != null) {
							// A tour is registered only when all its images were copied; otherwise
							// it stays in its directory and the result becomes false.
							if (copyTrackImages(currentTrack, tour)) {
								// found the track
								File gpxFile = GpxFileNamer.gpxFileFor(tracksDir, currentTrack);
								if (gpxFile.exists()) {
									// Stored without the .gpx extension, and set only when a gpx
									// file exists for the track.
									currentTrack.setGpxFilename(gpxFile.getName().replace(".gpx", ""));
								}
								currentTrack.setId(Ooi.createNewId());
								currentTrack.setType(OoiType.TRACK);
								currentTrack.setIconName(null);

								// The directory is deleted only after the detail was saved and the
								// track added, so a failed save leaves the source in place.
								if(DetailedOoiCache.saveDetailedWithDefaultKey(currentTrack)) {
									// and add it to repository
									repository.addToBasket(currentTrack, BasketType.MYTRACKS);
									// we can now delete $tour dir
									FileUtils.deleteRecursively(tour);
								} else {
									success = false;
								}
							} else {
								success = false;
							}
						}
					}
				}
			}
		}

		return success;
	}

	/**
	 * Deletes only direct subdirectories named .cache, together with their contents.
	 */
	private static void deleteCacheDirs(File tracksDir) {
		File[] cacheDirs = tracksDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && pathname.getName().equals(".cache");
			}
		});
		if (cacheDirs != null && cacheDirs.length > 0) {
			for (File dir: cacheDirs) {
				FileUtils.deleteRecursively(dir);
			}
		}
	}

	/**
	 * Each track image found in dir is copied to a new prefixed file, and its id is rewritten to
	 * the copy's uri string. Images without a matching file are left as they are. An IOException
	 * marks failure, but the loop goes on with the other images.
	 */
	private static boolean copyTrackImages(GPXTrack currentTrack, File dir) {
		boolean success = true;

		ArrayList<GPXImage> images = currentTrack.getGpxImages();
		if (images != null && images.size() > 0) {
			// Read before the loop because image ids are overwritten below; the comparison with
			// the old id has to happen before image.setId.
			String trackImageId = currentTrack.getImageId();
			for (GPXImage image : images) {
				File imgFile = findImageFile(dir, image);
				if (imgFile != null) {
					try {
						File copy = AppDirectories.ExternalStorageDirectories.createPrefixedImageFile(PREFIX_IMAGE_COPIES);
						FileUtils.copyFile(imgFile, copy);
						ImageInfo imageInfo = new ImageInfo(Uri.fromFile(copy), "", "");
						if (trackImageId != null && trackImageId.equals(image.getId())) {
							currentTrack.setImageid(imageInfo.getUriString());
						}
						image.setId(imageInfo.getUriString());
					} catch (IOException e) {
						success = false;
						e.printStackTrace();
					}
				}
			}
		}

		return success;
	}

	/**
	 * Picks a file whose name is a suffix of the image id, e.g. id path/x.jpg matches x.jpg. If
	 * several match, the first one listFiles returns wins; the result is null when none match or
	 * the directory can't be listed.
	 */
	private static File findImageFile(File dir, final GPXImage image) {
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return image.getId().endsWith(filename);
			}
		});
		return files != null && files.length > 0 ? files[0] : null;
	}

	/**
	 * Copies a single image file, whose name starts with <code>imgx</code>, into the <code>DCIM/AlpRegio</code> gallery
	 * directory, provided this is enabled in the preferences and storage permission is granted.
	 * 
	 * @param context The context used for retrieving resources.
	 * @param uri The source uri to copy to <code>DCIM/AlpRegio</code> directory.
	 * @return false if the copy failed, true otherwise.
	 */
	public static boolean syncImageFile(Context context, Uri uri) {
		boolean success = true;
		// Returns true without copying when external saving is off, the permission is missing, or
		// the uri isn't a prefixed copy.
		if (Services.getRoutePreferences().shouldSaveExternal() && PermissionUtils.hasStoragePermission(context)) {
			String lastSegment = uri != null ? uri.getLastPathSegment() : null;
			if (lastSegment != null && lastSegment.startsWith(PREFIX_IMAGE_COPIES)) {
				File dest = new File(uri.getPath());
				if (dest.exists() && dest.getName().startsWith(PREFIX_IMAGE_COPIES)) {
					File copy = ImageUtils.copyToGallery(context, dest, true);
					success = copy != null && copy.exists();
					AppLog.debug(
							ImageUtils.class,
							"ImageSync: " + dest.getAbsolutePath() + " copied to DCIM/AlpRegio -> success=" + success);
				}
			}
		}
		return success;
	}

	/**
	 * Moves the old offline cache files listed in <code>saveOfflineSet</code> into the new ooi cache directory. The ooi type
	 * of each file is read from its JSON content; the old files and the list itself are deleted afterwards.
	 * 
	 * @param context The context used for retrieving resources.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	synchronized static void migrateOfflineSet(final Context context) {

		// Cache ids read from the legacy file. An IOException such as a missing file empties the
		// set, so nothing is migrated and no file is deleted.
		final Set<String> offlineSuffixes = new HashSet<String>();
		try {
			JsonReader cacheReader = JsonStreamer.createReader(context.openFileInput(LEGACY_CACHE_FILE_NAME));
			cacheReader.beginArray();
			String newBlob;
			while (cacheReader.hasNext()) {
				newBlob = cacheReader.nextString();
				offlineSuffixes.add(newBlob);
			}
			cacheReader.endArray();
			cacheReader.close();
		} catch (IOException ex) {
			offlineSuffixes.clear();
		}

		if (!offlineSuffixes.isEmpty()) {

			File[] offlineCacheFiles = context.getFilesDir().listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Keeps details- files whose id after the last hyphen is listed, e.g.
					// details-de-42 when 42 is in the set.
					return filename.startsWith("details-") && offlineSuffixes.contains(extractCacheId(filename));
				}
			});

			// Only files whose top-level type field names a known ooi type are added; the other
			// files stay where they are.
			Map<File, Ooi> storedFiles = new HashMap<File, Ooi>();

			if (offlineCacheFiles != null && offlineCacheFiles.length > 0) {
				// scan for file names and find Ooi ids and types
				AppLog.debug(DetailedOoiCache.class, "OoiFiles: found " + offlineCacheFiles.length + " old cache files");
				JsonReader reader = null;
				for (File file : offlineCacheFiles) {
					try {
						String name = null;
						FileInputStream stream = new FileInputStream(file);
						reader = JsonStreamer.createReader(stream);
						reader.beginObject();
						// Scans the top-level fields for type and skips all others.
						while (reader.hasNext()) {
							name = reader.nextName();
							if (name.equals("type")) {
								name = reader.nextString();
								if (name != null) {
									OoiType type = OoiType.getByName(name);
									if (type != OoiType.UNKNOWN) {
										storedFiles.put(file, new Ooi(extractCacheId(file.getName()), type));
									}
								}
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						reader.close();
						stream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				AppLog.debug(DetailedOoiCache.class, "OoiFiles: converting " + storedFiles.size() + " old cache files");

				// for each file with ooi, copy it to new cache and remove the former
				for (Map.Entry<File, Ooi> pair : storedFiles.entrySet()) {
					File copy = new File(AppDirectories.InternalStorageDirectories.getOoisDirectory(), pair.getValue()
							.getFilename(AppSettings.getAppConfig().getContentLanguage()));
					// An existing copy is kept, and the old file is deleted whether or not the
					// copy succeeded.
					if (!copy.exists()) {
						try {
							FileUtils.copyFile(pair.getKey(), copy);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					pair.getKey().delete();
				}
			}

			// finally, delete old cache file and we can leave here
			context.deleteFile(LEGACY_CACHE_FILE_NAME);
		}
	}

	/**
	 * Saves each gpx file in the tracks directory as a track, but only if it holds exactly one
	 * track and no MYTRACKS or MYTOURS item has that title.
	 */
	static synchronized void reimportTracks(Context context) {
		File tracksDir = AppDirectories.ExternalStorageDirectories.getTracksDirectory(context);
		AppLog.debug(LegacyDataMigrator.class, "Trying to re-import tracks from "
				+ (tracksDir != null ? tracksDir.getAbsolutePath() : "null"));
		if (tracksDir != null && tracksDir.exists()) {
			FileFilter tracksFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return !pathname.isDirectory() && pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".gpx");
				}
			};
			final File[] files = tracksDir.listFiles(tracksFilter);
			if (files != null && files.length > 0) {
				AppLog.debug(LegacyDataMigrator.class, "found " + files.length + " gpx files to re-import ...");
				final Set<String> remoteTitles = new HashSet<String>();
				Set<TourOrPoi> favorites = new HashSet<TourOrPoi>();
				// The titles of both track baskets' items are used to skip gpx files already
				// present.
				favorites.addAll(BasketManager.getRepository(context).getBasketItems(BasketType.MYTRACKS.getId()));
				favorites.addAll(BasketManager.getRepository(context).getBasketItems(BasketType.MYTOURS.getId()));
				if (favorites.size() > 0) {
					for (TourOrPoi tour : favorites) {
						// remember titles, so that tracks already present are skipped
						if (tour != null && tour.getTitle() != null) {
							remoteTitles.add(tour.getTitle());
						}
					}
				}
				AppLog.debug(LegacyDataMigrator.class, "loaded " + remoteTitles.size() + " own tour titles ...");
				for (File file : files) {
					Uri uri = Uri.fromFile(file);
					// first get track names
					List<GPXTrack> tours = GpxTrackParser.readTrackTitles(context, uri);
					// A first pass reads only titles, so the full parse runs only for single-track
					// files with a new title; files with several tracks are skipped.
					if (tours != null && tours.size() == 1 && !remoteTitles.contains(tours.get(0).getTitle())) {
						// next, read 'em all
						tours = GpxTrackParser.parseTracks(context, uri, 0);
						// The full parse must again yield exactly one track; otherwise an error is
						// logged and nothing is saved.
						GPXTrack tour = tours != null && tours.size() == 1 ? tours.get(0) : null;
						if (tour != null) {
							AppLog.debug(LegacyDataMigrator.class, "re-importing track with title " + tour.getTitle());
							TrackingLauncher.saveTrack(context, tour);
						} else {
							AppLog.error(LegacyDataMigrator.class, "error while re-importing " + file.getAbsolutePath() + " ...");
						}
					} else {
						AppLog.debug(LegacyDataMigrator.class, "skipping " + file.getAbsolutePath() + " ...");
					}
				}
			}
		} else {
			AppLog.debug(LegacyDataMigrator.class, "found no gpx files to re-import ...");
		}
	}

	/**
	 * Estimates the bytes needed to import the legacy tour directories. Example: a largest
	 * directory of 10,000,000 bytes and a largest tour file of 2,000,000 bytes give
	 * round(12,000,000 × 2.5) = 30,000,000. If every directory is smaller than the default, the
	 * default is used as the largest. Without a tracks directory the default is returned without
	 * scaling.
	 */
	static long calculateRequiredSpace(Context context) {
		long spaceNeeded = UnitFactory.binaryUnits().toBytes(25.0);
		File tracksDir = AppDirectories.ExternalStorageDirectories.getTracksDirectory(context);
		if (tracksDir != null && tracksDir.exists()) {
			File[] tours = tracksDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory() && pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".tour");
				}
			});
			// An empty list still scales the default by 2.5; null means the directory couldn't be
			// listed.
			if (tours != null) {
				// the default size is the lower bound for the largest set
				long maxSet = spaceNeeded, gpxSize = 0;
				for (File tour : tours) {
					FileSet fileSet = new FileSet(tour);
					long size = fileSet.computeSize(null);
					if (size > maxSet) {
						maxSet = size;
					}
					File gpxFile = new File(tour, "tour");
					if (gpxFile.exists()) {
						long length = gpxFile.length();
						if (length > gpxSize) {
							gpxSize = length;
						}
					}
				}
				// 2.5 times the largest set plus the largest tour file
				spaceNeeded = Math.round((maxSet + gpxSize) * 2.5);
			}
		}
		return spaceNeeded;
	}

	/**
	 * False when the camera directory is unavailable; otherwise the bytes available at its path
	 * must be at least the requirement, so equal counts as enough.
	 */
	static boolean hasFreeSpace(long requiredMemory) {
		File cameraDir = AppDirectories.ExternalStorageDirectories.getCameraDirectory();
		return cameraDir != null && StorageUtils.getAvailableBytes(cameraDir.getAbsolutePath()) >= requiredMemory;
	}

	/**
	 * Returns the text after the last hyphen, e.g. 42 from details-de-42; a name without a hyphen
	 * comes back whole because lastIndexOf gives -1.
	 */
	private static String extractCacheId(String filename) {
		return filename.substring(filename.lastIndexOf("-") + 1);
	}
}
