package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.History;

import java.util.ArrayList;

/**
 * HistoryDAL.java
 * <p/>
 * DAL de l'historique en base.
 *
 */
public class HistoryDAL extends BaseDBDAL {
    public static final String TABLE_NAME = "History";
    private static final String COLUMN_HISTORY_ID = "id";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_LABEL = "label";
    private static final String COLUMN_SUB_LABEL = "sub_label";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_RESSOURCE = "ressource";
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            " (" +
            COLUMN_HISTORY_ID + " integer primary key autoincrement not null, " +
            COLUMN_SITE_ID + " integer not null, " +
            COLUMN_LABEL + " TEXT not null, " +
            COLUMN_SUB_LABEL + " TEXT not null, " +
            COLUMN_VALUE + " TEXT not null, " +
            COLUMN_DATE + " TEXT not null, " +
            COLUMN_RESSOURCE + " TEXT);";

    /**
     * Has one placeholder for the site id and removes every entry of that site.
     */
    public static final String QUERY_DELETE =
            "DELETE FROM " +
                    TABLE_NAME +
                    " WHERE " +
                    COLUMN_SITE_ID +
                    " = ?;";

    /**
     * Placeholders follow this column list, not the table order: label, site_id, sub_label, value,
     * date, ressource. The id column is left out and is the table's only unique key, so no
     * existing row can conflict on it, and each execution adds a new row.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " +
            TABLE_NAME +
            " (" +
            COLUMN_LABEL +
            ", " +
            COLUMN_SITE_ID +
            ", " +
            COLUMN_SUB_LABEL +
            ", " +
            COLUMN_VALUE +
            ", " +
            COLUMN_DATE +
            ", " +
            COLUMN_RESSOURCE +
            " ) VALUES (?,?,?,?,?,?);";


    public HistoryDAL(Context iContext) {
        super(iContext);
    }

    /**
     * Supprime l'historique d'un site de la base de donnée
     *
     * @param id l'id du site
     * @return vrai si au moins une entrée a été supprimée
     */
    public boolean delete(long id){
        // Deletes every entry of the site and returns true when at least one row was removed.
        // Removing none gives false.
        return getOpenedDB().delete(TABLE_NAME, COLUMN_SITE_ID + "=?", new String[]{Long.toString(id)}) > 0;
    }

    /**
     * Insertion d'une entrée de l'historique.
     *
     * @param history  l'objet pojo historique.
     * @param siteId l'id du site a qui appartient l'historique
     * @param context le contexte
     * @return Un boolean indiquant si l'insertion s'est déroulé avec succés ou non.
     */
    public boolean insert(History history, long siteId, Context context) {
        // The initial capacity matches the six columns put below.
        ContentValues values = new ContentValues(6);
        values.put(COLUMN_LABEL, history.getLabel());
        values.put(COLUMN_SITE_ID, siteId);
        // sub_label is NOT NULL, so a missing sub label is stored as the localized rooms_others
        // string. This is the only use of context here.
        values.put(COLUMN_SUB_LABEL, history.getSubLabel() != null ? history.getSubLabel() : context.getString(R.string.rooms_others));
        values.put(COLUMN_VALUE, history.getValue());
        values.put(COLUMN_DATE, history.getDate());
        values.put(COLUMN_RESSOURCE, history.getRessourceName());
        // insert returns -1 when the row is rejected, for example a null label, value or date
        // against their NOT NULL constraints.
        return getOpenedDB().insert(TABLE_NAME, null, values) != -1;
    }

    /**
     * Récupere tous les historiques liés à un site.
     *
     * @param iSiteId : l'id du site concerné
     * @return Une liste d'historique impliqués dans ce site, de la plus récente insertion à la plus ancienne.
     */
    public ArrayList<History> getAllFromSiteID(long iSiteId) {
        // The projection order matches the History constructor arguments read by position below:
        // label, sub label, value, date, resource.
        String[] columns = new String[]{COLUMN_LABEL, COLUMN_SUB_LABEL, COLUMN_VALUE, COLUMN_DATE, COLUMN_RESSOURCE};
        // Sorting by id descending puts the most recently inserted entry first, because
        // autoincrement ids only grow.
        Cursor crs = getOpenedDB().query(TABLE_NAME, columns, COLUMN_SITE_ID + "= ?", new String[]{Long.toString
                (iSiteId)}, null, null, COLUMN_HISTORY_ID + " desc");
        // Used only to pre-size the result list.
        final int count = crs.getCount();

        ArrayList<History> result = new ArrayList<History>(count);
        History history;
        while (crs.moveToNext()) {
            history = new History(crs.getString(0), crs.getString(1), crs.getString(2), crs.getString(3), crs.getString
                    (4));
            result.add(history);
        }
        crs.close();
        return result;
    }

}
