/*
 * A Dialog whose whole content is a default ProgressBar built in code, with no layout resource.
 */
package org.videolan.vlc.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

// 等待服务器返回时的 loading
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
