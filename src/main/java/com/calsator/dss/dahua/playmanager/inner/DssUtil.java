/*
 * Converts integer status codes into the enums used by the play and talk listeners.
 * changePlayStatus maps codes 1 to 9 to PlayStatusType values and returns eStatusUnknow for
 * anything else. changeTalkerStatus distinguishes only success (1) and failure (2 and 6); every
 * other code, including 3, 4 and 5, becomes eTalkUnknow.
 */
package com.calsator.dss.dahua.playmanager.inner;

import com.android.dahua.playmanager.IMediaPlayListener;
import com.calsator.dss.dahua.playmanager.ITalkListener;

public class DssUtil
{

    /**
     * Talk message codes. changeTalkerStatus gives a specific result only for 1, 2 and 6.
     */
    static final int PLATFORM_STARK_TALK_SUCCESS = 1;
    static final int PLATFORM_STARK_TALK_FAILED = 2;
    static final int PLATFORM_RESTART_TALK = 3;
    static final int PLATFORM_STOP_TALK_FAILED = 4;
    static final int PLATFORM_STOP_TALK_SUCCESS = 5;
    static final int PLATFORM_TALK_EXPECTION = 6;
    /**
     * Play status codes accepted by changePlayStatus; each maps to its like-named enum value
     * except ePlayOver.
     */
    static final int STATUS_ePlayFirstFrame = 1;
    static final int STATUS_ePlayEnd = 2;
    static final int STATUS_eNetworkaAbort = 3;
    static final int STATUS_ePlayFailed = 4;
    static final int STATUS_eBadFile = 5;
    static final int STATUS_eSeekFailed = 6;
    static final int STATUS_eSeekSuccess = 7;
    static final int STATUS_eSeekCrossBorder = 8;
    static final int STATUS_ePlayOver = 9;

    public static IMediaPlayListener.PlayStatusType changePlayStatus(int status)
    {
        // Default for codes outside 1 to 9, for example 0 or 10.
        IMediaPlayListener.PlayStatusType playStatus = IMediaPlayListener.PlayStatusType.eStatusUnknow;
        switch (status)
        {
            case STATUS_ePlayFirstFrame:
                playStatus = IMediaPlayListener.PlayStatusType.ePlayFirstFrame;
                break;

            case STATUS_ePlayEnd:
                playStatus = IMediaPlayListener.PlayStatusType.ePlayEnd;
                break;

            case STATUS_ePlayOver:
                // Codes 9 and 2 both map to ePlayEnd, so listeners cannot tell them apart.
                playStatus = IMediaPlayListener.PlayStatusType.ePlayEnd;
                break;

            case STATUS_eNetworkaAbort:
                playStatus = IMediaPlayListener.PlayStatusType.eNetworkaAbort;
                break;

            case STATUS_ePlayFailed:
                playStatus = IMediaPlayListener.PlayStatusType.ePlayFailed;
                break;

            case STATUS_eBadFile:
                playStatus = IMediaPlayListener.PlayStatusType.eBadFile;
                break;

            case STATUS_eSeekFailed:
                playStatus = IMediaPlayListener.PlayStatusType.eSeekFailed;
                break;

            case STATUS_eSeekSuccess:
                playStatus = IMediaPlayListener.PlayStatusType.eSeekSuccess;
                break;

            case STATUS_eSeekCrossBorder:
                playStatus = IMediaPlayListener.PlayStatusType.eSeekCrossBorder;
                break;
        }
        return playStatus;
    }

    public static ITalkListener.TalkResultType changeTalkerStatus(int msgType)
    {
        // Returned for codes without a case, for example 3 (restart) or 5 (stop success).
        ITalkListener.TalkResultType talkResultType = ITalkListener.TalkResultType.eTalkUnknow;
        switch (msgType)
        {
            case PLATFORM_STARK_TALK_SUCCESS:
                talkResultType = ITalkListener.TalkResultType.eTalkSuccess;
                break;

            case PLATFORM_STARK_TALK_FAILED:
            // The exception code 6 is reported the same way as a failed start.
            case PLATFORM_TALK_EXPECTION:
                talkResultType = ITalkListener.TalkResultType.eTalkFailed;
                break;
        }
        return talkResultType;
    }

}
