/*
 * Callback that receives either a result or a failure notice.
 */
package de.mirorix.framework;

public interface DataCallback<TData> {

    void onResult(TData result);
    void onFailure();

}
