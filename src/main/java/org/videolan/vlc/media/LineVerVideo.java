/*
 * Read-only holder for the server's verification answer. Gson fills the private fields by name
 * from JSON keys such as "code" and "play_key", and keys that are absent stay null.
 */
package org.videolan.vlc.media;

// 服务器返回的校验结果
public class LineVerVideo {

    private String code;
    private String play_key;
    private String result;
    private String watermark;

    public String getCode() {
        return code;
    }

    public String getPlay_key() {
        return play_key;
    }

    public String getResult() {
        return result;
    }

    public String getWatermark() {
        return watermark;
    }
}
