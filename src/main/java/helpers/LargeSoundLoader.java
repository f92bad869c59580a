package helpers;

import android.net.Uri;

import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.OkHttpBuilder;

import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the box's sounds (such as a visiophone's ring) in the application's cache, as
 * cacheDir/sounds/&lt;sound key&gt;.
 */
public class LargeSoundLoader {

    private static final Logger log = LoggerFactory.getLogger(LargeSoundLoader.class);

    private static final String SOUNDS_DIR = "sounds";

    /**
     * The sound's content: GET DomoBox/Sound/GetTrueContent?session_key=K&amp;sound_key=S, as
     * DomoBox/Picture/GetTrueContent gives a picture's.
     */
    private static final String WS_SOUND_CONTENT = "DomoBox/Sound/GetTrueContent";

    /**
     * Downloads the sound from the current site's box into the cache, unless it is there already.
     * Runs on the calling thread, which must not be the UI thread.
     */
    public static void downloadSoundNCache(BaseApplication app, String soundKey) {
        File dir = new File(app.getCacheDir(), SOUNDS_DIR);
        File file = new File(dir, soundKey);
        if (file.exists()) {
            return;
        }

        String url = NetworkManager.GeneratePrefixUrl(app) + WS_SOUND_CONTENT
                + "?session_key=" + app.getSessionKey() + "&sound_key=" + Uri.encode(soundKey);
        File part = new File(dir, soundKey + ".part");
        try {
            Response response = OkHttpBuilder.getUnsafeOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    log.debug("Sound {} not downloaded: HTTP {}", soundKey, response.code());
                    return;
                }
                dir.mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (Exception e) {
            log.error("Sound {} not downloaded", soundKey, e);
            part.delete();
        }
    }
}
