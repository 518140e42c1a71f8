/*
 * Replacement for the player manager's HLS status mapping: player result codes (1 first frame,
 * 2 end, 3 network abort, 4 failed, 5 bad file) to play statuses.
 */
package com.android.dahua.playmanager.inner;

import com.android.dahua.playmanager.IMediaPlayListener.PlayStatusType;

public class HlsUtil {

    private static final PlayStatusType[] STATUS = {PlayStatusType.eStatusUnknow,
            PlayStatusType.ePlayFirstFrame, PlayStatusType.ePlayEnd, PlayStatusType.eNetworkaAbort,
            PlayStatusType.ePlayFailed, PlayStatusType.eBadFile};

    public static PlayStatusType changePlayStatus(int status) {
        return status > 0 && status < STATUS.length ? STATUS[status] : PlayStatusType.eStatusUnknow;
    }
}
