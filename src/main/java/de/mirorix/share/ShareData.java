/*
 * Collects what a share needs: a Bundle of extras and, when built from a tour or POI, that object.
 * The tour-or-POI constructor adds a "link" extra only for public content. The Facebook-texts
 * constructor adds "message" and "link" for whichever values are present and leaves the tour or
 * POI null.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.api.ApiClient;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tools.CollectorTexts;

public class ShareData
{
    private Bundle extras = new Bundle();
    private TourOrPoi tourOrPoi;

    public ShareData(Context context, DetailedTourOrPoi tourOrPoi)
    {
        // Non-public content gets no link, which leaves the extras empty.
        if (tourOrPoi.isPublicContent())
        {

            ApiClient apiInstance = ApiClient.getInstance(context);
            String publicLink = apiInstance.getPublicLink((TourOrPoi) tourOrPoi);
            extras.putString("link", publicLink);
        }
        this.tourOrPoi = tourOrPoi;
    }

    public ShareData(CollectorTexts.Facebook facebook)
    {
        if (facebook.getText() != null)
        {
            extras.putString("message", facebook.getText());
        }
        if (facebook.getUrl() != null)
        {
            extras.putString("link", facebook.getUrl());
        }
        this.tourOrPoi = null;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public TourOrPoi getTourOrPoi()
    {
        return tourOrPoi;
    }
}
