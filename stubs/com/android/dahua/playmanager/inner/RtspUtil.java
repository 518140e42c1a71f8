/*
 * Replacement for the player manager's RTSP status mapping: RTSP players report the same result
 * codes as HLS ones (see HlsUtil).
 */
package com.android.dahua.playmanager.inner;

import com.android.dahua.playmanager.IMediaPlayListener.PlayStatusType;

public class RtspUtil {

    public static PlayStatusType changePlayStatus(int status) {
        return HlsUtil.changePlayStatus(status);
    }
}
