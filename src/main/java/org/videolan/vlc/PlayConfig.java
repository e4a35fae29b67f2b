/*
 * Holds the decode key for the current video as a static that any caller can set or read, and
 * reads the device's ANDROID_ID from secure settings.
 */
package org.videolan.vlc;

import android.content.Context;
import android.provider.Settings;

public class PlayConfig {

    // 当前要播放的视频的解码Key
    public static String mUserKey;

    // 机器码: 设备的 ANDROID_ID
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
