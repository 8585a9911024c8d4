package com.galtatra.utils;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Edge-to-edge windows whose content is kept clear of the system bars and the display cutout.
 */
public class ActivityUtils {

    /**
     * Lets the window draw behind the system bars. Call before super.onCreate (after any
     * requestWindowFeature).
     */
    public static void applyEdgeToEdge(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }

    /**
     * Pads the activity's content by the system bars and display cutout, so nothing sits under them.
     * Call after super.onCreate; the padding follows every later insets change.
     */
    public static void applyWindowInsets(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(content);
    }
}
