package com.belritix.smartlib.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.belritix.smartlib.base.BaseApplication;

import helpers.EnumHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import model.state.ValueDescriptor;

/**
 * App-wide static helpers.
 *
 * Stored passwords (sites, cameras) go through encrypt/decrypt: AES-128/CBC/PKCS5Padding, stored
 * as Base64(IV + ciphertext) with a fresh random IV each time. The key is 16 random bytes made on
 * first use and kept in this install's private preferences file "global_crypto", so it is per
 * install and never leaves the app's data (clearing the data drops the key together with the
 * passwords it protects).
 */
public class Global {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CRYPTO_PREFS = "global_crypto";
    private static final String CRYPTO_KEY = "aes_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec passwordKey;

    public static BaseApplication getBaseApplication(Context context) {
        return (BaseApplication) context.getApplicationContext();
    }

    /**
     * See {@link EnumHelper#getEnumFromString}: null for null or unknown text.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> enumType, String text) {
        return EnumHelper.getEnumFromString(enumType, text);
    }

    /**
     * The float in a state's value (see {@link #getFloatValue(String)}); 0 when it has no text.
     */
    public static float getFloatValue(ValueDescriptor value) {
        return value.getValue() == null ? 0f : getFloatValue(value.getValue());
    }

    /**
     * value rounded half-up to at most digits decimals (digits given as text, e.g. "1"), in the
     * default locale's number format: 21.54 gives "21.5" ("21,5" in French), 21.0 gives "21".
     */
    public static String Round(double value, String digits) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Integer.parseInt(digits.trim()));
        return format.format(value);
    }

    /**
     * The float in a box value such as "21.5" or "21,5"; 0 when it is not a number.
     */
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The text to store for a password. Null and "" are stored as they are.
     */
    public static String encrypt(Context context, String clear) {
        if (clear == null || clear.isEmpty()) {
            return clear;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPasswordKey(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clear.getBytes(UTF8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The password stored by encrypt. Null and "" come back as they are; text this install did not
     * encrypt gives null.
     */
    public static String decrypt(Context context, String stored) {
        if (stored == null || stored.isEmpty()) {
            return stored;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getPasswordKey(context), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static synchronized SecretKeySpec getPasswordKey(Context context) {
        if (passwordKey == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(CRYPTO_PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(CRYPTO_KEY, null);
            byte[] key;
            if (stored == null) {
                key = new byte[16];
                new SecureRandom().nextBytes(key);
                prefs.edit().putString(CRYPTO_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
            } else {
                key = Base64.decode(stored, Base64.NO_WRAP);
            }
            passwordKey = new SecretKeySpec(key, "AES");
        }
        return passwordKey;
    }

    /**
     * The MD5 of text (UTF-8) as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows a message dialog with an OK button and returns it.
     */
    public static AlertDialog displayAlertDialog(String message, Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a dialog with a title, a message and an OK button and returns it.
     */
    public static AlertDialog displayAlertDialog(String title, String message, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when the whole value matches regex.
     */
    public static boolean checkRegularExpression(String regex, String value) {
        return value != null && Pattern.compile(regex).matcher(value).matches();
    }

    /**
     * True when some activity can handle an intent with this action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    /**
     * The text (UTF-8) of a file in the app's private files directory.
     */
    public static String returnFileContent(Context context, String fileName) throws IOException {
        InputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    /**
     * Writes content (UTF-8) to a file in the app's private files directory, replacing it.
     */
    public static void writeIntoFile(Context context, String content, String fileName) throws IOException {
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
