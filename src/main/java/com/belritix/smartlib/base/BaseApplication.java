/*
 * Holds app-wide state: screen-size helpers, the session key, the current site, the current NFC
 * tag and a user id. When the current site or the network access type changes, checkSession copies
 * the site's keys, password, host and port into the Session singleton, so callers should change
 * them through these setters. Activities start the transition timer when they pause and stop it
 * when they resume. If a resume happens within two seconds, wasInBackground stays false; if not,
 * the timer sets it to true.
 */
package com.belritix.smartlib.base;

import android.content.res.Configuration;
import android.nfc.Tag;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.belritix.core.CommonApplication;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class extending Application 
 * 
 * - Installs an SSL trust manager that accepts any certificate chain
 */

public class BaseApplication extends CommonApplication {

	private final Logger log = LoggerFactory.getLogger(BaseApplication.class);

	private boolean isLargeLandscape;

	/**
	 * Public constant with a fixed value; this class does not read it.
	 */
	public static final int SERVER_VERSION = 88;

	private Integer selectedDashBoardTab = null;
	private String session_key;
	private StockedSite currentSite;
	private Tag currentTag;
	private String uid;	
	private boolean refreshSitesListing = false;
	private boolean wifiExternalAccess = false;

    /**
     * How long after a pause with no resume the app is seen as in the background.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Set to true by the timer thread and to false by stopActivityTransitionTimer, so any code
	 * reading it must do so before resume calls the stop method.
	 */
	public boolean wasInBackground;

	/**
	 * Constructor, installs an SSL trust manager that accepts any certificate chain
	 */
	public BaseApplication() {
		super();

		log.info("Belritix App starting...");
		
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		}
		};
		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true only when the stored value changed; calling it again with the same value
     * returns false and does not log.
     */
    public synchronized boolean setIsLargeLandscape (boolean value)
    {
        boolean valueChanged = false;
        if (value != isLargeLandscape) {
            valueChanged = true;
        } else {
            return valueChanged;
        }
        System.out.println("LD_TAGSMART | BASE APP setIsLargeLandscape value="+value);
        isLargeLandscape = value;
        return valueChanged;
    }

	public boolean isLandscape() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSmall(){
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public boolean isLarge(){
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isXLarge(){
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public boolean isXLargeSplited(){
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

		// Screen width in dp divided by 3; it must reach 360, which means at least 1080 dp across.
		// For example, 2560 px at density 2 gives 2560 / 6 ≈ 426.7, so the result is true.
		return displayMetrics.widthPixels / (displayMetrics.density * 3f) >= 360f;
	}


    /**
     * True only on API 14 and up, on a device with a hardware menu key, in landscape, with a
     * screen-size class of normal or smaller.
     */
    public boolean isGrandstreamType(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if (ViewConfiguration.get(this).hasPermanentMenuKey()
                    && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

	public boolean isWifiExternalAccess() {
		return wifiExternalAccess;
	}

	/**
	 * The Boolean is unboxed when stored, so passing null throws NullPointerException.
	 */
	public void setWifiExternalAccess(Boolean wifiExternalAccess) {
		this.wifiExternalAccess = wifiExternalAccess;
	}

	public boolean isRefreshSitesListing() {
		return refreshSitesListing;
	}

	public void setRefreshSitesListing(boolean refreshSitesListing) {
		this.refreshSitesListing = refreshSitesListing;
	}

	public Integer getSelectedDashBoardTab() {
		return selectedDashBoardTab;
	}

	public void setSelectedDashBoardTab(Integer selectedDashBoardTab) {
		this.selectedDashBoardTab = selectedDashBoardTab;
	}

	public String getSessionKey() {
		return session_key;
	}

	/**
	 * The key is also copied into the Session singleton, so both places hold the same value.
	 */
	public void setSessionKey(String session_key) {
		this.session_key = session_key;

		Session.getInstance().setSessionKey(session_key);
	}

	public StockedSite getCurrentSite() {
		return currentSite;
	}

	/**
	 * Every site change recomputes the Session fields through checkSession.
	 */
	public void setCurrentSite(StockedSite site) {
		this.currentSite = site;
		
		checkSession();
	}

	/**
	 * The port is 8443 for a missing, empty, non-numeric or zero external port: "abc" → 8443, "0"
	 * → 8443, "9443" → 9443. Local access uses the internal host with 8443 if it is set, and
	 * otherwise the external host with the parsed port. Remote access does the reverse. If neither
	 * access type is active, the host and port are left as they were.
	 */
	private synchronized void checkSession()
	{
		if (currentSite==null)
		{
			Session.getInstance().setSiteKey(null);
			Session.getInstance().setUserKey(null);
			Session.getInstance().setPassword(null);
			Session.getInstance().setHostname(null);
			Session.getInstance().setPortWS(8443);
		}
		else
		{
			Session.getInstance().setSiteKey(currentSite.getSiteKey());
			Session.getInstance().setUserKey(currentSite.getUser_key());
			Session.getInstance().setPassword((TextUtils.isEmpty(currentSite.getPassword())) ? "" : currentSite.getPassword());

			int externalPort = 8443;
			if (currentSite.getExternalPort() != null && !currentSite.getExternalPort().isEmpty()) {
				try {
					externalPort = Integer.parseInt(currentSite.getExternalPort());
				} catch(NumberFormatException e) {
					externalPort = 8443;
				}
				if (externalPort == 0) { externalPort = 8443; }
			}

			if (Session.getInstance().isLocalAccess())
			{
				if (currentSite.getInternalAccess() != null && !currentSite.getInternalAccess().isEmpty()) {
					Session.getInstance().setHostname(currentSite.getInternalAccess());
					Session.getInstance().setPortWS(8443);
				} else {
					Session.getInstance().setHostname(currentSite.getExternalAccess());
					Session.getInstance().setPortWS(externalPort);
				}
			}
			else if (Session.getInstance().isRemoteAccess())
			{
				if (currentSite.getExternalAccess() != null && !currentSite.getExternalAccess().isEmpty()) {
					Session.getInstance().setHostname(currentSite.getExternalAccess());
					Session.getInstance().setPortWS(externalPort);
				} else {
					Session.getInstance().setHostname(currentSite.getInternalAccess());
					Session.getInstance().setPortWS(8443);
				}
			}
		}
	}
	
	public void setNetworkAccess(Session.NetworkAccessType networkAccessType)
	{
		// The access type must be set before checkSession runs, because checkSession chooses
		// between internal and external host based on it.
		Session.getInstance().setNetworkAccessType(networkAccessType);
		
		checkSession();
	}
	
	
	public Tag getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(Tag currentTag) {
		this.currentTag = currentTag;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

    public void startActivityTransitionTimer() {
        // Each call creates a new Timer and task. The timer task sets wasInBackground on the timer
        // thread after the delay, unless it is cancelled first.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        // The task is cancelled as well as the timer, so a run that is still pending does not set
        // wasInBackground.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Resets the flag on every resume, including one after a real background period.
        this.wasInBackground = false;
    }

}
