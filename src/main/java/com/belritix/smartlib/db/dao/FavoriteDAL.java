/*
 * Keeps favorite items (an item key plus a numeric category, per site, with an optional display
 * order) in the local SQLite table Favorite and copies them to content-provider records through
 * FavoriteManager and UserAccessManager. Plain reads and writes go through getOpenedDB() from
 * BaseDBDAL on the calling thread. insert and sync start an RxJava Single whose work runs on the
 * io scheduler. That work clears the provider favorites of every user access, then recreates them
 * from the local rows, matching each row's site id to an access by old id. deleteRow uses the same
 * pattern to remove user access entries by old id.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import data.account.FavoriteDAO;
import data.account.FavoriteManager;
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

public class FavoriteDAL extends BaseDBDAL {

    private static final String COLUMN_ID = "id";
    public static final String TABLE_NAME = "Favorite";
    private static Logger log = LoggerFactory.getLogger(FavoriteDAL.class);
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_ITEM_KEY = "item_key";
    private static final String COLUMN_ITEM_CATEGORY = "item_category";
    private static final String COLUMN_ORDER = "displayOrder";

    /**
     * Create statement for a new database; displayOrder is the only nullable column, and the
     * readers test it for NULL before reading it as an int.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE Favorite (" +
            COLUMN_ID + " integer primary key autoincrement not null, " +
            COLUMN_SITE_ID + " integer not null, " +
            COLUMN_ITEM_KEY + " TEXT not null, " +
            COLUMN_ITEM_CATEGORY + " integer not null, " +
            COLUMN_ORDER + " INTEGER);";

    /**
     * Adds displayOrder to a Favorite table that lacks it; SQLite rejects it on a table built by
     * QUERY_CREATE_TABLE, which already has that column.
     */
    public static final String QUERY_UPDATE_TABLE = "ALTER TABLE Favorite ADD COLUMN displayOrder INTEGER";

    /**
     * Deletes by item key and site id, bound in that order.
     */
    public static final String QUERY_DELETE_BY_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ITEM_KEY + " = ? and " + COLUMN_SITE_ID + " = ?;";

    public static final String QUERY_DELETE_BY_SITE_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_SITE_ID + " = ?;";

    /**
     * The id is not supplied, so each execution adds a new row rather than replacing one;
     * displayOrder is left NULL.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" +
            COLUMN_SITE_ID + ", " +
            COLUMN_ITEM_KEY + ", " +
            COLUMN_ITEM_CATEGORY + ") " +
            "VALUES (?,?,?);";

    public FavoriteDAL(Context context) {
        super(context);
    }

    public FavoriteDAL(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    /**
     * Returns true only when exactly one row matched key and site, so zero matches and several
     * duplicates both give false, although duplicates are all deleted.
     */
    public boolean delete(String item_key, long site_id) {
        return getOpenedDB().delete(TABLE_NAME, COLUMN_ITEM_KEY + "=? AND " + COLUMN_SITE_ID + "=?", new String[]{item_key, Long.toString(site_id)}) == 1;
    }

    /**
     * Writes all four data columns, including displayOrder, then calls sync(false) whatever the
     * outcome, so the provider copy is refreshed even when the insert failed and this instance
     * stays open for the caller. Returns false when SQLite reports -1.
     */
    public boolean insert(Favorite favorite, long siteId) {
        ContentValues values = new ContentValues(4);
        values.put(COLUMN_SITE_ID, siteId);
        values.put(COLUMN_ITEM_KEY, favorite.getItem_key());
        values.put(COLUMN_ITEM_CATEGORY, favorite.getItem_category());
        values.put(COLUMN_ORDER, favorite.getDisplayOrder());
        boolean done = getOpenedDB().insert(TABLE_NAME, null, values) != -1;
        log.debug("[FavoriteDAL] insert {} - {} {}", siteId, favorite.getItem_key(), favorite.getItem_category());
        sync(false);
        return done;
    }

    /**
     * Matches on the row id and rewrites key, category and order; site_id is not changed. Returns
     * the number of rows changed, 0 when the id is absent.
     */
    public int update(Favorite favorite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ITEM_KEY, favorite.getItem_key());
        contentValues.put(COLUMN_ITEM_CATEGORY, favorite.getItem_category());
        contentValues.put(COLUMN_ORDER, favorite.getDisplayOrder());
        return getOpenedDB().update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[]{String.valueOf(favorite.getId())});
    }

    public boolean itemExist(String key, FavoriteCategory favoriteCategory, long site_id) {
        SQLiteStatement statement = getOpenedDB().compileStatement("SELECT count(0) FROM " + TABLE_NAME + " WHERE " + COLUMN_ITEM_KEY + " = ? AND " + COLUMN_ITEM_CATEGORY + " = ? AND " + COLUMN_SITE_ID + " = ?");
        try {
            statement.bindString(1, key);
            statement.bindLong(2, favoriteCategory.getValue());
            // The site id is bound as text; the INTEGER affinity of site_id makes SQLite compare
            // it as a number.
            statement.bindString(3, Long.toString(site_id));

            // The statement is compiled on this instance's database for each call and closed
            // afterwards. The result is true only for exactly one match, so duplicate rows read
            // as absent.
            return statement.simpleQueryForLong() == 1;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns only the item keys for one site and category, in the same order as GetAll, and an
     * empty list when nothing matches.
     */
    public ArrayList<String> GetAllKey(long site_id, FavoriteCategory cat) {


        // Orders by displayOrder ascending, where SQLite puts NULL first, then by id descending;
        // rows id 1 order 2, id 2 order NULL and id 3 order NULL come out as keys of 3, 2, 1.
        Cursor cur = getOpenedDB().query(TABLE_NAME,
                new String[]{COLUMN_ITEM_KEY},
                COLUMN_SITE_ID + " = ? and " + COLUMN_ITEM_CATEGORY + " = ?" ,
                new String[] { Long.toString(site_id),  Integer.toString(cat.getValue())},
                null, null, COLUMN_ORDER + ", " + COLUMN_ID + " desc");

        final int count = cur.getCount();
        // preallocate for performance
        final ArrayList<String> items = new ArrayList<>(count);


        while (cur.moveToNext()) {
            items.add(cur.getString(0));
        }
        cur.close();
        return items;

    }





    /**
     * Looks up one favorite by site and key across all categories; if several rows match, the loop
     * keeps the last one the cursor yields, and null comes back when none match.
     */
    public Favorite GetFavorite(long site_id, String key) {


        String[] col = new String[]{COLUMN_ID, COLUMN_ITEM_KEY, COLUMN_ITEM_CATEGORY, COLUMN_ORDER, COLUMN_SITE_ID};

        Cursor cur = getOpenedDB().query(TABLE_NAME,
                col,
                COLUMN_SITE_ID + " = ? and " + COLUMN_ITEM_KEY + " = ?" ,
                new String[] { Long.toString(site_id),  key},
                null, null, null);


        Favorite current = null;
        while (cur.moveToNext()) {
            // Indexes follow col: 4 is site_id, 0 id, 1 item_key, 2 item_category, 3 displayOrder.
            // The order is checked with getString first so a NULL stays null instead of reading as
            // 0.
            current = new Favorite(cur.getLong(4), cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getString(3) == null ? null: cur.getInt(3) );
        }
        cur.close();
        return current;

    }


    /**
     * Same filter and order as GetAllKey but builds full Favorite objects; the int site id is
     * bound as its decimal text.
     */
    public ArrayList<Favorite> GetAll(int siteId, FavoriteCategory cat) {


        String[] col = new String[]{COLUMN_ID, COLUMN_ITEM_KEY, COLUMN_ITEM_CATEGORY, COLUMN_ORDER, COLUMN_SITE_ID};

        Cursor cur = getOpenedDB().query(TABLE_NAME,
                col,
                COLUMN_SITE_ID + " = ? and " + COLUMN_ITEM_CATEGORY + " = ?" ,
                new String[] { Integer.toString(siteId),  Integer.toString(cat.getValue())},
                null, null, COLUMN_ORDER + ", " + COLUMN_ID + " desc");

        final int count = cur.getCount();
        // preallocate for performance
        final ArrayList<Favorite> items = new ArrayList<>(count);

        Favorite current;
        while (cur.moveToNext()) {
            current = new Favorite(cur.getLong(4), cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getString(3) == null ? null: cur.getInt(3) );
            items.add(current);
        }
        cur.close();
        return items;

    }

    /**
     * Reads every row of every site in display order; sync uses this list as the source for the
     * provider copy.
     */
    public ArrayList<Favorite> getAll(){


        String[] col = new String[]{COLUMN_ID, COLUMN_ITEM_KEY, COLUMN_ITEM_CATEGORY, COLUMN_ORDER, COLUMN_SITE_ID};

        Cursor cur = getOpenedDB().query(TABLE_NAME,
                col,
                null,
                null, null, null, COLUMN_ORDER + ", " + COLUMN_ID + " desc");

        final int count = cur.getCount();
        // preallocate for performance
        final ArrayList<Favorite> items = new ArrayList<>(count);

        Favorite current;
        while (cur.moveToNext()) {
            current = new Favorite(cur.getLong(4), cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getString(3) == null ? null: cur.getInt(3) );
            items.add(current);
        }
        cur.close();
        return items;

    }

    /**
     * Closes this instance once the sync has been started.
     */
    public void sync() {
        this.sync(true);
    }

    /**
     * getAll() runs here on the calling thread before the Single is built, so the rows are read
     * before the close in finally; only the provider work runs later on the io scheduler, with the
     * result delivered on the main thread. Exceptions raised while reading or subscribing are
     * printed and not rethrown.
     */
    public void sync(boolean closeAfter) {
        try {
            getObservable(getAll())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getSingleObserver());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(closeAfter) this.close();
        }

    }

    /**
     * When the list is null or empty, nothing is cleared and the provider favorites stay as they
     * are. Otherwise every access's provider favorites are deleted first, then each local row is
     * mapped to an access through getUserAccessByOldId, and rows with no match are skipped. The
     * result string is the same whether or not any row was copied.
     */
    private Single<String> getObservable(final ArrayList<Favorite> favorites) {
        return Single.just(favorites)
                .map(new Function<ArrayList<Favorite>, String>() {
                    @Override
                    public String apply(ArrayList<Favorite> favorites) throws Exception {
                        if (favorites != null && !favorites.isEmpty()) {
                            log.debug("[FavoriteDAL] SYNC size = {}", favorites.size());
                            UserAccessManager userAccessManager = new UserAccessManager(context.getContentResolver());
                            FavoriteManager favoriteManager = new FavoriteManager(context.getContentResolver());
                            List<UserAccessDAO> userAccessDAOS = userAccessManager.getUserAccessList();
                            log.debug("[FavoriteDAL] SYNC access size = {}", userAccessDAOS.size());
                            for (UserAccessDAO dao : userAccessDAOS) {
                                favoriteManager.deleteAll(dao._id());
                            }

                            for (Favorite favorite: favorites) {
                                log.debug("[FavoriteDAL] insert {} - {} {}", favorite.getSiteId(), favorite.getItem_key(), favorite.getItem_category());

                                // The local row's site id is used as the access's old id.
                                UserAccessDAO userAccessDAO = userAccessManager.getUserAccessByOldId(favorite.getSiteId());
                                if (userAccessDAO == null) continue;

                                log.debug("[SPLASH] access user " + userAccessDAO.site_label() + " - " + userAccessDAO.user_name() + " - " + userAccessDAO.old_uid());
                                // A separate FavoriteDAL opened from the context does the reads
                                // and is closed in finally; a failure inside this block is printed
                                // and the loop goes on with the next local row.
                                FavoriteDAL favoriteDAL = null;
                                try {
                                    // This runs once per local favorite row, so a site with N rows
                                    // re-reads its three categories N times. The getFavoriteByIds
                                    // checks stop those passes from creating duplicates.
                                    favoriteDAL = new FavoriteDAL(context);
                                    //Get list of favorite
                                    ArrayList<Favorite> favoriteDevices = favoriteDAL.GetAll((int) favorite.getSiteId(), FavoriteCategory.DEVICE);
                                    ArrayList<Favorite> favoriteGroups = favoriteDAL.GetAll((int) favorite.getSiteId(), FavoriteCategory.GROUP);
                                    ArrayList<Favorite> favoriteScenarios = favoriteDAL.GetAll((int) favorite.getSiteId(), FavoriteCategory.SCENARIO);
                                    log.debug("[FavoriteDAL] SYNC favoriteDevices size = {}", favoriteDevices.size());
                                    log.debug("[FavoriteDAL] SYNC favoriteGroups size = {}", favoriteGroups.size());
                                    log.debug("[FavoriteDAL] SYNC favoriteScenarios size = {}", favoriteScenarios.size());
                                    // A provider record is created only when getFavoriteByIds
                                    // finds nothing for this access and key; a missing display
                                    // order is written as -1.
                                    for (int i = 0; i < favoriteDevices.size(); i++) {
                                        FavoriteDAO favoriteDAO = favoriteManager.getFavoriteByIds(userAccessDAO._id(), favoriteDevices.get(i).getItem_key());
                                        if (favoriteDAO == null){
                                            favoriteManager.createFavorite(userAccessDAO._id(), favoriteDevices.get(i).getItem_key(), FavoriteCategory.DEVICE.toString(), favoriteDevices.get(i).getDisplayOrder() == null? -1 :favoriteDevices.get(i).getDisplayOrder());
                                        }else{
                                            log.debug("[FavoriteDAL] SYNC favoriteDAO exist {} {}", favoriteDAO.access_uid(), favoriteDAO._id());
                                        }
                                    }
                                    // Same check for groups, without the log line for entries that
                                    // already exist.
                                    for (int i = 0; i < favoriteGroups.size(); i++) {
                                        FavoriteDAO favoriteDAO = favoriteManager.getFavoriteByIds(userAccessDAO._id(), favoriteGroups.get(i).getItem_key());
                                        if (favoriteDAO == null){
                                            favoriteManager.createFavorite(userAccessDAO._id(), favoriteGroups.get(i).getItem_key(), FavoriteCategory.GROUP.toString(), favoriteGroups.get(i).getDisplayOrder() == null? -1 :favoriteGroups.get(i).getDisplayOrder());
                                        }
                                    }
                                    // Same check for scenarios, stored under the SCENARIO category
                                    // name.
                                    for (int i = 0; i < favoriteScenarios.size(); i++) {
                                        FavoriteDAO favoriteDAO = favoriteManager.getFavoriteByIds(userAccessDAO._id(), favoriteScenarios.get(i).getItem_key());
                                        if (favoriteDAO == null){
                                            favoriteManager.createFavorite(userAccessDAO._id(), favoriteScenarios.get(i).getItem_key(), FavoriteCategory.SCENARIO.toString(), favoriteScenarios.get(i).getDisplayOrder() == null? -1 :favoriteScenarios.get(i).getDisplayOrder());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (favoriteDAL != null) favoriteDAL.close();
                                }

                            }

                        }

                        return "SYNC OK";
                    }
                });
    }

    /**
     * onSubscribe and onSuccess only log; onError discards the throwable, so an exception thrown
     * inside map outside the per-row try leaves no trace here.
     */
    private SingleObserver<String> getSingleObserver()
    {
        return new SingleObserver<String>()
        {
            @Override
            public void onSubscribe(Disposable d) {
                log.debug("Sync user access to CP started...");
            }

            @Override
            public void onSuccess(String s) {
                log.debug("Sync user access to CP ended with value : {}", s);
            }

            @Override
            public void onError(Throwable e) { }
        };
    }

    /**
     * Removes user access entries, not Favorite rows: every access whose old uid equals oldId is
     * deleted through UserAccessManager on the io scheduler, and the method returns at once.
     */
    public void deleteRow(long oldId) {
        getDeleteObservable(oldId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSingleObserver());
    }

    private Single<String> getDeleteObservable(final Long oldId) {
        return Single.just(oldId)
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long oldId) throws Exception {
                        // A null id or a null access list skips the deletion, and the result
                        // string is the same either way.
                        if (oldId != null) {
                            UserAccessManager userAccessManager = new UserAccessManager(context.getContentResolver());
                            List<UserAccessDAO> list = userAccessManager.getUserAccessList();
                            if (list != null) {
                                for (UserAccessDAO access : list) {
                                    if (access.old_uid() != null) {
                                        if (access.old_uid().equals(oldId)) {
                                            userAccessManager.delete(access._id());
                                        }
                                    }
                                }
                            }
                        }
                        return "DELETE ACCESS OK";
                    }
                });
    }

}
