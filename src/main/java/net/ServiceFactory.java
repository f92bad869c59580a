package net;

import com.belritix.smartlib.gcm.CommonUtilities;

import data.Session;

import model.update.Easylife;

import net.business.coreservices.model.CoreServicesSOAPResponseEnvelope;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit clients: the box's CoreServices (SOAP) and the update server's Easylife service (JSON).
 */
public class ServiceFactory {

    /**
     * The update server's Easylife service, which maps a box uuid to its public address.
     */
    public interface EasylifeClient {
        /**
         * GET rs/portmap/{uuid}, answered with {"ip":"a.b.c.d","port_https":N,"port_pc":N,"port_socket":N}.
         */
        @GET("rs/portmap/{uuid}")
        Call<Easylife> getParams(@Path("uuid") String uuid);
    }

    /**
     * The SOAP operations of DomoBox/CoreServices/, each POSTed in an envelope built as
     * NetworkManager.HttpsPostInputStream builds it.
     */
    interface CoreServicesService {
        @POST("DomoBox/CoreServices/{operation}")
        Call<CoreServicesSOAPResponseEnvelope> call(@Path("operation") String operation, @Body RequestBody envelope);
    }

    /**
     * The box's CoreServices. A call answered with an error (HTTP 500) carries the SOAP fault in its
     * errorBody.
     */
    public static class CoreServicesClient {

        private static final MediaType SOAP = MediaType.parse("application/soap+xml; charset=utf-8");

        private final CoreServicesService service;

        CoreServicesClient(CoreServicesService service) {
            this.service = service;
        }

        /**
         * Whether this application fits the box.
         *
         * @param os            "ANDROID"
         * @param appVersion    the application version a.b.c as a*10000+b*100+c
         * @param serverVersion the box version the application is made for
         */
        public Call<CoreServicesSOAPResponseEnvelope> checkVersion(String os, int appVersion, int serverVersion) {
            return call("CheckVersion", "<os>" + os + "</os><app_version>" + appVersion + "</app_version><server_version>" + serverVersion + "</server_version>");
        }

        /**
         * The box version.
         */
        public Call<CoreServicesSOAPResponseEnvelope> getVersion() {
            return call("GetVersion", "");
        }

        private Call<CoreServicesSOAPResponseEnvelope> call(String operation, String content) {
            String envelope = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<SOAP-ENV:Body><tns:" + operation + " xmlns:tns=\"http://CoreServices.ws.homebox.example/\">"
                    + content
                    + "</tns:" + operation + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            return service.call(operation, RequestBody.create(SOAP, envelope));
        }
    }

    public static EasylifeClient getEasylifeClient() {
        return new Retrofit.Builder()
                .baseUrl(CommonUtilities.SERVER_URL + "/")
                .client(OkHttpBuilder.getUnsafeOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EasylifeClient.class);
    }

    /**
     * The CoreServices of the current session's box.
     */
    public static CoreServicesClient getCoreServicesClient() {
        return getCoreServicesClient("https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/");
    }

    /**
     * @param baseUrl the box root, "https://host:port/"
     */
    public static CoreServicesClient getCoreServicesClient(String baseUrl) {
        return new CoreServicesClient(new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpBuilder.getUnsafeOkHttpClient())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build()
                .create(CoreServicesService.class));
    }
}
