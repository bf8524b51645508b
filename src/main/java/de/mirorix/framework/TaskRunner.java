/*
 * Holds at most one LoadingTask and passes callback binding, execution and reset on to it.
 */
package de.mirorix.framework;

public class TaskRunner<TParams, TResult> {
    private LoadingTask<TParams, TResult> task;

    public void setTask(LoadingTask<TParams, TResult> task) {
        if(this.task != null) {
            // Setting a new task cancels the previous one with true before the new one is stored.
            this.task.cancel(true);
            this.task = null;
        }

        this.task = task;
    }

    /**
     * Without a task this does nothing; otherwise the callback is bound before execution starts.
     */
    public void execute(ExtendedCallback<TResult> callback, TParams... params) {
        if(this.task != null) {
            this.task.setListener(callback);
            this.task.execute(params);
        }
    }

    public void detach(ExtendedCallback<TResult> callback) {
        if(this.task != null) {
            this.task.setListener(callback);
            // A finished task is dropped, so a later execute does nothing until setTask supplies a
            // new task.
            if(this.task.isFinished()) {
                this.task = null;
            }
        }
    }

    public void cancel() {
        if(this.task != null) {
            // reset is called, but the task reference is kept.
            this.task.reset();
        }
    }
}
