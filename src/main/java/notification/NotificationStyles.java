package notification;

import android.app.Notification;

public abstract class NotificationStyles
{
    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle()
    {
        Notification.DecoratedMediaCustomViewStyle style = new Notification.DecoratedMediaCustomViewStyle();
        return style;
    }
}
