/*
 * Loads the parameter table from a raw resource into a static list and answers lookups against it.
 * Each line gives index, id, size, attribute, min, max, default and name. The getters scan the
 * list in order and return the first row whose index or name matches, or INVALID_SIZE, false or
 * null when none does. init must run before any lookup, because an empty list makes every lookup
 * miss.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

import assistant.core.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdTable {
    // record the command's index, id, size and attribute(read_write/readonly)
    static final int READ_ONLY = 0;
    /**
     * Attribute bits: bit 1 marks a row as writable. EEPROM_RW (3) sets both low bits, and
     * EEPROM_RW_IE is 3 | 8 = 11.
     */
    static final int READ_WRITE = 1;
    static final int EEPROM_WRITE = 2;
    static final int EEPROM_RW = 3;
    // stores which data can only be set to specific values
    static final int EEPROM_SPECIFIC = 4;
    // it is the value that user can edit and import/export to file
    static final int IMPORT_EXPORT = 8;
    // eeprom_rw and can import/export user data
    static final int EEPROM_RW_IE = EEPROM_RW | IMPORT_EXPORT;

    public static final int INVALID_SIZE = -1;

    private static final String TAG = "CmdTable";
    public static final String MIN_KEY = "min";
    public static final String MAX_KEY = "max";

    /**
     * Shared by all callers and appended to by every init call, so calling init twice duplicates
     * rows. Lookups still return the first copy.
     */
    static List<TableStruct> list = new ArrayList<TableStruct>();

    public static void init(Context c) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(c
                    .getResources().openRawResource(R.raw.gimbal_cmd_table)));
            String line;
            while (null != (line = reader.readLine())) {
                // Splits on runs of whitespace; a line needs exactly eight fields.
                String[] strings = line.split("\\s{1,}");
                if (strings.length != 8) {
                    Log.e(TAG, "cmdTable has bad cmd data, data is " + line);
                    // The first malformed line stops loading, and rows read before it stay in the
                    // list.
                    break;
                }
                TableStruct ts = new TableStruct();
                // A non-numeric field throws NumberFormatException, which is not caught here; the
                // finally block still closes the reader.
                ts.index = Integer.valueOf(strings[0]);
                ts.id = Integer.valueOf(strings[1]);
                ts.size = Integer.valueOf(strings[2]);
                ts.attribute = Integer.valueOf(strings[3]);
                ts.minValue = Float.valueOf(strings[4]);
                ts.maxValue = Float.valueOf(strings[5]);
                ts.defaultValue = Float.valueOf(strings[6]);
                ts.cmdName = strings[7];
                list.add(ts);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getCommandSizeByIndex(int index) {

        for (TableStruct t : list) {
            if (index == t.index) {
                return t.size;
            }
        }
        return INVALID_SIZE;
    }

    public static int getAttributeByIndex(int index) {
        for (TableStruct t : list) {
            if (index == t.index) {
                return t.attribute;
            }
        }
        return INVALID_SIZE;
    }

    public static int getCommandTypeByIndex(int index) {
        for (TableStruct t : list) {
            if (index == t.index) {
                return t.id;
            }
        }
        return INVALID_SIZE;
    }

    public static int getIndexByCommandName(String name) {
        for (TableStruct t : list) {
            if (t.cmdName.equals(name)) {
                return t.index;
            }
        }
        return INVALID_SIZE;
    }

    public static Map<String, Integer> getMinAndMaxByCommandName(String name) {
        // Stays null when no row has that name.
        Map<String, Integer> minAndMax = null;
        for (TableStruct t : list) {
            if (t.cmdName.equals(name)) {
                minAndMax = new HashMap<>();
                // The cast truncates toward zero: 2.7 becomes 2 and -1.5 becomes -1.
                int min = (int) t.minValue;
                int max = (int) t.maxValue;
                minAndMax.put(MIN_KEY, min);
                minAndMax.put(MAX_KEY, max);
                break;
            }
        }

        return minAndMax;
    }

    public static boolean isWriteableByIndex(int index) {
        for (TableStruct t : list) {
            if (index == t.index) {
                // Only bit 1 is tested. READ_WRITE (1), EEPROM_RW (3) and EEPROM_RW_IE (11) count
                // as writable; READ_ONLY, EEPROM_WRITE (2), EEPROM_SPECIFIC (4) and IMPORT_EXPORT
                // (8) on its own do not.
                return (t.attribute & READ_WRITE) > 0;
            }
        }
        return false;
    }
}
