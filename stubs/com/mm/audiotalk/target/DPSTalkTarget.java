/*
 * Replacement for the talk library's platform talk target: what PlayManager.startTalk opens.
 */
package com.mm.audiotalk.target;

public class DPSTalkTarget {
    private final DpsTalk talk;

    public DPSTalkTarget(DpsTalk talk) {
        this.talk = talk;
    }

    public DpsTalk getTalk() {
        return talk;
    }
}
