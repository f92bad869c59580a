/*
 * Lets the user confirm or edit a password for one user account. The nickname, picture URL,
 * password and key come in as intent extras, and the picture is loaded with Glide. Pressing
 * validate returns the unchanged key and the trimmed password with RESULT_OK, then finishes.
 * Leaving by any other way gives no result data.
 */
package com.belritix.smartlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;

public class PasswordSelection extends BaseActivity implements View.OnClickListener
{
    /**
     * Input extra keys the caller fills in. The INTENT_ keys below are the matching keys for the
     * returned data.
     */
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String USER_PICTURE_URL = "USER_PICTURE_URL";
    public static final String USER_KEY = "USER_KEY";

    public static final int PASSWORD_SELECTION_RESULT = 1337;
    public static final String INTENT_USER_KEY = "INTENT_USER_KEY";
    public static final String INTENT_PASSWORD = "INTENT_PASSWORD";

    private EditText etPassword;
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_selection);

        Intent intent = getIntent();
        if(intent != null)
        {
            etPassword = (EditText) findViewById(R.id.etPassword);
            ImageView ivPicture = (ImageView) findViewById(R.id.ivThumb);
            TextView tvNickname = (TextView) findViewById(R.id.tvNickname);

            tvNickname.setText(intent.getStringExtra(USER_NICKNAME));
            userKey = intent.getStringExtra(USER_KEY);
            etPassword.setText(intent.getStringExtra(USER_PASSWORD));
            String stringPicture = intent.getStringExtra(USER_PICTURE_URL);

            // Glide is given the application context. If the URL fails to load, the picture_user
            // drawable is shown instead.
            Glide.with(getApplication())
                    .load(stringPicture)
                    .error(R.drawable.picture_user)
                    .centerCrop()
                    .into(ivPicture);

            findViewById(R.id.bValidate).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bValidate)
        {
            Intent intent = new Intent();
            // The key goes back unchanged so the caller can match the returned password to the
            // right user.
            intent.putExtra(INTENT_USER_KEY, userKey);
            // Surrounding spaces are removed, so " secret " is returned as "secret".
            intent.putExtra(INTENT_PASSWORD, etPassword.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
