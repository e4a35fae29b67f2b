/*
 * Entry point when another app opens a video; it only forwards the incoming URI to
 * PlayUtils.showPasswordDialog.
 */
package org.videolan.vlc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import org.videolan.vlc.gui.video.PlayUtils;

// 从其他应用打开视频: 先经过密码/注册码校验
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no data URI, both the uri and the title go as null; the check keeps
        // getLastPathSegment from being called on null.
        PlayUtils.showPasswordDialog(this, uri, uri == null ? null : uri.getLastPathSegment(), false, -1, true);
    }
}
