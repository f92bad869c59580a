/*
 * Builds one ViewPager page per StockedSite, showing its label, user name, a round user picture
 * loaded with Glide and a background picture. Tapping a page chooses how the application will
 * reach the site (DEMO, REMOTE or LOCAL), stores that choice on the base application, and then
 * starts a login through runLoginTask. The choice depends on the site key, whether Wi-Fi is
 * connected, which access addresses the site has, and the SSIDs stored for it through SsidDAL.
 * When needed, the user is asked through a dialog. refreshAdapter swaps the site list, and
 * getItemPosition forces every page to be rebuilt.
 */
package com.belritix.smartlib.activities.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belritix.core.GlideCircleTransform;
import com.belritix.core.MyGlideModule;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.nfc.NFCLoginToSiteTask;
import com.belritix.smartlib.customView.LocalRemoteChooserDialog;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SitePagerAdapter extends PagerAdapter {
  private static Logger log;
  private v2_SiteListActivity activity;
  private List<StockedSite> sites;

  static {
      SitePagerAdapter.log = LoggerFactory.getLogger(SitePagerAdapter.class);
  }

  public SitePagerAdapter(final v2_SiteListActivity activity, final List<StockedSite> sites) {
      super();
      this.activity = activity;
      this.sites = sites;
  }

  /**
   * Starts an NFC login when the base application holds a uid. Otherwise it stores a
   * LoginToSiteTask on the activity and routes its result to the activity's loginCallBack. The
   * access type must already be set before this call, since every caller sets it first.
   */
  private void runLoginTask(StockedSite site) {
      if(Global.getBaseApplication(this.activity).getUid()!=null) {
          new NFCLoginToSiteTask(this.activity, site).execute(new Void[0]);
      } else {
          this.activity.loginTask = new LoginToSiteTask(Global.getBaseApplication(this.activity), this.activity, site);
          this.activity.loginTask.setOnLoggedToSiteListener(new LoginToSiteTask.OnLoggedToSiteListener() {
              public void onLoggedToSiteListener(LoginResult loginResult, StockedSite stockedSite) {
                  SitePagerAdapter.this.activity.loginCallBack(loginResult, stockedSite);
              }
          });
          this.activity.loginTask.execute(new Void[0]);
      }
  }

  public int getCount() {
      int count;
      // A null list gives zero pages rather than failing.
      if (this.sites != null) {
          count = this.sites.size();
      }
      else {
          count = 0;
      }
      return count;
  }

  // POSITION_NONE: pages are recreated whenever the data set changes
  public int getItemPosition(final Object o) {
      return POSITION_NONE;
  }

  public Object instantiateItem(final ViewGroup viewGroup, final int position) {
      // attachToRoot is false because the page is added to the pager explicitly further down.
      final View page = LayoutInflater.from(this.activity).inflate(R.layout.v2_item_site, viewGroup, false);
      final TextView tvName = (TextView)page.findViewById(R.id.name);
      final TextView tvUser = (TextView)page.findViewById(R.id.user);
      final ImageView ivBackground = (ImageView)page.findViewById(R.id.image);
      final StockedSite stockedSite = this.sites.get(position);
      tvName.setText(stockedSite.getLabel());
      tvUser.setText(stockedSite.getUser());
      try {
          final ImageView ivThumb = (ImageView)page.findViewById(R.id.ivThumb);
          if (stockedSite != null) {
              // A real picture URL is loaded as a circle. A missing or empty URL, or the "DEMO"
              // marker, falls back to the bundled picture_user drawable.
              if (stockedSite.getUserPictureUrl() != null && !stockedSite.getUserPictureUrl().isEmpty() && !stockedSite.getUserPictureUrl().equals("DEMO")) {
                  // The image key combines site id and picture key: site id 12 with picture key
                  // "AbC" gives "user_12_abc". The key is passed to Glide together with the URL.
                  String imgKey = "user_" + stockedSite.getSiteID();
                  if (stockedSite.getUserPictureKey() != null) {
                      imgKey = imgKey + "_" + stockedSite.getUserPictureKey().toLowerCase();
                  }
                  Glide.with(this.activity).load(new MyGlideModule.CustomModelParams(imgKey, stockedSite.getUserPictureUrl())).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[] { new GlideCircleTransform(this.activity) }).into(ivThumb);
              }
              else {
                  Glide.with(this.activity).load(Integer.valueOf(R.drawable.picture_user)).transform(new BitmapTransformation[] { new GlideCircleTransform(this.activity) }).into(ivThumb);
              }
          }
          ResourcesSingleton.loadBackgroundPicture(this.activity, ivBackground, stockedSite, null);
      }
      catch (OutOfMemoryError outOfMemoryError) {
          outOfMemoryError.printStackTrace();
          Toast.makeText(this.activity, this.activity.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
      }
      page.setOnClickListener(new View.OnClickListener() {
          public void onClick(final View view) {
              // Any open edit form is hidden before a login starts.
              SitePagerAdapter.this.activity.hideEditForm();
              // A site keyed "DEMO" skips all network checks. The remaining branches apply in
              // order: without Wi-Fi the access is REMOTE, and with Wi-Fi it depends on which
              // access addresses the site has.
              if (stockedSite.getSiteKey() != null && stockedSite.getSiteKey().equals("DEMO")) {
                  Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.DEMO);
                  SitePagerAdapter.this.runLoginTask(stockedSite);
              }
              else if (!NetworkManager.IsWifiConnected(SitePagerAdapter.this.activity)) {
                  Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                  SitePagerAdapter.this.runLoginTask(stockedSite);
              }
              else if (stockedSite.getExternalAccess() != null && !stockedSite.getExternalAccess().isEmpty()) {
                  if (stockedSite.getInternalAccess() != null && !stockedSite.getInternalAccess().isEmpty()) {
                      SsidDAL ssidDAL = null;
                      ArrayList<String> allExcludedSsid = null;
                      ArrayList<String> allLocalSsid = null;
                      // If the lookup fails, the exception is printed and the lists stay null. The
                      // DAL is still closed in finally.
                      try {
                          ssidDAL = new SsidDAL(SitePagerAdapter.this.activity);
                          allExcludedSsid = ssidDAL.getAll(stockedSite.getSiteID());
                          allLocalSsid = ssidDAL.getAllLocalSsid(stockedSite.getSiteID());
                      }
                      catch (Exception e) {
                          e.printStackTrace();
                      }
                      finally {
                          if (ssidDAL != null) {
                              ssidDAL.close();
                          }
                      }
                      // An SSID already stored for this site is answered without asking: LOCAL if
                      // it is among the local SSIDs, REMOTE otherwise. For example, a network
                      // saved earlier as local logs in locally straight away.
                      if (allExcludedSsid != null && allExcludedSsid.contains(NetworkManager.getSSID(SitePagerAdapter.this.activity))) {
                          if (allLocalSsid.contains(NetworkManager.getSSID(SitePagerAdapter.this.activity))) {
                              Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                          }
                          else {
                              Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                          }
                          SitePagerAdapter.this.runLoginTask(stockedSite);
                      }
                      else {
                          // An unknown SSID opens a chooser. The login waits for the user's
                          // answer, and the answer is saved for this SSID through insert with true
                          // for local and false for remote.
                          LocalRemoteChooserDialog.newInstance(new LocalRemoteChooserDialog.OnLocalRemoteChoosed() {
                              @Override
                              public void onLocalRemoteChoosed(boolean isLocal) {
                                  if (isLocal) {
                                      Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                                      SsidDAL ssidDAL = null;

                                      try {
                                          ssidDAL = new SsidDAL(SitePagerAdapter.this.activity);
                                          ssidDAL.insert(stockedSite, NetworkManager.getSSID(SitePagerAdapter.this.activity), true);
                                      } catch (Exception e) {
                                          // remembering the SSID is optional; login goes on regardless
                                      } finally {
                                          if (ssidDAL != null)
                                              ssidDAL.close();
                                      }

                                      SitePagerAdapter.this.runLoginTask(stockedSite);
                                  } else {
                                      Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                                      SsidDAL ssidDAL = null;

                                      try {
                                          ssidDAL = new SsidDAL(SitePagerAdapter.this.activity);
                                          ssidDAL.insert(stockedSite, NetworkManager.getSSID(SitePagerAdapter.this.activity), false);
                                      } catch (Exception e) {
                                          // remembering the SSID is optional; login goes on regardless
                                      } finally {
                                          if (ssidDAL != null) {
                                              ssidDAL.close();
                                          }
                                      }

                                      SitePagerAdapter.this.runLoginTask(stockedSite);
                                  }
                              }
                          }).show(SitePagerAdapter.this.activity.getSupportFragmentManager(), null);
                      }
                  }
                  else {
                      // The site has an external address but no internal one, so only remote
                      // access is usable.
                      Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                      SitePagerAdapter.this.runLoginTask(stockedSite);
                  }
              }
              else {
                  // The site has no external address, so on Wi-Fi it is reached locally.
                  Global.getBaseApplication(SitePagerAdapter.this.activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                  SitePagerAdapter.this.runLoginTask(stockedSite);
              }
          }
      });
      // The page itself is returned as the key object, so isViewFromObject can compare by
      // identity.
      viewGroup.addView(page, 0);
      return page;
  }

  public boolean isViewFromObject(final View view, final Object o) {
      return view == o;
  }

  /**
   * Removes the page view that instantiateItem added, which is the object passed back in here.
   */
  public void destroyItem(final ViewGroup viewGroup,final int n,final Object o) {
      ((ViewPager)viewGroup).removeView((View)o);
  }

  /**
   * Because getItemPosition always answers POSITION_NONE, this notify makes the pager rebuild
   * every page from the new list.
   */
  public void refreshAdapter(final List<StockedSite> sites) {
      this.sites = sites;
      this.notifyDataSetChanged();
  }

  /**
   * Returns the list the adapter currently holds, the one last passed to the constructor or
   * refreshAdapter.
   */
  public List<StockedSite> getSites() {
      return this.sites;
  }
}
