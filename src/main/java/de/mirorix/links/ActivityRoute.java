package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.ar.AugmentedReality;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

import com.zendelix.framework.util.StringUtils;

/**
 * Opens an activity for a menu:// link.
 */
public final class ActivityRoute<T> extends UriHandler {

    private Class<T> activityClass;
    private boolean withTitle;

    /**
     * The value -1 means unset. createIntent only resolves a string resource, or adds
     * ACTIVITY_MODE, when the value is 0 or more.
     */
    private int titleResId = -1;
    private int activityMode = -1;

    public ActivityRoute(String uriPath, Class<T> activityClass) {

        super("menu://" + uriPath);
        this.activityClass = activityClass;
        withTitle = false;
    }

    public ActivityRoute(String uriPath, Class<T> activityClass, boolean withTitle) {
        this(uriPath, activityClass);
        this.withTitle = withTitle;
    }

    /**
     * Always turns the title on. With titleResId -1 the caller's title is kept; with 0 or more it
     * is replaced by that resource string.
     */
    public ActivityRoute(String uriPath, Class<T> activityClass, int titleResId, int activityMode) {
        this(uriPath, activityClass);
        withTitle = true;
        this.titleResId = titleResId;
        this.activityMode = activityMode;
    }

    @Override
    public boolean matches(String uriStr) {
        // Uses exact string equality, so the same path with a trailing slash or a query string
        // does not match this route.
        return prefix.equals(uriStr);
    }

    @Override
    public Intent createIntent(Context context, String title, String url) {

        Intent intent = new Intent(context, activityClass);

        // A resource title wins over the title passed in, even when the passed title is not blank.
        if (titleResId > -1) {
            title = context.getString(titleResId);
        }

        // Blank titles are dropped, and without withTitle even a resource title never reaches the
        // header.
        if (withTitle && StringUtils.isNotBlank(title)) {
            IntentHeaderHelper.putHeaderText(intent, title);
        }

        if (activityMode > -1) {
            intent.putExtra("ACTIVITY_MODE", activityMode);
        }

        // Identity comparison on Class, so only that exact class gets the permission request flag,
        // not a subclass of it.
        if (activityClass == AugmentedReality.class) {
            intent.putExtra("REQUEST_AR_PERMISSION", true);
        }

        // A null result means the url carries no aspect, and nothing is tracked. The intent is
        // returned in both cases.
        AspectX aspectX = AspectX.tryParseUri(url);
        if (aspectX != null) {
            AspectTracker.getInstance().trackAspect3(aspectX);
        }

        return intent;
    }
}
