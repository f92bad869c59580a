package com.belritix.smartlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.belritix.smartlib.R;
import model.device.DeviceTypeEnum;
import model.group.FamilyGroupEnum;

/**
 * Opens the app database and can fill it with demo groups, group members and scenarios. The
 * context must be set before any demo method runs, because every label is read from string
 * resources.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper {

    /** Application context instance */
    private Context context;

    /**
     * Labels are resolved in the locale active at insert time. Rows already stored keep that text
     * if the locale changes later.
     */
    private void generateDemoGroupData(SQLiteDatabase db) {
        // Groups
        String createQuery = "INSERT OR REPLACE INTO [Group] "
                + "(key, label, resume, family) "
                + "VALUES (?,?,?,?);";
        // INSERT OR REPLACE lets the demo data be written again: a row that clashes on a unique
        // key is replaced rather than making the statement fail.
        db.execSQL(createQuery, new Object[]{"GRPE_00000000000000000000000000000000001",
                context.getString(R.string.Groupe1), "", FamilyGroupEnum.LIGHTING.toString()});
        db.execSQL(createQuery, new Object[]{"GRPE_00000000000000000000000000000000002",
                context.getString(R.string.Groupe2), "", FamilyGroupEnum.LIGHTING.toString()});

    }

    /**
     * Rows with group_id "1" are the three ceiling lights, and rows with "2" are the three 1-10V
     * dimmers. The device type is stored as the enum's string form.
     */
    private void generateDemoDeviceGroupData(SQLiteDatabase db) {
        // Devices of the groups
        String createQuery = "INSERT OR REPLACE INTO DeviceGroup "
                + "(device_label, room_label, device_clsid, group_id, device_id) "
                + "VALUES (?,?,?,?,?);";
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_parents),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000030"});
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_enfant),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000037"});
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_d_amis_bas),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000041"});
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Lampe_vasque_gauche), context.getString(R.string.Salle_de_bains_haut),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000048"});
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Lampe_vasque_droite), context.getString(R.string.Salle_de_bains_haut),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000049"});
        db.execSQL(createQuery, new Object[]{context.getString(R.string.Eclairage_vasque), context.getString(R.string.Salle_de_bains_bas),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000056"});
    }

    private void generateDemoScenarioData(SQLiteDatabase db)
    {
        // Scenario
        String createQuery = "INSERT OR REPLACE INTO Scenario "
                + "(key, label) "
                + "VALUES (?,?);";
        // The keys keep one prefix and zero-padded width, differing only in the final digits.
        db.execSQL(createQuery, new Object[]{"SCNR_00000000000000000000000000000000001", context.getString(R.string.Allumer_toutes_les_lampes)});
        db.execSQL(createQuery, new Object[]{"SCNR_00000000000000000000000000000000002", context.getString(R.string.Eteindre_toutes_les_lampes)});
        db.execSQL(createQuery, new Object[]{"SCNR_00000000000000000000000000000000003", context.getString(R.string.Ambiance_salle_de_projection)});
        db.execSQL(createQuery, new Object[]{"SCNR_00000000000000000000000000000000004", context.getString(R.string.Fermer_tous_les_volets)});
        db.execSQL(createQuery, new Object[]{"SCNR_00000000000000000000000000000000005", context.getString(R.string.Debrancher_toutes_les_prises)});
    }
}
