/*
 * Formats durations, and the current date and time, as text in fixed shapes chosen by the
 * TimeFormat enum. The two format overloads split the shapes: the double one handles hour-minute
 * and minute-second forms, the int one handles hour-minute-second forms, and a shape passed to the
 * wrong overload gives empty text. Numbers are padded with German locale formatting, while the
 * long form takes its unit words from string resources. Hour and minute parts come from Tile2
 * helpers whose results the code uses as the hour and minute fields.
 */
package de.mirorix.format;

import android.content.Context;

import com.zendelix.units.UnitFactory;
import com.zendelix.eggental.R;

import de.mirorix.helpers.Tile2;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    private Context context;

    private TimeFormatter(Context context) {
        this.context = context;
    }

    public static TimeFormatter getInstance(Context context) {
        return new TimeFormatter(context);
    }

    /**
     * Full date with medium time, in the JVM default locale.
     */
    public String formatNow() {
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(new Date(System.currentTimeMillis()));
    }

    public String format(TimeFormat timeFormat, double time) {
        String text;
        // The HH_MM_SS shapes are not handled here and give empty text.
        switch (timeFormat) {
            case HH_MM_h:
                text = formatHourMinuteShort(time);
                break;
            case HH_MM_h_m:
                text = formatHourMinuteColon(time);
                break;
            case MM_SS_min:
                text = formatMinuteSecond(time);
                break;
            case HH_HOURS_MM_MINUTES:
                text = formatHoursAndMinutes(time);
                break;
            case HH_h_MM_min:
                text = formatHourMinuteWords(time);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Prints the two helper results as "h:mm" and adds "+" once time reaches referenceTime;
     * results 2 and 5 with time >= referenceTime give "2:05+ h".
     */
    public String formatRange(double referenceTime, double time) {
        int hours = Tile2.secondsToMinutes(time);
        int secondsRemainder = Tile2.remainderSeconds(time);

        String text = Integer.toString(hours).concat(String.format(Locale.GERMANY, ":%02d", secondsRemainder));

        if (time >= referenceTime) {
            text = text.concat("+");
        }

        return text.concat(" h");
    }

    /**
     * Only the two shapes with seconds are served; every other shape returns empty text.
     */
    public String format(TimeFormat timeFormat, int timeInSeconds) {
        String text;
        switch (timeFormat) {
            case HH_MM_SS_h_m:
                text = formatHms(timeInSeconds);
                break;
            case HH_MM_SS_h_m_s:
                text = formatHmsSpaced(timeInSeconds);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * When the hour part is zero, that field is dropped and the unit changes from "h" to "min".
     */
    private String formatHms(int timeInSeconds) {
        int seconds = Tile2.roundToInt(timeInSeconds % 60F);
        int minutes = Tile2.truncateToInt(UnitFactory.timeUnits().toMinutes(timeInSeconds) % 60);
        int hours = Tile2.secondsToMinutes(UnitFactory.timeUnits().toMinutes(timeInSeconds));

        String text;
        if (hours > 0) {
            text = String.format(Locale.GERMANY, "%d:%02d:%02d h", hours, minutes, seconds);
        } else {
            text = String.format(Locale.GERMANY, "%d:%02d min", minutes, seconds);
        }
        return text;
    }

    /**
     * Integer arithmetic only: 3725 gives 1 hour, 2 minutes and 5 seconds, printed "1 : 02 : 05
     * h:m:s".
     */
    private String formatHmsSpaced(int timeInSeconds) {
        int seconds = timeInSeconds % 60;
        int minutes = (timeInSeconds / 60) % 60;
        int hours = timeInSeconds / 3600;

        return String.format(Locale.GERMANY, "%d : %02d : %02d h:m:s", hours, minutes, seconds);
    }

    /**
     * Rounds first, so a value under 0.5 prints "0 min". After that, a zero hour part drops the
     * "h" segment and a zero minute part is left out after hours, so hour 1 and minute 0 give "1
     * h".
     */
    private String formatHourMinuteWords(double time) {
        String text;

        long timeRounded = Math.round(time);

        if (timeRounded == 0) {
            text = "0 min";
        } else {
            int hours = Tile2.secondsToMinutes((double) timeRounded);
            int minutes = Tile2.remainderSeconds(timeRounded);
            if (hours == 0) {
                text = Integer.toString(minutes) + " min";
            } else {
                text = Integer.toString(hours).concat(" h");
                if (minutes != 0) {
                    text = text.concat(" " + Integer.toString(minutes)).concat(" min");
                }
            }
        }
        return text;
    }

    /**
     * Zero gives empty text, not "0 min". Minutes are zero-padded only after an hour value: hour 2
     * and minute 5 give "2:05 h", and hour 0 and minute 5 give "5 min".
     */
    private String formatHourMinuteShort(double time) {
        String text;
        if (time == 0) {
            text = "";
        } else {
            int hours = Tile2.secondsToMinutes(time);
            int minutes = Tile2.remainderSeconds(time);

            if (hours == 0) {
                text = Integer.toString(minutes) + " min";
            } else {
                text = Integer.toString(hours);
                if (minutes != 0) {
                    text = text.concat(String.format(Locale.GERMANY, ":%02d", minutes));
                }
                text = text.concat(" h");
            }
        }

        return text;
    }

    /**
     * Both fields are always two digits; a time of zero skips the helpers and prints "00:00 h:m".
     */
    private String formatHourMinuteColon(double time) {
        int hours = 0;
        int minutes = 0;

        if (time != 0) {
            hours = Tile2.secondsToMinutes(time);
            minutes = Tile2.remainderSeconds(time);
        }

        return String.format(Locale.GERMANY, "%02d:%02d h:m", hours, minutes);
    }

    /**
     * The helper result is taken as minutes, and what is left of time times 60 is rounded to
     * seconds; zero skips both helpers and prints "0:00 min".
     */
    private String formatMinuteSecond(double time) {
        int minutes = 0;
        int seconds = 0;

        if (!(time == 0)) {
            minutes = Tile2.truncateToInt(time);
            seconds = Tile2.roundToInt((time - minutes) * 60);
        }

        return String.format(Locale.GERMANY, "%01d:%02d min", minutes, seconds);
    }

    /**
     * Builds "<h> <hour word> <m> <minute word>", with the singular resource for 1 and the plural
     * otherwise. Resources are trimmed and stripped of non-breaking spaces so the spacing is set
     * here. Minutes are left out when zero after a non-zero hour; zero hours and zero minutes give
     * "0" plus the plural minute word.
     */
    private String formatHoursAndMinutes(double time) {
        int hours = Tile2.secondsToMinutes(time);
        int minutes = Tile2.remainderSeconds(time);

        String text = "";
        if (hours == 0) {
            text = text + "";
        } else if (hours == 1) {
            String hourText = context.getString(R.string._Stunde_);
            // remove whitespaces
            hourText = hourText.trim().replaceAll("\u00A0", ""); //"un-breaking space" included
            text = text + Integer.toString(hours) + " " + hourText + " ";
        } else {
            String hourText = context.getString(R.string._Stunden_);
            // remove whitespaces
            hourText = hourText.trim().replaceAll("\u00A0", ""); //"un-breaking space" included
            text = text + Integer.toString(hours) + " " + hourText + " ";
        }
        if (minutes == 0 && hours > 0) {
            text = text + "";
        } else if (minutes == 1) {
            String minuteText = context.getString(R.string._Minute);
            // remove whitespaces
            minuteText = minuteText.trim().replaceAll("\u00A0", ""); //"un-breaking space" included
            text = text + Integer.toString(minutes) + " " + minuteText;
        } else {
            String minuteText = context.getString(R.string._Minuten);
            // remove whitespaces
            minuteText = minuteText.trim().replaceAll("\u00A0", ""); //"un-breaking space" included
            text = text + Integer.toString(minutes) + " " + minuteText;
        }
        if (text.equals("")) {
            return null;
        } else {
            return text.trim();
        }
    }

    /**
     * Each constant is served by only one of the two format overloads; see their switch
     * statements.
     */
    public enum TimeFormat {
        HH_MM_h,
        HH_MM_h_m,
        HH_h_MM_min,
        HH_HOURS_MM_MINUTES,
        HH_MM_SS_h_m,
        HH_MM_SS_h_m_s,
        MM_SS_min
    }

}
