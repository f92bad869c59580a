package com.google;

/**
 * Replacement (the library is not served by any registry): told the colour a user settles on
 * when the finger leaves a ColorPickerBarView.
 */
public interface OnPickingColorListener {
    void colorPicked(int color);
}
