package com.calsator.dss.view;

/**
 * Parts of a play window that a strategy can drive.
 */
public interface IWindowComponent {

    /** How a toolbar button shows its state: steady or flashing. */
    enum FlashMode {
        Normal, Flash
    }
}
