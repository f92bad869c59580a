package com.belritix.smartlib.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class NetworkManager {

	/**
	 * Characters read per loop pass. The size changes only the number of iterations, never the
	 * resulting string.
	 */
	private static final int STREAM_TO_STRING_BUFFERSIZE = 1024;

    /**
     * convert inputstream to string
     */
	public static String convertStreamToString(InputStream is) throws IOException{

		// A null stream, which the request methods return for unexpected status codes, is reported
		// as an IOException, the same way as a failed read.
		if (is == null)
			throw new IOException();
		Writer writer = new StringWriter();
		char[] buffer = new char[STREAM_TO_STRING_BUFFERSIZE];
		try {
			// Bytes are always decoded as UTF-8, whatever charset the response declares.
			Reader reader = new BufferedReader(new InputStreamReader(is, Xml.Encoding.UTF_8.name()));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when reading fails, so the caller must not reuse it after
			// this call.
			is.close();
		}
		return writer.toString();
	}

	public static InputStream HttpsGetInputStream(String urlStr, Context context) throws IOException
    {
        // Uses a 30 second connect timeout. The read timeout is 30 seconds in both overloads.
        return HttpsGetInputStream(urlStr, context, 30000);
    }

    public static InputStream HttpsGetInputStream(String urlStr, Context context, int timeout) throws IOException {

        URL url = new URL(urlStr);
        // Casting to HttpURLConnection accepts both http and https URLs.
        HttpURLConnection   conn = (HttpURLConnection ) url.openConnection();
        // The timeout argument limits only connecting. Reading is always limited to 30 seconds.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(30000); // <- 30 seconds
        conn.setUseCaches(false);

        // Reading a header sends the request and waits for the response headers, so request
        // properties cannot be set after this line.
        final String contentEncoding = conn.getHeaderField("Content-Encoding");
        final int responseCode = conn.getResponseCode();
        // 200 -> response body, 500 -> error body, anything else -> null
        switch (responseCode) {
            // A gzip Content-Encoding, matched case-insensitively, is wrapped in GZIPInputStream
            // so callers always read decompressed bytes.
            case HttpsURLConnection.HTTP_OK:
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    return new GZIPInputStream(conn.getInputStream());
                } else {
                    return conn.getInputStream();
                }

			// The error body of a 500 is returned like a normal body, so callers cannot tell the
			// two apart from the stream alone.
			case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					return new GZIPInputStream(conn.getErrorStream());
				} else {
					return conn.getErrorStream();
				}

            default:
                // Other codes, such as 404, release the connection and yield null, which
                // convertStreamToString turns into an IOException.
                conn.disconnect();
                return null;
        }
    }

	/**
	 * Posts content wrapped in a SOAP envelope and returns the response the same way as the GET
	 * variant. urlStr must be an https URL, because the connection is cast to HttpsURLConnection.
	 */
	public static InputStream HttpsPostInputStream(String urlStr, Context context, String content) throws IOException {

		URL url = new URL(urlStr);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setConnectTimeout(30000); // <- 30 seconds
		conn.setReadTimeout(30000); // <- 30 seconds
		conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
		conn.setUseCaches(false);

		StringBuilder envelope = new StringBuilder();
		// For the path /DomoBox/Mobile/RegisterNotifPhoneAndroid, the operation element is
		// tns:RegisterNotifPhoneAndroid. The segment from index 9 to the next '/' is "Mobile",
		// which selects the Mobile namespace. Action and History map to other namespace prefixes,
		// and any other segment is used as is. A path with no '/' after index 9 makes substring
		// throw StringIndexOutOfBoundsException. content is inserted unescaped, so it must already
		// be valid XML.
		envelope.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">")
				.append("<SOAP-ENV:Body>")
				.append("<tns:")
				.append(url.getPath().substring(url.getPath().lastIndexOf("/") + 1, url.getPath().length()))
				.append(" xmlns:tns=\"http://");

		// namespace is derived from the service segment of the path
		if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("Action"))
			envelope.append("Actions").append(".ws.homebox.example/\">");
		else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("History"))
			envelope.append("Histo").append(".ws.homeboxpro.example/\">");
		else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("Mobile"))
			envelope.append("Mobile").append(".ws.homeboxpro.example/\">");
		else
			envelope.append(url.getPath().substring(9, url.getPath().indexOf("/", 9))).append(".ws.homebox.example/\">");

		// The closing tag repeats the last path segment, so the operation element stays balanced
		// around content.
		envelope.append(content)
				.append("</tns:")
				.append(url.getPath().substring(url.getPath().lastIndexOf("/") + 1, url.getPath().length()))
				.append(">")
				.append("</SOAP-ENV:Body>")
				.append("</SOAP-ENV:Envelope>");

		conn.setDoOutput(true);
		// Writing to the output stream sends the request body. The response is read only
		// afterwards, through the header and status calls.
		conn.getOutputStream().write(envelope.toString().getBytes());

		final String contentEncoding = conn.getHeaderField("Content-Encoding");
		final int responseCode = conn.getResponseCode();
		// Every response code is logged together with the URL.
		Log.i("LD_TAG", "HttpsGetInputStream responseCode=" + responseCode + ", url=" + urlStr);
		// 200 -> response body, 500 -> error body, anything else -> null
		switch (responseCode) {
			case HttpsURLConnection.HTTP_OK:
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					return new GZIPInputStream(conn.getInputStream());
				} else {
					return conn.getInputStream();
				}

			case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					return new GZIPInputStream(conn.getErrorStream());
				} else {
					return conn.getErrorStream();
				}

			default:
				// Other status codes give null, which convertStreamToString reports as an
				// IOException.
				return null;
		}
	}

    public static String GeneratePrefixUrl(final Context context, final StockedSite site) {
        // Delegates with the given site's stored addresses and port. site must not be null.
        return GeneratePrefixUrl(context, site.getInternalAccess(), site.getExternalAccess(), site.getExternalPort());
    }

    public static String GeneratePrefixUrl(final Context context) {
        BaseApplication app = Global.getBaseApplication(context);
        // Uses the application's current site, which must be set before calling. A null current
        // site makes this throw NullPointerException.
        return GeneratePrefixUrl(context, app.getCurrentSite().getInternalAccess(), app.getCurrentSite().getExternalAccess(), app.getCurrentSite().getExternalPort());
    }

    public static String GeneratePrefixUrl(final Context context, String internalAccess, String externalAccess, String externalPort) {

        Global.getBaseApplication(context);

        // A missing port defaults to 8443, the same port always used for the internal address in
        // local mode.
        if (externalPort == null || externalPort.isEmpty())
            externalPort = "8443";

        // A port of "DEMO" yields an empty prefix, so callers get only the service path they
        // append.
        if (externalPort.equals("DEMO"))
            return "";

        // Local mode prefers the internal host on fixed port 8443 and falls back to the external
        // host on the configured port. Remote mode prefers the external host and falls back to the
        // internal host, both on the configured port.
        if (Session.getInstance().isLocalAccess()) {
            if (internalAccess != null && !internalAccess.isEmpty()) {
                return "https://" + internalAccess.trim() + ":" + "8443" + "/";
            } else if (externalAccess != null && !externalAccess.isEmpty()) {
                return "https://" + externalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
            }
        } else if (Session.getInstance().isRemoteAccess()) {
            if (externalAccess != null && !externalAccess.isEmpty()) {
                return "https://" + externalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
            } else if (internalAccess != null && !internalAccess.isEmpty())
                return "https://" + internalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
        }


        return null;
    }

    /**
     * Follows the same rules as the session-based overload, but the mode is passed in. A null
     * networkType is handled exactly like LOCAL. Hosts are trimmed, and null is returned when both
     * hosts are empty.
     */
    public static String GeneratePrefixUrl(final Session.NetworkAccessType networkType, String internalAccess, String externalAccess, String externalPort) {

        if (externalPort == null || externalPort.isEmpty())
            externalPort = "8443";

        if (externalPort.equals("DEMO"))
            return "";

        if (networkType == null) {
            if (internalAccess != null && !internalAccess.isEmpty()) {
                return "https://" + internalAccess.trim() + ":" + "8443" + "/";
            } else if (externalAccess != null && !externalAccess.isEmpty()) {
                return "https://" + externalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
            }
        } else if (networkType == Session.NetworkAccessType.LOCAL) {
            if (internalAccess != null && !internalAccess.isEmpty()) {
                return "https://" + internalAccess.trim() + ":" + "8443" + "/";
            } else if (externalAccess != null && !externalAccess.isEmpty()) {
                return "https://" + externalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
            }
        } else if (networkType == Session.NetworkAccessType.REMOTE) {
            if (externalAccess != null && !externalAccess.isEmpty()) {
                return "https://" + externalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
            } else if (internalAccess != null && !internalAccess.isEmpty())
                return "https://" + internalAccess.trim() + ":" + Integer.parseInt(externalPort) + "/";
        }

        return null;
    }

    /**
     * True only when there is an active network and it reports itself connected. A missing
     * ConnectivityManager counts as offline.
     */
    @SuppressWarnings("deprecation")
	public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }
	
	
	/**
	 * On Lollipop and later, every known network is scanned, and any connected Wi-Fi or Ethernet
	 * network gives true. Networks whose info is null are skipped. Earlier versions query the two
	 * types directly. Unlike IsNetworkConnected, this looks beyond the active network, so it can
	 * be true while mobile data is active.
	 */
	public static boolean IsWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connectivityManager.getAllNetworks();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {

					if (connectivityManager.getNetworkInfo(networks[i]) == null)
						continue;

					if ((connectivityManager.getNetworkInfo(networks[i]).getType() == ConnectivityManager.TYPE_WIFI &&
							connectivityManager.getNetworkInfo(networks[i]).isConnected()) ||
							(connectivityManager.getNetworkInfo(networks[i]).getType() == ConnectivityManager.TYPE_ETHERNET &&
							connectivityManager.getNetworkInfo(networks[i]).isConnected()))
						return true;
				}
			}
			return false;
		}

		else {
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
				return true;
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected())
				return true;

			return false;
		}
	}

	/**
	 * True when some Wi-Fi or Ethernet network exists but is not connected. This is not the
	 * negation of IsWifiConnected: with no Wi-Fi or Ethernet network at all it returns false. With
	 * one such network connected and another not, both methods return true.
	 */
	public static boolean IsWifiNotConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connectivityManager.getAllNetworks();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					if (connectivityManager.getNetworkInfo(networks[i]) == null)
						continue;
					if ((connectivityManager.getNetworkInfo(networks[i]).getType() == ConnectivityManager.TYPE_WIFI &&
							!connectivityManager.getNetworkInfo(networks[i]).isConnected()) ||
							(connectivityManager.getNetworkInfo(networks[i]).getType() == ConnectivityManager.TYPE_ETHERNET &&
							!connectivityManager.getNetworkInfo(networks[i]).isConnected()))
						return true;
				}
			}
			return false;
		}

		else {
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
				return true;
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected())
				return true;

			return false;
		}
	}

	/**
	 * Returns the SSID exactly as WifiManager reports it, with no trimming or unquoting.
	 * NetworkChangeReceiver saves and compares this same string, so stored SSIDs share its format.
	 */
	public static String getSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * '&' is replaced first so the entities added later are not escaped twice. For example, "a<b"
     * becomes "a&lt;b". Null passes through, and newlines become <br>.
     */
    public static String encode(String string) {
        return string == null ? null : string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\'", "&#039;").replace("\n", "<br>");
    }
}
