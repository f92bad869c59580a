/*
 * Lets the user create a video camera entry or edit one passed in through the CAMERA_INTENT extra;
 * a non-null camera field means edit mode and null means create mode. While the user types, a
 * preview of the camera URL is rebuilt from the local address, local port and path fields. The
 * accept button validates the form, shows any errors in a dialog, and otherwise runs an update or
 * insert task. That task writes through CameraDAL on a worker thread, reloads the site's camera
 * list, returns it under "INTENT_CAMERAS" as the activity result, and finishes the activity.
 */
package com.belritix.smartlib.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.net.URI;
import java.util.ArrayList;

import model.camera.CameraDescriptor;

/**
 * Activity qui permet d'ajouter et d'éditer les entrées vidéos du système
 */
public class v2_CameraEditionActivity extends BaseActivity implements View.OnClickListener, ldActivityInterface {
	/**
	 * Extra key under which a caller passes the CameraDescriptor to edit; without it the screen
	 * runs in create mode.
	 */
	public static final String CAMERA_INTENT = "CAMERA_INTENT";
	public static final int CAMERA_EDITION_RESULT = 1337;
	private EditText name, localAddress, remoteAddress, localPort, remotePort, adding, user, password;
	private TextView completeCameraUrl;
	private Button okButton;
	/**
	 * Read once when the activity instance is built; the insert task uses its site id for the new
	 * row.
	 */
	private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
	/**
	 * Set from the intent in onCreate and left null in create mode; onClick uses its presence to
	 * choose update over insert.
	 */
	private CameraDescriptor camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_edition);
		okButton = ((Button) findViewById(R.id.button_accept));
		name = ((EditText) findViewById(R.id.name));
		localAddress = ((EditText) findViewById(R.id.localAddress));
		remoteAddress = ((EditText) findViewById(R.id.remoteAddress));
		localPort = ((EditText) findViewById(R.id.localPort));
		remotePort = ((EditText) findViewById(R.id.remotePort));
		adding = ((EditText) findViewById(R.id.adding));
		user = ((EditText) findViewById(R.id.user));
		password = ((EditText) findViewById(R.id.password));
		completeCameraUrl = (TextView) findViewById(R.id.completeCameraUrl);

		okButton.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_check_white_24dp, null), null, null, null);

		//Cache le clavier
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(localAddress.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(localPort.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(remotePort.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(adding.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(completeCameraUrl.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

		final TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (localAddress.length() > 0) {
                    if (localPort.length() > 0) {
                        completeCameraUrl.setText("http://" + localAddress.getText() + ":" + localPort.getText() +
								adding.getText());
                    } else {
                        completeCameraUrl.setText("http://" + localAddress.getText() + adding.getText());
                    }
                }
			}
		};

		localAddress.addTextChangedListener(watcher);
		localPort.addTextChangedListener(watcher);
		adding.addTextChangedListener(watcher);

		if (getIntent() != null) {
			camera = getIntent().getParcelableExtra(CAMERA_INTENT);
			if (camera != null) {
				okButton.setText(getString(R.string.common_ok));
				fillForm();
			} else {
				okButton.setText(getString(R.string.common_create));
			}
		}

		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An empty validation string means every check passed; anything else is shown in a dialog
		// and the save is skipped.
		if (v == okButton) {
			String optionError = cameraValidation();

			if (optionError != null && !optionError.isEmpty()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Belritix_Dialog_Alert).create();
				alertDialog.setMessage(optionError);
				alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.common_ok), new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				alertDialog.show();
				return;
			}

			if (camera != null) {
				CameraUpdateTask task = new CameraUpdateTask();
				task.execute();
			} else {
				CameraInsertTask task = new CameraInsertTask();
				task.execute();
			}
		}
	}

	/**
	 * Repeats the watcher's preview logic on every key release, prints and swallows any exception,
	 * and always hands the event on to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (localAddress.length() > 0) {
				if (localPort.length() > 0) {
					completeCameraUrl.setText("http://" + localAddress.getText() + ":" + localPort.getText() + adding.getText());
				} else {
					completeCameraUrl.setText("http://" + localAddress.getText() + adding.getText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyUp(keyCode, event);
	}

	private String cameraValidation() {
		StringBuilder stringBuilder = new StringBuilder();

		// Verifier que le champ name est renseigné
		if (name.getText().toString().trim().length() == 0) {
			stringBuilder.append(getString(R.string.camera_edition_name_needed));
		}

		// Vérifier que l'adresse locale est valide
		if (localAddress.getText().toString().trim().length() > 0) {
			if (!Global.checkRegularExpression(getString(R.string.regex_internal_access), localAddress.getText().toString())) {
				URI uri = null;
				try {
					uri = new URI("http://" + localAddress.getText().toString());
				} catch (Exception ex) {

				}

				if (uri == null || uri.getHost() == null) {
					stringBuilder.append(getString(R.string.camera_edition_local_ip_invalid));
				}
			}
		}

		// Vérifier que le port local est valide
		try {
			if (localPort.getText().length() > 0) {
				if (Integer.parseInt(localPort.getText().toString()) > 65535) {
					stringBuilder.append(getString(R.string.camera_edition_local_port_valid));
				}
			}
		} catch (Exception ex) {
			stringBuilder.append(getString(R.string.camera_edition_local_port_valid));
		}

		// Vérifier que l'adresse distante est valide
		if (remoteAddress.getText().toString().trim().length() > 0) {
			if (!Global.checkRegularExpression(getString(R.string.regex_internal_access), remoteAddress.getText().toString())) {
				URI uri = null;
				try {
					uri = new URI("http://" + remoteAddress.getText().toString());
				} catch (Exception ex) {
				}

				if (uri == null || uri.getHost() == null) {
					stringBuilder.append(getString(R.string.camera_edition_local_ip_invalid));
				}
			}
		}
		// Vérifier que le port distant est valide
		try {
			if (remotePort.getText().length() > 0) {
				if (Integer.parseInt(remotePort.getText().toString()) > 65535) {
					stringBuilder.append(getString(R.string.camera_edition_remote_port_valid));
				}
			}
		} catch (Exception ex) {
			stringBuilder.append(getString(R.string.camera_edition_remote_port_valid));
		}

		// Vérifier qu'au moins une adresse et un port sont renseignés
		if (localAddress.getText().length() == 0 && remoteAddress.getText().length() == 0) {
			stringBuilder.append(getString(R.string.camera_edition_ip_needed));
		}

		if (localPort.getText().length() == 0 && remotePort.getText().length() == 0) {
			stringBuilder.append(getString(R.string.camera_edition_port_needed));
		}

		return stringBuilder.toString();
	}

	/**
	 * Copies the edited camera into the form; completeCameraUrl is set after the address, port and
	 * path fields so its value is the last one written.
	 */
	private void fillForm() {
		localAddress.setText(camera.getLocalIpAddress());
		localPort.setText(camera.getLocalPort());
		remoteAddress.setText(camera.getRemoteIpAddress());
		remotePort.setText(camera.getRemotePort());
		adding.setText(camera.getUrlQuery());
		completeCameraUrl.setText(completeUrl());
		user.setText(camera.getLogin());
		password.setText(camera.getPassword());
		name.setText(camera.getLabel());
	}

	private String completeUrl() {
		StringBuilder stringBuilder = new StringBuilder();

		if (camera != null && !camera.getLocalIpAddress().trim().isEmpty()) {
			stringBuilder.append(camera.getLocalIpAddress().trim());
			if (camera.getLocalPort() != null && !String.valueOf(camera.getLocalPort()).trim().isEmpty()) {
				stringBuilder.append(":").append(String.valueOf(camera.getLocalPort()).trim());
			}
			stringBuilder.append(camera.getUrlQuery());
		} else if (camera != null && !camera.getRemoteIpAddress().trim().isEmpty()) {
			stringBuilder.append(camera.getRemoteIpAddress().trim());
			if (camera.getRemotePort() != null && !String.valueOf(camera.getRemotePort()).trim().isEmpty()) {
				stringBuilder.append(":").append(String.valueOf(camera.getRemotePort()).trim());
			}
			stringBuilder.append(camera.getUrlQuery());
		}

		return stringBuilder.toString();
	}

	/**
	 * Builds the descriptor in onPreExecute on the UI thread, where the EditTexts can be read, and
	 * does the database work in doInBackground. Its own camera field shadows the activity's.
	 */
	private class CameraUpdateTask extends AsyncTask<Void, Void, ArrayList<CameraDescriptor>> {
		private CameraDescriptor camera = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Starts from a descriptor with every constructor argument null and fills only the
			// fields the form edits.
			camera = new CameraDescriptor(null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null);

			// Keeps the edited camera's id; every other value comes from the trimmed form fields,
			// and empty ports are stored as "".
			camera.setCameraId(v2_CameraEditionActivity.this.camera.getCameraId());
			camera.setLabel(v2_CameraEditionActivity.this.name.getText().toString().trim());
			camera.setLocalIpAddress(v2_CameraEditionActivity.this.localAddress.getText().toString().trim());
			if (!v2_CameraEditionActivity.this.localPort.getText().toString().trim().isEmpty()) {
				camera.setLocalPort(v2_CameraEditionActivity.this.localPort.getText().toString().trim());
			} else {
				camera.setLocalPort("");
			}

			camera.setRemoteIpAddress(v2_CameraEditionActivity.this.remoteAddress.getText().toString().trim());
			if (!v2_CameraEditionActivity.this.remotePort.getText().toString().trim().isEmpty()) {
				camera.setRemotePort(v2_CameraEditionActivity.this.remotePort.getText().toString().trim());
			} else {
				camera.setRemotePort("");
			}

			camera.setUrlQuery(v2_CameraEditionActivity.this.adding.getText().toString().trim());

			camera.setLogin(v2_CameraEditionActivity.this.user.getText().toString().trim());
			camera.setPassword(v2_CameraEditionActivity.this.password.getText().toString().trim());
		}

		/**
		 * Updates the camera, then reloads all cameras for the application's current site with the
		 * session's demo flag. Any exception is printed and leaves the list null, and the DAL is
		 * closed in finally either way.
		 */
		@Override
		protected ArrayList<CameraDescriptor> doInBackground(Void... params) {
			CameraDAL cameraDAL = null;
			ArrayList<CameraDescriptor> cameras = null;

			try {
				cameraDAL = new CameraDAL(getApplicationContext());
				cameraDAL.update(camera);
				cameras = cameraDAL.getAll(getBaseApplication().getCurrentSite().getSiteID(), Session.getInstance().isDemo());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cameraDAL != null) {
					cameraDAL.close();
				}
			}

			return cameras;
		}

		/**
		 * A null list, meaning the save or reload failed, gives RESULT_CANCELED. Otherwise the
		 * refreshed list goes back under "INTENT_CAMERAS", and the activity finishes in both
		 * cases.
		 */
		@Override
		protected void onPostExecute(ArrayList<CameraDescriptor> cameraDescriptors) {
			super.onPostExecute(cameraDescriptors);
			if (cameraDescriptors != null) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("INTENT_CAMERAS", cameraDescriptors);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}

			finish();
		}
	}

	/**
	 * Same flow as the update task, but no id is set and empty ports are stored as null.
	 */
	private class CameraInsertTask extends AsyncTask<Void, Void, ArrayList<CameraDescriptor>> {
		private CameraDescriptor camera = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			camera = new CameraDescriptor(null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					null);
			camera.setLabel(v2_CameraEditionActivity.this.name.getText().toString().trim());
			camera.setLocalIpAddress(v2_CameraEditionActivity.this.localAddress.getText().toString().trim());
			if (!v2_CameraEditionActivity.this.localPort.getText().toString().trim().isEmpty()) {
				camera.setLocalPort(v2_CameraEditionActivity.this.localPort.getText().toString().trim());
			} else {
				camera.setLocalPort(null);
			}

			camera.setRemoteIpAddress(v2_CameraEditionActivity.this.remoteAddress.getText().toString().trim());
			if (!v2_CameraEditionActivity.this.remotePort.getText().toString().trim().isEmpty()) {
				camera.setRemotePort(v2_CameraEditionActivity.this.remotePort.getText().toString().trim());
			} else {
				camera.setRemotePort(null);
			}

			camera.setUrlQuery(v2_CameraEditionActivity.this.adding.getText().toString().trim());

			camera.setLogin(v2_CameraEditionActivity.this.user.getText().toString().trim());
			camera.setPassword(v2_CameraEditionActivity.this.password.getText().toString().trim());
		}

		@Override
		protected ArrayList<CameraDescriptor> doInBackground(Void... params) {
			CameraDAL cameraDAL = null;
			ArrayList<CameraDescriptor> cameras = null;

			try {
				cameraDAL = new CameraDAL(getApplicationContext());
				// The row is inserted under the site captured in currentSite, while the reload
				// reads the site from the base application.
				cameraDAL.insert(camera, currentSite.getSiteID());
				cameras = cameraDAL.getAll(getBaseApplication().getCurrentSite().getSiteID(), Session.getInstance().isDemo());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cameraDAL != null) {
					cameraDAL.close();
				}
			}

			return cameras;
		}

		@Override
		protected void onPostExecute(ArrayList<CameraDescriptor> cameraDescriptors) {
			super.onPostExecute(cameraDescriptors);
			if (cameraDescriptors != null) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("INTENT_CAMERAS", cameraDescriptors);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}

			finish();
		}
	}
}
