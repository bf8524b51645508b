/*
 * Holds one instance that passes start, stop and update calls on to the sync targets enabled in
 * AppSettings when the instance was created. start and stop are counted. Targets are started on
 * the first start, or again whenever the last combined start result was false, and stopped when
 * the count drops back to zero. CompletionCounter merges the start results of all targets into one
 * result for the caller.
 */
package de.mirorix.wearable;

import android.content.Context;

import com.zendelix.async.ThreadUtils;
import de.mirorix.application.AppSettings;
import de.mirorix.routeguidance.GuidanceTracker;
import de.mirorix.routeguidance.RouteProgress;
import de.mirorix.tracking.TrackRecorder;

import java.util.HashSet;
import java.util.Set;

public class SyncDispatcher extends SyncTarget {

    private static SyncDispatcher instance = null;

    /**
     * AppSettings is read only on the first call, so later setting changes do not change the set
     * of targets.
     */
    public static SyncDispatcher getInstance() {
        if (instance == null) {
            instance = new SyncDispatcher();
        }
        return instance;
    }

    private Set<SyncTarget> targets;
    private int activeStarts;
    /**
     * lastResult is written only when every target has answered, so a start made before that still
     * sees the older value.
     */
    private boolean lastResult;

    private SyncDispatcher() {
        targets = new HashSet<>();
        if (AppSettings.isWearableConnectIq()) {
            targets.add(new ConnectIqSync());
        }
        if (AppSettings.isWearableAndroid()) {
            targets.add(new WearDataSync());
        }
        activeStarts = 0;
        lastResult = false;
    }

    @Override
    public void start(Context context, ThreadUtils.ResultCallback<Boolean> callback) {
        // With no targets, the count is left unchanged and stop returns early as well, so the two
        // stay balanced.
        if (targets.size() == 0) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        activeStarts++;
        // For example, the first start sets the count to 1 and starts the targets. A second start
        // after a true result sets it to 2 and answers true at once. After a false result, the
        // second start starts all targets again.
        if (activeStarts == 1 || !lastResult) {
            CompletionCounter completionCallback = new CompletionCounter(targets.size(),
                    new ThreadUtils.ResultCallback<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            lastResult = result;
                            if (callback != null) {
                                callback.accept(result);
                            }
                        }
                    });

            for (SyncTarget target : targets) {
                target.start(context, completionCallback);
            }
        } else if (callback != null) {
            callback.accept(true);
        }
    }

    @Override
    public void stop(Context context) {
        if (targets.size() == 0) return;
        activeStarts--;
        // Each start needs a matching stop: after three starts, the targets stop only on the third
        // stop.
        if (activeStarts == 0) {
            for (SyncTarget target : targets) {
                target.stop(context);
            }
        }
    }

    @Override
    public void onTrackUpdate(TrackRecorder recorder, boolean force) {
        for (SyncTarget target : targets) {
            target.onTrackUpdate(recorder, force);
        }
    }

    @Override
    public void onGuidanceUpdate(TrackRecorder.RecorderState state, GuidanceTracker tracker, RouteProgress progress, boolean force, boolean notify) {
        for (SyncTarget target : targets) {
            target.onGuidanceUpdate(state, tracker, progress, force, notify);
        }
    }

    /**
     * ANDs the results of a fixed number of tasks and reports once, when the count reaches
     * expected. For example, with 2 tasks answering true and then false, false is reported after
     * the second answer. Answers beyond expected trigger nothing further.
     */
    public class CompletionCounter implements ThreadUtils.ResultCallback<Boolean> {
        private int expected;
        private int completed;
        private boolean allSucceeded;
        private ThreadUtils.ResultCallback<Boolean> callback;

        public CompletionCounter(int tasks, ThreadUtils.ResultCallback<Boolean> callback) {
            expected = tasks;
            completed = 0;
            allSucceeded = true;
            this.callback = callback;
        }

        @Override
        public void accept(Boolean result) {
            completed++;
            allSucceeded = allSucceeded && result;

            if (callback != null && completed == expected) {
                callback.accept(allSucceeded);
            }
        }
    }

}
