/*
 * Stand-in (host side) for the gimbal: its parameter store (see StandInGimbal).
 */
package standin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in gimbal (see StandInGimbal): the gimbal's own parameter store, one value per
 * row of the app's res/raw/gimbal_cmd_table (the same file the app reads, loaded by the same rules as
 * com.dji.gimbal.cmd.CmdTable: eight whitespace-separated fields "index type size attribute min max
 * default name", loading stops at the first other line). The app's CmdTable is not used here: it is
 * the app's own static state and does not give out each row's default, minimum and maximum.
 * Values are kept as numbers and turned into little-endian bytes by the row's type and size the way
 * the app's GimbalCommand reads them (8 float, 4 int8, 5 int16, else unsigned).
 */
class GimbalParameters {

	static final int ATTRIBUTE_WRITABLE = 1;
	static final int ATTRIBUTE_EEPROM = 2;
	static final int ATTRIBUTE_IMPORT_EXPORT = 8;

	static class Row {
		int index;
		int type;
		int size;
		int attribute;
		double min;
		double max;
		double defaultValue;
		String name;
		double value;
	}

	private final Map<Integer, Row> byIndex = new LinkedHashMap<Integer, Row>();
	private final Map<String, Row> byName = new LinkedHashMap<String, Row>();

	GimbalParameters(Context context) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
				.openRawResource(assistant.core.R.raw.gimbal_cmd_table)));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\s{1,}");
				if (fields.length != 8) {
					break;
				}
				Row row = new Row();
				row.index = Integer.parseInt(fields[0]);
				row.type = Integer.parseInt(fields[1]);
				row.size = Integer.parseInt(fields[2]);
				row.attribute = Integer.parseInt(fields[3]);
				row.min = Float.parseFloat(fields[4]);
				row.max = Float.parseFloat(fields[5]);
				// a 32-bit default (0x4B434F4C) does not fit a float: only float rows are read as floats
				row.defaultValue = row.type == 8 ? Float.parseFloat(fields[6]) : Double.parseDouble(fields[6]);
				row.name = fields[7];
				row.value = row.defaultValue;
				if (!byIndex.containsKey(row.index)) {
					byIndex.put(row.index, row);
				}
				if (!byName.containsKey(row.name)) {
					byName.put(row.name, row);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("gimbal_cmd_table unreadable", e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	Row row(int index) {
		return byIndex.get(index);
	}

	Row row(String name) {
		return byName.get(name);
	}

	List<Row> rows() {
		return new ArrayList<Row>(byIndex.values());
	}

	/** Every row back to its default (the gimbal's reset command). */
	void resetAll() {
		for (Row row : byIndex.values()) {
			row.value = row.defaultValue;
		}
	}

	/** Rows not kept in EEPROM lose their value when the gimbal is switched off. */
	void resetVolatile() {
		for (Row row : byIndex.values()) {
			if ((row.attribute & ATTRIBUTE_EEPROM) == 0) {
				row.value = row.defaultValue;
			}
		}
	}

	/** Stores value clamped to the row's min/max and gives back what is stored. */
	static double store(Row row, double value) {
		if (row.min <= row.max) {
			value = Math.max(row.min, Math.min(row.max, value));
		}
		if (row.type != 8) {
			value = Math.round(value);
		}
		row.value = value;
		return value;
	}

	/** The row's value as size little-endian bytes. */
	static void encode(Row row, double value, List<Integer> out) {
		long bits = row.type == 8 ? Float.floatToIntBits((float) value) : (long) value;
		for (int i = 0; i < row.size; i++) {
			out.add((int) ((bits >> (8 * i)) & 0xFF));
		}
	}

	/** Reads size little-endian bytes at offset as the row's type. */
	static double decode(Row row, List<Integer> bytes, int offset) {
		long raw = 0;
		for (int i = 0; i < row.size; i++) {
			raw |= ((long) (bytes.get(offset + i) & 0xFF)) << (8 * i);
		}
		switch (row.type) {
		case 8:
			return Float.intBitsToFloat((int) raw);
		case 4:
			return (byte) raw;
		case 5:
			return (short) raw;
		default:
			return raw;
		}
	}
}
