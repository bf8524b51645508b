/*
 * Processes the items of a queue in parallel with a fixed number of workers, the calling thread
 * being one of them, and blocks in process until all have finished. Workers poll the shared queue
 * under its lock and call the subclass's processItem outside the lock. They then record results
 * and the done count under the lock again and post progress callbacks to the main thread through a
 * Handler. A listener can stop the pool early through shouldStop, which is checked before each
 * item is taken.
 */
package de.mirorix.saveoffline;

import android.os.Handler;
import android.os.Looper;

import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class WorkerPool<T, V> {
	
	public static class WorkerException extends Exception {
		
		public WorkerException(String message) {
			super(message);
		}
		
	}
	
	public interface ResultListener<V> {
		
		void onItemDone(V result, int done, int remaining);
		
		boolean shouldStop();
		
	}
	
	private final int threadCount;
	private final Handler handler;
	private final Queue<T> queue;
	private final List<Thread> threads;
	
	private List<V> results;
	private ResultListener<V> listener;
	private int total;
	private int done;
	
	public WorkerPool(Queue<T> queue) {
		this(4, queue);
	}
	
	public WorkerPool(int threadCount, Queue<T> queue) {
		this.threadCount = threadCount;
		// Copies the given queue, so polling never drains the caller's collection.
		this.queue = new LinkedList<T>(queue);
		threads = new ArrayList<Thread>();
		
		Looper mainLooper = Looper.getMainLooper();
		// Binds the Handler to the main looper in both cases, so onItemDone always runs on the
		// main thread; if process is called on the main thread, those callbacks run only after it
		// returns.
		handler = mainLooper.getThread() == Thread.currentThread() ? new Handler() : new Handler(mainLooper);
	}
	
	protected Queue<T> getQueue() {
		return queue;
	}
	
	public void setKeepResults(boolean keepResults) {
		// Results are added in completion order, not queue order.
		results = keepResults ? new ArrayList<V>() : null;
	}
	
	public List<V> getResults() {
		return results;
	}
	
	public void execute() {
		process(null);
	}
	
	public void process(ResultListener<V> listener) {
		
		if (results != null)
			results.clear();
		
		this.listener = listener;
		this.total = queue.size();
		done = 0;
		
		Runnable worker = createWorker();
		
		// Starts threadCount - 1 extra threads, e.g. 3 for the default 4, because the caller runs
		// the same worker itself.
		for (int i = 0; i < threadCount - 1; i++) {
			Thread t = new Thread(worker);
			threads.add(t);
			t.start();
		}
		
		worker.run();
		
		joinThreads();
	}
	
	private void joinThreads() {
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private Runnable createWorker() {

		return new Runnable() {
			
			@Override
			public void run() {
				
				while (true) {
					
					T item;
					
					synchronized(queue) {
						
						if (listener != null && listener.shouldStop()) {
							item = null;
						} else {
							item = queue.poll();	
						}
						
						// A null item, from an empty queue or a stop request, ends this worker.
						if (item == null)
							break;
					}
					
					try {
						
						// processItem runs outside the lock, so several items run at once and it
						// must tolerate concurrent calls.
						final V result = processItem(item);

						synchronized(queue) {
							if (results != null)
								results.add(result);
							
							done++;

							if (listener != null) {
								
								// Copies taken under the lock keep the posted callback's counts
								// fixed while other workers continue.
								final int finished = done;
								final int remaining = total - finished;
								
								handler.post(new Runnable() {									
									
									@Override
									public void run() {
										listener.onItemDone(result, finished, remaining);
									}
									
								});
							}
						}
						
					} catch (WorkerException ex) {
						
						// A WorkerException is logged and the worker moves to the next item; any
						// other exception ends only this worker, leaving the rest of the queue to
						// the others.
						AppLog.error(WorkerPool.this.getClass(), "HandleException with message: " + ex.getMessage());
						
					} catch (Exception ex) {
						
						ex.printStackTrace();
						break;
					}
				}
			}
			
		};
	}
	
	protected abstract V processItem(T item) throws Exception;

}
