/*
 * Persists a track in the background. It picks or reuses a file name in the tracks directory,
 * saves the track to the detailed cache, and then rewrites the matching .gpx file through
 * GpxExporter.
 */
package de.mirorix.tracking;

import android.content.Context;

import de.mirorix.api.DetailedOoiCache;
import de.mirorix.application.AppDirectories;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.FileUtils;
import de.mirorix.objects.GPXTrack;
import com.zendelix.framework.util.StringUtils;

import java.io.File;

public class TrackExportTask extends ActivityLoadingTask<Void, Void, Void> {

    private GPXTrack track;
    private Context context;

    public TrackExportTask(Context context, GPXTrack track) {
        super(null);
        this.context = context;
        this.track = track;
    }

    @Override
    protected Void doInBackground(Void... args) {
        AppLog.debug(getClass(), "Exporting track in async task");

        File parent = AppDirectories.ExternalStorageDirectories.getTracksDirectory(context);
        if (parent != null) {
            // A stored file name is reused, so repeated exports overwrite the same file instead of
            // creating new ones.
            String filename = track.getGpxFilename();

            if (!StringUtils.isNotBlank(filename)) {
                // A blank name is replaced by a unique one in the tracks directory. It is stored
                // on the track before the cache save, so the saved data carries it.
                filename = FileUtils.uniqueFileName(parent, track.generateFilename(), "gpx");
                track.setGpxFilename(filename);
            }

            // The GPX file is rewritten only when the cache save succeeds.
            if (DetailedOoiCache.saveDetailedWithDefaultKey(track)) {
                File gpxFile = new File(parent, filename + ".gpx");

                if (gpxFile.exists()) gpxFile.delete();

                GpxExporter.exportGpx(track, gpxFile);
            }
        } else {
            // no permission granted
            AppLog.debug(getClass(), "No track export due to missing permission");
        }

        return null;
    }
}
