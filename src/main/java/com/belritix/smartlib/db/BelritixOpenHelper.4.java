package com.belritix.smartlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.model.enumerations.PostState;
import model.heatingcooling.HeatModeEnum;
import model.protection.tyxalplus.OperatingModeEnum;

/**
 * Open helper for the app database. It keeps a Context so demo seeding can read the app_type
 * string resource and choose which device states get rows.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper {
    /**
     * Must be non-null before generateDemoValueData runs, because both app_type checks use it
     * without a null check.
     */
    private Context context;

    // Fills the Value table with demo rows, depending on the application type.
    private void generateDemoValueData(SQLiteDatabase db) {
        // Every row goes through this same statement. INDEX is an SQL keyword, so the column name
        // must stay in brackets or the statement fails to parse. OR REPLACE makes SQLite delete
        // any existing row that conflicts on a unique or primary key and then write the new one,
        // so seeding again overwrites earlier demo values instead of throwing. Nothing here opens
        // a transaction. If one insert throws, the rows already written stay unless the caller
        // wraps this method in one. All arguments are Strings, including index and state_id, so
        // they are bound as text and any conversion is left to column affinity.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","1"});
        // The stored text is whatever PostState.toString returns. Renaming that constant or
        // changing its toString changes the seeded value, and any code that maps the text back
        // must change with it.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0", PostState.POSSTATE_LOW.toString(),"","2"});
        // Booleans are stored as the words "true" and "false", not as 1 and 0. Every unitless row
        // here passes an empty string for unit, never null.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","3"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",PostState.POSSTATE_LOW.toString(),"","4"});
        // The value column holds only the number and the unit goes in its own column, for example
        // "50" with "%".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","5"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","6"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","7"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","123"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","9"});

        // Heating
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // This value is a plain literal rather than an enum's toString, so renaming an enum
            // constant leaves it unchanged. The app_type comparison is exact and case-sensitive,
            // so any other value, including a different case, takes the else branch.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","COMFORT","","161"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","165"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","162"});
            // Decimals use a comma separator, "21,8" rather than "21.8". Double.parseDouble
            // rejects this form, so code reading these values has to parse with a comma decimal
            // separator.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21,8","°C","163"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21","°C","164"});
            // From here through 189, state ids come in runs of four consecutive numbers: two
            // "true" rows, then a °C value with one decimal, then a whole-degree °C value. For
            // example, 166 to 169 hold true, true, "21,8", "21".
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","166"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","167"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21,8","°C","168"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21","°C","169"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","170"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","171"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17,5","°C","172"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17","°C","173"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","174"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","175"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,3","°C","176"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18","°C","177"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","178"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","179"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17,1","°C","180"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17","°C","181"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","182"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","183"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16,9","°C","184"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16","°C","185"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","186"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","187"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16,4","°C","188"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16","°C","189"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","180"});
        } else {
            // Builds other than TYDOM seed a separate set of heating state ids. None of the ids
            // 161 to 189 from the TYDOM branch are written here.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","10"});
            // The constant is used as spelled, CONFORT, and its toString result is what gets
            // stored.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","88"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","89"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","23"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","93"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","94"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","28"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","96"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","97"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","34"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","98"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","99"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","40"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","100"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","101"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","44"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","102"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","103"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","52"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","105"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","106"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","58"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","108"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","109"});
        }

        // The rows from here to the protection block are written for every app type. Their state
        // ids do not overlap either heating branch, so the order of the two sections does not
        // change the final table.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","11"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","12"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","13"});
        // This row stores the digit "1", not the word "true" used by the boolean rows around it.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","90"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","14"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","16"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","92"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","21"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","22"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","24"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","25"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","90","%","95"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","26"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","27"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","29"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","30"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","119"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","120"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","37"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","33"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","121"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","39"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","41"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","42"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","122"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","43"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","45"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","104"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","46"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","124"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","47"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","117"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","118"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","50"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","51"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","53"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","107"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","54"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","55"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","57"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","59"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","60"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","61"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","62"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","63"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","110"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","111"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","64"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","65"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","66"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","67"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","255","","112"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","0","","113"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","127","","114"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","80","","146"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","68"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","69"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","115"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","116"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","70"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","71"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","72"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","73"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","74"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","75"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","76"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","77"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","78"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","79"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","80"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","81"});
        // This value has two digits after the comma, so the comma decimal form is not limited to
        // one decimal place.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","23,78","ppm","82"});
        // These 13-digit values are stored as text. 1304032980000 is far above the int maximum of
        // 2147483647, so converting them needs a long.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1304032980000","","83"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1304069232000","","84"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18","°C","85"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","4","m/s","86"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","10","mm","87"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","125"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","126"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","127"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","128"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","129"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","130"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","131"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","132"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","20","%","133"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","134"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","60","%","135"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","80","%","136"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","137"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","138"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","139"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","60","%","140"});

        // PROTECTION
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // Protection rows exist only for TYDOM. Other app types get no rows for states 144 and
            // 160.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0", OperatingModeEnum.STOP.toString(),"","144"});
            // State 160 gets three rows that differ only by index: 1, 2 and 8. They stay separate
            // only if the conflict key includes index as well as state_id. With state_id alone as
            // the key, OR REPLACE would keep just the last one. The indexes are not contiguous, so
            // readers must look rows up by index value, not by position.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"1","false","","160"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"2","false","","160"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"8","false","","160"});
        }
    }

}
