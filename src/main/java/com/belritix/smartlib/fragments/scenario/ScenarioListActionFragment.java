/*
 * Shows the tasks of one Scenario, handed in through the fragment arguments, in a drag-sort list,
 * and offers menu actions to run the scenario after a confirmation, write it to an NFC tag, toggle
 * it as a favorite and switch its auto activation. newInstance stores the scenario in the
 * arguments, onCreate reads it back, onCreateView builds an empty adapter and starts the favorite
 * lookup, and onResume fills the adapter from the scenario's tasks. The background tasks report
 * back through setIsFavorite and setIsModeAutoOn, which store a flag and invalidate the options
 * menu. onCreateOptionsMenu then rebuilds the favorite icon and switch state from the fields
 * isFavorite and isModeAutoOn. A favorite toggle writes through FavoriteDAL and then re-reads the
 * stored state, so the icon ends up matching the database.
 */
package com.belritix.smartlib.fragments.scenario;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.ScenarioContentAdapter;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.mobeta.android.dslv.DragSortListView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.action.DeviceActionEnum;

import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

/**
 * Needs the scenario in its arguments, so it should be created through newInstance rather than the
 * bare constructor.
 */
public class ScenarioListActionFragment extends Fragment {

    private DragSortListView listView;
    /**
     * Created empty in onCreateView and filled in onResume.
     */
    private ScenarioContentAdapter adapter;

    // Décrit la scenario courant dont le contenu est à afficher
    private Scenario currentScenario;

    /**
     * Mirrors whether a favorite row exists for this scenario and site. It starts false, so the
     * icon shows "not favorite" until GetFavoriteTask finishes.
     */
    private boolean isFavorite = false;
    /**
     * Drives the checked state of the auto switch each time the menu is rebuilt. It changes only
     * after a server call succeeds or a failure resets it.
     */
    private boolean isModeAutoOn = false;

    // Retourne un nouveau fragment listant les actions du scenario fourni
    public static final ScenarioListActionFragment newInstance(Scenario scenario) {
        ScenarioListActionFragment fragment = new ScenarioListActionFragment();
        // The bundle capacity is 1 because only the scenario is stored. The key "intent_scenario"
        // must match the one read in onCreate.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("intent_scenario", scenario);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is absent, currentScenario stays null.
        if (getArguments().containsKey("intent_scenario")) {
            currentScenario = (Scenario) getArguments().getSerializable("intent_scenario");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dashboard_device_list, container, false);
        view.setBackgroundColor(Color.TRANSPARENT);

        if (currentScenario != null) {
            // Ajoute le titre de la page
            getActivity().setTitle(currentScenario.getLabel());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(getActivity().getString(R.string.action_bar_scenarios));
        }

        // Initialise la liste des actions
        listView = (DragSortListView) view.findViewById(R.id.dslvContentList);
        // The list starts empty and gets its data in onResume, so it is reloaded every time the
        // fragment comes back to the foreground.
        adapter = new ScenarioContentAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // A null activate_state means the scenario has no auto mode; the flag stays false and the
        // menu hides the switch. Boolean.parseBoolean gives true only for "true" in any case, so a
        // value such as "1" yields false.
        if (currentScenario.getActivate_state() != null) {
            isModeAutoOn = Boolean.parseBoolean(currentScenario.getActivate_state());
        }

        // The favorite state is looked up off the UI thread for the current site id and scenario
        // key. The result arrives through setIsFavorite, which redraws the menu.
        new GetFavoriteTask(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), currentScenario.getScenario_key()).execute();

        return view;
    }

    @Override
    public void onResume() {
        // Chargement des données du scénario et rafraichissement de l'adapter
        adapter.refreshAdapter(currentScenario.getTasks().getTask());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu, so every item's state must be derived
     * from the fragment fields here and not kept elsewhere.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // Initialise le menu
        inflater.inflate(R.menu.scenario_action_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Gestion du nfc menu
        final MenuItem actionNFC = menu.findItem(R.id.action_nfc);
        if(actionNFC != null){
            // NfcManager only exists from API level 10. On older devices, or when the device
            // reports no default NFC adapter, the NFC item is hidden.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                // Gestion du NFC
                NfcManager nfcManager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);
                NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();
                if (mNfcAdapter != null) {
                    actionNFC.setVisible(true);
                }
                else{
                    actionNFC.setVisible(false);
                }
            }
            else{
                actionNFC.setVisible(false);
            }
        }
        // Gestion du menu spécific à Grandstream
        if(getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
            actionNFC.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Gestion de la sauvegarde de l'ordre dans le menu
        MenuItem actionSort = menu.findItem(R.id.action_sort);
        if(actionSort != null){
            // Saving the order is never offered on this screen, so the sort item is always hidden.
            actionSort.setVisible(false);
            // Gestion du menu spécific à Grandstream
            if(getActivity() != null && getActivity().getApplication() != null
                    && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
                actionSort.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        MenuItem item = menu.findItem(R.id.action_favorite);
        if (item != null) {
            // The icon reflects the last state read from the database or set by a toggle.
            if (isFavorite == true) {
                item.setIcon(R.drawable.icon_favorite);
            } else {
                item.setIcon(R.drawable.ic_action_not_important);
            }
            // Gestion du menu spécific à Grandstream
            if(getActivity() != null && getActivity().getApplication() != null
                    && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // Gestion du menu actionAutoSwitch
        MenuItem actionAutoSwitch = menu.findItem(R.id.action_auto_switch);
        if(actionAutoSwitch != null){
            // The switch is shown only for scenarios that carry an activation state.
            if(currentScenario != null && currentScenario.getActivate_state() != null) {
                View actionSwitch = actionAutoSwitch.getActionView();
                final CompoundButton cbAuto = (CompoundButton) actionSwitch.findViewById(R.id.cbAuto);
                // The checked state is restored before the listener is attached, so setting it on
                // this freshly inflated view does not fire a server request.
                cbAuto.setChecked(isModeAutoOn);
                menu.findItem(R.id.action_auto_switch).setVisible(true);
                cbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each user toggle sends the new value to the server. isModeAutoOn changes
                        // only in the task's onPostExecute.
                        new SetActivateScenarioTask((AppCompatActivity) getActivity(), currentScenario.getScenario_key(), isChecked).execute();
                    }
                });
            }else{
                menu.findItem(R.id.action_auto_switch).setVisible(false);
            }
            // Gestion du menu spécific à Grandstream
            if(getActivity() != null && getActivity().getApplication() != null
                    && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
                actionAutoSwitch.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // Gestion du menu spécific à Grandstream
        if(getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
            menu.findItem(R.id.action_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Running the scenario always goes through a confirmation dialog, and nothing happens when
        // no scenario was supplied.
        if (item.getItemId() == R.id.action_play) {
            if (currentScenario != null) {
                showConfirmationDialog();
            }
            return true;
        } else if (item.getItemId() == R.id.action_nfc) {

            final Intent intent = new Intent(getActivity(), TagNFCSaveScenario.class);
            // The scenario travels under the same "intent_scenario" key used by the fragment
            // arguments.
            intent.putExtra("intent_scenario", (Serializable) currentScenario);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.action_favorite) {

            // The icon flips at once as feedback. SetFavorite then persists the change and
            // re-reads the stored state, so a failed write puts the icon back to what the database
            // holds.
            if (isFavorite) {
                item.setIcon(R.drawable.ic_action_not_important);
                new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), currentScenario.getScenario_key(), false).execute();
            } else {
                item.setIcon(R.drawable.icon_favorite);
                new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), currentScenario.getScenario_key(), true).execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds or removes the favorite row for one scenario key and site on a worker thread, then
     * triggers a fresh read of the state.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {

        private Context context;
        private long siteId;
        private String target_key;
        private boolean isFavorite;

        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            FavoriteDAL dal = null;
            try {
                dal = new FavoriteDAL(context);
                if (isFavorite == true) {
                    // The existence check keeps a second toggle-on from inserting a duplicate row.
                    if (!dal.itemExist(target_key, FavoriteCategory.SCENARIO, siteId)) {
                        Favorite favorite = new Favorite(siteId, target_key, FavoriteCategory.SCENARIO.getValue());
                        dal.insert(favorite, siteId);
                    }
                } else {
                    // Removal is by key and site only, without passing the SCENARIO category.
                    dal.delete(target_key, siteId);
                }
            } catch (Exception ex) {
                // Errors are only printed; onPostExecute still runs the re-read, so the UI shows
                // whatever state was actually stored.
                ex.printStackTrace();
            } finally {
                // The DAL is closed in every case, including when its constructor succeeded but a
                // later call threw.
                if (dal != null) {
                    dal.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Re-reading rather than trusting the requested value keeps isFavorite in step with
            // the database.
            new GetFavoriteTask(context, siteId, target_key).execute();
        }
    }

    /**
     * Reads whether the scenario is a favorite for the given site and passes the answer to
     * setIsFavorite.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private long siteId;
        private String target_key;

        public GetFavoriteTask(Context context, long siteId, String target_key) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Any failure to open or query the DAL leaves the answer false.
            boolean isFavorite = false;
            FavoriteDAL dal = null;

            try {
                dal = new FavoriteDAL(context);
                isFavorite = dal.itemExist(target_key, FavoriteCategory.SCENARIO, siteId);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (dal != null) {
                    dal.close();
                }
            }

            return isFavorite;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setIsFavorite(result);
        }
    }

    /**
     * Affiche un dialog d'alerte demandant la confirmation de l'action à réaliser avant d'effectuer la suite.
     */
    private void showConfirmationDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog_Alert);

        alertDialog.setTitle(R.string.common_confirmation);

        // Wraps the label in quotes between two localized halves. For a label Morning the message
        // reads left text, then "Morning", then right text, with single spaces around the quoted
        // part.
        String msg = getActivity().getString(R.string.confirm_launch_left) + " \"" + currentScenario.getLabel() + "\" " + getActivity().getString(R.string.confirm_launch_right);
        alertDialog.setMessage(msg);

        // Gestion du bouton OK
        alertDialog.setPositiveButton(R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the run request before closing the dialog. The request is
                        // asynchronous, so the dialog does not wait for the server.
                        executeAction();
                        dialog.cancel();
                    }

                });

        // Gestion du bouton Annuler
        alertDialog.setNegativeButton(R.string.common_cancel, null);

        // Affichage du dialog
        alertDialog.create().show();
    }

    private void executeAction() {
        // A null task key with the RUN action targets the whole scenario rather than one of its
        // tasks.
        executeOneActionRequest(currentScenario.getScenario_key(), null, DeviceActionEnum.RUN.toString());
    }

    private void executeOneActionRequest(final String object_key, String task_key, final String action) {
        ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(object_key, task_key, action);
        ExecuteOneActionRequest.executeAsync(args, new BaseRequest.Callback() {
            @Override
            public void onResponse(RequestArgs rArgs, RequestResponse rResponse) {
                // Only failures are looked at, by calling isAuthorizationByPass on the response. A
                // success produces no feedback on this screen.
                if (rResponse.isSuccessful == false) {
                    rResponse.isAuthorizationByPass();
                }
            }
        });
    }

    /**
     * Sends the new auto-activation flag for one scenario to the server with a blocking progress
     * dialog, then updates the scenario and the menu switch according to the outcome.
     */
    private class SetActivateScenarioTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private AppCompatActivity activity;
        private String scenario_key;
        private boolean activate;
        private boolean success = false;

        public SetActivateScenarioTask(AppCompatActivity context, String scenario_key, boolean activate) {
            this.activity = context;
            this.scenario_key = scenario_key;
            this.activate = activate;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and cancelled in onPostExecute
            // whatever the outcome.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_loading_title),
                    activity.getString(R.string.common_loading_content));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser;

                parser = factory.newSAXParser();
                ExecuteActionParser response_doc = new ExecuteActionParser();


                // The URL is the site prefix built from internal access, external access and port,
                // then the scenario and set-activate path strings, then the session_key, site_key,
                // scenario_key and activate query parameters. For example, activate true ends the
                // URL with "&activate=true".
                StringBuffer setActivationServiceUrl = new StringBuffer();
                setActivationServiceUrl.append(NetworkManager.GeneratePrefixUrl(activity,
                        Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalPort()));
                setActivationServiceUrl.append(activity.getString(R.string.ws_domobox_scenario));
                setActivationServiceUrl.append(activity.getString(R.string.ws_set_activate));
                setActivationServiceUrl.append("?session_key=");
                setActivationServiceUrl.append(Global.getBaseApplication(activity).getSessionKey());
                setActivationServiceUrl.append("&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                setActivationServiceUrl.append("&scenario_key=" + scenario_key);
                setActivationServiceUrl.append("&activate=" + Boolean.toString(activate));
                // The stream is closed in the finally block even when parsing throws.
                InputStream inputStream = NetworkManager.HttpsGetInputStream(setActivationServiceUrl.toString(), activity);
                try {
                    parser.parse(inputStream, response_doc);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                // Success means only that the request and the parse finished without an exception;
                // the parsed content is not examined here.
                success = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.cancel();
            if (!success) {
                // On failure the previous value is set again. This invalidates the menu, so the
                // switch the user flipped springs back to the stored state.
                setIsModeAutoOn(isModeAutoOn);
                return;
            }
            // Stored as the text "true" or "false", so parsing it again in onCreateView gives the
            // same flag.
            currentScenario.setActivate_state("" + activate);
            // Raises the shared refreshScenarios flag in ResourcesSingleton after a successful
            // change.
            ResourcesSingleton.getInstance().refreshScenarios = true;

            setIsModeAutoOn(activate);
        }

    }

    private void setIsFavorite(boolean value) {
        isFavorite = value;
        // The activity may be gone when a background task finishes. The flag is still stored, but
        // the menu is redrawn only while the fragment is attached.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setIsModeAutoOn(boolean value) {
        // Same pattern as setIsFavorite: store the flag, then rebuild the menu so the switch shows
        // it.
        isModeAutoOn = value;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

}
