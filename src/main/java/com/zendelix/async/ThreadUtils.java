/*
 * Static helpers for moving work between threads. They run Runnables on new threads or the shared
 * AsyncTask pool, poll a Condition through a Handler, and show toasts from any thread.
 * BackgroundWork and ResultCallback pair up in runAsyncWithResult: compute runs on a pool thread,
 * and accept receives its return value in onPostExecute on the main thread. postDelayed2 and
 * runWhenReady create a Handler bound to the calling thread's Looper, so the calling thread must
 * have one, and their Runnables run on that thread.
 */
package com.zendelix.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ThreadUtils {
    public interface BackgroundWork<T> {
        T compute(ParallelTask<Void, Void, T> task);
    }

    public interface ResultCallback<T> {
        void accept(T result);
    }

    public interface Condition {
        boolean isReady();
    }

    public interface Action {
        void run2();
    }

    /**
     * r runs on the calling thread's looper after delay milliseconds.
     */
    public static void postDelayed2(long delay, Runnable r) {
        Handler handler = new Handler();
        handler.postDelayed(r, delay);
    }

    /**
     * The first check is posted with zero delay, so it runs after the current message rather than
     * inline. While c is not ready it re-checks every 500 ms, with no limit.
     */
    public static void runWhenReady(final Condition c, final Runnable r) {
        final Handler handler = new Handler();
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                if (c.isReady()) {
                    r.run();
                    // The handler is local to this call, so this clears only its own posts.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };

        handler.postDelayed(checkTask, 0);
    }

    public static void runOnNewThread(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Sets the thread priority as given in the Thread class
     */
    public static void runOnThreadWithPriority(int priority, Runnable r) {
        Thread t = new Thread(r);
        // The priority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or
        // setPriority throws IllegalArgumentException.
        t.setPriority(priority);
        t.start();
    }

    public static void runInBackground(final Runnable r) {
        ThreadUtils.runAsync(r, null);
    }

    /**
     * r runs on a pool thread, and then, if given, runs on the main thread only after r has
     * returned.
     */
    public static void runAsync(final Runnable r, final Action then) {
        new ParallelTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                r.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (then != null) {
                    then.run2();
                }
            }
        }.executeOnPool();
    }

    public static <T> void runAsyncWithResult(final BackgroundWork<T> work, final ResultCallback<T> callback) {
        new ParallelTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                // The task itself is handed to work, so the computation can query it, for example
                // isCancelled().
                return work.compute(this);
            }

            @Override
            protected void onPostExecute(T result) {
                // A null callback simply discards the result.
                if (callback != null) {
                    callback.accept(result);
                }
            }
        }.executeOnPool();
    }

    public static void showToastResource(Context context, int resId) {
        // The string is resolved on the calling thread; showToast then handles the switch to the
        // main thread.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String message) {
        //Need to run Toast from Main-Thread to avoid "Can't create handler inside thread that has not called Looper.prepare()"
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Run on the main thread
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            //Update from within another thread (i.e. multi-threaded loader)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
