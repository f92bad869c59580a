/*
 * Keeps site configurations in a local SQLite table named Site and mirrors them into
 * content-provider records. The insert, update, favorite and autoconnect writers change the table
 * and then call sync(false). sync reads every row with getAll on the calling thread, then on an
 * RxJava io thread maps each site to a server, a user access and its favorites through
 * ServerManager, UserAccessManager and FavoriteManager. delete removes a site and its Favorite,
 * History and Camera rows in one transaction, then deleteRow removes the matching user-access
 * records in the background. Rows are always read back by column position, so the projection order
 * and the StockedSite constructor order must stay in step.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import data.account.FavoriteManager;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteDAL extends BaseDBDAL {
  /**
   * site_id is the only key and is generated by SQLite. The last six columns, from haveCustomImage
   * to autoconnect, are the same ones the QUERY_UPDATE_TABLE statements add, so a table created by
   * this statement and an older table upgraded with those ALTERs end up with the same columns.
   */
  public static final String QUERY_CREATE_TABLE =
          "CREATE TABLE Site (site_id integer primary key autoincrement not null, site_key TEXT not null, label TEXT not null, user TEXT not null, user_key TEXT not null, user_picture_key TEXT  not null, user_picture_url TEXT  not null, picture_key TEXT not null, picture_url TEXT not null, internalAccess TEXT, externalAccess TEXT, externalPort TEXT, password TEXT, favorite integer not null, haveCustomImage BOOLEAN, customImage BLOB, customLabel TEXT, uuid TEXT, easylifeEnabled BOOLEAN, autoconnect INTEGER);";

  public static final String QUERY_UPDATE_CANCEL_FAVORITE = "UPDATE Site SET favorite= 0";
  public static final String QUERY_DELETE = "DELETE FROM Site WHERE site_id= ?";

  public static final String QUERY_TRUNCATE_TABLE = "DELETE FROM Site";

  /**
   * Each ALTER adds one column. SQLite rejects adding a column that already exists, so each
   * statement can run only once against a given table.
   */
  public static final String QUERY_UPDATE_TABLE_1 = "ALTER TABLE Site ADD COLUMN haveCustomImage BOOLEAN";
  public static final String QUERY_UPDATE_TABLE_2 = "ALTER TABLE Site ADD COLUMN customImage BLOB";
  public static final String QUERY_UPDATE_TABLE_3 = "ALTER TABLE Site ADD COLUMN customLabel TEXT";
  public static final String QUERY_UPDATE_TABLE_4 = "ALTER TABLE Site ADD COLUMN uuid TEXT";
  public static final String QUERY_UPDATE_TABLE_5 = "ALTER TABLE Site ADD COLUMN easylifeEnabled BOOLEAN";
  public static final String QUERY_UPDATE_TABLE_6 = "ALTER TABLE Site ADD COLUMN autoconnect INTEGER";
  /**
   * Binds 13 values in the listed order. customLabel, uuid, easylifeEnabled, autoconnect and the
   * image columns are not listed, so a row written this way keeps them null.
   */
  public static final String QUERY_INSERT =
          "INSERT OR REPLACE INTO Site (site_key, label, user, user_key, user_picture_key, user_picture_url, picture_key, picture_url, internalAccess, externalAccess, externalPort, password, favorite ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
  /**
   * Binds twelve column values and then site_id as the thirteenth argument. favorite and every
   * column added by the ALTER statements keep their stored values.
   */
  public static final String QUERY_UPDATE =
          "UPDATE Site SET site_key=?,label=?,user=?,user_key=?,user_picture_key=?,user_picture_url=?,picture_key=?,picture_url=?,internalAccess=?,externalAccess=?,externalPort=?,password=?  WHERE site_id=?";

  private static Logger log = LoggerFactory.getLogger(SiteDAL.class);
  /**
   * The SQL constants above hard-code the name Site, so this value must stay equal to it.
   */
  public static final String TABLE_NAME = "Site";
  private static final String COLUMN_USER_KEY = "user_key";
  private static final String COLUMN_USER_PICTURE_KEY = "user_picture_key";
  private static final String COLUMN_USER_PICTURE_URL = "user_picture_url";
  private static final String COLUMN_PICTURE_KEY = "picture_key";
  private static final String COLUMN_PICTURE_URL = "picture_url";
  public static final String COLUMN_SITE_ID = "site_id";
  private static final String COLUMN_SITE_KEY = "site_key";
  private static final String COLUMN_LABEL = "label";
  private static final String COLUMN_USER = "user";
  private static final String COLUMN_EXTERNAL_ACCESS = "externalAccess";
  private static final String COLUMN_INTERNAL_ACCESS = "internalAccess";
  private static final String COLUMN_EXTERNAL_PORT = "externalPort";
  private static final String COLUMN_PASSWORD = "password";
  private static final String COLUMN_FAVORITE = "favorite";
  public static final String COLUMN_HAVE_CUSTOM_IMAGE = "haveCustomImage";
  public static final String COLUMN_CUSTOM_IMAGE = "customImage";
  public static final String COLUMN_EASYLIFE_ENABLED = "easylifeEnabled";
  private static final String COLUMN_AUTO_CONNECT = "autoconnect";
  public static final String COLUMN_CUSTOM_LABEL = "customLabel";
  public static final String COLUMN_UUID = "uuid";

  public SiteDAL(Context p_context) {
    super(p_context);
  }

  /**
   * Passes the given database to BaseDBDAL together with the context, for callers that already
   * hold a handle.
   */
  public SiteDAL(Context p_context, SQLiteDatabase db) {
    super(p_context, db);
  }

  /**
   * When p_isFavorite is true, first sets favorite to 0 on every row and then sets 1 on p_id, so
   * at most one site is the favorite. Example: rows 1 (favorite), 2 and 3; setFavorite(3, true)
   * clears all three and then marks 3. When false, only p_id is cleared, which can leave no
   * favorite at all. An id that matches no row still clears every row when p_isFavorite is true.
   */
  public void setFavorite(long p_id, boolean p_isFavorite) {
    getOpenedDB().beginTransaction();
    try {
      ContentValues values = new ContentValues(1);
      if (p_isFavorite) {
        values.put(COLUMN_FAVORITE, 0);
        getOpenedDB().update(TABLE_NAME, values, null, null);
      }
      // Then set
      values.clear();
      values.put(COLUMN_FAVORITE, p_isFavorite ? 1 : 0);
      getOpenedDB()
              .update(
                      TABLE_NAME,
                      values,
                      COLUMN_SITE_ID + "=?",
                      new String[]{String.valueOf(p_id)});
      // Both updates commit together. If this line is not reached, endTransaction rolls back the
      // clear and the set alike.
      getOpenedDB().setTransactionSuccessful();
    } finally {
      getOpenedDB().endTransaction();
    }

    // Runs after endTransaction so getAll inside sync reads the committed flags. Passing false
    // keeps the database open for this object.
    sync(false);
  }

  /**
   * Same clear-then-set pattern as setFavorite, applied to the autoconnect column, so at most one
   * site has autoconnect set.
   */
  public void setAutoConnect(long p_id, boolean p_isAutoConnect) {
    getOpenedDB().beginTransaction();
    try {
      ContentValues values = new ContentValues(1);
      if (p_isAutoConnect) {
        values.put(COLUMN_AUTO_CONNECT, 0);
        getOpenedDB().update(TABLE_NAME, values, null, null);
      }
      // Then set
      values.clear();
      values.put(COLUMN_AUTO_CONNECT, p_isAutoConnect ? 1 : 0);
      getOpenedDB()
              .update(
                      TABLE_NAME,
                      values,
                      COLUMN_SITE_ID + "=?",
                      new String[]{String.valueOf(p_id)});
      getOpenedDB().setTransactionSuccessful();
    } finally {
      getOpenedDB().endTransaction();
    }

    // Mirrors the new autoconnect flag, which sync copies into the user-access record.
    sync(false);
  }

  /**
   * Changes only picture_url for p_id and does not call sync. The URL columns are not among the
   * fields sync copies, so the mirror needs no refresh. An unknown id updates zero rows without
   * any error.
   */
  public void setPictureUrl(long p_id, String p_value) {
    getOpenedDB().beginTransaction();
    try {
      ContentValues values = new ContentValues(1);
      values.clear();
      values.put(COLUMN_PICTURE_URL, p_value);
      getOpenedDB()
              .update(
                      TABLE_NAME,
                      values,
                      COLUMN_SITE_ID + "=?",
                      new String[]{String.valueOf(p_id)});
      getOpenedDB().setTransactionSuccessful();
    } finally {
      getOpenedDB().endTransaction();
    }
  }

  public void setUserPictureUrl(long p_id, String p_value) {
    getOpenedDB().beginTransaction();
    try {
      ContentValues values = new ContentValues(1);
      values.clear();
      values.put(COLUMN_USER_PICTURE_URL, p_value);
      getOpenedDB()
              .update(
                      TABLE_NAME,
                      values,
                      COLUMN_SITE_ID + "=?",
                      new String[]{String.valueOf(p_id)});
      getOpenedDB().setTransactionSuccessful();
    } finally {
      getOpenedDB().endTransaction();
    }
  }

  /**
   * Counts rows with the same site_key and user_key and narrows the match by one more column. uuid
   * is used when it is non-null; otherwise internalAccess is used when it is non-null; otherwise
   * the two keys alone decide. Example: a site with uuid set is matched on site_key, user_key and
   * uuid, and its internalAccess is ignored.
   */
  public boolean configurationExist(StockedSite siteToFind) {
    String criterias;
    List<String> args = new ArrayList<String>();
    criterias =
            "SELECT count(0) FROM "
                    + TABLE_NAME
                    + " WHERE "
                    + COLUMN_SITE_KEY
                    + " = ? AND "
                    + COLUMN_USER_KEY
                    + " = ?";
    args.add(String.valueOf(siteToFind.getSiteKey()));
    args.add(String.valueOf(siteToFind.getUser_key()));
    if (siteToFind.getUuid() != null) {
      criterias += " AND " + COLUMN_UUID + " = ?";
      args.add(String.valueOf(siteToFind.getUuid()));
    } else if (siteToFind.getInternalAccess() != null) {
      criterias += " AND " + COLUMN_INTERNAL_ACCESS + " = ?";
      args.add(String.valueOf(siteToFind.getInternalAccess()));
    }

    Cursor cursor = getOpenedDB().rawQuery(criterias, args.toArray(new String[0]));
    // An aggregate count always returns one row, so moveToFirst succeeds and getInt(0) is 0 when
    // nothing matches.
    cursor.moveToFirst();
    Integer count = cursor.getInt(0);
    cursor.close();
    return (count > 0);
  }

  // image
  public int updateSiteImage(long p_siteId, byte[] bArray) {
    ContentValues values = new ContentValues(2);
    values.put(COLUMN_CUSTOM_IMAGE, bArray);
    values.put(COLUMN_HAVE_CUSTOM_IMAGE, bArray == null ? 0 : 1);
    return getOpenedDB().update(TABLE_NAME, values, COLUMN_SITE_ID + " = ?", new String[]{String.valueOf(p_siteId)});
  }

  /**
   * Returns null when no row has this id and also when the stored blob is null.
   */
  public byte[] getSiteImage(long p_siteId) {
    byte[] bArray = null;
    Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[]{COLUMN_CUSTOM_IMAGE}, COLUMN_SITE_ID + "=?", new String[]{String.valueOf(p_siteId)}, null, null, null);
    if (cursor.moveToFirst()) {
      bArray = cursor.getBlob(0);
    }
    cursor.close();
    return bArray;
  }

  /**
   * Writes every column except the two image columns, keyed by getSiteID. If the site is the
   * favorite or has autoconnect set, that flag is first cleared on all rows, the same as in
   * setFavorite and setAutoConnect, but here without a transaction.
   */
  public boolean update(StockedSite updatedStockedSite) {
    boolean result = false;

    // Reset all favorite if item is post favorite
    if (updatedStockedSite.isFavorite()) {
      ContentValues values = new ContentValues(1);
      values.put(COLUMN_FAVORITE, 0);
      getOpenedDB().update(TABLE_NAME, values, null, null);
    }

    if (updatedStockedSite.isAutoConnect()) {
      ContentValues values = new ContentValues(1);
      values.put(COLUMN_AUTO_CONNECT, 0);
      getOpenedDB().update(TABLE_NAME, values, null, null);
    }

    ContentValues values = new ContentValues();
    values.put(COLUMN_SITE_KEY, updatedStockedSite.getSiteKey());
    values.put(COLUMN_LABEL, updatedStockedSite.getLabel());
    values.put(COLUMN_USER, updatedStockedSite.getUser());
    values.put(COLUMN_USER_KEY, updatedStockedSite.getUser_key());
    values.put(COLUMN_USER_PICTURE_KEY, updatedStockedSite.getUserPictureKey());
    values.put(COLUMN_USER_PICTURE_URL, updatedStockedSite.getUserPictureUrl());
    values.put(COLUMN_PICTURE_KEY, updatedStockedSite.getPictureKey());
    values.put(COLUMN_PICTURE_URL, updatedStockedSite.getPictureUrl());
    values.put(COLUMN_INTERNAL_ACCESS, updatedStockedSite.getInternalAccess());
    values.put(COLUMN_EXTERNAL_ACCESS, updatedStockedSite.getExternalAccess());
    values.put(COLUMN_EXTERNAL_PORT, updatedStockedSite.getExternalPort());
    // The password is stored through Global.encrypt. Every reader in this class passes column 12
    // through Global.decrypt, so the stored value must stay in a form that decrypt accepts.
    values.put(COLUMN_PASSWORD, Global.encrypt(super.context, updatedStockedSite.getPassword()));
    values.put(COLUMN_FAVORITE, updatedStockedSite.isFavorite() ? 1 : 0);
    values.put(COLUMN_CUSTOM_LABEL, updatedStockedSite.getCustomLabel());
    values.put(COLUMN_UUID, updatedStockedSite.getUuid());
    values.put(COLUMN_EASYLIFE_ENABLED, updatedStockedSite.getEasyLifeEnabled());
    values.put(COLUMN_AUTO_CONNECT, updatedStockedSite.isAutoConnect() ? 1 : 0);

    // site_id is the primary key, so the count is 0 or 1. A site id that matches no row yields
    // false.
    result = getOpenedDB().update(TABLE_NAME, values, COLUMN_SITE_ID + "=?", new String[]{String.valueOf(updatedStockedSite.getSiteID())}) == 1;

    // Runs whether or not a row was updated.
    sync(false);

    return result;
  }

  /**
   * Encrypts the same way as insert and update. There is no sync because sync copies no password
   * field into the provider. Returns false for an unknown id.
   */
  public boolean updatePassword(long p_id, String p_newPassword) {
    ContentValues values = new ContentValues(1);
    values.put(COLUMN_PASSWORD, Global.encrypt(super.context, p_newPassword));
    return (getOpenedDB().update(TABLE_NAME, values, COLUMN_SITE_ID + "=?", new String[]{String.valueOf(p_id)}) > 0);
  }

  /**
   * Clears favorite and autoconnect on every row when the new site carries them, then writes all
   * columns except the image ones. Returns the new site_id from SQLiteDatabase.insert, or -1 if
   * the insert fails. sync then mirrors the new row.
   */
  public long insert(StockedSite p_site) {

    // Reset all favorite if item is post favorite
    if (p_site.isFavorite()) {
      ContentValues values = new ContentValues(1);
      values.put(COLUMN_FAVORITE, 0);
      getOpenedDB().update(TABLE_NAME, values, null, null);
    }

    if (p_site.isAutoConnect()) {
      ContentValues values = new ContentValues(1);
      values.put(COLUMN_AUTO_CONNECT, 0);
      getOpenedDB().update(TABLE_NAME, values, null, null);
    }

    ContentValues values = new ContentValues();
    values.put(COLUMN_SITE_KEY, p_site.getSiteKey());
    values.put(COLUMN_LABEL, p_site.getLabel());
    values.put(COLUMN_USER, p_site.getUser());
    values.put(COLUMN_USER_KEY, p_site.getUser_key());
    values.put(COLUMN_USER_PICTURE_KEY, p_site.getUserPictureKey());
    values.put(COLUMN_USER_PICTURE_URL, p_site.getUserPictureUrl());
    values.put(COLUMN_PICTURE_KEY, p_site.getPictureKey());
    values.put(COLUMN_PICTURE_URL, p_site.getPictureUrl());
    values.put(COLUMN_INTERNAL_ACCESS, p_site.getInternalAccess());
    values.put(COLUMN_EXTERNAL_ACCESS, p_site.getExternalAccess());
    values.put(COLUMN_EXTERNAL_PORT, p_site.getExternalPort());
    values.put(COLUMN_PASSWORD, Global.encrypt(super.context, p_site.getPassword()));
    values.put(COLUMN_FAVORITE, p_site.isFavorite() ? 1 : 0);
    values.put(COLUMN_CUSTOM_LABEL, p_site.getCustomLabel());
    values.put(COLUMN_UUID, p_site.getUuid());
    values.put(COLUMN_EASYLIFE_ENABLED, p_site.getEasyLifeEnabled());
    values.put(COLUMN_AUTO_CONNECT, p_site.isAutoConnect() ? 1 : 0);

    long result = getOpenedDB().insert(TABLE_NAME, null, values);

    sync(false);

    return result;
  }

  /**
   * The four deletes share one transaction. If any of them throws, the exception is caught, the
   * transaction is never marked successful, and endTransaction rolls all four back. deleteRow
   * still runs and the method returns true in every case.
   */
  public boolean delete(long p_id) {
    getOpenedDB().beginTransaction();

    try {
      getOpenedDB().delete(TABLE_NAME, SiteDAL.COLUMN_SITE_ID + "=?", new String[]{String.valueOf(p_id)});
      // Child rows are matched by the same site_id. Passing bind arguments to execSQL keeps the id
      // out of the SQL text.
      getOpenedDB().execSQL("DELETE FROM Favorite WHERE site_id = ?;", new Object[]{p_id});
      getOpenedDB().execSQL("DELETE FROM History WHERE site_id = ?;", new Object[]{p_id});
      getOpenedDB().execSQL("DELETE FROM Camera WHERE site_id= ?", new Object[]{p_id});

      getOpenedDB().setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      getOpenedDB().endTransaction();
    }

    // Starts the background removal of user-access records whose old id is p_id. It runs after the
    // local transaction has ended.
    deleteRow(p_id);
    return true;

  }

  /**
   * The projection order fixes the index of each column in the constructor call below, so both
   * must change together. Rows are sorted by favorite descending, which puts the favorite site
   * first.
   */
  public ArrayList<StockedSite> getAll() {
    Cursor c = getOpenedDB().query(TABLE_NAME, new String[]{
                    COLUMN_SITE_ID, COLUMN_SITE_KEY, COLUMN_LABEL, COLUMN_USER, COLUMN_USER_KEY,
                    COLUMN_USER_PICTURE_KEY, COLUMN_USER_PICTURE_URL, COLUMN_PICTURE_KEY, COLUMN_PICTURE_URL, COLUMN_INTERNAL_ACCESS, COLUMN_EXTERNAL_ACCESS,
                    COLUMN_EXTERNAL_PORT, COLUMN_PASSWORD, COLUMN_FAVORITE, COLUMN_CUSTOM_LABEL, COLUMN_HAVE_CUSTOM_IMAGE, COLUMN_UUID, COLUMN_EASYLIFE_ENABLED, COLUMN_AUTO_CONNECT},
            null, null,
            null, null, COLUMN_FAVORITE + " desc");

    int nbLigne = c.getCount();
    ArrayList<StockedSite> sites = new ArrayList<StockedSite>(nbLigne);

    while (c.moveToNext()) {
      // Reads favorite as true for any value above 0. haveCustomImage, easylifeEnabled and
      // autoconnect are true only for the value 1. The password is decrypted before it reaches the
      // model.
      StockedSite site = new StockedSite(
              c.getLong(0), c.getString(1), c.getString(2),
              c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
              c.getString(8),
              c.getString(9), c.getString(10), c.getString(11),
              Global.decrypt(super.context, c.getString(12)),
              c.getInt(13) > 0,
              c.getString(14), c.getInt(15) == 1,
              c.getString(16),
              c.getInt(17) == 1,
              c.getInt(18) == 1);

      sites.add(site);
    }

    c.close();

    //update to set favorite to first if : one configuration
    if (sites.size() == 1 && !sites.get(0).isFavorite()) {
      sites.get(0).setFavorite(true);
      getOpenedDB().execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_FAVORITE + " = 1 WHERE " + COLUMN_SITE_ID + " = " + sites.get(0).getSiteID());
    }

    return sites;
  }

  /**
   * Fetches every column of every row only to count them through the cursor.
   */
  public int Count() {
    Cursor c = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);

    int count = c.getCount();
    c.close();
    return count;
  }

  /**
   * Takes the first row that matches both keys. At least one row must match: with none, moveToNext
   * returns false and reading the columns fails. configurationExist can check this beforehand,
   * although it may also compare uuid or internalAccess.
   */
  public StockedSite getBySiteKeyUserKey(String siteKey, String userKey) {
    Cursor c = getOpenedDB().query(TABLE_NAME, new String[]{
                    COLUMN_SITE_ID, COLUMN_SITE_KEY, COLUMN_LABEL, COLUMN_USER, COLUMN_USER_KEY,
                    COLUMN_USER_PICTURE_KEY, COLUMN_USER_PICTURE_URL, COLUMN_PICTURE_KEY, COLUMN_PICTURE_URL, COLUMN_INTERNAL_ACCESS, COLUMN_EXTERNAL_ACCESS,
                    COLUMN_EXTERNAL_PORT, COLUMN_PASSWORD, COLUMN_FAVORITE, COLUMN_CUSTOM_LABEL, COLUMN_HAVE_CUSTOM_IMAGE, COLUMN_UUID, COLUMN_EASYLIFE_ENABLED, COLUMN_AUTO_CONNECT},
            COLUMN_SITE_KEY + "=? AND " + COLUMN_USER_KEY + "=?",
            new String[]{siteKey, userKey}, null, null, null);

    c.moveToNext();
    StockedSite site = new StockedSite(
            c.getLong(0), c.getString(1), c.getString(2),
            c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
            c.getString(8),
            c.getString(9), c.getString(10), c.getString(11),
            Global.decrypt(super.context, c.getString(12)),
            c.getInt(13) > 0,
            c.getString(14), c.getInt(15) == 1,
            c.getString(16),
            c.getInt(17) == 1,
            c.getInt(18) == 1);
    c.close();

    return site;
  }

  /**
   * Uses the same column mapping as getAll but returns null when the id has no row.
   */
  public StockedSite getBySiteId(long siteId) {
    Cursor c = getOpenedDB().query(TABLE_NAME, new String[]{
                    COLUMN_SITE_ID, COLUMN_SITE_KEY, COLUMN_LABEL, COLUMN_USER, COLUMN_USER_KEY,
                    COLUMN_USER_PICTURE_KEY, COLUMN_USER_PICTURE_URL, COLUMN_PICTURE_KEY, COLUMN_PICTURE_URL, COLUMN_INTERNAL_ACCESS, COLUMN_EXTERNAL_ACCESS,
                    COLUMN_EXTERNAL_PORT, COLUMN_PASSWORD, COLUMN_FAVORITE, COLUMN_CUSTOM_LABEL, COLUMN_HAVE_CUSTOM_IMAGE, COLUMN_UUID, COLUMN_EASYLIFE_ENABLED, COLUMN_AUTO_CONNECT},
            COLUMN_SITE_ID + "=?",
            new String[]{Long.toString(siteId)}, null, null, null);

    StockedSite site = null;
    if (c.moveToNext()) {
      site = new StockedSite(
              c.getLong(0), c.getString(1), c.getString(2),
              c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
              c.getString(8),
              c.getString(9), c.getString(10), c.getString(11),
              Global.decrypt(super.context, c.getString(12)),
              c.getInt(13) > 0,
              c.getString(14), c.getInt(15) == 1,
              c.getString(16),
              c.getInt(17) == 1,
              c.getInt(18) == 1);
    }
    c.close();

    return site;
  }

  /**
   * Same as sync(false), except that the database is closed once the mirror run has been queued.
   */
  public void sync() {
    sync(true);
  }

  // Mirrors the locally stored sites into the content provider in the background
  public void sync(boolean pCloseDB) {
    try {
      // getAll(), including its possible favorite write, runs synchronously on the calling thread
      // before subscribeOn takes effect. Only the mapping in getObservable runs on the io
      // scheduler, and the result is delivered on the main thread only to be logged.
      getObservable(getAll()).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(getSingleObserver());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (pCloseDB) {
        // Runs in finally, so the database is closed even if getAll throws.
        close();
      }
    }
  }

  /**
   * Processes one site at a time. The server is looked up by uuid, then by internalAccess, and
   * created when neither lookup finds it. An existing server is updated and then read again. The
   * user access is keyed by the local site id, and its favorites are copied into the provider. A
   * null or empty list skips all of this and still yields SYNC OK.
   */
  private Single<String> getObservable(final ArrayList<StockedSite> pSiteList) {
    return Single.just(pSiteList)
            .map(new Function<ArrayList<StockedSite>, String>() {
              @Override
              public String apply(ArrayList<StockedSite> pSiteList) throws Exception {
                if (pSiteList != null && !pSiteList.isEmpty()) {
                  ServerManager serverManager = new ServerManager(context.getContentResolver());
                  UserAccessManager userAccessManager = new UserAccessManager(context.getContentResolver());
                  FavoriteManager favoriteManager = new FavoriteManager(context.getContentResolver());

                  for (StockedSite tempSite : pSiteList) {
                    ServerDAO tempServer = serverManager.getServerByUuid(tempSite.getUuid());
                    if (tempServer == null) {
                      tempServer = serverManager.getServerByInternalAccess(tempSite.getInternalAccess());
                    }
                    if (tempServer == null) {
                      // The label is passed twice and the port given as 8090 is fixed, while the
                      // external port is parsed from its text form with Long.parseLong.
                      tempServer = serverManager.createServer(tempSite.getUuid(), tempSite.getLabel(), tempSite.getLabel(), tempSite.getInternalAccess(), tempSite.getExternalAccess(), 8090L, Long.parseLong(tempSite.getExternalPort()), -1L, -1L, -1L, false);
                    } else {
                      // Demo servers are never synchronized
                      if (tempServer.localHostAddress() != null && tempServer.localHostAddress().equals("DEMO")) {
                        continue;
                      }
                      // null is passed for the second label and for the port where createServer
                      // takes 8090.
                      serverManager.updateById(tempServer._id(), tempSite.getUuid(), tempSite.getLabel(), null, tempSite.getInternalAccess(), tempSite.getExternalAccess(), null, Long.parseLong(tempSite.getExternalPort()), -1L, -1L, -1L, null, null);
                      // Reads the server back with the same uuid-then-internalAccess lookup, so
                      // the user access below is linked to the stored record's id.
                      tempServer = serverManager.getServerByUuid(tempSite.getUuid());
                      if (tempServer == null) {
                        tempServer = serverManager.getServerByInternalAccess(tempSite.getInternalAccess());
                      }
                    }

                    if (tempServer != null) {
                      // The provider's old id holds the local site_id, which is how a site and its
                      // user access stay paired across syncs.
                      UserAccessDAO tempUserAccess = userAccessManager.getUserAccessByOldId(tempSite.getSiteID());
                      if (tempUserAccess == null) {
                        userAccessManager.createUserAccess(tempSite.getSiteID(), tempServer._id(), tempSite.getSiteKey(), tempSite.getLabel(), tempSite.getPictureKey(), tempSite.getUser_key(), tempSite.getUser(), tempSite.getUserPictureKey(), tempSite.getEasyLifeEnabled(), tempSite.isAutoConnect(), tempSite.isFavorite(), null, System.currentTimeMillis());
                      } else {
                        userAccessManager.updateById(tempUserAccess._id(), tempSite.getSiteID(), tempServer._id(), tempSite.getSiteKey(), tempSite.getLabel(), tempSite.getPictureKey(), tempSite.getUser_key(), tempSite.getUser(), tempSite.getUserPictureKey(), tempSite.getEasyLifeEnabled(), tempSite.isAutoConnect(), tempSite.isFavorite(), null, null);
                      }

                      // tempUserAccess is the value found before any create. A site whose user
                      // access was created in this pass gets its favorites on the next sync, not
                      // in this one.
                      if (tempUserAccess != null) {
                        FavoriteDAL favoriteDAL = null;
                        try {
                          favoriteDAL = new FavoriteDAL(context);
                          // The site id is narrowed to int for FavoriteDAL.GetAll, and each
                          // category is read separately.
                          ArrayList<Favorite> localDeviceCollection = favoriteDAL.GetAll((int) tempSite.getSiteID(), FavoriteCategory.DEVICE);
                          ArrayList<Favorite> localGroupCollection = favoriteDAL.GetAll((int) tempSite.getSiteID(), FavoriteCategory.GROUP);
                          ArrayList<Favorite> localScenarioCollection = favoriteDAL.GetAll((int) tempSite.getSiteID(), FavoriteCategory.SCENARIO);

                          // Adds a provider favorite only when none exists for this user access
                          // and item key, so repeated syncs add no duplicates. Favorites are never
                          // removed here. A null display order is stored as -1.
                          for (int i = 0; i < localDeviceCollection.size(); i++) {
                            if (favoriteManager.getFavoriteByIds(tempUserAccess._id(), localDeviceCollection.get(i).getItem_key()) == null) {
                              favoriteManager.createFavorite(tempUserAccess._id(), localDeviceCollection.get(i).getItem_key(), FavoriteCategory.DEVICE.toString(), localDeviceCollection.get(i).getDisplayOrder() != null ? localDeviceCollection.get(i).getDisplayOrder() : -1L);
                            }
                          }
                          for (int i = 0; i < localGroupCollection.size(); i++) {
                            if (favoriteManager.getFavoriteByIds(tempUserAccess._id(), localGroupCollection.get(i).getItem_key()) == null) {
                              favoriteManager.createFavorite(tempUserAccess._id(), localGroupCollection.get(i).getItem_key(), FavoriteCategory.GROUP.toString(), localGroupCollection.get(i).getDisplayOrder() != null ? localGroupCollection.get(i).getDisplayOrder() : -1L);
                            }
                          }
                          for (int i = 0; i < localScenarioCollection.size(); i++) {
                            if (favoriteManager.getFavoriteByIds(tempUserAccess._id(), localScenarioCollection.get(i).getItem_key()) == null) {
                              favoriteManager.createFavorite(tempUserAccess._id(), localScenarioCollection.get(i).getItem_key(), FavoriteCategory.SCENARIO.toString(), localScenarioCollection.get(i).getDisplayOrder() != null ? localScenarioCollection.get(i).getDisplayOrder() : -1L);
                            }
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        } finally {
                          // Each site opens its own FavoriteDAL, and it is closed here even when
                          // reading or creating favorites throws.
                          if (favoriteDAL != null) {
                            favoriteDAL.close();
                          }
                        }
                      }
                    }
                  }
                }
                // This string only reaches the log in onSuccess.
                return "SYNC OK";
              }
            });
  }

  private SingleObserver<String> getSingleObserver() {
    // A new observer is made for each subscription. It only logs the start and the result value,
    // and onError has an empty body.
    return new SingleObserver<String>() {
      @Override
      public void onSubscribe(Disposable d) {
        log.debug("Sync user access to CP started...");
      }

      @Override
      public void onSuccess(String value) {
        log.debug("Sync user access to CP ended with value : {}", value);
      }

      @Override
      public void onError(Throwable e) {
      }
    };
  }

  /**
   * Runs the user-access cleanup on the io scheduler and returns at once. It can also be called
   * apart from delete to clean up for one site id.
   */
  public void deleteRow(long p_id) {
    getDeleteObservable(p_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getSingleObserver());
  }

  /**
   * Loads every user access and deletes each one whose old_uid equals pId. Example: deleting site
   * 5 removes all user accesses with old id 5. Server and favorite records in the provider are not
   * touched here. A null id or a null list does nothing and still yields DELETE ACCESS OK.
   */
  private Single<String> getDeleteObservable(final Long pId) {
    return Single.just(pId)
            .map(new Function<Long, String>() {
              @Override
              public String apply(Long pId) throws Exception {
                if (pId != null) {
                  UserAccessManager userAccessManager = new UserAccessManager(context.getContentResolver());
                  List<UserAccessDAO> userAccessList = userAccessManager.getUserAccessList();
                  if (userAccessList != null) {
                    for (UserAccessDAO userAccessDAO : userAccessList) {
                      if (userAccessDAO.old_uid() != null && userAccessDAO.old_uid().equals(pId)) {
                        userAccessManager.delete(userAccessDAO._id());
                      }
                    }
                  }
                }
                return "DELETE ACCESS OK";
              }
            });
  }
}
