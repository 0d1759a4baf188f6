package net.hd.streamz;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a long toast.
 */
public class ToastHelper {

    static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
