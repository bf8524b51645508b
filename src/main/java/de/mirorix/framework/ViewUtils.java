/*
 * Static view helpers: EditText content read and written as HTML, and a SwipeRefreshLayout wrapper
 * whose pull gesture follows the host's list.
 */
package de.mirorix.framework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.framework.util.HtmlUtils;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.fragments.ListHost;

public class ViewUtils {

    public static String getValidText(EditText text) {
        // Content is converted to HTML first; a null view or a blank result gives null, never an
        // empty string.
        String result = text != null ? HtmlUtils.toHtml(text.getText()) : null;
        if (!StringUtils.isNotBlank(result)) {
            result = null;
        }
        return result;
    }

    public static void setTextSafe(EditText editText, String text) {
        // A null text leaves the current content as it is rather than clearing it.
        if (text != null) {
            editText.setText(HtmlUtils.fromHtml(text));
        }
    }

    /**
     * Wraps the view with a swipe refresh layout.
     */
    public static SwipeRefreshLayout wrapWithSwipeRefresh(View view, ViewGroup parent, final ListHost host) {
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(parent.getContext()) {
            @Override
            public boolean canChildScrollUp() {
                // Blocks the refresh gesture while the visible list can still scroll up.
                RecyclerView recyclerView = host.getRecyclerView();
                // A missing or hidden list returns false, so refresh is allowed; -1 asks about
                // scrolling toward the top.
                return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE && recyclerView.canScrollVertically(-1);
            }
        };
        refreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The parent only supplies the context; the caller adds the returned layout, which these
        // params make fill its parent.
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return refreshLayout;
    }
}
