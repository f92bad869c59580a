package com.belritix.activities;

/**
 * Implemented by the activity hosting the start-up dialogs (terms, migration): each dialog reports
 * its request code and the user's answer.
 */
public interface OnDialogCallback {
    void onDialogResult(int request, int resultCode);
}
