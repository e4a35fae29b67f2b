// Stand-in for the player's media library: reads the video file's first line as its header,
// group=G7&online=1&trial=1 (any may be left out). Its key check is a licence check whose
// keys can't be had here: it refuses every key.
package org.videolan.medialibrary.media;

import android.net.Uri;

import org.videolan.medialibrary.interfaces.media.MediaWrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaWrapperImpl extends MediaWrapper {

    private static final int FLAG_TRIAL = 8;
    private final String title;
    private final Map<String, String> header = new HashMap<>();
    private int flags;

    public MediaWrapperImpl(Uri uri) {
        String name = uri.getLastPathSegment();
        title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try (BufferedReader reader = new BufferedReader(new FileReader(uri.getPath()))) {
            String line = reader.readLine();
            for (String pair : line == null ? new String[0] : line.trim().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    header.put(kv[0], kv[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if ("1".equals(header.get("trial"))) {
            flags |= FLAG_TRIAL;
        }
    }

    @Override
    public boolean onlineVerify() {
        return "1".equals(header.get("online"));
    }

    @Override
    public boolean isTrialVersionVideo() {
        return (flags & FLAG_TRIAL) != 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getGroupID() {
        return header.get("group");
    }

    @Override
    public void removeFlags(int flags) {
        this.flags &= ~flags;
    }

    @Override
    public boolean checkDecryptKey(String deviceID, String key) {
        return false;
    }
}
