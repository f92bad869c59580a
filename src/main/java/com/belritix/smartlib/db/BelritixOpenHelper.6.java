package com.belritix.smartlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.belritix.smartlib.R;
import model.device.DeviceTypeEnum;

/**
 * Open helper for the app's SQLite database. It keeps a Context so that seeded rows can store
 * localized labels instead of resource ids.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper {

    /**
     * Used to resolve the R.string labels while seeding. It must be non-null before
     * generateDemoTaskData runs, otherwise the first getString call throws NullPointerException
     * and no row is written.
     */
    private Context context;


    // Fills the Task table with the demo scenario rows, labels resolved through the context
    private void generateDemoTaskData(SQLiteDatabase db) {

        //Îlot Allumer
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000073"
                }
        );
        // Values bind to the ? placeholders in column order: target, action, clsid, room_label,
        // offset, scenario_id, device_id. The SQL text never changes and the labels travel only as
        // bound arguments, so a translated label containing a quote does not alter the statement.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Devanture),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000001"

                }
        );
        // If Task has a PRIMARY KEY or UNIQUE constraint, a conflicting row is deleted and this
        // one inserted in its place instead of the statement failing. Running the method again
        // overwrites only the rows such a constraint matches. Without a constraint, every call
        // adds another copy of each row.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Jardin),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000076"

                }
        );
        // target, action and room_label are stored as the text of the locale active when this
        // runs. Changing the device language later leaves these rows in the old language, and any
        // lookup by label must use the same resolved string.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000079"

                }
        );
        // clsid follows the device type, not the target label. This Piscine light is stored as
        // VARIATEUR_230V while sharing the generic Eclairage target with plain ECLAIRAGE rows.
        // offset is bound as the text "0". A column with INTEGER or NUMERIC affinity stores it as
        // 0, while a TEXT column keeps the text. Every row in this method uses "0".
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000068"
                }
        );
        // Devices ...061 and ...066 share the Salle_de_projection room_label. Within that room
        // they are told apart by device_id and clsid.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // The RGB strip uses its own LED_RVB label as target and LED_RVB as clsid. The Eteindre
        // row for the same device_id carries a different target text, so match this device on
        // device_id rather than on target.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // The two Hall_d_entree fixtures are ...006 (VARIATEUR_230V, Eclairage_mural) and ...005
        // (ECLAIRAGE, Eclairage_plafond). In this block the target label and device_id are what
        // separate them within the room.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_mural),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000006"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000005"
                }
        );
        // The method issues 86 statements in all: 29 + 29 + 8 + 10 + 10 across five scenario ids.
        // Outside a caller's transaction, each execSQL commits on its own. A failure midway then
        // leaves only the rows written before it.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cave),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000072"
                }
        );
        // Ids are fixed strings, a SCNR_ or DEVC_ prefix followed by a zero-padded number. A
        // device that appears in several scenarios must use the exact same device_id string each
        // time, or the rows no longer refer to one device.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000047"
                }
        );
        // The left and right basin lamps differ only in target label and device_id (...048 and
        // ...049). Changing one of those two fields without the other attaches the label to the
        // wrong fixture.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_gauche),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000048"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_droite),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000049"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Escaliers),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000059"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000055"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_vasque),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_1_10V.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000056"

                }
        );
        // Salon has two loads in this scenario: ...014 here and ...015 at the end of the block.
        // Rows follow execution order, not room, so one room's tasks are not contiguous.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_principal),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000014"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000026"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000007"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plan_de_travail),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000008"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000041"

                }
        );
        // The Lampe_chevet target is reused for Chambre_d_amis_bas (...042) and Chambre_enfant
        // (...038). By text, only room_label tells these two rows apart.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000042"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000030"
                }
        );
        // The left and right bedside lamps of Chambre_parents are ...031 and ...032. Like the
        // basin lamps, they are separated only by target label and device_id.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_gauche),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000031"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_droite),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000032"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000037"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000038"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Couloir_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000060"
                }
        );
        // This second Salon row comes last, after Couloir_haut. Its position affects only
        // insertion order, because each statement stands alone.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Variateur_cote_canape),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000015"
                }
        );

        //Îlot Eteindre
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000073"
                }
        );
        // The Eteindre block under SCNR_...2 mirrors the Allumer block device for device, in the
        // same order, with 29 rows each. A light added to or removed from one list has to be
        // changed in the other to keep the on and off scenarios covering the same devices.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Devanture),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000001"

                }
        );
        // The outdoor devices ...073, ...001, ...076 and ...079 open both lighting blocks in the
        // same order. This keeps the two lists comparable row by row.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Jardin),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000076"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000079"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000068"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // Device ...066 keeps clsid LED_RVB here while its target is the generic Eclairage label.
        // Grouping by clsid still places it with the RGB strip, but grouping by target does not.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // Both Hall_d_entree rows in this block carry the same Eclairage target. Here only
        // device_id and clsid separate ...006 from ...005.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000006"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000005"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cave),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000072"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000047"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_gauche),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000048"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_droite),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000049"
                }
        );
        // The target for ...059 is Eclairage_escaliers in this block but Eclairage in the Allumer
        // block. Anything pairing on and off rows has to go by device_id.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_escaliers),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Escaliers),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000059"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000055"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_vasque),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000056"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_principal),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000014"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000026"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000007"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plan_de_travail),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000008"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000041"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000042"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000030"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_gauche),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000031"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_droite),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000032"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000037"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000038"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Couloir_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000060"
                }
        );
        // This closes the Eteindre block with the same device as the last Allumer row, ...015,
        // leaving both blocks at 29 rows.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Variateur_cote_canape),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000015"
                }
        );

        //Îlot Descendre Écran de cinéma
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // SCNR_...3 reuses devices from the lighting blocks. The row above switches ...061 off,
        // this one lowers screen ...062, and the next two turn on sockets ...064 and ...065 with
        // Brancher.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Ecran),
                        context.getString(R.string.Descendre),
                        DeviceTypeEnum.ECRAN_DE_CINEMA.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000062"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Brancher),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000064"
                }
        );
        // Sockets ...064 and ...065 are switched on here with Brancher and cut under SCNR_...5
        // with Fermer. A change to either device_id has to be made in both scenarios.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_videoprojecteur),
                        context.getString(R.string.Brancher),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000065"
                }
        );
        // Four rows follow with the same scenario_id and device_id ...066, differing only in
        // action: Allumer, LED_R, LED_G, LED_B. If Task has a UNIQUE key over scenario_id and
        // device_id, OR REPLACE keeps only the last row, LED_B. All four remain only when action
        // is part of the key or no such key exists.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // LED_R, LED_G and LED_B are action labels for the same LED_RVB device. No colour value is
        // stored, and offset stays "0".
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_R),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_G),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_B),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        //*******************SCENARIO ferme les volets roulants****************************************************//

        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Store_banne),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.STORE_BANNE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000075"
                }
        );
        // This scenario puts four device types under one Fermer action: STORE_BANNE,
        // PORTE_DE_GARAGE, VOLET_DE_PISCINE and VOLET_ROULANT. The action text is identical on
        // every row, so only clsid shows which kind of device receives it.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Porte_de_garage),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PORTE_DE_GARAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000078"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_bassin),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_DE_PISCINE.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000070"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_fenetre),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000016"
                }
        );
        // Salon has two shutters, ...016 and ...021. They are separated by the target labels
        // Volet_fenetre and Volet_baie_vitree.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_baie_vitree),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000021"
                }
        );
        // From here on, every shutter uses the plain Volet target. room_label and device_id are
        // the only fields that differ between these rows.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000029"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000012"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000043"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000033"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000039"
                }
        );


        //****************** SCENARIO désactiver les prises *********************
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000074"
                }
        );
        // Every row under SCNR_...5 has clsid PRISES_ELECTRIQUES and action Fermer. That is the
        // same action label the shutters use under SCNR_...4, so the two scenarios differ by
        // scenario_id and clsid, not by action.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_plan_de_travail),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000009"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_cote_canape),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000022"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000027"
                }
        );
        // The basin sockets ...050 and ...051 sit in the same room as the basin lamps ...048 and
        // ...049. The socket and lamp rows use distinct targets and device_ids, so one scenario
        // does not touch the other's devices.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque_gauche),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000050"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque_droite),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000051"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000057"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000064"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_videoprojecteur),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000065"
                }
        );
        // This is the method's last statement. If any earlier execSQL throws SQLException, this
        // row and the rest are never written. Rows already inserted stay unless the caller holds a
        // transaction that it does not mark successful.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000080"
                }
        );
    }
}
