/*
 * Lists the gateway boxes that DiscoverManager finds on the local network, lets the user pick one,
 * and from there starts a connection, a manual site form or a demo site. While the screen is
 * resumed it is registered as a discovery listener. Each response is stored in the SSID and server
 * tables, turned into a Box and passed on the UI thread to BoxSelectionAdapter, which drops
 * duplicates, keeps the list sorted and enables Connect once any box is known. Connect fetches the
 * site list over HTTPS from the chosen host in ConnectTask and opens the site creation screen.
 * Demo stores a demo site with its cameras in DemoTask and opens the site list.
 * isProgressBarVisible is the shared flag that stops connect and startDemo from starting a second
 * task while one runs.
 */
package com.belritix.smartlib.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.core.DiscoverManager;
import com.belritix.domobox.discover.DiscoverResponseBody;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ComparatorBoxes;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.GetSitesParser;

import data.Session;
import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.SsidDAO;
import data.server.SsidManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.Box;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing OnBoxReceivedListener lets DiscoverManager call onBoxReceived, which touches the
 * adapter only through runOnUiThread.
 */
public class v2_SiteDiscoverActivity extends BaseActivity implements ldActivityInterface, DiscoverManager.OnBoxReceivedListener{

    /**
     * These two values are stored in DemoTask.validationResult when it returns null, and tell
     * onPostExecute which alert to show.
     */
    public static final String CONFIGURATION_EXIST = "CONFIGURATION_EXIST";
    public static final String ADD_FAIL = "ADD_FAIL";

    public static final int BOX_SELECTION_RESULT        = 1337;

    public static final String RESULT_IP = "RESULT_IP";

    private Button                  bDemo, bManual, bConnect;
    private ListView                lvPasserelle;
    /**
     * Set by connect and startDemo, and cleared in the onPostExecute of ConnectTask and DemoTask,
     * so at most one of the two tasks is started until the previous one has finished.
     */
    boolean                         isProgressBarVisible = false;
    private BoxSelectionAdapter     boxAdapter;
    /**
     * Shared by ConnectTask, which shows it in onPreExecute and cancels it in onPostExecute.
     */
    private ProgressDialog          progressDialog;

    /**
     * Both managers write through the content resolver and are used only by onBoxReceived, which
     * cannot run before onResume has registered the listener.
     */
    private ServerManager           serverManager;
    private SsidManager             ssidManager;

    private static Logger log = LoggerFactory.getLogger(v2_SiteDiscoverActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // This replaces the process-wide default handler, so an uncaught exception on any thread
        // is logged under LD_TAG and then passed on to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.d("LD_TAG", e.toString(), e);
                // When no default handler was installed before, the exception is only logged.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        setContentView(R.layout.activity_site_discover);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // For the isGrandstreamType variant the toolbar is still installed as the action bar, but
        // it is hidden.
        if (getBaseApplication().isGrandstreamType()) {
            getSupportActionBar().hide();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);



        if (getBaseApplication().isGrandstreamType()) {
            ImageView img = (ImageView) findViewById(R.id.ivLogo);

            // The logo is shrunk to 20dp high with 5dp top and bottom margins; the cast needs the
            // logo's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            params.height = DimensionHelper.convertOneDpToPixel(20, this);
            params.setMargins(0, DimensionHelper.convertOneDpToPixel(5, this), 0, DimensionHelper.convertOneDpToPixel(5, this));
            img.setLayoutParams(params);
        }

        serverManager = new ServerManager(getContentResolver());
        ssidManager = new SsidManager(getContentResolver());

        // bConnect must be assigned before the adapter is created, because the adapter's
        // notifyDataSetChanged enables or disables it.
        bConnect       = (Button)findViewById(R.id.bConnect);
        bDemo          = (Button)findViewById(R.id.bDemo);
        bManual		   = (Button)findViewById(R.id.bManual);
        lvPasserelle   = (ListView)findViewById(R.id.lvpasserelle);

        // Single choice is kept by hand: the check mark of every other visible row is hidden and
        // unchecked, then the tapped row is checked. Rows that are off screen get their mark later
        // in getView, from the checked position.
        lvPasserelle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Un element a ete selectionne.
                // On decoche tous les autres elements.

                for (int i = 0; i < lvPasserelle.getChildCount(); i++) {
                    // Child index i maps to adapter position firstVisible + i; with row 3 first on
                    // screen, child 2 is position 5.
                    int childPosition = lvPasserelle.getFirstVisiblePosition() + i;
                    if (childPosition != position) {
                        lvPasserelle.setItemChecked(childPosition, false);
                        lvPasserelle.getChildAt(i).findViewById(R.id.checked).setVisibility(View.GONE);
                    }
                }

                lvPasserelle.setItemChecked(position, true);
                // Subtracting the first visible position turns the adapter position back into a
                // child index; the tapped row is on screen, so that index is in range.
                lvPasserelle.getChildAt(position - lvPasserelle.getFirstVisiblePosition()).findViewById(R.id.checked).setVisibility(View.VISIBLE);
            }
        });

        boxAdapter = new BoxSelectionAdapter(this);
        lvPasserelle.setAdapter(boxAdapter);


        // Actions.
        bConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect();
            }
        });

        bDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDemo();
            }
        });

        bManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(v2_SiteDiscoverActivity.this, v2_SiteFormActivity.class);
                    // The form is prefilled with an address and a name only when a box is checked;
                    // otherwise it opens empty.
                    if (lvPasserelle != null && boxAdapter.getCount() > 0 && lvPasserelle.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                        Box box = (Box)boxAdapter.getItem(lvPasserelle.getCheckedItemPosition());

                        // The friendly name comes from the discovery response; when it is missing,
                        // the host address is shown as the name.
                        String serverName = box.getFriendlyName();
                        if(serverName == null)
                            serverName = box.getHostname();

                        intent.putExtra(v2_SiteFormActivity.IP_ADDRESS, box.getHostname());
                        intent.putExtra(v2_SiteFormActivity.SERVER_NAME, serverName);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        ImageView background = (ImageView) findViewById(R.id.ivBackground);
        try {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // A background that matches the orientation is picked; an OutOfMemoryError while
                // decoding it is swallowed and the background is left unset.
                background.setImageResource(R.drawable.default_background_land);
            } else {
                background.setImageResource(R.drawable.default_background_port);
            }
        } catch(OutOfMemoryError ex) {

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Refresh calls send() on the shared DiscoverManager, and returning true marks the click
        // as handled.
        MenuItem menuItem = menu.add("Refresh");
        menuItem.setIcon(R.drawable.ic_action_refresh)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        com.belritix.core.DiscoverManager.getInstance().send();
                        return true;
                    }
                })
                .setShowAsAction(getBaseApplication().isGrandstreamType() ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (boxAdapter != null) {
            // keys and known are cleared together so that no stale key blocks a box from being
            // added again; notifyDataSetChanged then disables Connect until a new response
            // arrives.
            boxAdapter.known.clear();
            boxAdapter.keys.clear();
            boxAdapter.notifyDataSetChanged();
        }
        // Added here and removed in onPause, so responses reach the adapter only while this screen
        // is in the foreground.
        com.belritix.core.DiscoverManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        com.belritix.core.DiscoverManager.getInstance().removeListener(this);

        super.onPause();
    }



    // Quand on simule.
    private class DemoTask extends AsyncTask<Void, Void, ArrayList<StockedSite>> {
        /**
         * Set only on the paths where doInBackground returns null.
         */
        private String validationResult = null;

        public DemoTask() {}

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<StockedSite> doInBackground(Void... params) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this null is not
            // passed to onPostExecute.
            if (isCancelled()) {
                return null;
            } else {
                SiteDAL siteDAL = null;
                CameraDAL cameraDAL = null;
                try {
                    siteDAL = new SiteDAL(v2_SiteDiscoverActivity.this);
                    cameraDAL = new CameraDAL(v2_SiteDiscoverActivity.this);

                    // The demo site is filled with fixed "DEMO" values; id 0 is replaced by the id
                    // that insert returns.
                    StockedSite site = new StockedSite(
                            0,
                            "DEMO",
                            getString(R.string.common_site_demo),
                            getString(R.string.guest),
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            "DEMO",
                            false,
                            null,
                            false,
                            null,
                            false,
                            false
                    );

                    // When the same configuration is already stored, nothing is inserted and
                    // onPostExecute shows the "already exists" alert.
                    if (siteDAL.configurationExist(site)) {
                        validationResult = CONFIGURATION_EXIST;
                        return null;
                    } else {
                        // On ajoute le site a la base. On recupere l'id attribue par la base.
                        site.setSiteID(siteDAL.insert(site));

                        // On genere les cameras du site de demo.
                        cameraDAL.generateDemoCameraData(v2_SiteDiscoverActivity.this, site.getSiteID());

                        // Returns every stored site, the new demo site included, for the site list
                        // screen.
                        return siteDAL.getAll();
                    }
                } catch (Exception e) {
                    // Any failure in the DAL constructors, insert or camera generation ends as
                    // ADD_FAIL. The finally block closes both DALs on every path, including the
                    // early return above.
                    validationResult = ADD_FAIL;
                    e.printStackTrace();
                    return null;
                } finally {
                    // A DAL is still null here when its constructor threw.
                    if (siteDAL != null) {
                        siteDAL.close();
                    }
                    if (cameraDAL != null) {
                        cameraDAL.close();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<StockedSite> sites) {
            try {
                if (sites != null) {
                    // On a tout enregistre.
                    Intent intent = new Intent(v2_SiteDiscoverActivity.this, v2_SiteListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The list goes into a Bundle under "SITE_ARRAY", and that Bundle under
                    // "bundle", so the receiver has to unpack both levels. FLAG_ACTIVITY_CLEAR_TOP
                    // removes any activities above an existing site list, and finish takes this
                    // screen out of the back stack.
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("SITE_ARRAY", sites);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // il y a eu un probleme avec la base de donnees. On previent l'utilisateur.
                    if (validationResult.equals(CONFIGURATION_EXIST)) {
                        // La configuration existe deja.
                        Global.displayAlertDialog(getString(R.string.user_selection_validation_exist), v2_SiteDiscoverActivity.this).show();
                    } else {
                        // Le site n'a pas ete ajoute.
                        Global.displayAlertDialog(getString(R.string.common_error), v2_SiteDiscoverActivity.this).show();
                    }
                }
            } catch (Exception e) {
            }
            // On permet a nouveau d'appuyer sur un bouton.
            isProgressBarVisible = false;
        }
    }


    /**
     * Runs with one StockedSite that carries only the box address. It fetches the site list from
     * that host and hands it to the site creation screen.
     */
    private class ConnectTask extends AsyncTask<StockedSite, Void, ArrayList<Site>> {
        /**
         * Set only in the catch of doInBackground, and shown as the alert message when the result
         * is null.
         */
        private String errorMessage;
        private StockedSite currentSite = null;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(v2_SiteDiscoverActivity.this, getString(R.string.common_loading_title), getString(R.string.common_loading_content));
        }

        @Override
        protected ArrayList<Site> doInBackground(StockedSite... params) {
            if (isCancelled()) {
                return null;
            } else {
                // Only the first argument is read; connection passes exactly one site.
                currentSite = params[0];
                // On recupere la liste des sites disponibles.
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    try {
                        // The external entity features are turned off where the parser accepts
                        // them. A parser that rejects the feature names throws here, and parsing
                        // goes on with its defaults.
                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // Option non supportee par cette implementation du parseur.
                    }
                    SAXParser sp = spf.newSAXParser();
                    GetSitesParser parser = new GetSitesParser();

                    // The URL is the host prefix from NetworkManager followed by two string
                    // resources, the mobile web service path and the get-sites endpoint.
                    String url = NetworkManager.GeneratePrefixUrl(v2_SiteDiscoverActivity.this, currentSite.getInternalAccess(), "", "") + getString(R.string.ws_domobox_mobile) + getString(R.string.ws_get_sites);
                    InputStream inputStream = NetworkManager.HttpsGetInputStream(url, v2_SiteDiscoverActivity.this);

                    try {
                        // The stream is closed in the finally block whether or not parsing throws.
                        sp.parse(inputStream, parser);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // On recupere le resultat de la requete.
                    ArrayList<Site> sites = parser.getSites();
                    for (Site site : sites) {
                        // Each site gets a picture URL built from the same host prefix plus its
                        // picture key and the MOBILE size.
                        site.setPicture_url(NetworkManager.GeneratePrefixUrl(v2_SiteDiscoverActivity.this, currentSite.getInternalAccess(), "", "") + "DomoBox/Picture/GetTrueContent?picture_key=" + site.getPicture_key() + "&size_dtyp=MOBILE");
                    }

                    return sites;
                } catch (Exception e1) {
                    errorMessage = getString(R.string.site_edition_server_not_found);
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Site> sites) {
            // The flag is cleared first, so Connect or Demo can be used again whatever the
            // outcome.
            isProgressBarVisible = false;
            progressDialog.cancel();

            // There are three outcomes: null shows the server-not-found alert, an empty list shows
            // the no-sites alert, and anything else opens site creation.
            if (sites != null) {
                // On a bien recupere la liste des sites.
                if (sites.size() == 0) {
                    // il n'y a pas de sites.
                    Global.displayAlertDialog(getString(R.string.PasDeSites), v2_SiteDiscoverActivity.this).show();
                } else {
                    if (sites.size() > 0) {
                        // Unlike DemoTask, the site and the list are put directly on the intent
                        // under "CURRENT_SITE" and "SITE_ARRAY".
                        Intent intent = new Intent(v2_SiteDiscoverActivity.this, v2_SiteCreationActivity.class);
                        intent.putExtra("CURRENT_SITE", currentSite);
                        intent.putExtra("SITE_ARRAY", sites);
                        startActivity(intent);
                    }
                }
            } else {
                // Le serveur n'a pas ete trouve.
                Global.displayAlertDialog(getString(R.string.site_edition_server_not_found), errorMessage, v2_SiteDiscoverActivity.this).show();
            }

        }
    }


    private void connection(String siteAddress, String siteName) {

        // Marks the session as local access before connecting; v2_SiteFormActivity.onResume resets
        // it to null.
        getBaseApplication().setNetworkAccess(Session.NetworkAccessType.LOCAL);

        // Only the internal address is set and the label is left null; ConnectTask reads nothing
        // else from this site.
        StockedSite currentSite = new StockedSite();
        currentSite.setLabel(null);
        currentSite.setInternalAccess(siteAddress);

        new ConnectTask().execute(currentSite);
    }


    /**
     * Runs once per discovery response. It stores the SSID, the server and the link between them,
     * then adds a Box to the list; each store step is skipped when its key is missing.
     */
    @Override
    public void onBoxReceived(InetAddress address, DiscoverResponseBody response, String ssid) {

        // managing known SSID wifi
        SsidDAO ssidDAO = null;
        // A null ssid skips both the SSID row and the server-SSID link.
        if(ssid != null) {
            // Looked up by name first, so repeated responses on the same network reuse one row
            // instead of creating another.
            ssidDAO = ssidManager.getSsidByName(ssid);
            if(ssidDAO == null) {
                ssidDAO = ssidManager.createSsid(ssid);
            }
        }

        // managing server connection recording to the database
        ServerDAO serverDAO = null;
        // Servers are keyed by UUID. A response without a UUID is not stored, but it still becomes
        // a list entry, keyed by host address.
        if(response != null && response.getUuid() != null) {
            serverDAO = serverManager.getServerByUuid(response.getUuid());
            if(serverDAO == null) {
                // A new row gets the fixed ports 8090 and 8443, and the response's type, system
                // and software values widened to long.
                serverDAO = serverManager.createServer(
                        response.getUuid(),
                        null,
                        response.getName(),
                        address.getHostAddress(),
                        null,
                        8090L,
                        8443L,
                        Integer.valueOf(response.getType()).longValue(),
                        Integer.valueOf(response.getSystem()).longValue(),
                        Integer.valueOf(response.getSoftwareType()).longValue(),
                        false
                );
            } else {
                // we need to update stored server values with the information from the discover response
                if(serverDAO.uuid() == null || !serverDAO.uuid().equals(response.getUuid()) ||
                        serverDAO.hostName() == null || !serverDAO.hostName().equals(response.getName()) ||
                        serverDAO.localHostAddress() == null || !serverDAO.localHostAddress().equals(address.getHostAddress()) ||
                        serverDAO.hardwareType() == null ||
                        serverDAO.osType() == null ||
                        serverDAO.softwareType() == null
                        ) {
                    // The update runs only when the stored UUID, name or address differs from the
                    // response, or a type field is missing.
                    serverManager.updateById(
                            serverDAO._id(),
                            response.getUuid(),
                            null,
                            response.getName(),
                            address.getHostAddress(),
                            null,
                            null,
                            null,
                            Integer.valueOf(response.getType()).longValue(),
                            Integer.valueOf(response.getSystem()).longValue(),
                            Integer.valueOf(response.getSoftwareType()).longValue(),
                            null,
                            null
                    );
                    // The row is read again so that the link step below uses the updated server.
                    serverDAO = serverManager.getServerByUuid(response.getUuid());
                }
            }
        }

        // managing server/ssid wifi recording to the database
        if(ssidDAO != null && serverDAO != null) {
            // The server-SSID link is created once per pair and marked as a LOCAL connection.
            if(serverManager.getServerSsid(serverDAO._id(), ssidDAO._id()) == null) {
                serverManager.createServerSsid(serverDAO._id(), ssidDAO._id(), ConnectionType.LOCAL);
            }
        }

        // The Box uses the same fixed socket port 8090 and web service port 8443 as the stored
        // server row.
        final Box srv = new Box();
        srv.setHostname(address.getHostAddress());
        srv.setPortSocket(8090);
        srv.setPortWebService(8443);
        srv.setFriendlyName(response.getName());
        srv.setBoxType(response.getType());
        srv.setSystemVersion(response.getSystem());
        srv.setSoftwareType(response.getSoftwareType());
        srv.setUuid(response.getUuid());

        // The adapter and its views are changed only on the UI thread, so the Box is posted there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boxAdapter.notifyFound(srv);
            }
        });
    }

    /**
     * The method is synchronized and the flag admits only one task at a time. The flag is cleared
     * by ConnectTask.onPostExecute, when no box is checked, or by the catch below.
     */
    public synchronized void connect() {

        if (isProgressBarVisible)
            return;
        isProgressBarVisible = true;

        try {
            // On recupere la box selectionnee par l'utilisateur.
            Box box = (Box) boxAdapter.getItem(lvPasserelle.getCheckedItemPosition());
            // getItem returns null for INVALID_POSITION (-1), which is what the list reports when
            // no row is checked, so the flag is cleared in that case.
            if (box != null) {
                String serverName = box.getFriendlyName();
                if(serverName == null)
                    serverName = box.getHostname();
                // From here the flag stays set until ConnectTask.onPostExecute clears it.
                connection(box.getHostname(), serverName);
            } else {
                isProgressBarVisible = false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            isProgressBarVisible = false;
        }

    }

    public synchronized void startDemo() {
        // Si une tache asynchrone est deja lancee on ne plus lancer une autre.
        if (isProgressBarVisible)
            return;
        // Cleared again at the end of DemoTask.onPostExecute, after either the navigation or the
        // alert.
        isProgressBarVisible = true;

        new DemoTask().execute();
    }



    /**
     * Adapteur sur les box decouvertes sur le reseau.
     */
    private class BoxSelectionAdapter extends BaseAdapter {

        protected Context                    context;
        protected LayoutInflater             inflater;
        /**
         * keys holds each box's dedupe key (its UUID, or else its host) in order of arrival, and
         * known holds the boxes. known is re-sorted while keys keeps arrival order, so position i
         * in known need not match i in keys.
         */
        protected final List<String>         keys  = new ArrayList<String>();
        protected final List<Box>       known = new ArrayList<Box>();

        /**
         * Constructor of the list adapter.
         *
         * @param context Context of the application.
         */
        public BoxSelectionAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns false and changes nothing for a duplicate or null key. For example, a second
         * response with a UUID already in keys is ignored even when it comes from another address.
         */
        public boolean notifyFound(@NonNull Box server) {

            String key = server.getUuid();
            if(key == null) {
                key = server.getHostname();
            }

            if (key != null && !this.keys.contains(key)) {
                this.keys.add(key);
                this.known.add(server);
                this.notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The list is sorted with ComparatorBoxes on every change, so positions follow the
            // comparator and not the arrival order.
            Collections.sort(this.known, new ComparatorBoxes());
            super.notifyDataSetChanged();

            // Connect is enabled only while at least one box is listed, which includes right after
            // the clear in onResume.
            bConnect.setEnabled(this.known.size() > 0);
        }

        @Override
        public Object getItem(int index) {
            // Any position out of range, such as -1, gives null instead of throwing; connect,
            // getItemId and getView depend on this.
            if (index < 0 || index >= this.known.size()) return null;
            return this.known.get(index);
        }

        @Override
        public int getCount() {
            return this.known.size();
        }

        @Override
        public long getItemId(int position) {
            // The list asks for positions past the end too, after it shrank.
            Box box = (Box) getItem(position);
            if (box == null) {
                return -1;
            }
            String key = box.getUuid();
            if (key == null) {
                key = box.getHostname();
            }
            // The id is the box's index in keys, so it stays with the box when sorting moves it.
            // For example, if B arrives first (id 0) and A second (id 1), A keeps id 1 at position
            // 0 after the sort.
            return this.keys.indexOf(key);
        }

        @Override
        public boolean hasStableIds() {
            // Ids stay stable because keys only grows until onResume clears it along with known.
            return true;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            HolderLDServerItem holder;

            // Inflated rows keep their two TextViews in a holder stored as the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ldserver, parent, false);
                holder = new HolderLDServerItem();

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.ip   = (TextView) convertView.findViewById(R.id.ip  );

                convertView.setTag(holder);
            } else {
                holder = (HolderLDServerItem) convertView.getTag();
            }

            // If getItem returns null, the NullPointerException is caught and the row shows the
            // "unknown" box and IP strings.
            try {
                Box box = (Box) getItem(index);

                String serverName = box.getFriendlyName();
                if(serverName == null)
                    serverName = box.getHostname();
                String deviceIp = box.getHostname();

                holder.name.setText(serverName);
                holder.ip  .setText(deviceIp);

            } catch (Exception ex) {
                holder.name.setText(context.getString(R.string.box_selection_unknown_box));
                holder.ip.setText(context.getString(R.string.box_selection_unknown_ip));
            }

            ListView listView = (ListView) parent;
            // When nothing is checked, the first row is checked by default, so Connect has a
            // target as soon as a box appears.
            if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                listView.setItemChecked(0, true);
            }

            // The check mark is set on every bind because a recycled row keeps the visibility it
            // had before.
            if (listView.getCheckedItemPosition() == index) {
                convertView.findViewById(R.id.checked).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.checked).setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * View holder à placer dans un GridView ou un ListView.
     *
     */
    private class HolderLDServerItem {
        public TextView name;
        public TextView ip;

        public HolderLDServerItem() {
        }
    }

}
