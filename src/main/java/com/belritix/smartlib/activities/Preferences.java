/*
 * Edits user settings kept in a private SharedPreferences file whose name is a string resource.
 * Three checkboxes and five text fields load their saved values in onCreate, and every change is
 * committed at once. Text fields are saved on each text change through a TextWatcher, and
 * checkboxes on click through onClick. A tags button opens the NFC tag editor. The NFC option and
 * that button are hidden when the device has no NFC adapter or runs an API level below
 * GINGERBREAD_MR1.
 */
package com.belritix.smartlib.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.TagNFCEdition;
import com.belritix.smartlib.base.BaseActivity;

public class Preferences extends BaseActivity implements View.OnClickListener
{
    private CheckBox cbVibrate;
    private CheckBox cbAutoBack;
    private CheckBox cbNFCAuto;
    private EditText etBrokenWindow;
    private EditText etLeak;
    private EditText etSmoke;
    private EditText etPresence;
    private EditText etOpening;

    /**
     * One preferences file is shared by every watcher and by onClick, and each write goes through
     * its own editor and commit.
     */
    private SharedPreferences preferencesManager;

    /**
     * Cached checkbox states that default to false when a key has never been saved. Each one is
     * refreshed from its box on click.
     */
    private boolean vibrateChecked = false;
    private boolean autoBackChecked = false;
    private boolean nfcAutoChecked = false;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_preferences);

        preferencesManager = getSharedPreferences(getString(R.string.preferences_exposedPreferences), MODE_PRIVATE);

        cbVibrate = (CheckBox) findViewById(R.id.cbVibrate);
        vibrateChecked = preferencesManager.getBoolean(getString(R.string.preferences_exposedPreferences_vibrate), false);
        cbVibrate.setChecked(vibrateChecked);

        etBrokenWindow = (EditText) findViewById(R.id.etBrokenWindow);
        // Loads "" if the key was never saved. The text is set before the watcher is added, so
        // loading the saved value does not write it back.
        etBrokenWindow.setText(preferencesManager.getString(getString(R.string.preferences_exposedPreferences_brokenwindow), ""));
        etBrokenWindow.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // The whole current text is committed on every change, and commit writes
            // synchronously. Typing "abc" therefore saves "a", then "ab", then "abc", and clearing
            // the field saves "".
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                SharedPreferences.Editor editor = preferencesManager.edit();
                editor.putString(getString(R.string.preferences_exposedPreferences_brokenwindow), s.toString());
                editor.commit();
            }
        });

        etLeak = (EditText) findViewById(R.id.etLeak);
        // Same order of loading then watching as the broken window field, under the leak key.
        etLeak.setText(preferencesManager.getString(getString(R.string.preferences_exposedPreferences_leak), ""));
        etLeak.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                SharedPreferences.Editor editor = preferencesManager.edit();
                editor.putString(getString(R.string.preferences_exposedPreferences_leak), s.toString());
                editor.commit();
            }
        });

        etSmoke = (EditText) findViewById(R.id.etSmoke);
        // Same order of loading then watching as the broken window field, under the smoke key.
        etSmoke.setText(preferencesManager.getString(getString(R.string.preferences_exposedPreferences_smoke), ""));
        etSmoke.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                SharedPreferences.Editor editor = preferencesManager.edit();
                editor.putString(getString(R.string.preferences_exposedPreferences_smoke), s.toString());
                editor.commit();
            }
        });

        etPresence = (EditText) findViewById(R.id.etPresence);
        // Same order of loading then watching as the broken window field, under the presence key.
        etPresence.setText(preferencesManager.getString(getString(R.string.preferences_exposedPreferences_presence), ""));
        etPresence.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                SharedPreferences.Editor editor = preferencesManager.edit();
                editor.putString(getString(R.string.preferences_exposedPreferences_presence), s.toString());
                editor.commit();
            }
        });

        etOpening = (EditText) findViewById(R.id.etOpening);
        // Same order of loading then watching as the broken window field, under the opening key.
        etOpening.setText(preferencesManager.getString(getString(R.string.preferences_exposedPreferences_opening), ""));
        etOpening.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                SharedPreferences.Editor editor = preferencesManager.edit();
                editor.putString(getString(R.string.preferences_exposedPreferences_opening), s.toString());
                editor.commit();
            }
        });

        cbVibrate.setOnClickListener(this);

        cbAutoBack = (CheckBox) findViewById(R.id.cbAutoBack);
        // Like vibrate, the auto back option defaults to unchecked until it is first saved.
        autoBackChecked = preferencesManager.getBoolean(getString(R.string.preferences_exposedPreferences_autoback), false);
        cbAutoBack.setChecked(autoBackChecked);
        cbAutoBack.setOnClickListener(this);

        cbNFCAuto = (CheckBox) findViewById(R.id.cbNFCAuto);
        nfcAutoChecked = preferencesManager.getBoolean(getString(R.string.preferences_exposedPreferences_nfc_auto), false);
        cbNFCAuto.setChecked(nfcAutoChecked);
        cbNFCAuto.setOnClickListener(this);

        View bTags = findViewById(R.id.bTags);
        bTags.setOnClickListener(this);

        // NfcManager is only available from API 10 (GINGERBREAD_MR1) on, so older devices skip the
        // lookup. On those devices the NFC row and the tags button are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();
            // A null default adapter means the device has no NFC hardware. Both the auto NFC
            // option and the tags button are then hidden, since neither could be used.
            if (adapter == null)
            {
                findViewById(R.id.rlNFC).setVisibility(View.GONE);
                bTags.setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.rlNFC).setVisibility(View.GONE);
            bTags.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.cbVibrate)
        {
            // isChecked already reflects the toggle when the click arrives, so the new state is
            // what gets saved.
            vibrateChecked = cbVibrate.isChecked();
            SharedPreferences.Editor editor = preferencesManager.edit();
            editor.putBoolean(getString(R.string.preferences_exposedPreferences_vibrate), vibrateChecked);
            editor.commit();
        }
        else if (v.getId() == R.id.cbAutoBack)
        {
            autoBackChecked = cbAutoBack.isChecked();
            SharedPreferences.Editor editor = preferencesManager.edit();
            editor.putBoolean(getString(R.string.preferences_exposedPreferences_autoback), autoBackChecked);
            editor.commit();
        }
        else if (v.getId() == R.id.cbNFCAuto)
        {
            nfcAutoChecked = cbNFCAuto.isChecked();
            SharedPreferences.Editor editor = preferencesManager.edit();
            editor.putBoolean(getString(R.string.preferences_exposedPreferences_nfc_auto), nfcAutoChecked);
            editor.commit();
        }
        else if (v.getId() == R.id.bTags)
        {
            Intent intent = new Intent(this, TagNFCEdition.class);
            // CLEAR_TOP reuses an existing TagNFCEdition from the back stack. This screen does not
            // finish, so Back returns to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
