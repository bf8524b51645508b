/*
 * Renders an elapsed time in milliseconds as an "updated ... ago" phrase. The duration is split
 * into whole hours, leftover minutes and leftover seconds. When hours and minutes are both zero,
 * the just-now resource is used. Otherwise, more than 30 seconds rounds the minutes up, and the
 * hour and minute plurals are composed through TextBuilder into the Updated_X_ago template. A
 * negative hour count, or one above 1000, yields the unknown string instead.
 */
package com.zendelix.format;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zendelix.res.AppResources.QuantityIds;
import com.zendelix.res.AppResources.StringIds;

import java.util.concurrent.TimeUnit;

public final class TimeAgoFormatter {

	private Context context;

	private long timestamp;

	private TimeAgoFormatter(Context context, long timestamp) {
		this.context = context;
		this.timestamp = timestamp;
	}

	public static TimeAgoFormatter of(Context context, long timeAgo) {
		return new TimeAgoFormatter(context, timeAgo);
	}

	public String format() {
		return formatRelative(StringIds.Updated_just_now, StringIds.Updated_X_ago);
	}

	private String formatRelative(@StringRes int unknownResourceId, @StringRes int resourceId) {
		// For example, 5,431,000 ms gives 1 hour, 90 - 60 = 30 minutes and 5431 - 3600 - 1800 = 31
		// seconds.
		long hoursAgo = TimeUnit.MILLISECONDS.toHours(timestamp);
		long minutesAgo = TimeUnit.MILLISECONDS.toMinutes(timestamp) - TimeUnit.HOURS.toMinutes(hoursAgo);
		long secondsAgo = TimeUnit.MILLISECONDS.toSeconds(timestamp) - TimeUnit.HOURS.toSeconds(hoursAgo)
				- TimeUnit.MINUTES.toSeconds(minutesAgo);

		TextBuilder builder;
		if (hoursAgo == 0L && minutesAgo == 0L) {
			builder = TextBuilder.of(context, unknownResourceId);
		} else {
			builder = TextBuilder.of(context, resourceId);

			// Exactly 30 seconds does not round up. In the 31-second example the minutes become
			// 31, and 59 minutes 45 seconds carries over to 1 hour and 0 minutes.
			if (secondsAgo > 30L) {
				minutesAgo += 1L;

				if (minutesAgo == 60L) {
					hoursAgo += 1L;
					minutesAgo = 0L;
				}
			}

			// Both parts are non-zero, so the X_and_X template gets the hour plural in {first} and
			// the minute plural in {second}; a zero part is left out.
			TextBuilder text = hoursAgo > 0L ?
					(minutesAgo > 0L ?
							TextBuilder.of(context, StringIds.X_and_X)
									.withPlural(QuantityIds.hour_quantity, (int) hoursAgo)
									.withSecondPlural(QuantityIds.minute_quantity, (int) minutesAgo) :
							TextBuilder.ofPlural(context, QuantityIds.hour_quantity, (int) hoursAgo)) :
					TextBuilder.ofPlural(context, QuantityIds.minute_quantity, (int) minutesAgo);

			builder.withValueAndUnit(text.build());
		}

		// The range check runs after the builder is prepared, so out-of-range durations still go
		// through the resource lookups above.
		return (int) hoursAgo < 0 || (int) hoursAgo > 1000 ? context.getString(StringIds.unknown) : builder.build();
	}
}
