// Stand-in for the player's media library (its encrypted-video support can't be had here):
// the members that PlayUtils calls on a video.
package org.videolan.medialibrary.interfaces.media;

public abstract class MediaWrapper {

    public abstract boolean onlineVerify();

    public abstract boolean isTrialVersionVideo();

    public abstract String getTitle();

    public abstract String getGroupID();

    public abstract void removeFlags(int flags);

    public abstract boolean checkDecryptKey(String deviceID, String key);
}
