package com.telletor.itydom.tabs.generic;

/**
 * Told when Back is pressed while a CustomProgressDialog shows; the dialog then stays open unless
 * the delegate closes it.
 */
public interface OnProgressBackPressedDelegate {

	void onProgressBackPressed();
}
