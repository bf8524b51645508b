package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.zendelix.eggental.R;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Asynchronous task that saves the given OOIs for offline use.
 */
public class OfflineDownloadTask extends OfflineTask<Ooi> {

    private OoiOfflineSaver currentDownloader;
    private Intent          resultIntent;
    private List<Ooi>       ooiList;
    private boolean         considerUserMapSelection;

    /**
     * Save the OOIs on the SD of the device and prepare an intent for the result.
     */
    protected Integer doInBackground(Ooi... ooiArray) {
        // An empty selection cancels the task at once and reports it.
        if (ooiArray == null || ooiArray.length == 0) {
            cancel(false);
            return R.string.Sie_haben_keine_Auswahl_getroffen_;
        }

        if (!NetworkUtils.isConnected()) {
            AppLog.info(this.getClass(), "No network available");
            cancel(false);
            return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
        }

        File offlineDir = StorageUtils.getOfflineDir(getService());

        // The offline directory must exist and be writable before anything is downloaded.
        if (!isCancelled() && (offlineDir == null || !offlineDir.canWrite())) {
            cancel(false);
            return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
        }

        this.ooiList = new ArrayList<Ooi>(Arrays.asList(ooiArray));

        // describe the common type of all ois for the progress message
        String header = describeOoiType(this.ooiList);

        // Checks for cancellation before each item so a cancel stops the loop between items.
        for (int currentCount = 0; currentCount < this.ooiList.size() && !isCancelled(); ++currentCount) {
            String headerMsg = header + " ";

            if (this.ooiList.size() == 1) {
                headerMsg += getService().getString(R.string.wird_offline_gespeichert);
            } else {
                // The position is shown one-based, for example the second of five items gives 2
                // and 5.
                headerMsg += String.format(Locale.getDefault(), getService().getString(R.string.X_von_X_wird_offline_gespeichert), currentCount + 1, this.ooiList.size());
            }

            updateProgress(headerMsg, getService().getString(R.string.Inhalt_wird_heruntergeladen___), 0, Float.NaN);

            Ooi ooi = this.ooiList.get(currentCount);
            // The previous item's saver is ended before a new saver is created, so only one save
            // is open at a time.
            if (this.currentDownloader != null) {
                this.currentDownloader.endSave();
            }
            this.currentDownloader = new OoiOfflineSaver(getService(), ooi, this.considerUserMapSelection);

            // check if there are no SD card present
            this.currentDownloader.beginSave();

            // A cancelled task still goes through this branch so prepareEntry runs for the current
            // item.
            if (isCancelled() || this.currentDownloader.isReady()) {
                // download the actual tour or poi
                DetailedTourOrPoi entry = null;
                if (!isCancelled()) {
                    entry = this.currentDownloader.loadTourOrPoi();
                    // A failed content download aborts the whole batch, not just this item, and
                    // later items are not attempted.
                    if (!isCancelled() && entry == null) {
                        // no entry could be downloaded, finish the process already
                        this.currentDownloader.prepareEntry();
                        cancel(false);
                        return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
                    }
                }

                // fetch oois that are referenced by this tour or poi
                if (!isCancelled()) {
                    Set<DetailedTourOrPoi> relatedPois = this.currentDownloader.loadRelatedPois();
                    if (!isCancelled() && relatedPois == null) {
                        this.currentDownloader.prepareEntry();
                        cancel(false);
                        return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
                    }
                }

                // first, get the number of pictures that have to be downloaded and let downloadImages()
                // compute the perecentage values appropriately (estimated 100 KB per image):
                int numOfImagesToDl = this.currentDownloader.getImageCount();

                if (!isCancelled() && numOfImagesToDl > 0) {
                    // Images are estimated at 102400 bytes each, so 3 images give 307200 bytes as
                    // the expected size.
                    updateProgress(headerMsg, getService().getString(R.string.Bilder_werden_heruntergeladen___), 102400L * numOfImagesToDl, 0);
                    this.currentDownloader.downloadImages(this);
                }

                // estimated 5 MB per media item
                int numOfMediaContent = this.currentDownloader.getMediaCount();
                if (!isCancelled() && numOfMediaContent > 0) {
                    // Media items are estimated at 5242880 bytes each, 5 MB, so 2 items give
                    // 10485760 bytes.
                    updateProgress(headerMsg, getService().getString(R.string.Multimedia_Inhalte_werden_heruntergeladen___), 5242880L * numOfMediaContent, 0);
                    this.currentDownloader.downloadMedia(this);
                }

                // calculate the memory needed for the map tiles
                // and let's set the total file size value here for the map downloads:
                updateProgress(headerMsg, getService().getString(R.string.Karte_wird_heruntergeladen___), this.currentDownloader.getEstimatedSize(), 0);
                // Space is checked only after images and media are saved, just before the map
                // tiles.
                if (!isCancelled() && !this.currentDownloader.hasEnoughSpace()) {
                    this.currentDownloader.prepareEntry();
                    cancel(false);
                    return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
                }

                if (isCancelled()) {
                    this.currentDownloader.prepareEntry();
                } else {
                    // finally download the map
                    this.currentDownloader.runDownload(this);
                }

                // add the entry to the memos basket on success, except for geogames
                if (!isCancelled()) {
                    BasketRepository basketRepository = BasketManager.getRepository(getService());
                    // Geogames are never added to a basket, and entries already in any basket are
                    // not added again.
                    if (!ooi.is(OoiType.GEOGAME) && !basketRepository.isInAnyBasket((TourOrPoi) entry)) {
                        basketRepository.addToBasket((TourOrPoi) entry, BasketType.MEMOS);
                    }

                    if (entry != null) {
                        broadcastSaved(entry.getId());
                    }

                    // prepare the result
                    if (this.resultIntent == null) {
                        if (this.ooiList.size() == 1) {
                            prepareDetailsIntent(entry);
                        } else {
                            prepareListIntent();
                        }
                    }
                }

            } else {
                cancel(false);
                return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
            }
        }

        // A task cancelled during the loop returns null instead of a success message.
        if (isCancelled()) {
            return null;
        } else {
            return R.string.Download_erfolgreich_;
        }
    }

    protected OfflineDownloadTask(Service service, List<SaveOfflineService.DownloadListener> listeners, boolean considerUserMapSelection) {
        super(service, service.getString(R.string.Download_der_Inhalte), listeners);

        this.considerUserMapSelection = considerUserMapSelection;
    }

    /**
     * Saves the given OOIs on the task pool.
     */
    public void downloadOois(Ooi[] oois) {
        executeOnPool(oois);
    }

    /**
     * @return fetch a general description of the type of the added ois
     */
    private String describeOoiType(List<Ooi> ois) {
        // Stays null when any two items differ in type, which then selects the generic label.
        OoiType previous = null;
        for (int i = 0; i < ois.size(); ++i) {
            if (i == 0) {
                // this is the first element
                previous = ois.get(i).getType();
            } else {
                if (previous == null || previous.equals(ois.get(i).getType())) {
                    // no common type yet or the types match, keep the current value
                } else {
                    // types don't match
                    previous = null;
                }
            }
        }

        if (previous == null) {
            // not only one type present
            return getService().getString(R.string.Objekt);
        } else if (previous == OoiType.TOUR || previous == OoiType.PLANNED || previous == OoiType.TRACK || previous == OoiType.GEOGAME) {
            return getService().getString(R.string.Tour);
        } else if (previous == OoiType.POI) {
            return getService().getString(R.string.POI);
        } else if (previous == OoiType.HUT) {
            return getService().getString(R.string.Huette);
        } else if (previous == OoiType.LODGING) {
            return getService().getString(R.string.Unterkunft);
        } else if (previous == OoiType.CONDITION) {
            return getService().getString(R.string.Aktuelle_Bedingung);
        } else if (previous == OoiType.SKIRESORT) {
            return getService().getString(R.string.Skigebiet);
        } else if (previous == OoiType.OFFER) {
            return getService().getString(R.string.Angebot);
        } else {
            return getService().getString(R.string.Objekt);
        }
    }

    /**
     * Prepares the details activity for starting when the task is done
     */
    private void prepareDetailsIntent(DetailedTourOrPoi entry) {
        this.resultIntent = new Intent(getService(), DetailsTabActivity.class);
        this.resultIntent.putExtra("ooi", entry);

        // category heading
        IntentHeaderHelper.putHeaderText(this.resultIntent, entry.getTitle());
    }

    /**
     * Prepares the list of all offline contents so it can be started when the task is done
     */
    private void prepareListIntent() {
        this.resultIntent = new Intent(getService(), OfflineEntriesActivity.class);
        this.resultIntent.putExtra("type", "ooi");
    }

    @Override
    protected void releaseResources() {
        // end save
        if (this.currentDownloader != null) {
            this.currentDownloader.endSave();
        }
    }

    @Override
    protected Intent createIntent(Context context) {
        return this.resultIntent;
    }

    /**
     * @return a list of all IDs in ooiList, marks all contents that are beeing downloaded currently
     */
    @Override
    public Set<String> getFileNames() {
        // Assumes doInBackground has already filled the list; before that it is null.
        Set<String> ids = new HashSet<String>();

        for (Ooi ooi : this.ooiList) {
            ids.add(ooi.getId());
        }

        return ids;
    }

}
