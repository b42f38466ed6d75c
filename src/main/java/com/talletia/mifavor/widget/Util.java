package com.talletia.mifavor.widget;

import android.content.Context;
import android.provider.Settings;

public class Util {
    /**
     * False when the system's animations are turned off (the "remove animations" setting sets
     * the animator duration scale to 0).
     */
    public static boolean getDispalyMotionEffect(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) != 0f;
    }
}
