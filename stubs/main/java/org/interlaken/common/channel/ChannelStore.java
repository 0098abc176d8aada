package org.interlaken.common.channel;

import android.content.Context;

import org.interlaken.common.utils.PrefUtils;

/**
 * Stand-in for the interlaken library's channel store: the install channel id, kept in preferences.
 */
public class ChannelStore {
    public static String getChannelId(Context context) {
        return PrefUtils.getString(context, "channel_id", null);
    }

    public static void setChannelId(Context context, String channelId) {
        PrefUtils.setString(context, "channel_id", channelId);
    }
}
