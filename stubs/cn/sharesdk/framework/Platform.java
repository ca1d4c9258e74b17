// Stand-in for ShareSDK's Platform (the ShareSDK can't be had here): a named share target. share() hands
// the title, text and link to the device's share sheet and reports completion to the listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** params: "title", "text", "url", "imageUrl". */
    public void share(HashMap<String, Object> params) {
        // Unlike ShareSDK, url and imageUrl are not sent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, String.valueOf(params.get("title")))
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(params.get("text")));
        try {
            context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
            return;
        }
        // This fires once the chooser opens, not when sharing succeeds.
        if (listener != null) listener.onComplete(this, ACTION_SHARE, params);
    }
}
