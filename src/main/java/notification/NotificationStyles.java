/*
 * Static factory that builds a new Notification.DecoratedMediaCustomViewStyle on every call.
 */
package notification;

import android.app.Notification;

public abstract class NotificationStyles
{
    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle()
    {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
