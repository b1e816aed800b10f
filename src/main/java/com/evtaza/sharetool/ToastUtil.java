package com.evtaza.sharetool;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 *
 */
public class ToastUtil {

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showToastShort(Context context, String message) {
        // The context must be usable for UI, and the call is expected on a thread with a Looper.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showToastLong(Context context, String message) {
        // Same as the short form, with the long display duration.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
