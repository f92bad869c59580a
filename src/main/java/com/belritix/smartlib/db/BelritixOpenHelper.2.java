package com.belritix.smartlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.belritix.smartlib.R;

import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

/**
 * SQLite helper for the library's database. The demo-mode seeding writes fixed Device rows keyed
 * by constant strings, and code elsewhere may look those keys up.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper
{
    /**
     * Every label and room name in the demo seeding is read through this context. It must be
     * non-null before generateDemoDeviceData runs. Its configuration decides both the language of
     * the stored text and the app_type branch.
     */
    private Context context;

    /**
     * Generates devices data for the demo mode
     */
    private void generateDemoDeviceData(SQLiteDatabase db)
    {
        // Seeds the Device table with demo devices. The table must already exist with these eight
        // columns, or the first execSQL throws. Exactly 103 rows are written on either app_type.
        // Without "TYDOM" the keys are 001 to 103. With "TYDOM", nine keys (the eight branched
        // thermostats and 102) are swapped for 105 to 113, so 103 − 9 + 9 = 103. This method opens
        // no transaction. If one statement throws SQLException, the rows already written stay
        // unless the caller wrapped the call in a transaction.
        String room_key;
        String device_key;
        String device_type_clsid;
        String device_category_clsid;
        String device_label;
        String device_action;

        // Devanture
        room_key = "ROOM_00000000000000000000000000000000001";
        // Every device reuses the same six locals. Each field must be reassigned before its
        // execSQL. A skipped assignment silently reuses the previous device's value, and the
        // compiler only catches this for the very first use. room_key is the one field carried
        // over on purpose. It is set once under each room heading and shared by every device below
        // it until the next heading.
        device_key = "DEVC_00000000000000000000000000000000001";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        // Labels and room names are resolved with getString for the configuration active at
        // seeding time. The stored text is in that language. It does not follow a later language
        // change until this method runs again and replaces the rows.
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        // The action column mixes sources. Some rows take DeviceActionEnum constants (TOGGLE, AV,
        // ACTION, OPEN, PUSH, EXECUTE). Others take DevicePropertyEnum constants (DIMMER_VA_POS,
        // MOTOR_VA_POS, MOTOR_UD, SCENE_SC, PLAY and more). Still others take plain literals:
        // "all", "6Pos", "Reg" or "". The column is just text, and for enum constants it holds
        // whatever toString() returns. Renaming a constant or giving it its own toString changes
        // what the next seeding writes.
        device_action = DeviceActionEnum.TOGGLE.toString();
        // The values are passed as bind arguments, not concatenated into the SQL. Translated
        // labels with apostrophes or quotes therefore cannot break the statement. INSERT OR
        // REPLACE overwrites a row on a key conflict. That makes a second run restore the demo
        // values rather than fail, but only if the Device table declares key unique or primary.
        // Without that constraint, each run would add duplicate rows.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000002";
        device_type_clsid = DeviceTypeEnum.PORTAIL_ELECTRIQUE.toString();
        device_label = context.getString(R.string.Portail);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        // The action is not derived from the category. This gate is a MOTOR device with TOGGLE,
        // shutters use MOTOR_VA_POS, the cinema screen, pool shutter and awning use MOTOR_UD, and
        // the blind uses MOTOR_VA_SLAT_ANGLE. Code must read the stored action rather than infer
        // one from the category.
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000003";
        device_type_clsid = DeviceTypeEnum.MOUVEMENT.toString();
        device_label = context.getString(R.string.detecteur_de_presence);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        // Detectors and sensors get an empty action string, not null. The action column holds
        // empty text for them, so a null check on action will not single them out.
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});

        // Hall
        room_key = "ROOM_00000000000000000000000000000000002";
        // room_key changes here, but room_label does not come from it. Each execSQL fetches its
        // own label resource. When a device moves between rooms, its room_key and the R.string
        // passed as room_label must change together, because nothing ties the two.
        device_key = "DEVC_00000000000000000000000000000000004";
        device_type_clsid = DeviceTypeEnum.PORTE_ELECTRIQUE.toString();
        device_label = context.getString(R.string.Porte_d_entree);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000005";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage_mural);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000006";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});

        // Cuisine
        room_key = "ROOM_00000000000000000000000000000000003";
        device_key = "DEVC_00000000000000000000000000000000007";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000008";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Eclairage_plan_de_travail);
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        // Setting the category after the action here has no effect. Only the values held when the
        // execSQL below runs are written.
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000009";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_plan_de_travail);
        // The category is chosen separately from the device type. Grouping by category_clsid
        // therefore follows this value, not the type. Electric sockets (PRISES_ELECTRIQUES) are
        // filed under LIGHTING, and the pool counter-current unit under MOTOR.
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // The app_type string resource chooses between two thermostat rows, here and in seven
        // other rooms. Only an exact, case-sensitive match with "TYDOM" takes the first branch.
        // That branch uses keys 106 to 113 and a literal action: "6Pos" in this kitchen row and
        // "Reg" in the other rooms. Any other value keeps the main sequence key and the action
        // "all". Worked mapping: 010→106, 023→107, 028→108, 034→109, 040→110, 044→111, 052→112,
        // 058→113. Only one branch ever runs, so a lookup by thermostat key must use the numbering
        // of the branch that did.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000106";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "6Pos";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000010";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        }
        device_key = "DEVC_00000000000000000000000000000000011";
        device_type_clsid = DeviceTypeEnum.FUMEE_FEU.toString();
        device_label = context.getString(R.string.detecteur_de_fumee);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000012";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000013";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});

        // Salon
        room_key = "ROOM_00000000000000000000000000000000004";
        device_key = "DEVC_00000000000000000000000000000000014";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_principal);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000015";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Variateur_cote_canape);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000016";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet_baie_vitree);
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000017";
        device_type_clsid = DeviceTypeEnum.TELEVISION.toString();
        // "TV" is a literal, not a resource, so it is stored the same in every language. The same
        // holds for "Dune HD" and "Sonos".
        device_label = "TV";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000018";
        device_type_clsid = DeviceTypeEnum.LECTEUR_DVD.toString();
        device_label = context.getString(R.string.lecteur_dvd);
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000019";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000020";
        device_type_clsid = DeviceTypeEnum.SCENE_SCENARIO.toString();
        device_label = context.getString(R.string.Scene);
        device_category_clsid = DeviceCategoryEnum.SCENARIO.toString();
        // The scene uses DevicePropertyEnum.SCENE_SC as its action and the SCENARIO category, and
        // it sits in the Salon room.
        device_action = DevicePropertyEnum.SCENE_SC.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000021";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet_fenetre);
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000022";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_cote_canape);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000107";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000023";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        }
        device_key = "DEVC_00000000000000000000000000000000024";
        device_type_clsid = DeviceTypeEnum.BRIS_DE_GLACE.toString();
        device_label = context.getString(R.string.detecteur_bris_de_glace_baie);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        // alarm is written as the text "true" or "false", never as a number or boolean, so readers
        // must compare against those strings. Only four rows are seeded with "true": this
        // glass-break detector, the two water-leak detectors (046 and 054) and the Sonos entry
        // (103). Every other row gets "false", including the smoke, gas and motion detectors.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "true", device_action});
        device_key = "DEVC_00000000000000000000000000000000025";
        device_type_clsid = DeviceTypeEnum.STORE.toString();
        device_label = context.getString(R.string.Store_baie_vitree);
        device_action = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});

        // Salle à manger
        room_key = "ROOM_00000000000000000000000000000000005";
        device_key = "DEVC_00000000000000000000000000000000026";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000027";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000108";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000028";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        }
        device_key = "DEVC_00000000000000000000000000000000029";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        // The label resource Volet is reused in several rooms. Distinct rows differ only by key
        // and room, never by label alone.
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});

        // Chambre parents
        room_key = "ROOM_00000000000000000000000000000000006";
        device_key = "DEVC_00000000000000000000000000000000030";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000031";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000032";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000033";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000109";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000034";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        }
        device_key = "DEVC_00000000000000000000000000000000035";
        device_type_clsid = DeviceTypeEnum.LECTEUR_DVD.toString();
        device_label = context.getString(R.string.lecteur_dvd);
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000036";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});

        // Chambre enfant
        room_key = "ROOM_00000000000000000000000000000000007";
        device_key = "DEVC_00000000000000000000000000000000037";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000038";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000039";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000110";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000040";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        }

        // Chambre d'amis en bas
        room_key = "ROOM_00000000000000000000000000000000008";
        device_key = "DEVC_00000000000000000000000000000000041";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000042";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000043";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000111";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000044";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        }

        // Salle de bains haut
        room_key = "ROOM_00000000000000000000000000000000009";
        device_key = "DEVC_00000000000000000000000000000000045";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000046";
        device_type_clsid = DeviceTypeEnum.FUITE_D_EAU.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_d_eau);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "true", device_action});
        device_key = "DEVC_00000000000000000000000000000000047";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000048";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Lampe_vasque_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000049";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Lampe_vasque_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000050";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000051";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000112";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000052";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        }

        // Salle de bains bas
        room_key = "ROOM_00000000000000000000000000000000010";
        device_key = "DEVC_00000000000000000000000000000000053";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000054";
        device_type_clsid = DeviceTypeEnum.FUITE_D_EAU.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_d_eau);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "true", device_action});
        device_key = "DEVC_00000000000000000000000000000000055";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000056";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        // This row has the same label as 055 just above, in the same room, although the type
        // differs. Labels are not unique even within a room, so only the key tells the two ceiling
        // lights apart.
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000057";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000113";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000058";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        }

        // Escaliers
        room_key = "ROOM_00000000000000000000000000000000011";
        device_key = "DEVC_00000000000000000000000000000000059";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Escaliers), device_category_clsid, device_label, "false", device_action});

        // Couloir haut
        room_key = "ROOM_00000000000000000000000000000000012";
        device_key = "DEVC_00000000000000000000000000000000060";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Couloir_haut), device_category_clsid, device_label, "false", device_action});

        // Salle de projection
        room_key = "ROOM_00000000000000000000000000000000013";
        device_key = "DEVC_00000000000000000000000000000000061";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000062";
        device_type_clsid = DeviceTypeEnum.ECRAN_DE_CINEMA.toString();
        device_label = context.getString(R.string.Ecran);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // This thermostat and the pool one (069) have no app_type branch. Both always store the
        // action "all" and keep keys 063 and 069, whatever app_type says.
        device_key = "DEVC_00000000000000000000000000000000063";
        device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
        device_label = context.getString(R.string.Thermostat);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000064";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000065";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_videoprojecteur);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000066";
        device_type_clsid = DeviceTypeEnum.LED_RVB.toString();
        device_label = context.getString(R.string.LED_RVB);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        // The RGB LED strip is the only row here seeded with DeviceActionEnum.ACTION.
        device_action = DeviceActionEnum.ACTION.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000067";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});

        // Piscine
        room_key = "ROOM_00000000000000000000000000000000014";
        device_key = "DEVC_00000000000000000000000000000000068";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000069";
        device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
        device_label = context.getString(R.string.Thermostat);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000070";
        device_type_clsid = DeviceTypeEnum.VOLET_DE_PISCINE.toString();
        device_label = context.getString(R.string.Volet_bassin);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});

        // Cave
        room_key = "ROOM_00000000000000000000000000000000015";
        device_key = "DEVC_00000000000000000000000000000000071";
        device_type_clsid = DeviceTypeEnum.THERMOMETRE.toString();
        device_label = context.getString(R.string.Thermometre);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cave), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000072";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cave), device_category_clsid, device_label, "false", device_action});

        // Terrasse
        room_key = "ROOM_00000000000000000000000000000000016";
        device_key = "DEVC_00000000000000000000000000000000073";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000074";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000075";
        device_type_clsid = DeviceTypeEnum.STORE_BANNE.toString();
        device_label = context.getString(R.string.Store_banne);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});

        // Jardin
        room_key = "ROOM_00000000000000000000000000000000017";
        device_key = "DEVC_00000000000000000000000000000000076";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Jardin), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000077";
        device_type_clsid = DeviceTypeEnum.ELECTROVANNE.toString();
        device_label = context.getString(R.string.Electrovanne);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        // The solenoid valve is the only row with DeviceActionEnum.OPEN. It is a MOTOR device
        // without a position action.
        device_action = DeviceActionEnum.OPEN.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Jardin), device_category_clsid, device_label, "false", device_action});

        // Garage
        room_key = "ROOM_00000000000000000000000000000000018";
        device_key = "DEVC_00000000000000000000000000000000078";
        device_type_clsid = DeviceTypeEnum.PORTE_DE_GARAGE.toString();
        device_label = context.getString(R.string.Porte_de_garage);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000079";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000080";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000081";
        device_type_clsid = DeviceTypeEnum.FUITE_DE_GAZ.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_de_gaz);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000082";
        device_type_clsid = DeviceTypeEnum.NIVEAU_CO2.toString();
        device_label = context.getString(R.string.Niveau_CO2);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});

        // Devices without a room
        device_key = "DEVC_00000000000000000000000000000000083";
        // The room fields here are literal empty strings, not room_key. At this point room_key
        // still holds the Garage key from the block above, so passing room_key would file the
        // clock, date and weather devices under the Garage. These five rows get empty text, not
        // NULL, for both room_key and room_label. A query that groups or joins by room has to
        // handle "" as a separate case.
        device_type_clsid = DeviceTypeEnum.HEURE.toString();
        device_label = context.getString(R.string.Horloge);
        device_category_clsid = DeviceCategoryEnum.CALENDARnCLOCK.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000084";
        device_type_clsid = DeviceTypeEnum.DATE.toString();
        device_label = context.getString(R.string.Date);
        device_category_clsid = DeviceCategoryEnum.CALENDARnCLOCK.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000085";
        // THERMOMETRE also appears in the cellar, with a room. The device type does not decide
        // whether a row has a room.
        device_type_clsid = DeviceTypeEnum.THERMOMETRE.toString();
        device_label = context.getString(R.string.Thermometre_exterieur);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000086";
        device_type_clsid = DeviceTypeEnum.ANEMOMETRE.toString();
        device_label = context.getString(R.string.Vitesse_du_vent);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000087";
        device_type_clsid = DeviceTypeEnum.PRECIPITATIONS.toString();
        device_label = context.getString(R.string.detecteur_de_pluie);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});

        // Additional devices in existing rooms
        device_key = "DEVC_00000000000000000000000000000000088";
        // From here on, the room key and room label are written as literals instead of being taken
        // from room_key, so each pair must name the room the earlier blocks gave that key: ...014
        // with Piscine, ...009 with Salle_de_bains_haut, ...018 with Garage, ...004 with Salon,
        // ...006 with Chambre_parents and ...002 with Hall_d_entree. Nothing checks that a key and
        // its label agree. A mismatched pair stores a device under one room key while showing
        // another room's name.
        device_type_clsid = DeviceTypeEnum.FILTRATION_PISCINE.toString();
        device_label = context.getString(R.string.filtration_eau);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        // Pool filtration, electrolyser and pH regulator share the WATER_TREATMENT category and
        // the TOGGLE action. All three reuse the Piscine key and label.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000089";
        device_type_clsid = DeviceTypeEnum.ELECTROLYSEUR.toString();
        device_label = context.getString(R.string.electrolyseur);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000090";
        device_type_clsid = DeviceTypeEnum.RADIATEUR.toString();
        device_label = context.getString(R.string.radiateur);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000009", context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000091";
        device_type_clsid = DeviceTypeEnum.DESHUMIDIFICATEUR.toString();
        device_label = context.getString(R.string.deshumidificateur);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000092";
        device_type_clsid = DeviceTypeEnum.SECHE_SERVIETTE.toString();
        device_label = context.getString(R.string.seche_serviette);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000009", context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000093";
        device_type_clsid = DeviceTypeEnum.CONTRE_COURANT.toString();
        device_label = context.getString(R.string.contre_courant);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000094";
        device_type_clsid = DeviceTypeEnum.CHAUDIERE.toString();
        device_label = context.getString(R.string.chaudiere);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000018", context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000095";
        device_type_clsid = DeviceTypeEnum.REGULATEUR_PH.toString();
        device_label = context.getString(R.string.regulateur_ph);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000096";
        device_type_clsid = DeviceTypeEnum.RIDEAU_HORIZONTAL.toString();
        device_label = context.getString(R.string.rideau_horizontal);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000097";
        device_type_clsid = DeviceTypeEnum.TELECOMMANDE_POUSSOIR.toString();
        device_label = context.getString(R.string.telecommande_poussoir);
        device_category_clsid = DeviceCategoryEnum.REMOTE_CONTROL.toString();
        // The push-button remote is the only row using PUSH. It shares the REMOTE_CONTROL category
        // with the VARUNA row written when app_type is not "TYDOM".
        device_action = DeviceActionEnum.PUSH.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000018", context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000098";
        device_type_clsid = DeviceTypeEnum.VELUX.toString();
        device_label = context.getString(R.string.velux);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000006", context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000099";
        device_type_clsid = DeviceTypeEnum.RIDEAU_VERTICAL.toString();
        device_label = context.getString(R.string.rideau_vertical);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000100";
        device_type_clsid = DeviceTypeEnum.HYGROSTAT.toString();
        device_label = context.getString(R.string.hygrostat);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        // The hygrostat's action comes from DevicePropertyEnum (HYGROSTAT_VA_CONSIGNE), not from
        // DeviceActionEnum like the other pool equipment in this block.
        device_action = DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000101";
        device_type_clsid = DeviceTypeEnum.TELECOMMANDE_UNIVERSELLE.toString();
        device_label = context.getString(R.string.telecommande_universelle);
        device_category_clsid = DeviceCategoryEnum.UNIVERSAL.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // This is the same app_type test as the thermostats. "TYDOM" stores ALARME_TYXAL_PLUS
        // under key 105 in the PROTECTION category. Any other value stores VARUNA under key 102 in
        // REMOTE_CONTROL. Both go into the entrance hall with the EXECUTE action. Only one of the
        // two keys exists after seeding.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            device_key = "DEVC_00000000000000000000000000000000105";
            device_type_clsid = DeviceTypeEnum.ALARME_TYXAL_PLUS.toString();
            device_label = context.getString(R.string.central_tyxal_plus);
            device_category_clsid = DeviceCategoryEnum.PROTECTION.toString();
            device_action = DeviceActionEnum.EXECUTE.toString();
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, "ROOM_00000000000000000000000000000000002", context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        } else {
            device_key = "DEVC_00000000000000000000000000000000102";
            device_type_clsid = DeviceTypeEnum.VARUNA.toString();
            device_label = context.getString(R.string.varuna);
            device_category_clsid = DeviceCategoryEnum.REMOTE_CONTROL.toString();
            device_action = DeviceActionEnum.EXECUTE.toString();
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, "ROOM_00000000000000000000000000000000002", context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        }
        device_key = "DEVC_00000000000000000000000000000000103";
        device_type_clsid = DeviceTypeEnum.SONOS.toString();
        device_label = "Sonos";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DevicePropertyEnum.PLAY.toString();
        // Sonos is seeded with alarm "true" and the action PLAY from DevicePropertyEnum. Its label
        // is a literal, so it is not translated.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "true", device_action});
    }

}
