/*
 * Plain holder of package-private fields describing one entry: id, command name, size, value range
 * and default, index and attribute.
 */
package com.dji.gimbal.util;

public class TableStruct {
	int id;
	String cmdName;
	int size;
	float minValue;
	float maxValue;
	float defaultValue;
	int index;
	int attribute;
}
