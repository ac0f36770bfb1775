/*
 * Stand-in for cn.limc.androidcharts.entity.DateValueEntity (the Android-Charts library, which no
 * Maven registry serves): a small working replacement written from what ViewerObserver calls.
 * One point of a line: its value and its date (the x position).
 */
package cn.limc.androidcharts.entity;

public class DateValueEntity {
	private float value;
	private int date;

	public DateValueEntity(float value, int date) {
		this.value = value;
		this.date = date;
	}

	public float getValue() {
		return value;
	}

	public int getDate() {
		return date;
	}
}
