// Stand-in for com.spaghetti.fast.utils.SdkHelper, outside code that no registry serves: only the called getDefault(), the device's locale.
package com.spaghetti.fast.utils;

import java.util.Locale;

public final class SdkHelper {

    public static Locale getDefault() {
        return Locale.getDefault();
    }
}
