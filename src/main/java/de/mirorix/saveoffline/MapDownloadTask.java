/*
 * Saves the map tiles of a bounding box and a camera position as an offline archive, using the
 * OfflineTask progress and notification framework. downloadMap reorders the bounds and starts the
 * task. doInBackground checks the network and the bounds, then opens a MapOfflineSaver over the
 * current map layers. It registers the entry file, adds the tiles of the area, checks space and
 * runs the download, passing this task to runDownload. releaseResources closes the archive, and
 * createIntent builds a GMapActivity intent carrying the saved layers and camera.
 */
package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.CameraPosition;
import com.zendelix.eggental.R;

import de.mirorix.activities.GMapActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.maps.Layer;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapDownloadTask extends OfflineTask<Object> {
	
	private List<Layer> mapLayers;
	private CameraPosition cameraPosition;
	private MapOfflineSaver archive;
	
	protected MapDownloadTask(Service service, List<SaveOfflineService.DownloadListener> listeners) {
		super(service, service.getString(R.string.Karte).concat(" ").concat(service.getString(R.string.wird_offline_gespeichert)), listeners);
	}
	
	/**
	 * Saves the tiles of the box for the entry id; the bounds come as the service reads them
	 * (north, west, east, south) and are passed on in the order doInBackground expects.
	 */
	public void downloadMap(String id, CameraPosition cameraPosition, String snapshot, double north, double west, double east, double south) {
		executeOnPool(id, cameraPosition, snapshot, south, north, west, east);
	}
	
	@Override
	protected Integer doInBackground(Object... args) {
		
		Integer result = null;
		
		// Without network the task cancels itself. The message names disabled map downloads only
		// when a connection exists and the preference disables them; otherwise it asks the user to
		// check the connection.
		if (AppSettings.getFlags().isNetworkUnavailable()) {
			AppLog.info(getClass(), "No network available");
			cancel(false);
			result = Services.getMapPreferences().isMapDownloadDisabled() && NetworkUtils.isConnected() ? R.string.Der_Download_von_Karten_ist_deaktiviert_
					: R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
			
		} else {
			String ooiId = (String) args[0];
			cameraPosition = (CameraPosition) args[1];
			String entryKey = (String) args[2];
			double minLat = (Double) args[3];
			double maxLat = (Double) args[4];
			double minLon = (Double) args[5];
			double maxLon = (Double) args[6];
			
			// Any NaN bound deletes the entry file and fails the save; a task already cancelled
			// skips this check.
			if (!isCancelled() && (Double.isNaN(minLat) || Double.isNaN(maxLat) || Double.isNaN(minLon) || Double.isNaN(maxLon))) {
				
				new File(entryKey).delete();
				cancel(false);
				result = R.string.Download_fehlgeschlagen_;
				
			} else {
				
				mapLayers = MapManager.getInstance().getLayers();
				
				archive = new MapOfflineSaver(getService(), ooiId, cameraPosition, mapLayers);
				archive.beginSave();
				
				// Each later check is ORed with isCancelled(), so a task cancelled meanwhile still
				// registers the entry and reaches prepareEntry instead of runDownload. Its result
				// stays null, which finish treats as no message.
				if (isCancelled() || archive.isReady()) {
					archive.registerFile(entryKey);
					// north-west corner first, then the east longitude and the south latitude
					archive.addTilesInArea(mapLayers, maxLat, minLon, maxLon, minLat);
					
					if (isCancelled() || archive.hasEnoughSpace()) {
						StorageManager manager = new StorageManager(getService());
						long archiveSizeTotal = archive.getEstimatedSize();
						
						// This is the second space check after hasEnoughSpace: the StorageManager
						// quota for the estimated size. Each failure prepares the entry, cancels
						// and returns its own message.
						boolean spaceForArchive = isCancelled() || manager.hasSpaceFor(archiveSizeTotal);
						if (spaceForArchive) {
							// Reports the estimated total size with 0 percent before any tiles
							// arrive.
							reportProgress(archiveSizeTotal, 0);
							
							if (!isCancelled()) {
								AspectTracker.getInstance().trackAspect(AspectX.MAP_OFFLINE);
								archive.runDownload(this);
							} else {
								archive.prepareEntry();
							}
							
							if (!isCancelled()) {
								// The saved broadcast and the success message happen only if the
								// task was not cancelled during runDownload.
								broadcastSaved(ooiId);
								result = R.string.Download_erfolgreich_;
							}
							
						} else {
							archive.prepareEntry();
							cancel(false);
							result = R.string.Maximale_Offline_Speichermenge_erreicht_;
						}
						
					} else {
						archive.prepareEntry();
						cancel(false);
						result = R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
					}
					
				}  else {
					new File(entryKey).delete();
					cancel(false);
					result = R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected Intent createIntent(Context context) {
		Intent intent = new Intent(context, GMapActivity.class);
		if (mapLayers != null)
			intent.putExtra("map_layer_names", MapLayer.toNameArray(mapLayers));
		if (cameraPosition != null)
			intent.putExtra("map_camera_position", cameraPosition);
		return intent;
	}
	
	@Override
	protected void releaseResources() {
		if (archive != null)
			archive.endSave();
	}
	
	@Override
	public Set<String> getFileNames() {
		Set<String> fileNames = new HashSet<String>();
		// Reads archive, which is set only once doInBackground gets past the network and bounds
		// checks.
		fileNames.add(archive.getEntryKey());
		return fileNames;
	}
	
}
