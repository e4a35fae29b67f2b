/*
 * Initialises OkGo once per process with the Application, guarded by a static flag.
 */
package org.videolan.vlc.util;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;

public class HttpUtils {

    private static boolean inited;

    // 初始化 OkGo, 回调在主线程
    public static void instance(Context context) {
        if (!inited) {
            // getApplicationContext lets any Context be passed; the cast expects it to be the
            // Application.
            OkGo.init((Application) context.getApplicationContext());
            inited = true;
        }
    }
}
