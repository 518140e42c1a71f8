/*
 * Lets a fragment claim key presses; returning true consumes them.
 */
package com.sybeto.gcyth;

import android.view.KeyEvent;

public interface FragmentKeyDown {

    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
