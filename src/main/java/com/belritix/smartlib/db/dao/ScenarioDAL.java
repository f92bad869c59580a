package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedScenario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for ScenarioTab. Reads map columns by position: id, site_id, number, scenario_key,
 * displayOrder. number holds a scenario's index in the gateway list, and displayOrder holds its
 * slot in the display order.
 */
public class ScenarioDAL extends BaseDBDAL {
    public static final String TABLE_NAME = "ScenarioTab";
    public static final String COLUMN_ID = "id";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_NUMBER = "number";
    private static final String COLUMN_SCENARIO_KEY = "scenario_key";
    private static final String COLUMN_ORDER = "displayOrder"; // Ordre d'affichage
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SITE_ID + " INTEGER NOT NULL," +
            COLUMN_NUMBER + " INTEGER, " +
            COLUMN_SCENARIO_KEY + " TEXT NOT NULL, " +
            COLUMN_ORDER + " INTEGER, " +
            "FOREIGN KEY(" + COLUMN_SITE_ID + ") REFERENCES Site (" + COLUMN_SITE_ID + ") ON DELETE CASCADE" +
            ");";
    public static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public ScenarioDAL(Context context) {
        super(context);
    }

    /**
     *Insertion du scénario dans la base de donnée
     * @param stockedScenario scénario
     * @return l'id du scénario inséré en base de donnée
     */
    public long insert(StockedScenario stockedScenario) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, stockedScenario.getSiteId());
        values.put(COLUMN_NUMBER, stockedScenario.getNumber());
        values.put(COLUMN_SCENARIO_KEY, stockedScenario.getScenarioKey());
        values.put(COLUMN_ORDER, stockedScenario.getDisplayOrder());

        return getOpenedDB().insert(TABLE_NAME, null, values);
    }

    /**
     * Mise à jour du scénario dans la base de donnée
     * @param stockedScenario scénario
     * @return 0 ou 1
     */
    public int update(StockedScenario stockedScenario) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, stockedScenario.getSiteId());
        values.put(COLUMN_NUMBER, stockedScenario.getNumber());
        values.put(COLUMN_SCENARIO_KEY, stockedScenario.getScenarioKey());
        values.put(COLUMN_ORDER, stockedScenario.getDisplayOrder());

        return getOpenedDB().update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] {String.valueOf(stockedScenario.getId())});
    }

    /**
     * Recupère le StockedScenario de la base de donnée à partir de sa clef
     *
     * @param iSiteId  l'id du site lié au scénario
     * @param iScenarioKey la clef du scénario
     * @return le StockedScenario trouvé, ou null s'il n'existe pas
     */
    public StockedScenario getScenarioFromScenarioKey(long iSiteId, String iScenarioKey) {
        StockedScenario stockedScenario = null;
        // A null key returns null without running a query.
        if (iScenarioKey != null) {

            Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=? AND " + COLUMN_SCENARIO_KEY + "=?", new String[]{Long.toString(iSiteId), String.valueOf(iScenarioKey)}, null, null, null);
            if (cursor.moveToNext()) {
                stockedScenario = new StockedScenario();
                stockedScenario.setId(cursor.getLong(0));
                stockedScenario.setSiteId(cursor.getLong(1));
                // These are checked as text first so that a NULL number or order stays null.
                // getInt cannot report NULL.
                stockedScenario.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
                stockedScenario.setScenarioKey(cursor.getString(3));
                stockedScenario.setDisplayOrder(cursor.getString(4) == null ? null : cursor.getInt(4));
            }
            cursor.close();
        }
        return stockedScenario;
    }

    /**
     * Récupère tous les scénarios d'un site.
     *
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les scénarios.
     * @return une liste ordonnée des scénarios associés à un site
     */
    public List<StockedScenario> getAllScenario(long iSiteId){
        List<StockedScenario> orderedScenarios = new ArrayList<StockedScenario>();

        // Ordered by number, so position i here can be compared with position i of the gateway
        // list. NULL numbers sort first.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=?", new String[]{Long.toString(iSiteId)}, null, null, COLUMN_NUMBER);
        while (cursor.moveToNext()){
            StockedScenario stockedScenario = new StockedScenario();
            stockedScenario.setId(cursor.getLong(0));
            stockedScenario.setSiteId(cursor.getLong(1));
            stockedScenario.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
            stockedScenario.setScenarioKey(cursor.getString(3));
            stockedScenario.setDisplayOrder(cursor.getString(4) == null ? null : cursor.getInt(4));
            orderedScenarios.add(stockedScenario);
        }
        cursor.close();
        return orderedScenarios;
    }

    /**
     * Récupère la liste des scénarios d'un site ordonnés selon leur ordre d'affichage.
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les scénarios.
     * @param iScenarioList la liste des scénarios de la passerelle.
     * @return Une liste des scénarios associée à un site ordonné.
     */
    public ArrayList<StockedScenario> getAllScenarioWithProcessing(long iSiteId, List<Scenario> iScenarioList){
        // Reconciles stored scenarios with the gateway list, then builds the display list. When
        // the two lists are not aligned, stored rows may be updated, deleted or inserted as a side
        // effect.
        List<StockedScenario> unorderedStockedScenarios = getAllScenario(iSiteId);

        StockedScenario guiStockedScenarios[] = null;
        if (iScenarioList != null){
            // One slot per gateway scenario. A slot index is a displayOrder value.
            guiStockedScenarios = new StockedScenario[iScenarioList.size()];
        }
        else{
            guiStockedScenarios = new StockedScenario[0];
        }
        List<StockedScenario> unOrderedScenarios = null;
        ArrayList<StockedScenario> orderedStockedScenarios;

        boolean isAligned = true;

        //La liste renvoyée par la banette est elle alignée avec le tableau ? (en nombre de Scenario)
        if(iScenarioList != null && iScenarioList.size() == unorderedStockedScenarios.size()){


            // Aligned means both lists have the same count and, index by index, the stored row has
            // a number and the same key as the gateway scenario. The loop stops at the first
            // mismatch.
            for(int i = 0, j = iScenarioList.size(); i < j && isAligned; i++){
                Scenario oScenario = iScenarioList.get(i);
                StockedScenario oStockedScenario = unorderedStockedScenarios.get(i);

                if(oStockedScenario.getNumber() == null|| !oScenario.getScenario_key().equals(oStockedScenario.getScenarioKey())){
                    isAligned = false;
                }
                else{
                    //On arrange le scénarios et son stocké à la case identifiée pour l'ordre
                    if(oStockedScenario.getDisplayOrder() != null && oStockedScenario.getDisplayOrder() < guiStockedScenarios.length && guiStockedScenarios[oStockedScenario.getDisplayOrder()] == null){
                        // A row is placed only when its order is in range and the slot is still
                        // free. A null, out-of-range or repeated order sends the row to the
                        // unordered list instead, so two rows never share a slot.
                        guiStockedScenarios[oStockedScenario.getDisplayOrder()] = oStockedScenario;
                    }
                    else{
                        if(unOrderedScenarios == null){
                            unOrderedScenarios = new ArrayList<StockedScenario>();
                        }
                        unOrderedScenarios.add(oStockedScenario);
                    }
                }

            }
        }
        else{
            isAligned = false;
        }

        //Si la liste renvoyée par la banette es interpretable en mode aligné, on y positionne directement les StockedScenario renvoyés par la banette
        if(isAligned){
            // Example with three scenarios whose display orders are 0, 2 and null: the slots hold
            // [s0, null, s2] and the unordered list holds [s1]. The combined list [s0, null, s2,
            // s1] has four entries for three rows, so the null is removed, giving [s0, s2, s1].
            orderedStockedScenarios = new ArrayList<StockedScenario>(Arrays.asList(guiStockedScenarios));
            if(unOrderedScenarios != null && !unOrderedScenarios.isEmpty()){
                orderedStockedScenarios.addAll(unOrderedScenarios);
            }

            // The list has one entry per slot plus one per unordered row, so it is longer than the
            // stored count exactly when some slot stayed null.
            if(orderedStockedScenarios.size() > unorderedStockedScenarios.size()){
                for(int i = 0; i < orderedStockedScenarios.size(); i++){
                    if(orderedStockedScenarios.get(i) == null){
                        orderedStockedScenarios.remove(i);
                        // Step back so that the element shifted into position i is checked as
                        // well.
                        i--;
                    }
                }
            }
        }
        // les StockedScenario sont indiqués Non alignés, on va arranger cela.
        else{
            // Rows placed before a mismatch are placed again below.
            guiStockedScenarios = new StockedScenario[guiStockedScenarios.length];
            unOrderedScenarios = null;
            //On purge les StockedScenario qui peuvent être non concernés par les scénarios de la banette
            Iterator<StockedScenario> it = unorderedStockedScenarios.iterator();
            // First pass: drops stored rows whose key is absent from the gateway list, or all rows
            // when that list is null. It also numbers matched rows that have no number yet. The
            // iterator only reads, and the list is reloaded afterwards.
            while(it.hasNext()){
                StockedScenario oStockedScenario = it.next();

                boolean toDelete = false;
                if(iScenarioList != null){
                    boolean scenarioFound = false;

                    for(int k = 0; k < iScenarioList.size() && !scenarioFound; k++){
                        Scenario oScenario = iScenarioList.get(k);
                        if(oScenario.getScenario_key().equals(oStockedScenario.getScenarioKey())){
                            scenarioFound = true;
                            //Le numéro de scénario n'ayant pas été déterminé, on va le fixer si ce n'est pas encore fait
                            if(oStockedScenario.getNumber() == null){
                                // Uses k, the index of the first gateway scenario with this key.
                                oStockedScenario.setNumber(k);
                                update(oStockedScenario);
                            }
                        }

                    }

                    if(!scenarioFound){
                        toDelete = true;
                    }
                }
                else{
                    toDelete = true;
                }


                if(toDelete){
                    //On supprime les scénarios qui ne se trouvent pas dans la liste de la passerelle
                    delete(oStockedScenario.getId());
                }


            }
            // Reloaded so that deletions and new numbers are reflected and the list is sorted by
            // number again.
            unorderedStockedScenarios = getAllScenario(iSiteId);

            //Si la liste alignée stockée est pas alignée par rapport au scénario de la passerelle, on va fixer cela ici.
            //  La correction se fait case par case.
            if(iScenarioList != null){
                // Second pass, run whenever the lists are not aligned: each gateway scenario's
                // stored row gets number i, and scenarios with no stored row are inserted.
                for(int i = 0, j = iScenarioList.size(); i < j; i++){
                    Scenario oScenario = iScenarioList.get(i);
                    boolean toCreate = true;
                    for(StockedScenario oStockedScenario:unorderedStockedScenarios){
                        if(oScenario.getScenario_key().equals(oStockedScenario.getScenarioKey())){
                            // The null check must come first, because comparing with i unboxes
                            // getNumber().
                            if(oStockedScenario.getNumber() == null || oStockedScenario.getNumber() != i){
                                oStockedScenario.setNumber(i);
                                update(oStockedScenario);
                            }
                            toCreate = false;
                            break;
                        }
                    }

                    if(toCreate){
                        StockedScenario oStockedScenario = getScenarioFromScenarioKey(iSiteId, oScenario.getScenario_key());
                        //La case n'était pas présente en base, on l'ajoute.
                        //  NOTE ne peut pas être ordonné. On ne sait pas où positionner le scénario dans l'ordre d'affichage
                        if(oStockedScenario == null){
                            // New rows get a null display order, so they always land in the
                            // unordered tail of the result.
                            oStockedScenario = new StockedScenario(iSiteId, i, oScenario.getScenario_key(), null);

                            oStockedScenario.setId(insert(oStockedScenario));
                        }
                        //Ou sinon on note le nouvel ordre
                        else{
                            oStockedScenario.setNumber(i);
                            update(oStockedScenario);
                        }

                    }
                }

                //Et on update la liste alignée avec les nouveaux StockedScenario si il y a eu des modif;
                unorderedStockedScenarios = getAllScenario(iSiteId);
            }


            // Ce code met en place les scénarios stockés qui étaient parfaitement alignés avec la liste de la passerelle
            // Et met a part ceux qui n'ont pas d'indice d'ordre attitré
            for(int i = 0, j = iScenarioList != null ? iScenarioList.size() : 0; i < j; i++){
                // Only a stored row whose key matches the gateway scenario at the same index is
                // placed or appended. A row at index i with a different key is left out of the
                // result. get(i) requires at least as many stored rows as gateway scenarios.
                Scenario oScenario = iScenarioList.get(i);
                StockedScenario oStockedScenario = unorderedStockedScenarios.get(i);

                if(oScenario.getScenario_key().equals(oStockedScenario.getScenarioKey())){
                    if(oStockedScenario.getDisplayOrder() != null && oStockedScenario.getDisplayOrder() < guiStockedScenarios.length && guiStockedScenarios[oStockedScenario.getDisplayOrder()] == null){
                        guiStockedScenarios[oStockedScenario.getDisplayOrder()] = oStockedScenario;
                    }
                    else{
                        if(unOrderedScenarios == null){
                            unOrderedScenarios = new ArrayList<StockedScenario>();
                        }
                        unOrderedScenarios.add(oStockedScenario);
                    }
                }
            }

            //On créé la liste de scénarios alignée comme dans guiStockedScenarios
            orderedStockedScenarios = new ArrayList<StockedScenario>(Arrays.asList(guiStockedScenarios));

            //On y insère les scénarios non ordonnés
            if(unOrderedScenarios != null && !unOrderedScenarios.isEmpty()){
                orderedStockedScenarios.addAll(unOrderedScenarios);
            }

            //Si la liste construite contient plus d'éléments que de StockedScenario, elle contient des cases vides
            //  On entre donc dans une passe de suppression des scénarios null.
            if(orderedStockedScenarios.size() > unorderedStockedScenarios.size()){
                for(int i = 0; i < orderedStockedScenarios.size(); i++){
                    if(orderedStockedScenarios.get(i) == null){
                        orderedStockedScenarios.remove(i);
                        i--;
                    }
                }
            }
        }

        return orderedStockedScenarios;
    }

    /**
     * Récupère la liste des scénarios favori d'un site ordonné par l'ordre de ses favoris.
     * @param iSiteId l'id du site pour lequel on souhaite récupérer les scénarios.
     * @param iGuiFavoriteListOrder la guiFavoriteListOrder du site
     * @return Une liste des scénarios associée à site ordonné par l'ordre de ses favoris.
     */
    public List<StockedScenario> getAllFavoriteScenario(long iSiteId, ArrayList<String> iGuiFavoriteListOrder){
        List<StockedScenario> orderedScenarios = new ArrayList<StockedScenario>();

        // Keys are looked up one by one so that the result keeps the favorite order. Unknown keys
        // are skipped, a repeated key repeats the scenario, and a null list gives an empty result.
        if (iGuiFavoriteListOrder != null) {
            for (String scenarioKey : iGuiFavoriteListOrder) {
                Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SITE_ID + "=? AND " + COLUMN_SCENARIO_KEY + "=?", new String[]{Long
                        .toString(iSiteId), scenarioKey}, null, null, null);

                if (cursor.moveToNext()) {
                    StockedScenario stockedScenario = new StockedScenario();
                    stockedScenario.setId(cursor.getLong(0));
                    stockedScenario.setSiteId(cursor.getLong(1));
                    stockedScenario.setNumber(cursor.getString(2) == null ? null : cursor.getInt(2));
                    stockedScenario.setScenarioKey(cursor.getString(3));
                    stockedScenario.setDisplayOrder(cursor.getString(4) == null ? null : cursor.getInt(4));
                    orderedScenarios.add(stockedScenario);
                }

                cursor.close();
            }
        }
        return orderedScenarios;
    }

    /**
     * Supprime un scénario de la base de donnée
     * @param id l'id du scénario à delete.
     * @return le nombre de scénario supprimés
     */
    public int delete(long id){
        // Returns the number of rows removed, which is 0 when the id is unknown.
        return getOpenedDB().delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }
}
