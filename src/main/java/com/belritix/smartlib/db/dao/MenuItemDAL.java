package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.DashbordMenuItem;

import java.util.ArrayList;

/**
 * Data access for MenuItemTab. Reads map columns by position in the order declared in
 * QUERY_CREATE_TABLE: id, site_id, displayName, displayOrder, isVisible.
 */
public class MenuItemDAL extends BaseDBDAL {
    public static final String TABLE_NAME = "MenuItemTab";
    public static final String COLUMN_ID = "id";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_NAME = "displayName";
    private static final String COLUMN_ORDER = "displayOrder"; // Ordre dans le menu
    private static final String COLUMN_VISIBLE = "isVisible"; // visibilité dans le menu
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SITE_ID + " INTEGER NOT NULL," +
            COLUMN_NAME + " TEXT, " +
            COLUMN_ORDER + " INTEGER, " +
            COLUMN_VISIBLE + " INTEGER NOT NULL, " +
            "FOREIGN KEY(" + COLUMN_SITE_ID + ") REFERENCES Site (" + COLUMN_SITE_ID + ") ON DELETE CASCADE" +
            ");";

    public MenuItemDAL(Context context) {
        super(context);
    }

    /**
     * Insertion d'un item du menu dans la base de donnée
     *
     * @param dashbordMenuItem l'item du menu à inserer en base de donnée
     * @return l'id de l'item du menu inséré en base de donnée
     */
    public long insert(DashbordMenuItem dashbordMenuItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, dashbordMenuItem.getSiteId());
        // The item's data is stored as its toString text and is handed back to setData as a string
        // when read.
        values.put(COLUMN_NAME, dashbordMenuItem.getData().toString());
        values.put(COLUMN_ORDER, dashbordMenuItem.getOrder());
        // Visibility is stored as 1 or 0 in an INTEGER NOT NULL column.
        values.put(COLUMN_VISIBLE, dashbordMenuItem.getIsVisible() ? 1 : 0);

        return getOpenedDB().insert(TABLE_NAME, null, values);
    }

    /**
     * Mise à jour d'un item du menu dans la base de donnée
     * @param dashbordMenuItem item du menu
     * @return 0 ou 1
     */
    public int update(DashbordMenuItem dashbordMenuItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, dashbordMenuItem.getSiteId());
        values.put(COLUMN_NAME, dashbordMenuItem.getData().toString());
        values.put(COLUMN_ORDER, dashbordMenuItem.getOrder());
        values.put(COLUMN_VISIBLE, dashbordMenuItem.getIsVisible()  ? 1 : 0);

        // Matches on id only. It returns 0 when the id is unknown.
        return getOpenedDB().update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(dashbordMenuItem.getId()) });
    }

    /**
     * Récupère tous les items du menu d'un site.
     *
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les items du menu.
     * @return une liste ordonnée des items du menu associés à un site
     */
    public ArrayList<DashbordMenuItem> getAllMenuItemFromSiteId(long iSiteId){
        ArrayList<DashbordMenuItem> menuItems = new ArrayList<DashbordMenuItem>();
        // SQLite sorts NULL display orders before any number, so items without an order come
        // first.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=?", new String[]{String.valueOf
                (iSiteId)}, null, null, COLUMN_ORDER);
        while (cursor.moveToNext()) {
            DashbordMenuItem menuItem = new DashbordMenuItem();
            menuItem.setId(cursor.getLong(0));
            menuItem.setSiteId(cursor.getLong(1));
            menuItem.setData(cursor.getString(2));
            // The value is checked as text first so that a NULL order stays null instead of
            // becoming a number.
            menuItem.setOrder(cursor.getString(3) == null ? null : cursor.getInt(3));
            // Only 1 reads as visible. Any other stored value reads as hidden.
            menuItem.setIsVisible(cursor.getInt(4) == 1);
            menuItems.add(menuItem);
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Supprime tous les items du menu d'un site de la base de donnée
     * @param iSiteId l'id du site.
     * @return le nombre d'item du menu supprimés
     */
    public int deleteAllMenuItemFromSiteId(long iSiteId){
        // Returns the number of rows removed.
        return getOpenedDB().delete(TABLE_NAME, COLUMN_SITE_ID + "=?", new String[]{String.valueOf(iSiteId)});
    }

}
