package core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.ResourcesSingleton;

import data.Session;

import helpers.StringHelper;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates the labels the box sends as "{CLSID-LBL-...}" tokens into the app's string resources:
 * "{CLSID-LBL-PASSWORD}" is the resource R.string.CLSID_LBL_PASSWORD (see
 * StringHelper.clsidToResName). A token with no such resource is left as it is, and so is any text
 * around the tokens, so device and room names pass through unchanged.
 */
public class LocaleManager {

    private static final Pattern TOKEN = Pattern.compile("\\{CLSID-[^{}]*\\}");

    /** The context getLocalizedString(String) reads, set by the login's LocaleManager. */
    private static Context defaultContext;

    private final Context context;

    /**
     * Makes the labels of the login (in the session's language) the ones
     * {@link #getLocalizedString(String)} gives.
     */
    public LocaleManager(BaseApplication application) {
        this.context = inLanguage(application, Session.getInstance().getLang_clsid_deft());
        synchronized (LocaleManager.class) {
            defaultContext = this.context;
        }
    }

    /**
     * A standalone translator, for code that has no logged-in session (the widgets). The labels
     * are the app's own, so boxVersion and baseUrl (which box it is for) and reload change nothing
     * in them; lang chooses the language.
     */
    public LocaleManager(Context context, boolean reload, String boxVersion, String baseUrl, String lang) {
        this.context = inLanguage(context, lang);
    }

    /**
     * How many box labels the app can translate.
     */
    public int size() {
        int count = 0;
        for (Field field : R.string.class.getFields()) {
            if (field.getName().startsWith("CLSID_")) {
                count++;
            }
        }
        return count;
    }

    /**
     * text with its label tokens translated; ctx, when not null, gives the language instead of
     * this manager's.
     */
    public String getString(String text, Context ctx) {
        return translate(text, ctx != null ? ctx : context);
    }

    /**
     * text with its label tokens translated in the login's language (or the app's, before any
     * login).
     */
    public static String getLocalizedString(String text) {
        return translate(text, null);
    }

    /**
     * text with its label tokens translated through ctx's resources.
     */
    public static String getLocalizedString(String text, Context ctx) {
        return translate(text, ctx);
    }

    private static String translate(String text, Context ctx) {
        if (text == null || text.indexOf('{') < 0) {
            return text;
        }
        if (ctx == null) {
            synchronized (LocaleManager.class) {
                ctx = defaultContext;
            }
            if (ctx == null) {
                ctx = ResourcesSingleton.getInstance().getContext();
            }
            if (ctx == null) {
                return text;
            }
        }
        Matcher m = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String token = m.group();
            int id = ctx.getResources().getIdentifier(StringHelper.clsidToResName(token), "string", ctx.getPackageName());
            m.appendReplacement(sb, Matcher.quoteReplacement(id != 0 ? ctx.getString(id) : token));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static Context inLanguage(Context context, String lang) {
        Configuration current = context.getResources().getConfiguration();
        if (lang == null || lang.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || lang.equals(current.locale.getLanguage())) {
            return context;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(new Locale(lang));
        return context.createConfigurationContext(configuration);
    }
}
