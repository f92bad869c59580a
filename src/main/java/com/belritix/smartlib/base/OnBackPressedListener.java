/*
 * Callback for handling a back press, reporting its outcome as a boolean.
 */
package com.belritix.smartlib.base;

public interface OnBackPressedListener {
    boolean onBackPressedListener();
}
