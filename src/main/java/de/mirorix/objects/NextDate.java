/*
 * Holds a date with optional start and end times; each time getter falls back to the date string
 * when its time is null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class NextDate
{
    private String date;

    private String timeFrom;

    private String timeTo;

    public String getDate()
    {
        return date;
    }

    public String getTimeFrom()
    {
        return timeFrom != null ? timeFrom : date;
    }

    public String getTimeTo()
    {
        return timeTo != null ? timeTo : date;
    }
}
