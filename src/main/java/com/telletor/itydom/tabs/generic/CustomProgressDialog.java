/*
 * Shows a modal loading dialog and lets its owner take over the back key. When a delegate is set,
 * through the two-argument constructor or setDelegate, a back press goes only to that delegate and
 * this class does not dismiss the dialog; when none is set, the default back handling runs.
 */
package com.telletor.itydom.tabs.generic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.belritix.smartlib.R;

public class CustomProgressDialog extends ProgressDialog {

	// ************************************************************************
	// Attributes
	// ************************************************************************

	private OnProgressBackPressedDelegate _delegate;

	// ************************************************************************
	// Constructors
	// ************************************************************************

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, OnProgressBackPressedDelegate delegate) {
		super(context, R.style.Belritix_Dialog);
		_delegate = delegate;
	}

	// ************************************************************************
	// Overriding
	// ************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(false);

		// Runs after super.onCreate so that this layout replaces the view ProgressDialog builds
		// there.
		setContentView(R.layout.dialog_loading);
	}

	// ************************************************************************
	// Methods
	// ************************************************************************

	@Override
	public void onBackPressed() {
		if (_delegate != null) {
			_delegate.onProgressBackPressed();
		}else {
			// Dialog's default handling cancels the dialog when it is cancelable.
			super.onBackPressed();
		}
	}

	/**
	 * Can swap or clear the delegate at any time; passing null restores the default back handling.
	 */
	public void setDelegate(OnProgressBackPressedDelegate delegate) {
		_delegate = delegate;
	}
}
