/*
 * Deep-links to a single object of a given type and opens it in DetailsTabActivity. The factories
 * create one handler per object type for four schemes: menu, generic and the two schemes from the
 * app config. The handler's prefix is the scheme, the lower-case type name and a slash. The object
 * id and type name are read back from the link itself.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.util.Locale;

/**
 * Deep links to a single object of the given type, e.g. menu://tour/id.
 */
public final class OoiLinkHandler extends UriHandler {

    /**
     * Kept so createIntent can strip this handler's own scheme when it reads the type from the
     * link.
     */
    private String scheme;

    private OoiLinkHandler(String scheme, OoiType type) {
        super(scheme + "://" + type.name().toLowerCase(Locale.ENGLISH)+"/");
        this.scheme = scheme;
    }

    protected static OoiLinkHandler forMenu(OoiType type) {
        return new OoiLinkHandler("menu", type);
    }

    protected static OoiLinkHandler forGeneric(OoiType type) {
        return new OoiLinkHandler("oageneric", type);
    }

    protected static OoiLinkHandler forConfiguredScheme(OoiType type) {
        return new OoiLinkHandler(AppSettings.getAppConfig().getUriScheme(), type);
    }

    protected static OoiLinkHandler forSecondaryScheme(OoiType type) {
        return new OoiLinkHandler(AppSettings.getAppConfig().getSecondUriScheme(), type);
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        // A trailing slash is dropped so that the last segment is the id and not an empty string.
        if(uri.endsWith("/")){
            uri = uri.substring(0, uri.length()-1);
        }
        final Intent intent = new Intent(context, DetailsTabActivity.class);
        final String objectId    = uri.substring(uri.lastIndexOf("/") + 1);
        final String objectType  = uri.replace(scheme+"://", "").replace("/".concat(objectId), "");
        intent.putExtra("ooi", new Ooi(objectId, OoiType.getByName(objectType)));
        // Every link handled here is logged with its parsed id and type at error level.
        AppLog.error(OoiLinkHandler.class, "Direct link " + uri + ": objectId=" + objectId + " objectType=" + objectType);
        return intent;
    }
}
