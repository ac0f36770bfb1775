package com.dji.gimbal.cmd;

/**
 * Fields of one parameter table entry, with no behavior of its own.
 */
public class TableStruct
{
  int id;
  String cmdName;
  int attribute;
  int index;
  int size;
  float defaultValue;
  float minValue;
  float maxValue;
}
