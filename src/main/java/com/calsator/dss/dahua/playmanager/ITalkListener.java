/*
 * Base callback reporting a window's talk result; the default does nothing.
 */
package com.calsator.dss.dahua.playmanager;

public class ITalkListener
{

    public enum TalkResultType
    {
        eTalkFailed, eTalkSuccess, eTalkUnknow
    }

    public void onTalkResult(int iWinIndex, TalkResultType eTalkResult)
    {
    }

}
