/*
 * Stand-in for cn.limc.androidcharts.view.SlipLineChart (the Android-Charts library, which no
 * Maven registry serves): a small working replacement written from what ViewerObserver calls.
 * It draws a border, axes, a grid with value titles and the lines' points from displayFrom over
 * displayNumber x slots, scaled between minValue and maxValue.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;

public class SlipLineChart extends View {
	public static final int AXIS_X_POSITION_BOTTOM = 1;
	public static final int AXIS_X_POSITION_TOP = 2;
	public static final int AXIS_Y_POSITION_LEFT = 4;
	public static final int AXIS_Y_POSITION_RIGHT = 8;
	private static final int LATITUDE_NUM = 4;
	private static final int LONGITUDE_NUM = 4;

	private int axisXColor = Color.RED;
	private int axisYColor = Color.RED;
	private int borderColor = Color.RED;
	private int longitudeFontSize = 12;
	private int longitudeFontColor = Color.WHITE;
	private int latitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.WHITE;
	private int longitudeColor = Color.GRAY;
	private double maxValue = 100;
	private double minValue = 0;
	private int displayFrom = 0;
	private int displayNumber = 50;
	private int minDisplayNumber = 20;
	private int zoomBaseLine = 0;
	private float dataQuadrantPaddingTop = 5;
	private float dataQuadrantPaddingBottom = 5;
	private float dataQuadrantPaddingLeft = 5;
	private float dataQuadrantPaddingRight = 5;
	private float axisYTitleQuadrantWidth = 16;
	private float axisXTitleQuadrantHeight = 16;
	private int axisXPosition = AXIS_X_POSITION_BOTTOM;
	private int axisYPosition = AXIS_Y_POSITION_LEFT;
	private List<LineEntity<DateValueEntity>> linesData;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipLineChart(Context context) {
		super(context);
	}

	/** Redraws with the current lines. */
	public void refresh() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0)
			return;

		// Data quadrant: the view minus the title strips on the axes' sides and the paddings.
		float left = axisYPosition == AXIS_Y_POSITION_LEFT ? axisYTitleQuadrantWidth : 0;
		float right = width - (axisYPosition == AXIS_Y_POSITION_RIGHT ? axisYTitleQuadrantWidth : 0);
		float top = axisXPosition == AXIS_X_POSITION_TOP ? axisXTitleQuadrantHeight : 0;
		float bottom = height - (axisXPosition == AXIS_X_POSITION_BOTTOM ? axisXTitleQuadrantHeight : 0);
		float dataLeft = left + dataQuadrantPaddingLeft;
		float dataRight = right - dataQuadrantPaddingRight;
		float dataTop = top + dataQuadrantPaddingTop;
		float dataBottom = bottom - dataQuadrantPaddingBottom;
		if (dataRight <= dataLeft || dataBottom <= dataTop)
			return;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(longitudeFontSize);

		// Grid: latitudes (value lines) and longitudes (x slots), each with its title.
		for (int i = 0; i <= LATITUDE_NUM; i++) {
			float y = dataBottom - (dataBottom - dataTop) * i / LATITUDE_NUM;
			mPaint.setColor(latitudeColor);
			canvas.drawLine(left, y, right, y, mPaint);
			double value = minValue + (maxValue - minValue) * i / LATITUDE_NUM;
			mPaint.setColor(latitudeFontColor);
			float titleX = axisYPosition == AXIS_Y_POSITION_LEFT ? 0 : right;
			canvas.drawText(String.valueOf((int) value), titleX, y, mPaint);
		}
		for (int i = 0; i <= LONGITUDE_NUM; i++) {
			float x = dataLeft + (dataRight - dataLeft) * i / LONGITUDE_NUM;
			mPaint.setColor(longitudeColor);
			canvas.drawLine(x, top, x, bottom, mPaint);
			mPaint.setColor(longitudeFontColor);
			float titleY = axisXPosition == AXIS_X_POSITION_BOTTOM ? height : axisXTitleQuadrantHeight;
			canvas.drawText(String.valueOf(displayFrom + displayNumber * i / LONGITUDE_NUM), x, titleY, mPaint);
		}

		// Border and axes.
		mPaint.setColor(borderColor);
		canvas.drawRect(0, 0, width - 1, height - 1, mPaint);
		mPaint.setColor(axisXColor);
		float axisY = axisXPosition == AXIS_X_POSITION_BOTTOM ? bottom : top;
		canvas.drawLine(0, axisY, width, axisY, mPaint);
		mPaint.setColor(axisYColor);
		float axisX = axisYPosition == AXIS_Y_POSITION_LEFT ? left : right;
		canvas.drawLine(axisX, 0, axisX, height, mPaint);

		drawLines(canvas, dataLeft, dataTop, dataRight, dataBottom);
	}

	private void drawLines(Canvas canvas, float dataLeft, float dataTop, float dataRight, float dataBottom) {
		if (linesData == null || displayNumber <= 0 || maxValue == minValue)
			return;
		float slot = (dataRight - dataLeft) / displayNumber;
		mPaint.setStrokeWidth(2);
		for (LineEntity<DateValueEntity> line : linesData) {
			List<DateValueEntity> points = line.getLineData();
			if (points == null)
				continue;
			mPaint.setColor(line.getLineColor());
			float lastX = 0, lastY = 0;
			boolean first = true;
			int end = Math.min(points.size(), displayFrom + displayNumber);
			for (int i = Math.max(0, displayFrom); i < end; i++) {
				float x = dataLeft + slot * (i - displayFrom + 0.5f);
				float y = (float) (dataBottom - (points.get(i).getValue() - minValue) / (maxValue - minValue) * (dataBottom - dataTop));
				if (!first)
					canvas.drawLine(lastX, lastY, x, y, mPaint);
				lastX = x;
				lastY = y;
				first = false;
			}
		}
	}

	public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
		this.linesData = linesData;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeFontSize(int longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	/** Smallest window a zoom may reach; this stand-in has no zoom gestures, so it is only kept. */
	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	/** Where a zoom is centred; kept for the same reason. */
	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}

	public void setDataQuadrantPaddingTop(float dataQuadrantPaddingTop) {
		this.dataQuadrantPaddingTop = dataQuadrantPaddingTop;
	}

	public void setDataQuadrantPaddingBottom(float dataQuadrantPaddingBottom) {
		this.dataQuadrantPaddingBottom = dataQuadrantPaddingBottom;
	}

	public void setDataQuadrantPaddingLeft(float dataQuadrantPaddingLeft) {
		this.dataQuadrantPaddingLeft = dataQuadrantPaddingLeft;
	}

	public void setDataQuadrantPaddingRight(float dataQuadrantPaddingRight) {
		this.dataQuadrantPaddingRight = dataQuadrantPaddingRight;
	}

	public void setAxisYTitleQuadrantWidth(float axisYTitleQuadrantWidth) {
		this.axisYTitleQuadrantWidth = axisYTitleQuadrantWidth;
	}

	public void setAxisXTitleQuadrantHeight(float axisXTitleQuadrantHeight) {
		this.axisXTitleQuadrantHeight = axisXTitleQuadrantHeight;
	}

	public void setAxisXPosition(int axisXPosition) {
		this.axisXPosition = axisXPosition;
	}

	public void setAxisYPosition(int axisYPosition) {
		this.axisYPosition = axisYPosition;
	}
}
