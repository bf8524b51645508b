/*
 * Creates a NotificationCompat builder on one fixed channel id, with an icon setup chosen by API
 * level; callers add content and build it.
 */
package de.mirorix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ImageUtils;

public class NotificationFactory {
    public static NotificationCompat.Builder createNotification(Context context, @DrawableRes int iconId) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "default_notification_channel_updated");
        // From API 21 the given icon is used, tinted with the accent colour, and below 24 the app
        // bitmap is added as a large icon; older versions ignore iconId and use the app's
        // notification drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            notification.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            notification.setSmallIcon(iconId);
            if (Build.VERSION.SDK_INT < 24) {
                Bitmap largeIcon = ImageUtils.decodeBitmap(context, R.drawable.icon_notification);
                notification.setLargeIcon(largeIcon);
            }
        } else {
            notification.setSmallIcon(R.drawable.icon_notification);
        }
        return notification;
    }
}
