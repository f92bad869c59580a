/*
 * Logs in to a stored site with a password typed over the site's saved one. The site arrives as a
 * parcelable extra, and the login button, a thumbnail tap or the keyboard's send action all run
 * validation. Validation can first save the password through SiteDAL when the remember box is
 * ticked. It then starts the NFC login if the application holds a uid, or otherwise the site login
 * task. The site-login callback checks version compatibility, stores the site and result in
 * ResourcesSingleton, then runs a background access sync that opens the dashboard. The NFC
 * callback stores the returned uid and opens the scenario list instead. The rememberChecked flag
 * decides in every step whether the password is written to the database.
 */
package com.belritix.smartlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.nfc.NFCLoginToSiteTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;

import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordLogin extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key for the StockedSite parcelable; onCreate reads the site to log in to from
     * it.
     */
    public static final String CURRENT_SITE = "CURRENT_SITE";
    private static Logger log = LoggerFactory.getLogger(PasswordLogin.class);
    private StockedSite currentSite;
    private EditText etPassword;
    private CheckBox cbRemember;
    /**
     * Follows the checkbox only through onClick and starts false, so nothing is saved unless the
     * user taps the box during this screen.
     */
    private boolean rememberChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Intent intent = getIntent();
        if(intent != null)
        {
            // Everything below reads from this site, so the CURRENT_SITE extra is needed whenever
            // the intent is present.
            currentSite = intent.getParcelableExtra(CURRENT_SITE);

            etPassword = (EditText) findViewById(R.id.etPassword);
            cbRemember = (CheckBox) findViewById(R.id.cbRemember);
            ImageView ivThumb = (ImageView) findViewById(R.id.ivThumb);
            TextView tvNickname = (TextView) findViewById(R.id.tvNickname);

            // Pre-fills the field with the stored password so a saved password can be submitted
            // without typing it again.
            etPassword.setText(currentSite.getPassword());
            tvNickname.setText(currentSite.getUser());

            ResourcesSingleton.loadBackgroundPicture(this, ivThumb, currentSite, null);

            findViewById(R.id.bLogin).setOnClickListener(this);
            ivThumb.setOnClickListener(this);
            cbRemember.setOnClickListener(this);
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Returning false lets the editor still apply its default handling of the
                    // action after validation has started.
                    if(actionId == EditorInfo.IME_ACTION_SEND) { validation(); }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        // The login button and the thumbnail both lead to the same validation.
        if(v.getId() == R.id.bLogin || v.getId() == R.id.ivThumb) { validation(); }
        else if(v.getId() == R.id.cbRemember) { rememberChecked = cbRemember.isChecked(); }
    }

    private void validation()
    {
        // When remember is ticked, the typed password is saved before logging in. A site with an
        // id above 0 is updated. An unsaved site is inserted unless a matching configuration
        // already exists, in which case nothing is written. Exceptions are only printed, and the
        // finally block always closes the DAL.
        if(rememberChecked)
        {
            SiteDAL dal = null;
            try
            {
                dal = new SiteDAL(this);
                currentSite.setPassword(etPassword.getText().toString());
                if(currentSite.getSiteID() > 0) { dal.update(currentSite); }
                else if(dal.configurationExist(currentSite)) { System.out.println(); }
                else { dal.insert(currentSite); }
                // Keeps the application's current site in step with the saved password.
                getBaseApplication().getCurrentSite().setPassword(etPassword.getText().toString());
            }
            catch (Exception e) { e.printStackTrace(); }
            finally { if(dal != null) { dal.close(); } }
        }

        // An empty field is sent as null rather than "". For example, "" becomes null and "abc"
        // stays "abc".
        currentSite.setPassword(etPassword.getText().toString().length() > 0 ? etPassword.getText().toString() : null);
        // With a tag uid held (a tag being registered) the NFC login runs, as from the site list.
        if(getBaseApplication().getUid() != null) { new NFCLoginToSiteTask(this, currentSite).execute(); return; }
        // Site-login path: the task reports back through the listener to
        // loginCallBack(LoginResult, StockedSite).
        LoginToSiteTask loginToSiteTask = new LoginToSiteTask(getBaseApplication(), this, currentSite);
        loginToSiteTask.setOnLoggedToSiteListener(new LoginToSiteTask.OnLoggedToSiteListener()
        {
            @Override
            public void onLoggedToSiteListener(LoginResult result, StockedSite site) { loginCallBack(result, site); }
        });

        loginToSiteTask.execute();
    }

    /**
     * A null result or a login error does nothing here, so the user stays on this screen.
     */
    public void loginCallBack(LoginResult result, StockedSite site)
    {
        if(result != null && !result.getLoginError())
        {
            // After a successful login the password is written again by site id, using the same
            // empty-to-null rule as validation.
            if(rememberChecked)
            {
                SiteDAL dal = null;
                try
                {
                    dal = new SiteDAL(this);
                    dal.updatePassword(currentSite.getSiteID(), etPassword.getText().toString().length() > 0 ? etPassword.getText().toString() : null);
                }
                catch (Exception e) { e.printStackTrace(); }
                finally { if(dal != null) { dal.close(); } }
            }

            // The box version response picks the case. -1 means the app needs an upgrade and 1
            // means the box does, and both only show a toast. 0 stores the site and result and
            // starts the sync. Any other value does nothing.
            switch (result.getBoxVersionResponse())
            {
                case -1: { Toast.makeText(this, R.string.need_upgrade_application_version, Toast.LENGTH_LONG).show(); break; }
                case 0:
                {
                    ResourcesSingleton.getInstance().setCurrentSite(site);
                    ResourcesSingleton.getInstance().setLoginResult(result);

                    // The site id is what the sync matches against each access row's old_uid.
                    sync(site.getSiteID());

                    break;
                }
                case 1: { Toast.makeText(this, R.string.need_upgrade_box_version, Toast.LENGTH_LONG).show(); break; }
            }
        }
    }

    /**
     * Handles the NFC login. On success it stores the returned uid, optionally saves the password,
     * and passes the result to NFCScenarioListing under "LOGIN_RESULT". This screen then finishes.
     */
    public void loginCallBack(LoginNFCResult result)
    {
        if(result != null && !result.getLoginError())
        {
            getBaseApplication().setUid(result.getUid());
            if(rememberChecked)
            {
                SiteDAL dal = null;
                try
                {
                    dal = new SiteDAL(this);
                    dal.updatePassword(currentSite.getSiteID(), etPassword.getText().toString().length() > 0 ? etPassword.getText().toString() : null);
                }
                catch (Exception e) { e.printStackTrace(); }
                finally { if(dal != null) { dal.close(); } }
            }
            Intent intent = new Intent(this, NFCScenarioListing.class);
            intent.putExtra("LOGIN_RESULT", result);
            // CLEAR_TOP closes any activities above an existing NFCScenarioListing instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The mapping work runs on the io scheduler. The observer is called on the main thread so it
     * can start the dashboard activity.
     */
    public void sync(long uid)
    {
        getObservable(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSingleObserver());
    }

    /**
     * Stamps matching user access rows through the content resolver. Each row whose old_uid equals
     * the id is updated by its _id, with the current time as the last argument and null for every
     * other field. For example, with id 5 and rows whose old_uid is 5 and 7, only the first row is
     * updated. The fixed string "UPDATE ACCESS OK" is always returned.
     */
    private Single<String> getObservable(final Long uid)
    {
        return Single.just(uid).map(new Function<Long, String>()
        {
            @Override
            public String apply(Long id) throws Exception
            {
                if(id != null)
                {
                    UserAccessManager manager = new UserAccessManager(getContentResolver());
                    List<UserAccessDAO> userAccessList = manager.getUserAccessList();
                    // A null list means there are no rows to update, and the sync still succeeds.
                    if(userAccessList != null)
                    {
                        for(UserAccessDAO u : userAccessList)
                        {
                            // Rows without an old_uid are skipped, so a null value is never
                            // compared.
                            if(u.old_uid() != null && u.old_uid().equals(id))
                            {
                                manager.updateById
                                        (
                                                u._id(),
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                System.currentTimeMillis()
                                        );
                            }
                        }
                    }
                }
                return "UPDATE ACCESS OK";
            }
        });
    }

    /**
     * Both outcomes end on the dashboard: success opens it directly, and an error is logged before
     * going through the same path.
     */
    private SingleObserver<String> getSingleObserver()
    {
        return new SingleObserver<String>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {
                log.debug("Sync user access to CP started...");
            }

            @Override
            public void onSuccess(String value)
            {
                log.debug("Sync user access to CP ended with value : {}", value);
                // The dashboard opens once the sync ends, and this screen then finishes.
                Intent dashboardIntent = new Intent(PasswordLogin.this, v2_DashBoardActivity.class);
                // CLEAR_TOP closes any activities above an existing dashboard instance instead of
                // stacking a new one.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                finish();
            }

            @Override
            public void onError(Throwable e)
            {
                log.error("Sync user access to CP failed", e);
                // A failed sync reuses the success path with a null value, so the user still
                // reaches the dashboard and this screen finishes.
                onSuccess(null);
            }
        };
    }
}
