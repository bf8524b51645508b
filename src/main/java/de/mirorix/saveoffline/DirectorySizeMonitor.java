/*
 * Runs a background thread that sums the byte size of a directory tree and posts each total to a
 * SizeListener through a Handler. It then waits on a lock until a FileObserver event or
 * stopMonitoring wakes it for another pass. The constructor must run on a thread with a Looper,
 * because Handler() binds to the constructing thread's Looper and callbacks run there. start()
 * creates and starts the observer before the thread runs. The loop ends when stopped is set or the
 * listener reports inactive, and the observer is then stopped.
 */
package de.mirorix.saveoffline;

import android.os.FileObserver;
import android.os.Handler;

import java.io.File;

/**
 * Monitors the size of a directory, recomputing it whenever files in it change, and posts the new size to the
 * given callback through a handler of the creating thread.
 */
public class DirectorySizeMonitor extends Thread {

    private FileObserver         observer;
    private SizeListener         callback;
    private File                 directory;
    /**
     * Guards stopped and serves as the wait/notify channel between the observer, stopMonitoring
     * and run.
     */
    private Object               lock;
    private boolean              stopped;
    private Handler              handler;

    public interface SizeListener {
        boolean isActive();

        void onSizeChanged(long size);
    }

    public DirectorySizeMonitor(final SizeListener cb, final File dir) {
        this.callback = cb;
        this.directory = dir;
        this.lock = new Object();
        this.stopped = false;
        this.handler = new Handler();
    }

    @Override
    public void start() {
        // The observer is created before the thread starts, so it is assigned by the time run()
        // stops it.
        this.observer = new FileObserver(this.directory.getAbsolutePath()) {
            @Override
            public void onEvent(int event, String path) {
                switch (event) {
                    case MODIFY:
                    case CREATE:
                    case DELETE:
                        // Wakes the loop in run so it recomputes the size; the fall-through into
                        // default only breaks.
                        synchronized (DirectorySizeMonitor.this.lock) {
                            DirectorySizeMonitor.this.lock.notify();
                        }
                    default:
                        break;
                }
            }
        };

        this.observer.startWatching();

        super.start();
    }

    public void stopMonitoring() {
        synchronized (this.lock) {
            this.stopped = true;
            this.lock.notify();
        }
    }

    @Override
    public void run() {
        // isActive is checked once per pass, so an inactive listener ends monitoring only after
        // the next wake-up.
        while (!this.stopped && this.callback.isActive()) {
            final long size = computeSize(this.directory);
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    DirectorySizeMonitor.this.callback.onSizeChanged(size);
                }
            });
            synchronized (this.lock) {
                try {
                    // stopped is checked under the lock so a stopMonitoring call made during
                    // computeSize does not leave the thread waiting forever.
                    if (!this.stopped) {
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        this.observer.stopWatching();
    }

    /**
     * Missing paths count as 0 and plain files as their length; directories are summed
     * recursively. For example, a.txt of 100 bytes plus sub/b.txt of 50 bytes gives 150. A
     * directory whose listFiles returns null adds 0.
     */
    private static long computeSize(File dir) {
        long size = 0;

        if (dir == null || !dir.exists()) {
            return 0;
        } else if (!dir.isDirectory()) {
            return dir.length();
        }

        File[] files = dir.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    size += computeSize(f);
                } else {
                    size += f.length();
                }
            }
        }

        return size;
    }
}
