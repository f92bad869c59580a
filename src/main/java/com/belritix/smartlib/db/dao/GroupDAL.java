package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.StockedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for GroupTab. The read methods map cursor columns by position, so they depend on the
 * column order declared in QUERY_CREATE_TABLE: id, site_id, number, group_key, group_family,
 * serverName, displayOrder.
 */
public class GroupDAL extends BaseDBDAL {
    public static final String TABLE_NAME = "GroupTab";
    public static final String COLUMN_ID = "id";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_NUMBER = "number";
    private static final String COLUMN_GROUP_KEY = "group_key";
    private static final String COLUMN_GROUP_FAMILY = "group_family";
    private static final String COLUMN_SERVER_NAME = "serverName";
    private static final String COLUMN_ORDER = "displayOrder"; // Ordre d'affichage

    /**
     * Adding or reordering columns here shifts the positional indices used by every read method
     * below. ON DELETE CASCADE removes a site's groups only when SQLite foreign key enforcement is
     * on for the connection.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SITE_ID + " INTEGER NOT NULL," +
            COLUMN_NUMBER + " INTEGER NOT NULL, " +
            COLUMN_GROUP_KEY + " TEXT NOT NULL, " +
            COLUMN_GROUP_FAMILY + " TEXT, " +
            COLUMN_SERVER_NAME + " TEXT, " +
            COLUMN_ORDER + " INTEGER, " +
            "FOREIGN KEY(" + COLUMN_SITE_ID + ") REFERENCES Site (" + COLUMN_SITE_ID + ") ON DELETE CASCADE" +
            ");";

    public GroupDAL(Context context) {
        super(context);
    }

    /**
     * Insertion du group dans la base de donnée
     *
     * @param stockedGroup groupe
     * @return l'id du group inséré en base de donnée
     */
    public long insert(StockedGroup stockedGroup) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, stockedGroup.getSiteId());
        values.put(COLUMN_NUMBER, stockedGroup.getNumber());
        values.put(COLUMN_GROUP_KEY, stockedGroup.getGroupKey());
        values.put(COLUMN_GROUP_FAMILY, stockedGroup.getGroupFamily());
        values.put(COLUMN_SERVER_NAME, stockedGroup.getServerName());
        values.put(COLUMN_ORDER, stockedGroup.getDisplayOrder());

        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, for
        // example a null group key against its NOT NULL constraint.
        return getOpenedDB().insert(TABLE_NAME, null, values);
    }

    /**
     * Mise à jour du groupe dans la base de donnée
     * @param stockedGroup groupe
     * @return 0 ou 1
     */
    public int update(StockedGroup stockedGroup) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, stockedGroup.getSiteId());
        values.put(COLUMN_NUMBER, stockedGroup.getNumber());
        values.put(COLUMN_GROUP_KEY, stockedGroup.getGroupKey());
        values.put(COLUMN_GROUP_FAMILY, stockedGroup.getGroupFamily());
        values.put(COLUMN_SERVER_NAME, stockedGroup.getServerName());
        values.put(COLUMN_ORDER, stockedGroup.getDisplayOrder());

        // Matches on id only. It returns 0 when no row has that id, and nothing is inserted in
        // that case.
        return getOpenedDB().update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] {String.valueOf(stockedGroup.getId())});
    }

    /**
     * Récupère tous les groupes d'un site.
     *
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les groupes.
     * @return une liste des groupes associés au site
     */
    public List<StockedGroup> getAllGroupFromSiteId(Long iSiteId){
        List<StockedGroup> groups = new ArrayList<StockedGroup>();
        // Ordered by number. A null site id is bound as the text "null", which matches no integer
        // site_id, so the list comes back empty.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=?", new String[]{String.valueOf
                (iSiteId)}, null, null, COLUMN_NUMBER);
        while (cursor.moveToNext()) {
            StockedGroup stockedGroup = new StockedGroup();
            stockedGroup.setId(cursor.getLong(0));
            stockedGroup.setSiteId(cursor.getLong(1));
            // getInt cannot report NULL, so the text value is checked first to keep a missing
            // value as null rather than a number.
            stockedGroup.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
            stockedGroup.setGroupKey(cursor.getString(3));
            stockedGroup.setGroupFamily(cursor.getString(4));
            stockedGroup.setServerName(cursor.getString(5));
            stockedGroup.setDisplayOrder(cursor.getString(6) == null ? null : cursor.getInt(6));
            groups.add(stockedGroup);
        }
        cursor.close();
        return groups;
    }

    /**
     * Récupère tous les groupes d'un site ordonnés.
     *
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les groupes.
     * @return une liste ordonnée des groupes associés au site
     */
    public List<StockedGroup> getAllGroupFromSiteIdOrdered(Long iSiteId){
        List<StockedGroup> groups = new ArrayList<StockedGroup>();
        // SQLite sorts NULL before any number in ascending order, so groups without a display
        // order come first, and number breaks ties. Example: A(order null, number 5), B(order 1,
        // number 1) and C(order 0, number 2) come back as A, C, B.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=?", new String[]{String.valueOf
                (iSiteId)}, null, null, COLUMN_ORDER + ", " + COLUMN_NUMBER);
        while (cursor.moveToNext()) {
            StockedGroup stockedGroup = new StockedGroup();
            stockedGroup.setId(cursor.getLong(0));
            stockedGroup.setSiteId(cursor.getLong(1));
            stockedGroup.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
            stockedGroup.setGroupKey(cursor.getString(3));
            stockedGroup.setGroupFamily(cursor.getString(4));
            stockedGroup.setServerName(cursor.getString(5));
            stockedGroup.setDisplayOrder(cursor.getString(6) == null ? null : cursor.getInt(6));
            groups.add(stockedGroup);
        }
        cursor.close();
        return groups;
    }

    /**
     * Récupère la liste des groupes favori d'un site ordonné par l'ordre de ses favoris.
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les groupes.
     * @param iGuiFavoriteListOrder la guiFavoriteListOrder du site
     * @return Une liste des groupes associée à un site ordonné par l'ordre de ses favoris.
     */
    public List<StockedGroup> getAllFavoriteGroup(long iSiteId, ArrayList<String> iGuiFavoriteListOrder){
        // The result follows the order of the given keys, with one query per key. Keys with no
        // stored group are skipped, a repeated key yields the group twice, and a null list gives
        // an empty list.
        List<StockedGroup> orderedGroups = new ArrayList<StockedGroup>();

        if (iGuiFavoriteListOrder != null) {
            for (String groupKey : iGuiFavoriteListOrder) {
                Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=? AND " + COLUMN_GROUP_KEY + "=?", new String[]{Long
                        .toString(iSiteId), groupKey}, null, null, null);

                // If several rows share the key, only the first row returned is used.
                if (cursor.moveToNext()) {
                    StockedGroup stockedGroup = new StockedGroup();
                    stockedGroup.setId(cursor.getLong(0));
                    stockedGroup.setSiteId(cursor.getLong(1));
                    stockedGroup.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
                    stockedGroup.setGroupKey(cursor.getString(3));
                    stockedGroup.setGroupFamily(cursor.getString(4));
                    stockedGroup.setServerName(cursor.getString(5));
                    stockedGroup.setDisplayOrder(cursor.getString(6) == null ? null : cursor.getInt(6));
                    orderedGroups.add(stockedGroup);
                }
                cursor.close();
            }
        }
        return orderedGroups;
    }

    /**
     * Recupère le StockedGroup de la base de donnée à partir de sa clef
     *
     * @param iSiteId  l'id du site lié au group
     * @param iGroupKey la clef du group
     * @return le StockedGroup trouvé, ou null s'il n'existe pas
     */
    public StockedGroup getGroupFromGroupKey(long iSiteId, String iGroupKey) {
        StockedGroup stockedGroup = null;
        // A null key returns null without running a query.
        if (iGroupKey != null) {

            Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=? AND " + COLUMN_GROUP_KEY + "=?", new String[]{Long
                    .toString(iSiteId), String.valueOf(iGroupKey)}, null, null, null);
            if (cursor.moveToNext()) {
                stockedGroup = new StockedGroup();
                stockedGroup.setId(cursor.getLong(0));
                stockedGroup.setSiteId(cursor.getLong(1));
                stockedGroup.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
                stockedGroup.setGroupKey(cursor.getString(3));
                stockedGroup.setGroupFamily(cursor.getString(4));
                stockedGroup.setServerName(cursor.getString(5));
                stockedGroup.setDisplayOrder(cursor.getString(6) == null ? null : cursor.getInt(6));
            }
            cursor.close();
        }
        return stockedGroup;
    }

    /**
     * Supprime un groupe de la base de donnée
     * @param id l'id du groupe à delete.
     * @return le nombre de groupes supprimés
     */
    public int delete(long id){
        // Returns the number of rows removed, which is 0 when the id is unknown.
        return getOpenedDB().delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }
}
