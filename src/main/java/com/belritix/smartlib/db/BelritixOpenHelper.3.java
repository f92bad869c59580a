package com.belritix.smartlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.belritix.smartlib.R;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;

/**
 * SQLiteOpenHelper subclass for the app's database. generateDemoStateData writes a fixed set of
 * demo rows into the State table, and the row set depends on the app_type string resource.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper {
    /**
     * Must be non-null before generateDemoStateData runs. All three app-type checks call
     * context.getString, and a null context throws NullPointerException partway through the seed,
     * after the earlier inserts have run.
     */
    private Context context;

    /**
     * Seeds the State table with demo rows; some rows depend on the app type.
     */
    private void generateDemoStateData(SQLiteDatabase db) {
        // No transaction is opened here. Unless the caller already holds one, each execSQL commits
        // on its own. An SQLException partway through stops the method and keeps the rows written
        // before it. The bind array is positional and must follow the column list order: id,
        // clsid, type, device_key.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "1", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000001"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "2", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000002"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "3", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000003"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "4", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000004"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "5", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000005"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "6", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000006"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "7", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000007"
                });
        // The state id does not follow the device key number. Device key ...008 gets state id 117,
        // not 8. Keep the two independent when adding rows.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "117", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000008"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "9", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000009"
                });

        // The app type is compared case-sensitively with equals, so only the exact string "TYDOM"
        // takes this branch. Every other value takes the else branch. The resource is read again
        // at each of the three checks in this method.
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "161", DeviceStateEnum.SETPOINT_6POS.toString(), StateDataTypeEnum.SETPOINT_6POS.toString(), "DEVC_00000000000000000000000000000000106"
                    });
            // Device key ...106 carries two states in the TYDOM set: SETPOINT_6POS (id 161) and
            // AUTH_HEAT (id 165). This row uses StateDataTypeEnum for type, while the shared rows
            // use literal strings such as "BOOLEAN".
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "165", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000106"
                    });
        } else {
            // In the non-TYDOM set, one device key carries three states. Here key ...010 gets
            // TEMPERATURE (id 10), HEATMODE (id 88) and COMFORT_TEMPERATURE (id 89), all under the
            // same device_key.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "10", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000010"
                    });
            // "HEAT_MODE" is a type value used only on HEATMODE rows. It is written as a literal
            // here, unlike the TYDOM rows, which take their type from StateDataTypeEnum.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "88", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000010"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "89", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000010"
                    });
        }

        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "11", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000011"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "12", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000012"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "13", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000013"
                });
        // Device key ...013 carries two states: STARTED (id 13, BOOLEAN) and CURRENT_SPEED (id 90,
        // NUMERIC). The same pair appears on keys ...045 (ids 45, 104) and ...053 (ids 53, 107).
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "90", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000013"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "14", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000014"
                });
        // Another id that does not match its key: device key ...015 gets state id 92.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "92", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000015"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "16", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000016"
                });
        // These rows store empty strings, not NULL, in clsid and type. A query filtering with IS
        // NULL will not select them. The same applies to ids 35, 36, 67, 141 and 142.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "17", "", "", "DEVC_00000000000000000000000000000000017"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "18", "", "", "DEVC_00000000000000000000000000000000018"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "19", "", "", "DEVC_00000000000000000000000000000000019"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "20", "", "", "DEVC_00000000000000000000000000000000020"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "21", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000021"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "22", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000022"
                });
        // Second app-type split. The TYDOM side seeds 28 rows with ids 162 to 190, skipping 165,
        // which was already used on key ...106 above. The rows come in groups of four consecutive
        // ids, each group sharing one device key.
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // Each TYDOM heating group follows the same order: THERMOSTAT (BOOLEAN),
            // AMBIANT_TEMPERATURE (NUMERIC), SETPOINT_TEMPERATURE (NUMERIC), AUTH_HEAT (BOOLEAN).
            // Type comes from StateDataTypeEnum.toString(), not from a literal.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "162", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "163", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "164", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "166", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "167", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "168", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "169", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "170", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "171", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "172", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "173", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "174", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "175", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "176", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "177", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "178", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "179", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "180", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "181", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "182", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "183", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "184", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "185", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "186", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "187", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "188", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "189", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "190", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
        } else {
            // The non-TYDOM side seeds seven devices with three states each, 21 rows in total, on
            // keys ...023, ...028, ...034, ...040, ...044, ...052 and ...058. Only key ...023
            // lists TEMPERATURE first. The others list HEATMODE, then COMFORT_TEMPERATURE, then
            // TEMPERATURE.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "23", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000023"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "93", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000023"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "94", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000023"
                    });
            // The id of the first state matches the key number (28 for ...028). The two extra
            // states draw from the 9x range instead, ids 96 and 97.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "28", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000028"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "96", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000028"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "97", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000028"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "34", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000034"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "98", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000034"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "99", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000034"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "40", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000040"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "100", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000040"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "101", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000040"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "44", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000044"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "102", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000044"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "103", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000044"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "52", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000052"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "105", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000052"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "106", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000052"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "58", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000058"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "108", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000058"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "109", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000058"
                    });
        }
        // From here down to the last app-type check, rows are seeded for every app type. They do
        // not depend on app_type.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "24", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000024"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "25", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000025"
                });
        // Device key ...025 carries two NUMERIC states: POSITION_PERCENTAGE (id 25) and
        // BLADE_INCLINE (id 95).
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "95", DeviceStateEnum.BLADE_INCLINE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000025"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "26", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000026"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "27", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000027"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "29", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000029"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "30", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000030"
                });
        // The ids in the 118 to 124 range sit on keys whose number they do not match. Id 119 is on
        // ...031, 120 on ...032, 121 on ...038, 122 on ...042, 123 on ...048, 124 on ...049, and
        // 118 on ...056.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "119", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000031"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "120", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000032"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "33", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000033"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "35", "", "", "DEVC_00000000000000000000000000000000035"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "36", "", "", "DEVC_00000000000000000000000000000000036"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "37", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000037"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "121", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000038"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "39", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000039"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "41", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000041"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "122", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000042"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "43", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000043"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "45", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000045"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "104", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000045"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "46", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000046"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "47", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000047"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "123", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000048"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "124", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000049"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "50", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000050"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "51", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000051"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "53", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000053"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "107", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000053"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "54", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000054"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "55", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000055"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "118", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000056"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "57", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000057"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "59", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000059"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "60", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000060"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "61", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000061"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "62", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000062"
                });
        // Unlike the heating rows inside the branches, keys ...063 and ...069 get the HEATMODE /
        // COMFORT_TEMPERATURE / TEMPERATURE trio on every app type. This one uses ids 63, 110 and
        // 111.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "63", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "110", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "111", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "64", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000064"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "65", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000065"
                });
        // Device key ...066 carries five states: LED (BOOLEAN) plus four NUMERIC values,
        // VALUE_LED_BLUE, VALUE_LED_GREEN, VALUE_LED_RED and DIMMING_LED_RED.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "66", DeviceStateEnum.LED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "112", DeviceStateEnum.VALUE_LED_BLUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "113", DeviceStateEnum.VALUE_LED_GREEN.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "114", DeviceStateEnum.VALUE_LED_RED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "146", DeviceStateEnum.DIMMING_LED_RED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "67", "", "", "DEVC_00000000000000000000000000000000067"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "68", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000068"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "69", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "115", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "116", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "70", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000070"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "71", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000071"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "72", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000072"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "73", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000073"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "74", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000074"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "75", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000075"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "76", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000076"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "77", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000077"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "78", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000078"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "79", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000079"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "80", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000080"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "81", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000081"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "82", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000082"
                });
        // TIME and DATE are the only rows typed "ZonedDate", written in mixed case unlike the
        // other type strings. SQLite's default = comparison on text is case-sensitive, so a lookup
        // must use this exact spelling.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "83", DeviceStateEnum.TIME.toString(), "ZonedDate", "DEVC_00000000000000000000000000000000083"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "84", DeviceStateEnum.DATE.toString(), "ZonedDate", "DEVC_00000000000000000000000000000000084"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "85", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000085"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "86", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000086"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "87", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000087"
                });
        // Ids 125 to 132 each sit alone on keys ...088 to ...095. Those key numbers are unrelated
        // to the state ids 88 to 95, which belong to other devices. For example, state id 88 is on
        // key ...010 or nowhere, depending on app type, while key ...088 holds state 125.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "125", DeviceStateEnum.STATE_FILTRATION.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000088"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "126", DeviceStateEnum.STATE_ELECTROLYSER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000089"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "127", DeviceStateEnum.STATE_HEATER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000090"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "128", DeviceStateEnum.STATE_DEHUMIDIFIER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000091"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "129", DeviceStateEnum.STATE_TOWELRAIL.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000092"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "130", DeviceStateEnum.STATE_AGAINST_RIDE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000093"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "131", DeviceStateEnum.STATE_FURNACE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000094"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "132", DeviceStateEnum.STATE_REGULATOR.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000095"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "134", "", "BOOLEAN", "DEVC_00000000000000000000000000000000097"
                });
        // Device key ...100 carries four states, ids 137 to 140: a NUMERIC
        // STATE_HYGROSTAT_CONSIGNE, two BOOLEAN hygrostat flags, and a NUMERIC VALUE.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "137", DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "138", DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "139", DeviceStateEnum.STATE_HYGROSTAT_WORKING.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "140", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000100"
                });
        // These three are not in id or key order (133 on ...099, 136 on ...096, 135 on ...098).
        // Order does not change the result as long as no two statements collide on a key.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "133", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000099"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "136", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000096"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "135", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000098"
                });
        // Id 141 on key ...101 is seeded for every app type with blank clsid and type.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "141", "", "", "DEVC_00000000000000000000000000000000101"
                });
        // Third app-type split. The TYDOM side puts 17 rows, ids 144 to 160, on the single key
        // ...105. Each row's type comes from StateDataTypeEnum, and all except OPERATING_MODE use
        // BOOLEAN.
        if (context.getString(R.string.app_type).equals("TYDOM")) {//tydom
            // OPERATING_MODE is the only TYDOM row whose type uses
            // StateDataTypeEnum.OPERATING_MODE. Every other row on key ...105 is typed BOOLEAN.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "144", DeviceStateEnum.OPERATING_MODE.toString(), StateDataTypeEnum.OPERATING_MODE.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "145", DeviceStateEnum.ALARM_ALERTE_RETARDEE.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "146", DeviceStateEnum.ALARM_ALERTE_SILENCIEUSE.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "147", DeviceStateEnum.ALARM_INTRUSION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "148", DeviceStateEnum.ALARM_WARN_BATTERY.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "149", DeviceStateEnum.ALARM_WARN_DOUBT_REMOVAL.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "150", DeviceStateEnum.ALARM_WARN_INHIBITED_PRODUCTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "151", DeviceStateEnum.ALARM_WARN_OPEN_ENTRANCES.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "152", DeviceStateEnum.ALARM_WARN_POWER.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "153", DeviceStateEnum.ALARM_WARN_SELF_PROTECTION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "154", DeviceStateEnum.ALARM_WARN_SIM.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "155", DeviceStateEnum.ALARM_WARN_TECHNICAL_FAULTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "156", DeviceStateEnum.ALARM_WARN_TELECOMMUNICATION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "157", DeviceStateEnum.ALARM_WARN_TELEMONITORING.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "158", DeviceStateEnum.ALARM_WARN_UNACKNOWLEDGED_EVENTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "159", DeviceStateEnum.ALARM_WARN_VIDEO_LINK.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "160", DeviceStateEnum.ALARM_ZONESTATUS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
        } else {
            // Outside TYDOM, key ...105 gets no rows at all. The only row here is id 142 on key
            // ...102, with blank clsid and type, and the TYDOM side seeds nothing for ...102.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "142", "", "", "DEVC_00000000000000000000000000000000102"
                    });
        }
    }
}
