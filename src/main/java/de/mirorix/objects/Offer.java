/*
 * Describes a bookable offer with text fields, an offerer id and two date windows given as ISO
 * strings. The has... methods treat null, empty or whitespace-only text and non-positive numbers
 * as absent, so callers can check before showing a field. showBookingLink combines the booking URL
 * with the current time to decide whether booking is open now.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.DateUtils2;

@OAModel
public class Offer
{
    /**
     * Both ints default to zero, which hasDuration and hasOfferer read as not set.
     */
    private int    duration;
    private int    offererId;
    
    private String durationText;
    private String offererName;
    /**
     * The four window bounds are parsed only inside showBookingLink; a null bound leaves that side
     * of its window open.
     */
    private String offerBegin;
    private String offerEnd;
    private String onlineBegin;
    private String onlineEnd;
    private String priceText;
    private String bookingUrl;
    private String services;
    private String terms;

    public void setTerms(String terms)
    {
        this.terms = terms;
    }

    public boolean hasTerms()
    {
        // Trimming first means a value made only of spaces counts as missing, just like null or
        // the empty string.
        return this.terms != null && !this.terms.trim().equals("");
    }

    public String getTerms()
    {
        return this.terms;
    }

    public void setServices(String services)
    {
        this.services = services;
    }

    public boolean hasServices()
    {
         return this.services != null && !this.services.trim().equals("");
    }

    public String getServices()
    {
        return this.services;
    }

    public void setOfferBegin(String offerBegin)
    {
        this.offerBegin = offerBegin;
    }

    public void setOfferEnd(String offerEnd)
    {
        this.offerEnd = offerEnd;
    }

    public void setOnlineBegin(String onlineBegin)
    {
        this.onlineBegin = onlineBegin;
    }

    public void setOnlineEnd(String onlineEnd)
    {
        this.onlineEnd = onlineEnd;
    }

    public void setBookingUrl(String bookingUrl)
    {
        this.bookingUrl = bookingUrl;
    }

    public String getBookingUrl()
    {
        return this.bookingUrl;
    }

    public void setPriceText(String priceText)
    {
        this.priceText = priceText;
    }

    public boolean hasPriceText()
    {
        return this.priceText != null && !this.priceText.trim().equals("");
    }

    public String getPriceText()
    {
        return this.priceText;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public boolean hasDuration()
    {
        return this.duration > 0;
    }

    public void setDurationText(String durationText)
    {
        this.durationText = durationText;
    }

    public String getDurationText()
    {
        return this.durationText;
    }

    public void setOffererId(int offererId)
    {
        this.offererId = offererId;
    }

    public boolean hasOfferer()
    {
        return this.offererId > 0;
    }

    public int getOffererId()
    {
        return this.offererId;
    }

    public void setOffererName(String offererName)
    {
        this.offererName = offererName;
    }

    public String getOffererName()
    {
        return this.offererName;
    }
    
    /**
     * True only when the URL is non-blank and the current time lies inside both the offer window
     * and the online window, each bound inclusive. For example, with offerBegin yesterday,
     * offerEnd and onlineBegin null, and onlineEnd an hour ago, the last test fails and the result
     * is false. The clock is read once, so all four comparisons use the same instant.
     */
    public boolean showBookingLink()
    {
        if (this.bookingUrl != null && !this.bookingUrl.trim().equals(""))
        {
            long nowMs = System.currentTimeMillis();
            if (this.offerBegin == null || (nowMs >= DateUtils2.parseIsoToMillis(this.offerBegin)))
            {
                if (this.offerEnd == null || (nowMs <= DateUtils2.parseIsoToMillis(this.offerEnd)))
                {
                    if (this.onlineBegin == null || (nowMs >= DateUtils2.parseIsoToMillis(this.onlineBegin)))
                    {
                        if (this.onlineEnd == null || (nowMs <= DateUtils2.parseIsoToMillis(this.onlineEnd)))
                        {
                            return true; // passed all tests
                        }
                    }
                }
            }
        }
        // showBookingLink = false in any other case
        return false;
    }
}
