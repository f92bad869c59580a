/*
 * Shows a form for one site's local address, remote address and port, plus favorite, auto-connect
 * and Easylife flags, and fills it from a StockedSite taken from the fragment arguments or the
 * host activity's intent. In edit mode each field change or checkbox toggle schedules updateSave
 * through saveHandler, and updateSave validates the fields and runs SaveTask, which copies the
 * widgets into currentSite and then updates or inserts it through SiteDAL. In add mode the button
 * runs connection(), which validates the fields, picks local or remote access on the shared
 * BaseApplication and starts ConnectTask. ConnectTask fetches the server's site list and hands it
 * to v2_SiteCreationActivity. Checking the Easylife box disables the address fields and starts
 * EasylifeTask, which looks up a remote address and HTTPS port for the site's UUID and writes them
 * back into the form.
 */
package com.belritix.smartlib.fragments.siteCreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_SiteCreationActivity;
import com.belritix.smartlib.activities.v2_SiteFormActivity;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.customView.LocalRemoteChooserDialog;
import com.belritix.smartlib.customView.SSIDDialog;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.GetSitesParser;

import data.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.update.Easylife;

/**
 * All listeners and tasks read and write the one currentSite object, and editMode decides whether
 * edits are saved automatically or only used to open a connection.
 */
public class v2_SiteFormFragment extends Fragment {
    /**
     * Stays null until onCreateView runs, which leaves it non-null on every path, because a new
     * StockedSite is created when neither the arguments nor the intent supply one.
     */
    private StockedSite currentSite = null;
    private EditText label;
    private EditText internalAccessIp;
    private EditText externalAccessIp;
    private EditText externalAccessPort;
    private CompoundButton cbEasylife;
    private CompoundButton cbIsFavorite;
    private CompoundButton cbAutoConnect;
    /**
     * Set to true only when a site arrives under the "CURRENT_SITE" key, either in the arguments
     * or as an intent extra.
     */
    private boolean editMode = false;
    private TextWatcher textWatcher;

    /**
     * Guards connection() against a second run. It is set at the start of an attempt and cleared
     * on a validation error, in ConnectTask.onPostExecute and in SaveTask.onPostExecute.
     */
    private boolean isProgressBarVisible = false;
    private Button bSave;
    private ProgressDialog progressDialog;

    /**
     * Only the most recent lookup is kept, so that unchecking the Easylife box can cancel it.
     */
    private EasylifeTask easylifeTask = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * updateSave runs on that thread when delayedSave's delay expires.
     */
    private Handler saveHandler = new Handler();
    /**
     * Runs the same checks as connection(), but on failure it only marks the fields with errors
     * and shows no dialog. It also ignores isProgressBarVisible, so each successful run starts its
     * own SaveTask.
     */
    private Runnable updateSave = new Runnable() {
        @Override
        public void run() {
            String internalAccessIpString = internalAccessIp.getText().toString().trim();
            String externalAccessIpString = externalAccessIp.getText().toString().trim();
            String externalAccessPortString = externalAccessPort.getText().toString().trim();

            StringBuilder error = new StringBuilder();
            // Only the three address fields count here. A form with just a label filled in still
            // gets the "not filled" error.
            if((internalAccessIpString == null || internalAccessIpString.length() <= 0) && (externalAccessIpString == null || externalAccessIpString.length() <= 0) && (externalAccessPortString == null || externalAccessPortString.length() <= 0)) {
                error.append(getString(R.string.site_edition_form_not_fill));
            }
            // An empty internal address is allowed as long as another address field is filled in.
            // A non-empty one must match the regex_internal_access pattern.
            if(internalAccessIpString.length() > 0 && !Global.checkRegularExpression(getActivity().getString(R.string.regex_internal_access), internalAccessIpString)) {
                error.append(getString(R.string.camera_edition_local_ip_invalid));
                internalAccessIp.setError("Errror");
            }
            try {
                // Only a value that parses above 65536 is flagged here. For example, "70000" is
                // flagged, while "8080" and "0" pass this test.
                if(!TextUtils.isEmpty(externalAccessPortString) && externalAccessPortString.length() > 0 && Integer.parseInt(externalAccessPortString) > 0 && Integer.parseInt(externalAccessPortString) > 65536) {
                    externalAccessPort.setError(getString(R.string.camera_edition_remote_port_valid));
                    error.append(getString(R.string.camera_edition_remote_port_valid));
                }
            } catch (Exception e) {
                externalAccessPort.setError(getString(R.string.camera_edition_remote_port_valid));
                error.append(getString(R.string.camera_edition_remote_port_valid));
            }

            // SaveTask starts only when no message was appended. Clearing the error marks first
            // removes marks left by an earlier failed run.
            if(error.toString().length() == 0) {
                internalAccessIp.setError(null);
                externalAccessPort.setError(null);
                new SaveTask().execute();
            }
        }
    };

    /**
     * Carries no arguments, so the form enters add mode unless the host activity's intent carries
     * a "CURRENT_SITE" extra.
     */
    public static v2_SiteFormFragment newInstance() {
        return new v2_SiteFormFragment();
    }

    /**
     * The site is stored under "CURRENT_SITE", the same key onCreateView checks. Its presence in
     * the arguments is what switches the form into edit mode.
     */
    public static v2_SiteFormFragment newInstance(StockedSite pSite) {
        v2_SiteFormFragment result = new v2_SiteFormFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("CURRENT_SITE", pSite);
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.site_edit_form, container, false);

        label = (EditText) view.findViewById(R.id.etLabel);
        internalAccessIp = (EditText) view.findViewById(R.id.etInternalIp);
        externalAccessIp = (EditText) view.findViewById(R.id.etExternalIp);
        externalAccessPort = (EditText) view.findViewById(R.id.etExternalPort);
        bSave = (Button) view.findViewById(R.id.save);
        cbEasylife = (CompoundButton) view.findViewById(R.id.cbEasylife);
        cbIsFavorite = (CompoundButton) view.findViewById(R.id.cbIsFavorite);
        cbAutoConnect = (CompoundButton) view.findViewById(R.id.cbAutoConnect);

        // Récuperer le site en edition.
        if(getArguments() != null && getArguments().containsKey("CURRENT_SITE")) {
            currentSite = getArguments().getParcelable("CURRENT_SITE");
            editMode = true;
        }

        // The intent is read after the arguments, so when both carry "CURRENT_SITE" the intent's
        // site replaces the one from the arguments.
        Intent intentData = getActivity().getIntent();
        if(intentData != null) {
            if(intentData.hasExtra("CURRENT_SITE")) {
                currentSite = intentData.getParcelableExtra("CURRENT_SITE");
                editMode = true;
            } else if(currentSite == null) {
                currentSite = new StockedSite();
            }

            // Both extras must be present and non-null. Only the IP is copied, into the internal
            // access field; the server name is read but not stored.
            if(intentData.hasExtra("IP_ADDRESS") && intentData.hasExtra("SERVER_NAME")) {
                String ip = intentData.getStringExtra("IP_ADDRESS");
                String server = intentData.getStringExtra("SERVER_NAME");

                if (ip != null && server != null){
                    currentSite.setInternalAccess(ip);
                }
            }
        }

        // Site non existant ( add new )
        if(currentSite == null) {
            currentSite = new StockedSite();
        }

        // The fields are filled before the TextWatcher is attached at the end of this method, so
        // these setText calls neither clear the UUID nor schedule a save.
        label.setText(currentSite.getLabel());
        internalAccessIp.setText(currentSite.getInternalAccess());
        externalAccessIp.setText(currentSite.getExternalAccess());
        externalAccessPort.setText(currentSite.getExternalPort());
        cbIsFavorite.setChecked(currentSite.isFavorite());
        cbAutoConnect.setChecked(currentSite.isAutoConnect());

        // Si le uuid n'est pas vide alors l'activer la checkbox et remplir les champs des données wan passedes en parametre
        boolean easylifeSettingsEnabled = currentSite.getUuid() != null && !currentSite.getUuid().isEmpty();
        // With a UUID, the box follows the stored flag, and a stored true starts EasylifeTask
        // right away through setEasylifeActive. Without one, the box is checked but the fields
        // stay editable and currentSite's flag is left untouched until SaveTask copies the box
        // state.
        if(easylifeSettingsEnabled) {
            cbEasylife.setEnabled(true);
            cbEasylife.setChecked(currentSite.getEasyLifeEnabled());

            setEasylifeActive(currentSite.getEasyLifeEnabled());
        }
        else {
            cbEasylife.setChecked(true);
            cbEasylife.setEnabled(true);
            internalAccessIp.setEnabled(true);
            // The text color depends on the API level: white on Honeycomb and later, black before
            // that.
            internalAccessIp.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));
            externalAccessIp.setEnabled(true);
            externalAccessIp.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));
            externalAccessPort.setEnabled(true);
            externalAccessPort.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));
        }

        // Ajouter un listener sur la checkbox qui permet de récupérer les données wan de easylife
        cbEasylife.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached after the initial setChecked calls, so it fires only on
                // user toggles. delayedSave does nothing in add mode.
                setEasylifeActive(isChecked);
                delayedSave(); // Mettre à jour la base
            }
        });


        // The cast assumes the host is an AppCompatActivity. In edit mode the button is hidden
        // because changes are saved automatically.
        if (editMode) {
            // Edit Mode
            if(((AppCompatActivity)getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.site_edition_edit_title);

            bSave.setVisibility(View.GONE);
        } else {
            // add Mode
            if(((AppCompatActivity)getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.site_edition_title);

            bSave.setVisibility(View.VISIBLE);
            bSave.setText(getActivity().getResources().getString(R.string.site_edition_connect));
            // In add mode the button does not save; it starts the connection flow.
            bSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    connection();
                }
            });
        }

        // Écouteur de saisie sur les champs
        textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any keystroke in any of the four fields clears the error marks that updateSave
            // placed on the internal address and the port.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                internalAccessIp.setError(null);
                externalAccessPort.setError(null);
            }

            // One watcher serves all four fields, so the Editable is compared by identity to tell
            // when the internal address changed. When Easylife sets the external fields through
            // setEasylifeData, the flag is on, so the UUID is kept and only the save is scheduled.
            public void afterTextChanged(Editable s) {
                if(!currentSite.getEasyLifeEnabled()) {
                    if (s == internalAccessIp.getText()) { // Si le champs change non valide l'UUID
                        currentSite.setUuid(null);
                    }
                }

                // Sauvegarde différée en mode edition.
                if(editMode)
                    delayedSave();
            }
        };

        // The label is watched too, so renaming a site in edit mode also triggers a delayed save.
        label.addTextChangedListener(textWatcher);
        internalAccessIp.addTextChangedListener(textWatcher);
        externalAccessIp.addTextChangedListener(textWatcher);
        externalAccessPort.addTextChangedListener(textWatcher);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        // Stores the site under the same "CURRENT_SITE" key that the arguments and intent use.
        pOutState.putParcelable("CURRENT_SITE", currentSite);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Cancels the pending delayed save and runs updateSave synchronously, so the last edits
        // are validated and saved before the fragment leaves the screen. The SaveTask started here
        // keeps running after the pause.
        if(editMode) {
            if(saveHandler != null)
                saveHandler.removeCallbacks(updateSave);

            updateSave.run();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(editMode) {
            // Enlever l'evenement ontextchanged
            label.removeTextChangedListener(textWatcher);
            internalAccessIp.removeTextChangedListener(textWatcher);
            externalAccessIp.removeTextChangedListener(textWatcher);
            externalAccessPort.removeTextChangedListener(textWatcher);
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The SSID item passes currentSite's ID to SSIDDialog. For a site not yet stored, this is
        // whatever non-positive ID SaveTask would treat as new.
        inflater.inflate(R.menu.site_edition, menu);
        MenuItem item = menu.findItem(R.id.miSsid);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SSIDDialog dialog = new SSIDDialog();
                Bundle args = new Bundle(1);
                args.putLong("SITEID", currentSite.getSiteID());
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(), null);
                return true;
            }
        });

        // En mode grandstream, ne plus afficher les options ssid et regid dans la barre d'action
        if(getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.miRegid).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The regid item is consumed here by returning true after showing the confirmation dialog,
        // so the superclass never sees it.
        if (item.getItemId() == R.id.miRegid) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(R.string.common_confirmation);
            adb.setMessage(getActivity().getString(R.string.confirm_remove_regid));
            adb.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setNegativeButton(R.string.common_cancel, null);
            adb.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Being synchronized, together with the isProgressBarVisible flag, means a second tap during a
     * running attempt returns at once. Unlike updateSave, this method reports errors in a dialog
     * and does not mark the fields.
     */
    private synchronized void connection(){

        if(isProgressBarVisible)
            return;
        isProgressBarVisible = true;

        String internalAccessIpString = internalAccessIp.getText().toString().trim();
        String externalAccessIpString = externalAccessIp.getText().toString().trim();
        String externalAccessPortString = externalAccessPort.getText().toString().trim();

        StringBuilder error = new StringBuilder();
        if((internalAccessIpString == null || internalAccessIpString.isEmpty()) && (externalAccessIpString == null || externalAccessIpString.isEmpty()) && (externalAccessPortString == null || externalAccessPortString.isEmpty())) {
            error.append(getString(R.string.site_edition_form_not_fill));
        }
        if(internalAccessIpString.length() > 0 && !Global.checkRegularExpression(getActivity().getString(R.string.regex_internal_access), internalAccessIpString)) {
            error.append(getString(R.string.camera_edition_local_ip_invalid));
        }

        try {
            // The port rule is the same as in updateSave: only a value above 65536 or text that
            // does not parse as an int adds the error.
            if(!TextUtils.isEmpty(externalAccessPortString) && Integer.parseInt(externalAccessPortString) > 0 && Integer.parseInt(externalAccessPortString) > 65536)
                error.append(getString(R.string.camera_edition_remote_port_valid));
        } catch (Exception e) {
            error.append(getString(R.string.camera_edition_remote_port_valid));
        }

        // Clearing the flag here lets the user correct the fields and try again.
        if(error.toString().length() > 0) {
            isProgressBarVisible = false;
            Global.displayAlertDialog(getString(R.string.common_error), error.toString(), getActivity()).show();
        } else {
            // Network access is reset first so that each attempt chooses again. The choice is: no
            // Wi-Fi gives REMOTE; Wi-Fi with an empty external field gives LOCAL; Wi-Fi with an
            // external address but an empty internal one gives REMOTE; Wi-Fi with both asks the
            // user. These tests use untrimmed text, so an external field holding only spaces
            // counts as filled.
            Global.getBaseApplication(getActivity()).setNetworkAccess(null);

            // Sans wifi, utiliser l'accès distant
            if(!NetworkManager.IsWifiConnected(getActivity())) {
                Global.getBaseApplication(getActivity()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
            }else {

                if(externalAccessIp.getText().toString() == null || externalAccessIp.getText().toString().isEmpty()) // Externel access est null alors geré la navigation local.
                    Global.getBaseApplication(getActivity()).setNetworkAccess(Session.NetworkAccessType.LOCAL);

                else {
                    if(internalAccessIp.getText().toString() == null || internalAccessIp.getText().toString().isEmpty()) // Local access is null  alors pas besoin de demander à l'utilisateur.
                        Global.getBaseApplication(getActivity()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                    else { // Proposer à l'utilisateur si il veux utiliser local ou remote.

                        // The callback sets the chosen access type and only then starts
                        // ConnectTask. isProgressBarVisible stays true while the chooser dialog is
                        // open.
                        LocalRemoteChooserDialog.OnLocalRemoteChoosed onLocalRemoteChoosed =  new LocalRemoteChooserDialog.OnLocalRemoteChoosed() {
                            @Override
                            public void onLocalRemoteChoosed(boolean isLocal) {
                                if(isLocal) {
                                    Global.getBaseApplication(getActivity()).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                                }
                                else {
                                    Global.getBaseApplication(getActivity()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                                }

                                new ConnectTask().execute();
                            }
                        };

                        LocalRemoteChooserDialog localRemoteChooserDialog = LocalRemoteChooserDialog.newInstance(onLocalRemoteChoosed);
                        localRemoteChooserDialog.show(getActivity().getSupportFragmentManager(), null);

                        // Return ici car sinon la tache sera lancer .. ( généralement on lance la tache aprés la sélection de local ou remote par l'utilisateur )
                        return;
                    }
                }
            }

            // Reached on every validated path except the one that shows the chooser, which returns
            // early and starts the task from its callback.
            new ConnectTask().execute();
        }
    }

    private synchronized void save() {
        // Requetes blocké
        if(isProgressBarVisible)
            return;

        isProgressBarVisible = true;

        String internalAccessIpString = internalAccessIp.getText().toString().trim();
        String externalAccessIpString = externalAccessIp.getText().toString().trim();
        String externalAccessPortString = externalAccessPort.getText().toString().trim();

        StringBuilder error = new StringBuilder();
        if((internalAccessIpString == null || internalAccessIpString.length() <= 0) && (externalAccessIpString == null || externalAccessIpString.length() <= 0) && (externalAccessPortString == null || externalAccessPortString.length() <= 0)) {
            error.append(getString(R.string.site_edition_form_not_fill));
        }
        if(internalAccessIpString.length() > 0 && !Global.checkRegularExpression(getActivity().getString(R.string.regex_internal_access), internalAccessIpString)) {
            error.append(getString(R.string.camera_edition_local_ip_invalid));
        }
        try {
            if(!TextUtils.isEmpty(externalAccessPortString) && externalAccessPortString.length() > 0 && Integer.parseInt(externalAccessPortString) > 0 && Integer.parseInt(externalAccessPortString) > 65536)
                error.append(getString(R.string.camera_edition_remote_port_valid));
        } catch (Exception e) {
            error.append(getString(R.string.camera_edition_remote_port_valid));
        }

        if(error.toString().length() > 0) {
            isProgressBarVisible = false;
            Global.displayAlertDialog(getString(R.string.common_error), error.toString(), getActivity()).show();
        } else {
            new SaveTask().execute();
        }
    }

    /**
     * Debounces saving: each call drops the pending run and reposts it 800 ms later. Typing "abc"
     * quickly therefore produces one save, 800 ms after the last key.
     */
    private synchronized void delayedSave() {
        if(!editMode)
            return;

        if(saveHandler != null)
            saveHandler.removeCallbacks(updateSave);

        saveHandler.postDelayed(updateSave, 800);
    }

    /**
     * Turning the option on records the flag, locks and greys the three address fields, and starts
     * a fresh lookup with the current UUID; a null or empty UUID makes that task end without a
     * result. Turning it off unlocks the fields and cancels the lookup. The activity's progress
     * indicator is hidden here because a cancelled AsyncTask runs onCancelled instead of
     * onPostExecute.
     */
    private void setEasylifeActive(boolean active) {
        currentSite.setEasyLifeEnabled(active);
        if(active) {
            externalAccessIp.setEnabled(false);
            externalAccessPort.setEnabled(false);
            internalAccessIp.setEnabled(false);

            internalAccessIp.setTextColor(getActivity().getResources().getColor(R.color.belritix_darkgray));
            externalAccessIp.setTextColor(getActivity().getResources().getColor(R.color.belritix_darkgray));
            externalAccessPort.setTextColor(getActivity().getResources().getColor(R.color.belritix_darkgray));

            easylifeTask = new EasylifeTask();
            easylifeTask.execute(currentSite.getUuid());
        } else {
            externalAccessIp.setEnabled(true);
            externalAccessPort.setEnabled(true);
            internalAccessIp.setEnabled(true);

            internalAccessIp.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));
            externalAccessIp.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));
            externalAccessPort.setTextColor(getActivity().getResources().getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.color.belritix_white : R.color.black));

            if(easylifeTask != null)
                easylifeTask.cancel(true);

            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Results that arrive while the fragment is not resumed are dropped. The port is turned into
     * text by concatenation, so 8443 becomes "8443". These setText calls go through the
     * TextWatcher, which in edit mode schedules a save.
     */
    private void setEasylifeData(String uuid, String ip, int port) {
        if(!isResumed())
            return;

        currentSite.setUuid(uuid);
        externalAccessIp.setText(ip);
        externalAccessPort.setText("" + port);
    }

    public void showToast(String pMessage) {
        Toast.makeText(getActivity(), pMessage, Toast.LENGTH_LONG).show();
    }


    // Cette classe permet ajouter l'objet dans la base, cela permet parfois de mettre à jour l'objet

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * A null value means success. It holds "CONFIGURATION_EXIST" when a new site matches an
         * existing configuration, and "ADD_FAIL" when any exception occurs during the database
         * work.
         */
        private String validationResult;
        @Override
        protected void onPreExecute() {
            validationResult = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled() || getActivity() == null)
                return null;

            SiteDAL dal = null;
            try {
                // Every widget value is copied into currentSite before it is written, so the
                // stored row reflects the form as it is when the task runs.
                currentSite.setLabel(label.getText().toString().trim());
                currentSite.setInternalAccess(internalAccessIp.getText().toString().trim());
                currentSite.setExternalAccess(externalAccessIp.getText().toString().trim());
                currentSite.setExternalPort(externalAccessPort.getText().toString().trim());
                currentSite.setEasyLifeEnabled(cbEasylife.isChecked());
                currentSite.setFavorite(cbIsFavorite.isChecked());
                currentSite.setAutoConnect(cbAutoConnect.isChecked());

                dal = new SiteDAL(getActivity());
                // A positive site ID marks a row that is already stored, so it is updated.
                // Otherwise a duplicate check runs before the insert.
                if(currentSite.getSiteID() > 0) {
                    dal.update(currentSite);
                } else {
                    if (dal.configurationExist(currentSite)) {
                        validationResult = "CONFIGURATION_EXIST";
                    } else {
                        dal.insert(currentSite);
                    }
                }

                // When the form is hosted in the list activity, that list is reloaded so it shows
                // the change.
                if(getActivity() instanceof v2_SiteListActivity)
                    ((v2_SiteListActivity) getActivity()).reload();

            } catch (Exception e) {
                validationResult = "ADD_FAIL";
                ThrowableExtension.printStackTrace(e);
            } finally {
                // The DAL is closed on every outcome, including after an exception.
                if(dal != null)
                    dal.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (isCancelled() || getActivity() == null)
                return;

            // The flag is cleared before the abort check, so a failed save still unblocks
            // connection(). No failure message is shown from here.
            isProgressBarVisible = false;
            // Abort process
            if(validationResult != null)
                return;

            // Finish process
            if(getActivity() instanceof v2_SiteFormActivity) {
                Intent returnData = new Intent();
                getActivity().setResult(Activity.RESULT_OK, returnData);
            }
        }
    }


    // cette task permet de recuperer l'adresse ip et le port https de easylife à l'aide son uuid.

    private class EasylifeTask extends AsyncTask<String, Void, Void> {

        private String uuid;
        private String external_ip;
        private int external_port;
        /**
         * Starts out false and becomes true only when the response carries an IP and a non-zero
         * HTTPS port.
         */
        private boolean succeeded;

        @Override
        protected void onPreExecute() {
            uuid = null;
            external_ip = null;
            // Shows the activity's indeterminate progress indicator. onPostExecute hides it, or
            // setEasylifeActive(false) hides it when the task is cancelled.
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(String... params) {
            if(isCancelled() || getActivity() == null)
                return null;

            uuid = params[0];
            // A missing UUID ends the task with succeeded still false, so onPostExecute only hides
            // the progress indicator.
            if(uuid == null || uuid.isEmpty())
                return null;

            try {
                // Get the inputStream
                InputStream is = NetworkManager.HttpsGetInputStream("https://update.homeportal.example:9443/LDWS/rs/portmap/" + uuid, getActivity());

                // The UUID is appended to a fixed lookup path. A null stream ends the task without
                // a result.
                if(is == null)
                    return null;

                InputStreamReader stream = new InputStreamReader(is);


                Easylife result = new Easylife();
                JsonParser parser=new JsonParser();

                JsonElement el;
                try {
                    // Gson parses the whole body. The reader is closed even when parsing throws,
                    // and the exception then reaches the outer catch.
                    el=parser.parse(stream);
                } finally {
                    stream.close();
                }
                // Each key is optional. A body with only "ip" and "port_https" sets those two
                // fields and leaves the other ports at the Easylife object's own defaults. A value
                // of the wrong type makes getAsString or getAsInt throw, which the outer catch
                // handles.
                if(el.isJsonObject())
                {
                    JsonObject r=el.getAsJsonObject();

                    if(r.has("ip"))result.ip=r.get("ip").getAsString();
                    if(r.has("port_https"))result.port_https=r.get("port_https").getAsInt();
                    if(r.has("port_pc"))result.port_pc=r.get("port_pc").getAsInt();
                    if(r.has("port_socket"))result.port_socket=r.get("port_socket").getAsInt();

                }

                // Ne retenir que une ip et un port https non nul
                if(result != null && result.ip != null && result.port_https != null && result.port_https.intValue() != 0) {
                    external_ip = result.ip;
                    if(result.port_https != null)
                        external_port = result.port_https;

                    succeeded = true;
                }

            }catch(Exception e) {
                // On any failure the UUID is cleared and succeeded is forced to false, so nothing
                // is written back to the form.
                uuid = null;
                succeeded = false;
                ThrowableExtension.printStackTrace(e);
            }

            return null;
        }

        private Easylife readMessage(JsonReader reader) throws IOException {
            Integer port_pc = null;
            Integer port_https = null;
            Integer port_socket = null;
            String ip = null;
            Easylife result = new Easylife();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("ip")) {
                    ip = reader.nextString();
                } else if (name.equals("port_https")) {
                    port_https = reader.nextInt(); //read as int
                } else if (name.equals("port_pc")) {
                    port_pc = reader.nextInt(); // read as int
                } else if (name.equals("port_socket")) {
                    port_socket = reader.nextInt(); // read as int
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            result.ip = ip;
            result.port_https = port_https;
            result.port_pc = port_pc;
            result.port_socket = port_socket;
            return result;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (isCancelled() || getActivity() == null)
                return;

            // The form is updated only on success; setEasylifeData then applies its own check that
            // the fragment is resumed.
            if(succeeded)
                setEasylifeData(uuid, external_ip, external_port);

            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Cette classe permet de recuperer la liste des sites du serveur.
     */
    private class ConnectTask extends AsyncTask<Void, Void, ArrayList<Site>> {
        /**
         * Set only in the catch block of doInBackground, and shown by onPostExecute when the
         * result is null.
         */
        private String errorMessage;
        @Override
        protected void onPreExecute() {
            // The dialog is kept in a fragment field so that onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.common_loading_title), getActivity().getString(R.string.common_loading_content));
        }

        @Override
        protected ArrayList<Site> doInBackground(Void... params) {

            if(isCancelled() || getActivity() == null)
                return null;

            try {
                // External general and parameter entities are switched off. A parser that rejects
                // these feature names throws, the exception is ignored, and parsing goes on.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // Fonctionnalité non supportée par ce parseur
                }
                SAXParser parser = factory.newSAXParser();
                GetSitesParser xmlparser = new GetSitesParser();

                // The URL prefix comes from the three raw, untrimmed field values, followed by two
                // path strings from resources. The response stream is fed to GetSitesParser, which
                // collects the Site list.
                parser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(getActivity(), internalAccessIp.getText().toString(), externalAccessIp.getText().toString(), externalAccessPort.getText().toString()) + getActivity().getString(R.string.ws_domobox_mobile) + getActivity().getString(R.string.ws_get_sites), getActivity()), xmlparser);

                ArrayList<Site> result = xmlparser.getSites();
                // The loop variable shadows the fragment's currentSite field, so inside the loop
                // currentSite is each fetched Site. Each picture URL uses the same prefix plus the
                // site's picture key and the mobile size.
                for(Site currentSite : result) {
                    // Construisez l'url du service web pour récuperer l'image.
                    currentSite.setPicture_url(NetworkManager.GeneratePrefixUrl(getActivity(), internalAccessIp.getText().toString(), externalAccessIp.getText().toString(), externalAccessPort.getText().toString()) + "DomoBox/Picture/GetTrueContent?picture_key=" + currentSite.getPicture_key() + "&size_dtyp=MOBILE");
                }

                return result;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                errorMessage = getActivity().getString(R.string.site_edition_server_not_found);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Site> param) {
            if (isCancelled() || getActivity() == null)
                return;

            // Clears the guard flag and dismisses the loading dialog before handling the result,
            // so a new attempt can start afterwards.
            isProgressBarVisible = false;
            progressDialog.cancel();

            // A null list means failure, an empty list brings up the "no sites" alert, and a
            // non-empty list opens the association screen.
            if(param != null) {
                // Si la liste est vide alors sorrie
                if(param.size() == 0) {
                    Global.displayAlertDialog(getString(R.string.PasDeSites), getActivity());
                }

                // Lancer la page d'asssociation des sites avec les configurations.
                if(param.size() > 0) {
                    // Before launching, the form's label, addresses, port and Easylife state are
                    // copied into currentSite; the favorite and auto-connect flags are not copied
                    // here. The site is passed along with the fetched list.
                    Intent intent = new Intent(getActivity(), v2_SiteCreationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Sauvegarder la configuration en cours
                    currentSite.setLabel(label.getText().toString().trim());
                    currentSite.setInternalAccess(internalAccessIp.getText().toString().trim());
                    currentSite.setExternalAccess(externalAccessIp.getText().toString().trim());
                    currentSite.setExternalPort(externalAccessPort.getText().toString().trim());
                    currentSite.setEasyLifeEnabled(cbEasylife.isChecked());

                    intent.putExtra("CURRENT_SITE", currentSite);
                    intent.putExtra("SITE_ARRAY", param);
                    getActivity().startActivity(intent);
                }
            } else {
                // Mauvaise connexion ( pas de serveur detecté )
                Global.getBaseApplication(getActivity()).setNetworkAccess(null);
                // Network access is reset so the next attempt chooses again, and the error text
                // set in doInBackground is shown to the user.
                Global.displayAlertDialog(getString(R.string.site_edition_server_not_found), errorMessage, getActivity()).show();
            }
        }
    }
}
