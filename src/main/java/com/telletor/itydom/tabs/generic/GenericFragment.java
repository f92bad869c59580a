package com.telletor.itydom.tabs.generic;

import android.support.v4.app.Fragment;

/**
 * Fragment that can show a loading dialog over itself; Back pressed on the dialog goes to
 * onProgressBackPressed.
 */
public abstract class GenericFragment extends Fragment implements OnProgressBackPressedDelegate {

	/**
	 * The loading dialog, null while none was shown or after dismissProgressBar.
	 */
	protected CustomProgressDialog dialog;

	/**
	 * Shows the loading dialog; does nothing when the fragment has no activity or the dialog
	 * already shows.
	 */
	public void displayProgressBar() {
		if (getActivity() == null) {
			return;
		}
		if (dialog == null) {
			dialog = new CustomProgressDialog(getActivity(), this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissProgressBar() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
