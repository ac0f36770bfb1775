/*
 * Stand-in for cn.limc.androidcharts.entity.LineEntity (the Android-Charts library, which no
 * Maven registry serves): a small working replacement written from what ViewerObserver calls.
 * One line of a chart: its title, colour and points.
 */
package cn.limc.androidcharts.entity;

import java.util.List;

public class LineEntity<T> {
	private String title;
	private int lineColor;
	private List<T> lineData;

	public LineEntity() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<T> getLineData() {
		return lineData;
	}

	public void setLineData(List<T> lineData) {
		this.lineData = lineData;
	}
}
