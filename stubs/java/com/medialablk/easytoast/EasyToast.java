// Stand-in for the EasyToast library (com.medialablk.easytoast.EasyToast). It only carries the
// members this app calls: info (with and without a duration hint), error and success.
package com.medialablk.easytoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows plain Toasts. Called off the main thread, the Toast is posted to the main looper.
 */
public class EasyToast {

    private EasyToast() {
    }

    public static void info(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /** The third argument is only a hint for a longer message; the Toast is shown long. */
    public static void info(Context context, String message, int duration) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void error(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void success(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String message, final int length) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, length).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, length).show();
                }
            });
        }
    }
}
