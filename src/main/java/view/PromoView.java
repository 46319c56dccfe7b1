package view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The promo's transparent web view over the game. close() takes it off the screen and frees it.
 */
public class PromoView extends WebView {

    public PromoView(Context context) {
        super(context);
    }

    public void close() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
