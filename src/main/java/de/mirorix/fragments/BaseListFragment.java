/*
 * Abstract list fragment that links a selectable adapter supplied by the subclass to itself and
 * keeps its hosting BaseActivity while attached. Android calls onAttach before onCreate, so the
 * host is cast and stored first. createAdapter then builds the adapter, which reports selection
 * and clicks back through the empty listener callbacks that subclasses may override. Dialog and
 * result requests reach the host only while that reference is set.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.zendelix.framework.dialog.AlertDialogFragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.adapters.SelectableListAdapter;
import de.mirorix.adapters.SelectableRecyclerAdapter;
import de.mirorix.format.FormatterFactory;

public abstract class BaseListFragment<T> extends ListFragment implements SelectableRecyclerAdapter.SelectionListener<T> {

    protected FormatterFactory createHelper() {
        return FormatterFactory.create(this);
    }

    private BaseActivity activity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is non-null here because onCreate runs after onAttach, so subclasses can
        // build the adapter from it.
        final SelectableListAdapter<T> adapter = createAdapter(getContext());
        adapter.setListener(this);
        setListAdapter(adapter);
    }

    protected abstract SelectableListAdapter<T> createAdapter(final Context context);

    @Override
    public void onItemSelected(final T item, final boolean selected) {

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that is not a BaseActivity fails at attach time. The cast error is rethrown
            // with a readable message.
            this.activity = (BaseActivity) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BaseFragmentActivity");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super, so forwardEvent and forwardResult do nothing after detach.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(final T poi) {}

    @Override
    public void onItemLongClick(final T item) {}

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void forwardEvent(final AlertDialogFragment.Builder builder, final AlertDialogFragment.AlertDialogHandler handler) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(builder, handler);
        }
    }

    public void forwardResult(final int requestCode, final int resultCode) {
        if (getBaseActivity() != null) {
            getBaseActivity().handleResult(requestCode, resultCode);
        }
    }
}
