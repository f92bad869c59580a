/*
 * Keeps one persisted registry of widget states and fetches their current values from each site's
 * server on background threads. Widgets register a descriptor under an int key with putState,
 * start refreshAllState or executeAction, and read results back with getStateValue. A refresh
 * picks local or remote access from Wi-Fi, the configured SSIDs and a preference, may replace the
 * site's external address from a port-map lookup, and logs in. It then asks for every state of
 * that site in one request, stores each returned value and broadcasts WIDGET_STATE_UPDATE to the
 * providers that asked. The static lockRefresh monitor guards the shared maps, the per-site
 * in-progress list, the observer list and the retry and throttle counters, and every stored value
 * rewrites the whole registry as JSON into shared preferences so getInstance can rebuild it later.
 */
package com.belritix.smartlib.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import data.Session;
import data.state.request.WSNewValueListRequest;
import data.user.request.LoginRequest;
import data.user.request.LogoutRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.state.ValueDescriptor;
import model.update.Easylife;

public class WidgetData {

	/**
	 * Broadcast action sent to each waiting provider once a site's values have been stored.
	 */
	public static String WIDGET_STATE_UPDATE = "com.belritix.smartlib.widgets.STATE_REFRESH";
	/**
	 * Broadcast action a provider receives about five seconds after a refresh was deferred because
	 * Wi-Fi was not ready, so it can ask again.
	 */
	public static String CLOCK_WIDGET_UPDATE = "com.belritix.smartlib.widgets.CLOCK_WIDGET_UPDATE";
	
	/**
	 * Keys inside the GLOBAL_PREFS_NAME preference file; GLOBAL_PREFS_DATA holds the JSON list
	 * produced by DataAdapter.
	 */
	private static final String PREF_STATE_REFRESH_ENABLED = "widgt_state_refresh_enabled";
	private static final String PREF_STATE_REFRESH_MOBILE_ENABLED = "widgt_state_refresh_mobile_enabled";
	private static final String GLOBAL_PREFS_NAME = "com.belritix.smartlib.widgets";
	private static final String GLOBAL_PREFS_DATA = "widgt_state_global_data";
	
	public static boolean isAlarmManagerEnabled;
	
	/**
	 * Identifies one state on a server: the owning site plus target type, target key and state
	 * class id, which refreshAllState copies as they are into the batched value request.
	 */
	public static class WidgetStateDescriptor {
		public long site_id;
		public String target_type;
		public String target_key;
		public String state_clsid;
		
		/**
		 * Constructor
		 */
		public WidgetStateDescriptor(long siteId, String targetType, String targetKey, String stateClsid) {
			this.site_id = siteId;
			this.target_type = targetType;
			this.target_key = targetKey;
			this.state_clsid = stateClsid;
		}
	}
	
	/**
	 * Lazily created singleton; exist lets callers test for it without triggering the preference
	 * load in getInstance.
	 */
	private static WidgetData instance;
	public static boolean exist() {
		return instance != null;
	}
	/**
	 * Builds the singleton on first call from the JSON saved by putStateValue, with DataAdapter
	 * turning the stored item list back into both maps. An absent or empty string, or a read that
	 * throws IOException, leaves a fresh empty registry instead. Later calls return the same
	 * object without touching preferences.
	 */
	public static WidgetData getInstance(Context context) {
		if(instance == null) {
			
			String jsonData = loadData(context);
			
			if(jsonData != null && !TextUtils.isEmpty(jsonData)) {
				
				Moshi moshi = new Moshi.Builder()
						.add(new DataAdapter())
						.build();
				
				JsonAdapter<WidgetData> jsonAdapter = moshi.adapter(WidgetData.class);
				try {
					instance = jsonAdapter.fromJson(jsonData);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(instance == null) {
				instance = new WidgetData();
			}
		}
		return instance;
	}

	/**
	 * Reset all widget data
	 */
	public static void reset() {
		if(instance!= null) {
			instance.mStates.clear();
			instance = null;
		}
	}
	
	/**
	 * wifiPendingRetries counts refreshes deferred while Wi-Fi reports not connected, capped at
	 * five and reset only after a successful refresh; lastRefreshTime is the wall-clock time of
	 * that last success and drives the 30-second throttle.
	 */
	private static int wifiPendingRetries = 0;
	private static long lastRefreshTime = 0;
	/**
	 * Shared monitor for the instance maps and these static fields; Java monitors are reentrant,
	 * so putStateValue can take it again from inside refreshAllState's synchronized block.
	 */
	private static Object lockRefresh = new Object();
	/**
	 * siteProcessing holds ids of sites whose refresh thread is running, so a second request for
	 * the same site is dropped; observers holds provider classes to notify when the next refresh
	 * completes.
	 */
	private static List<Long> siteProcessing = new ArrayList<>();
	private static List<Class<? extends AppWidgetProvider>> observers = new ArrayList<>();
	
	public static long getLastRefreshTime() {
		return lastRefreshTime;
	}
	
	/**
	 * Both maps share the same int keys, normally made by StateHashCode: mStateDescriptor says
	 * what to fetch and mStates holds the last value received. SparseArray keeps keys sorted,
	 * which fixes the order refreshAllState uses to number states.
	 */
	private final SparseArray<WidgetData.WidgetStateDescriptor> mStateDescriptor = new SparseArray<WidgetData.WidgetStateDescriptor>();
	private final SparseArray<String> mStates = new SparseArray<String>();
	
	/**
	 * Returns the map field itself, read outside lockRefresh.
	 */
	public SparseArray<String> getStates() {
		return mStates;
	}
	
	/**
	 * Registers or replaces a descriptor; it reaches preferences only when the next putStateValue
	 * writes the whole registry.
	 */
	public void putState(int stateHashCode, WidgetStateDescriptor desc) {
		synchronized (lockRefresh) {
			mStateDescriptor.put(stateHashCode, desc);
		}
	}
	public WidgetStateDescriptor getState(int stateHashCode) {
		synchronized (lockRefresh) {
			return mStateDescriptor.get(stateHashCode);
		}
	}
	
	
	/**
	 * Stores the value, then serializes the entire registry through DataAdapter and commits it
	 * synchronously, so each call costs a full JSON rewrite; during a refresh this happens once
	 * per returned state.
	 */
	public void putStateValue(Context context, int stateHashCode, String value) {
		synchronized (lockRefresh) {
			mStates.put(stateHashCode, value);
			
			Moshi moshi = new Moshi.Builder()
					.add(new DataAdapter())
					.build();
	
			JsonAdapter<WidgetData> jsonAdapter = moshi.adapter(WidgetData.class);
			String json = jsonAdapter.toJson(WidgetData.this);
			saveData(context, json);
		}
	}

	public String getStateValue(int stateHashCode) {
		synchronized (lockRefresh) {
			return mStates.get(stateHashCode);
		}
	}

	/**
	 * Runs a device action on a new thread: loads the site, picks the access mode, may update the
	 * external address, builds the action URL and parses the XML reply with ExecuteActionParser.
	 * When state_clsid is non-null it then forces a state refresh of the site; an unknown site
	 * returns before that refresh.
	 */
	public static void executeAction(final Class<? extends AppWidgetProvider> providerClass, final Context context, final long site_id,
			final String target_key, final String prop_clsid,
			final String action_clsid, final String prop_numr,
			final String descriptor, final String state_clsid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SiteDAL siteDal = null; 
				try {
					siteDal = new SiteDAL(context);
					
					StockedSite site = siteDal.getBySiteId(site_id); 
					if(site != null) {
						Session.NetworkAccessType networkAccess = null;

						// Determine the connection access
						if(!NetworkManager.IsWifiConnected(context)) {
							networkAccess = Session.NetworkAccessType.REMOTE;
						} else {
							
							// Default is local
							networkAccess = Session.NetworkAccessType.LOCAL;
							
							// Special case for external access
							if(site.getExternalAccess() == null || site.getExternalAccess().isEmpty()) {
								networkAccess = Session.NetworkAccessType.LOCAL;
							} else if(site.getInternalAccess() == null || site.getInternalAccess().isEmpty()) {
								networkAccess = Session.NetworkAccessType.REMOTE;
							} else {
								
								// Get all local ssid 
								SsidDAL ssidDal = null;
								ArrayList<String> ssid = null;
								ArrayList<String> ssid_local = null;
								try {
									ssidDal = new SsidDAL(context);
									ssid = ssidDal.getAll(site.getSiteID());
									ssid_local = ssidDal.getAllLocalSsid(site.getSiteID());
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								} finally {
									if(ssidDal != null) {
										ssidDal.close();
									}
								}
								
								// Check whether the site have ssid configured
								if(ssid != null && ssid.contains(NetworkManager.getSSID(context))) {
									if(ssid_local != null && ssid_local.contains(NetworkManager.getSSID(context))) {
										networkAccess = Session.NetworkAccessType.LOCAL;
									} else {
										// a public ssid
										networkAccess = Session.NetworkAccessType.REMOTE;
									}
								}
							}
							
						}


						if(networkAccess == Session.NetworkAccessType.REMOTE) {
							
							// Get easylife information
							try {
								// Port-map lookup by site UUID; each field is read only if the
								// reply is a JSON object containing it.
								if(site.getEasyLifeEnabled() && site.getUuid() != null && !site.getUuid().isEmpty()) {
									// Request the external url of easylife
									InputStream is = NetworkManager.HttpsGetInputStream("https://update.homebox.example:9443/LDWS/rs/portmap/" + site.getUuid(), context);
									if(is != null) {
										InputStreamReader isr = new InputStreamReader(is);
										Easylife easyLife = new Easylife();
										JsonParser parser = new JsonParser();
										JsonElement element;
										try {
											element = parser.parse(isr);
										} finally {
											isr.close();
										}
										if(element.isJsonObject()) {
											JsonObject jsonObject = element.getAsJsonObject();
											if(jsonObject.has("ip")) {
												easyLife.ip = jsonObject.get("ip").getAsString();
											}
											if(jsonObject.has("port_https")) {
												easyLife.port_https = jsonObject.get("port_https").getAsInt();
											}
											if(jsonObject.has("port_pc")) {
												easyLife.port_pc = jsonObject.get("port_pc").getAsInt();
											}
											if(jsonObject.has("port_socket")) {
												easyLife.port_socket = jsonObject.get("port_socket").getAsInt();
											}
										}
			
										// The reply is applied only with a non-null ip and a
										// non-zero HTTPS port, so a reply with port_https 0 is
										// ignored. The site row is written back only when its id
										// is positive, but the in-memory change feeds this
										// request's URL either way.
										if(easyLife != null && easyLife.ip != null && easyLife.port_https != null && easyLife.port_https != 0) {
											
											// Update site information
											site.setExternalAccess(easyLife.ip);
											String port_https = null;
											if(easyLife.port_https != null) {
												port_https = easyLife.port_https + "";
											}

											site.setExternalPort(port_https);
											if(site.getSiteID() > 0l) {
												siteDal.update(site);
											}
										}
									}  
								}
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}

						}
						
						// A failure while sending or parsing is only logged; the state refresh
						// below still runs.
						try {
							ExecuteActionParser parser = new ExecuteActionParser();
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parse = factory.newSAXParser();
							
							StringBuilder sb = new StringBuilder();
							sb.append(NetworkManager.GeneratePrefixUrl(networkAccess, site.getInternalAccess(), site.getExternalAccess(), site.getExternalPort())); 
							sb.append(context.getString(R.string.ws_domobox_mobile));
							sb.append(context.getString(R.string.ws_login_execute_action));
							
							sb.append("?site_key=");
							sb.append(site.getSiteKey());
							sb.append("&user_key=");
							sb.append(site.getUser_key());
							
							// Only the password is percent-encoded; the other values are appended
							// as passed, and prop_clsid and descriptor are left out when empty.
							if(!TextUtils.isEmpty(site.getPassword())) {
								sb.append("&password=");
								sb.append(Uri.encode(site.getPassword()));
							} 
								
							sb.append("&target_key=" + target_key);
							if(!TextUtils.isEmpty(prop_clsid)) {
								sb.append("&prop_clsid=" + prop_clsid);
							}
							sb.append("&action_clsid=" + action_clsid);
							sb.append("&prop_numr=" + prop_numr);
							if(!TextUtils.isEmpty(descriptor)) {
								sb.append("&descriptor=" + descriptor);
							}

							// The stream is closed in finally even when parsing throws; a null
							// stream skips the close.
							InputStream is = NetworkManager.HttpsGetInputStream(sb.toString(), context);
							try {
								parse.parse(is, parser);
							} finally {
								if(is != null) {
									is.close();
								}
							}
							
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						
					} else {
						// Unknown site: nothing to execute nor refresh
						return;
					}
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}  finally {
					if(siteDal != null) {
						siteDal.close();
					}
				}
				
				// force=true skips the 30-second throttle, but the refresh is still dropped if
				// this site's refresh is already running.
				if(state_clsid != null) {
					refreshAllState(providerClass, context, site_id, true);
				}
			}
		}).start();
	}
	
	
	/**
	 * This method will update all state for one site
	 * @param providerClass
	 * @param site_id
	 * @param force
	 */
	public static void refreshAllState(final Class<? extends AppWidgetProvider> providerClass, final Context context, final long site_id, boolean force) {
		synchronized (lockRefresh) {
			if(!observers.contains(providerClass)) {
				observers.add(providerClass);
			}
			
			// contains and remove box site_id to Long, so they compare by value and the
			// remove(Object) overload is used rather than remove(int).
			if(siteProcessing.contains(site_id)) {
				return;
			}
			
			if(force == false && lastRefreshTime > 0 && (System.currentTimeMillis() - lastRefreshTime) < 30000) {
				return;
			}
			// From here every normal or Exception exit of the thread below removes site_id again;
			// an exit that kept it would block all later refreshes for this site.
			siteProcessing.add(site_id);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				SiteDAL siteDal = null;
				try {
					siteDal = new SiteDAL(context);
					
					StockedSite site = siteDal.getBySiteId(site_id); 
					if(site != null) {
						Session.NetworkAccessType networkAccess = null;
						boolean networkPending = false;
						
						// Determine the connection access
						if(NetworkManager.IsWifiConnected(context)) {
							
							// Default is local
							networkAccess = Session.NetworkAccessType.LOCAL;
							
							// Special case for external access
							if(site.getExternalAccess() == null || site.getExternalAccess().isEmpty()) {
								networkAccess = Session.NetworkAccessType.LOCAL;
							} else if(site.getInternalAccess() == null || site.getInternalAccess().isEmpty()) {
								networkAccess = Session.NetworkAccessType.REMOTE;
							} else {
								
								// Get all local ssid 
								SsidDAL ssidDal = null;
								ArrayList<String> ssid = null;
								ArrayList<String> ssid_local = null;
								try {
									ssidDal = new SsidDAL(context);
									ssid = ssidDal.getAll(site.getSiteID());
									ssid_local = ssidDal.getAllLocalSsid(site.getSiteID());
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								} finally {
									if(ssidDal != null) {
										ssidDal.close();
									}
								}
								
								// Check whether the site have ssid configured
								if(ssid != null && ssid.contains(NetworkManager.getSSID(context))) {
									if(ssid_local != null && ssid_local.contains(NetworkManager.getSSID(context))) {
										networkAccess = Session.NetworkAccessType.LOCAL;
									} else {
										// a public ssid
										networkAccess = Session.NetworkAccessType.REMOTE;
									}
								} else {
									networkAccess = Session.NetworkAccessType.LOCAL;
								}
							}

						} else {
							// Only when NetworkManager reports Wi-Fi as not connected are up to
							// five refreshes deferred, as the counter passes 0 to 4; the sixth
							// falls through to the remote branch, and so does every later one
							// until a success resets the counter.
							if(NetworkManager.IsWifiNotConnected(context)) {
								synchronized (lockRefresh) {
									if(wifiPendingRetries < 5) {
										wifiPendingRetries++;
										networkPending = true;
									}
								}
							}
							
							// The state-refresh preference defaults to true; when it is off and
							// nothing is pending, networkAccess stays null and the run ends
							// without contacting the server.
							if(loadStateRefreshPref(context.getApplicationContext()) && networkPending == false) {
								networkAccess = Session.NetworkAccessType.REMOTE;
							}
						}


						// A null access mode frees the site and ends the run; a pending Wi-Fi case
						// first sleeps five seconds on this thread and, if the provider still has
						// placed widgets, sends it CLOCK_WIDGET_UPDATE.
						if(networkAccess == null) {
							synchronized (lockRefresh) {
								siteProcessing.remove(site_id);
							}
							
							// Wifi is not ready yet: ask the widget to try again a bit later
							if(networkPending) {
								try {
									Thread.sleep(5000l);
									if (AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), providerClass)).length > 0) {
						                // Build the intent to call the widget provider
						                Intent intent = new Intent(context, providerClass);
						                intent.setAction(CLOCK_WIDGET_UPDATE);
						
						                // Update the widgets via a broadcast
						                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
										
									}
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
							return;
						}
						Log.d("LD-WIDGET", "WidgetData refresh all state starting for " + site.getLabel() + " (networkAccess="+networkAccess + ")");
						
						// Get easylife information
						try {
							// Same port-map lookup as executeAction, done only for remote access;
							// elapsed time is logged in milliseconds by dividing nanoseconds by
							// 1000000.
							if(networkAccess == Session.NetworkAccessType.REMOTE && site.getEasyLifeEnabled() && site.getUuid() != null && !site.getUuid().isEmpty()) {
								// Request the external url of easylife
								long timeNanos = System.nanoTime();
								InputStream is = NetworkManager.HttpsGetInputStream("https://update.homebox.example:9443/LDWS/rs/portmap/" + site.getUuid(), context);
								if(is != null) {
									InputStreamReader isr = new InputStreamReader(is);
									Easylife easyLife = new Easylife();
									JsonParser parser = new JsonParser();
									JsonElement element;
									try {
										element = parser.parse(isr);
									} finally {
										isr.close();
									}
									if(element.isJsonObject()) {
										JsonObject jsonObject = element.getAsJsonObject();
										if(jsonObject.has("ip")) {
											easyLife.ip = jsonObject.get("ip").getAsString();
										}
										if(jsonObject.has("port_https")) {
											easyLife.port_https = jsonObject.get("port_https").getAsInt();
										}
										if(jsonObject.has("port_pc")) {
											easyLife.port_pc = jsonObject.get("port_pc").getAsInt();
										}
										if(jsonObject.has("port_socket")) {
											easyLife.port_socket = jsonObject.get("port_socket").getAsInt();
										}
									}
		
									if(easyLife != null && easyLife.ip != null && easyLife.port_https != null && easyLife.port_https != 0) {
										Log.d("LD-WIDGET", "WidgetData Easylife updated in " + ( (System.nanoTime() - timeNanos) / 1000000l) + "ms");
										
										// Update site information
										site.setExternalAccess(easyLife.ip);
										String port_https = null;
										if(easyLife.port_https != null) {
											port_https = easyLife.port_https + "";
										}

										site.setExternalPort(port_https);

										if(site.getSiteID() > 0l) {
											siteDal.update(site);
										}
									}
								}  
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						
						try {
							long timeNanos = System.nanoTime();
							// Built after the lookup, so a refreshed external address and port are
							// used for login, the value request and logout.
							String prefix = NetworkManager.GeneratePrefixUrl(networkAccess, site.getInternalAccess(), site.getExternalAccess(), site.getExternalPort());
							LoginRequest loginRequest = new LoginRequest(prefix,	site.getSiteKey(),
									site.getUser_key(), site.getPassword());
							loginRequest.execute(5000);
							String sessionKey = loginRequest.getResults();
							Log.d("LD-WIDGET", "WidgetData logged in in " + ( (System.nanoTime() - timeNanos) / 1000000l) + "ms");
							
							// A null session key ends the run after freeing the site, without
							// stamping lastRefreshTime or clearing observers, so they stay
							// registered for the next success.
							if(sessionKey != null) {
								
								// The lock is held across the value request so no descriptor can
								// be added between numbering the states here and matching the
								// replies below.
								synchronized (lockRefresh) {
									StringBuilder sb = new StringBuilder();
									sb.append("<session_key>");
									sb.append(sessionKey);
									sb.append("</session_key>");
									sb.append("<site_key>");
									sb.append(site.getSiteKey());
									sb.append("</site_key>");
									
									// Each descriptor of this site gets a sequential index in key
									// order, sent along with its target; for example keys -5 and
									// 10 for site 1 with key 3 for site 2 give site 1 indexes 0
									// and 1.
									int stateIndex = 0;
									for(int i=0; i<getInstance(context).mStateDescriptor.size(); i++) {
										int stateIndexHashCode = getInstance(context).mStateDescriptor.keyAt(i);
										WidgetStateDescriptor desc = getInstance(context).mStateDescriptor.get(stateIndexHashCode);
										if(desc.site_id == site_id) {
											Log.d("LD-WIDGET", "==> state " + stateIndex + " : target_type=" + desc.target_type + " : target_key=" + desc.target_key + " : state_clsid=" + desc.state_clsid );
											sb.append("<target_list>");
											sb.append("<target_type>");
											sb.append(desc.target_type);
											sb.append("</target_type>");
											sb.append("<target_key>");
											sb.append(desc.target_key);
											sb.append("</target_key>");
											sb.append("<state_clsid>");
											sb.append(desc.state_clsid);
											sb.append("</state_clsid>");
											sb.append("<prop_numr>");
											sb.append("0");
											sb.append("</prop_numr>");
											sb.append("<index>");
											sb.append(stateIndex);
											sb.append("</index>");
											sb.append("</target_list>");
											stateIndex++;
										}
								    }
						
									WSNewValueListRequest wsNewValueListRequest = new WSNewValueListRequest(prefix, sb.toString());
									wsNewValueListRequest.setFinishOnException(false);
									wsNewValueListRequest.execute();
									ArrayList<ValueDescriptor> results = wsNewValueListRequest.getResults();
									if(results != null && results.size() > 0) {
										// Replies are keyed by their returned index; a reply
										// without one is dropped.
										SparseArray<ValueDescriptor> valueDescriptor = new SparseArray<ValueDescriptor>();
										for(ValueDescriptor value : results) {
											if(value.getIndex() != null) {
												valueDescriptor.put(value.getIndex(), value);
											}
										}
										// Walks the descriptors in the same order to recompute
										// each index; a missing reply still advances the counter
										// so later states stay aligned.
										stateIndex = 0;
										for(int i=0; i<getInstance(context).mStateDescriptor.size(); i++) {
											int stateIndexHashCode = getInstance(context).mStateDescriptor.keyAt(i);
											WidgetStateDescriptor desc = getInstance(context).mStateDescriptor.get(stateIndexHashCode);
											if(desc.site_id == site_id) {
												if(valueDescriptor.get(stateIndex) != null) {

													ValueDescriptor value = valueDescriptor.get(stateIndex);
													if(value != null) {
														String stringValue = value.getValue();
														// The value is stored under a key recomputed with
														// target type DEVICE rather than reusing
														// stateIndexHashCode; the two are equal when the
														// descriptor was registered through StateHashCode
														// with that type.
														int stateHashCode = WidgetData.StateHashCode(site_id, "DEVICE", desc.target_key, desc.state_clsid);
														Log.d("LD-WIDGET", "--> state " + stateIndex + " : target_type=" + desc.target_type + " : target_key=" + desc.target_key + " : state_clsid=" + desc.state_clsid  + ", value=" + stringValue);
														getInstance(context).putStateValue(context, stateHashCode, stringValue);
													}
												}
												stateIndex++;
											}
									    }
										
									}
									
								}
								
								timeNanos = System.nanoTime();
								// Logout uses the same session key and runs after the lock is
								// released.
								LogoutRequest wsLogoutRequest = new LogoutRequest(prefix, sessionKey);
								wsLogoutRequest.execute();
								Log.d("LD-WIDGET", "WidgetData logged out in " + ( (System.nanoTime() - timeNanos) / 1000000l) + "ms");
								
								// Success resets the retry counter and stamps lastRefreshTime;
								// observers are copied and cleared under the lock and notified
								// outside it, so a provider registering during the broadcasts
								// waits for the next completed refresh.
								List<Class<? extends AppWidgetProvider>> copyObserver = new ArrayList<>();
								synchronized (lockRefresh) {
									siteProcessing.remove(site_id);
									
									// Reset wifiPendingRetries error
									wifiPendingRetries = 0;
									lastRefreshTime = System.currentTimeMillis();
									
									// Make copy of all observers
									copyObserver.addAll(observers);
									observers.clear();
								}
								
								// Notify all clients
								for (Class<? extends AppWidgetProvider> data : copyObserver) {
									// Providers with no placed widgets are skipped; each
									// PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT
									// and is sent at once.
									if (AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), data)).length > 0) {
						                // Build the intent to call the widget provider
						                Intent intent = new Intent(context, data);
						                intent.setAction(WidgetData.WIDGET_STATE_UPDATE);
						
						                // Update the widgets via a broadcast
						                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
											
									}
				                }
					            
							} else {
								synchronized (lockRefresh) {
									siteProcessing.remove(site_id);
								}
							}
								
						} catch (Exception e) {
							// A failure after the site is loaded frees the site but leaves
							// lastRefreshTime, the retry counter and observers unchanged.
							ThrowableExtension.printStackTrace(e);
							synchronized (lockRefresh) {
								siteProcessing.remove(site_id);
							}
						}
					} else {
						synchronized (lockRefresh) {
							siteProcessing.remove(site_id);
						}
					}
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
					synchronized (lockRefresh) {
						siteProcessing.remove(site_id);
					}
				}  finally {

					if(siteDal != null) {
						siteDal.close();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Save state refresh pref
	 * @param context
	 * @param enabled
	 */
	public static void saveStateRefreshPref(Context context, boolean enabled) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_STATE_REFRESH_ENABLED, enabled);
		// commit writes synchronously, so the caller waits until the preference file is stored.
		edit.commit();
	}
	
	/**
	 * Load boolean the state refresh pref
	 * @param context
	 * @return
	 */
	public static boolean loadStateRefreshPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when never saved, which allows remote refresh without Wi-Fi.
		return prefs.getBoolean(PREF_STATE_REFRESH_ENABLED, true);
	}
	
	/**
	 * Save state refresh on mobile network pref
	 * @param context
	 * @param enabled
	 */
	public static void saveStateRefreshMobilePref(Context context, boolean enabled) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_STATE_REFRESH_MOBILE_ENABLED, enabled);
		edit.commit();
	}
	
	/**
	 * Load boolean the state refresh on mobile network pref
	 * @param context
	 * @return
	 */
	public static boolean loadStateRefreshMobilePref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when never saved.
		return prefs.getBoolean(PREF_STATE_REFRESH_MOBILE_ENABLED, true);
	}
	
	/**
	 * Save the serialized widget data to shared preferences
	 * 
	 * @param context
	 */
	public static void saveData(Context context, String data) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(GLOBAL_PREFS_DATA, data);
		edit.commit();
	}

	/**
	 * Load the app widget data <br>
	 * 
	 * @param context
	 * @return serialized widget data stored in shared prefs, or null
	 */
	public static String loadData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
		// Null when nothing has been saved yet.
		return prefs.getString(GLOBAL_PREFS_DATA, null);
	}
	
	/**
	 * Mixes the four fields with a 31 multiplier in int arithmetic, which wraps on overflow; null
	 * strings count as 0 and the site id is cast to int, keeping its low 32 bits. For example
	 * siteId 2 with three nulls gives 31*1+2=33, then 1023, 31713 and 983103. Different states can
	 * collide and would then share one map entry.
	 */
	public static int StateHashCode(long siteId, String targetType, String targetKey, String stateClsid) {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) siteId;
		
		result = prime * result + ((targetType == null) ? 0 : targetType.hashCode());
		result = prime * result + ((targetKey == null) ? 0 : targetKey.hashCode());
		result = prime * result + ((stateClsid == null) ? 0 : stateClsid.hashCode());
		return result;
	}
	
	/**
	 * One persisted entry: the shared key, its descriptor and its last value, which may be null.
	 */
	static class DataAdapterItem {
		int key;
		WidgetData.WidgetStateDescriptor descriptor;
		String value;
	}
	
	static class DataAdapter {

		/**
		 * Writes one item per descriptor; a value in mStates with no matching descriptor is not
		 * saved.
		 */
		@ToJson List<DataAdapterItem> toJson(WidgetData widgetData) {
			List<DataAdapterItem> items = new ArrayList<>();
			for(int i=0; i<widgetData.mStateDescriptor.size(); i++) {
				DataAdapterItem item = new DataAdapterItem();
				item.key = widgetData.mStateDescriptor.keyAt(i);
				item.descriptor = widgetData.mStateDescriptor.valueAt(i);
				item.value = widgetData.mStates.get(item.key);
				items.add(item);
			}
			return items;
		}

		/**
		 * Rebuilds both maps from the list; a null list raises JsonDataException, and a later item
		 * with the same key replaces an earlier one.
		 */
		@FromJson WidgetData fromJson(List<DataAdapterItem> items) {
			if (items == null) {
				throw new JsonDataException("No data");
			}
			WidgetData result = new WidgetData();
			for(int i=0; i<items.size(); i++) {
				result.mStateDescriptor.put(items.get(i).key, items.get(i).descriptor);
				result.mStates.put(items.get(i).key, items.get(i).value);
			}
			return result;
		}
	}
}
