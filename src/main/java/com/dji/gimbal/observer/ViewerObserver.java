/*
 * Shows a gimbal status screen, with per-axis motor output and attitude, voltage, charge,
 * temperature and run time, and draws a rolling three-line chart of either the output or the
 * attitude values. init inflates the layout, builds the chart and its 100-sample buffers, and
 * wires the two selector labels. onReceive reads values from broadcast intents, keyed by command
 * index, into the text views and the static latest-value fields. The static RefreshChart then
 * shifts those latest values into the buffers and redraws. The chart state is static, so every
 * instance shares it, and each init replaces it.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import assistant.core.util.DeviceType;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.view.SlipLineChart;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能界面Viewer
 */
public class ViewerObserver extends GimbalObserver {
    private static final String TAG = "ViewerObserver";
    // 电机状态
    public static final String CMD_SYSTEM_POWER = "capacity_percentage_0";
    public static final String CMD_SYSTEM_VOLTAGE = "system_voltage_0";
    public static final String CMD_POWER_PAN_NAME = "system_motor_output[PAN]_0";
    public static final String CMD_POWER_TILT_NAME = "system_motor_output[TILT]_0";
    public static final String CMD_POWER_ROLL_NAME = "system_motor_output[ROLL]_0";
    public static final String CMD_ATTI_PAN_NAME = "system_motor_atti[PAN]_0";
    public static final String CMD_ATTI_TILT_NAME = "system_motor_atti[TILT]_0";
    public static final String CMD_ATTI_ROLL_NAME = "system_motor_atti[ROLL]_0";
    public static final String CMD_SYSTEM_TEMP = "system_temp_0";
    public static final String CMD_RUNTIME_HOUR = "runtime_hour_0";
    public static final String CMD_RUNTIME_MIN = "runtime_minute_0";
    public static final String CMD_RUNTIME_SEC = "runtime_second_0";

    /**
     * Last device type seen by onEventMainThread, so a repeated event of the same type returns
     * early.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;
    /**
     * Hour and minute are kept between broadcasts because the run-time text is only rewritten when
     * a seconds value arrives.
     */
    private long mRunTimeHour = 0;
    private long mRunTimeMin = 0;
    private long mRunTimeSecond = 0;

    /**
     * Latest per-axis values written by onReceive and read by the static RefreshChart; power
     * values are already divided by 50.
     */
    static private float mPanPower = 0;
    static private float mTiltPower = 0;
    static private float mRollPower = 0;
    static private float mPanAtti = 0;
    static private float mTiltAtti = 0;
    static private float mRollAtti = 0;

    TextView panPower;
    TextView panAtti;

    TextView tiltPower;
    TextView tiltAtti;

    TextView rollPower;
    TextView rollAtti;

    TextView voltageView;
    TextView powerView;
    TextView TempView;
    TextView RunTimeView;

    FrameLayout mViewChartRL;
    /**
     * Static so that the static RefreshChart and ClearChart can reach it; each init creates a new
     * chart and overwrites this reference.
     */
    static SlipLineChart mChartView;
    /**
     * Set true by onReceive whenever any axis value is read, and set false by ClearChart,
     * initChartDv or when the screen is hidden. While false, RefreshChart does nothing.
     */
    private static boolean bChartFlag;

    /**
     * The point lists are what the chart draws, and they are rebuilt from the Float sample lists.
     * Once initChartDv has run, the sample lists always hold exactly 100 entries.
     */
    private static List<DateValueEntity> mPanPoints;
    private static List<DateValueEntity> mTiltPoints;
    private static List<DateValueEntity> mRollPoints;
    private static List<Float> mLineDataList1;
    private static List<Float> mLineDataList2;
    private static List<Float> mLineDataList3;

    // 1:power 2:atti
    private static int mChartType = 1;
    TextView mPowerOperator;
    TextView mAttiOperator;

    public ViewerObserver(Context context) {
        super(context);
    }

    /**
     * Advances the chart by one sample. In each of the three buffers it drops the oldest entry and
     * appends the current latest value for the selected mode, then redraws. For example, with
     * power mode and mPanPower 2.5, the pan line gains 2.5 at x = 99 and every older sample moves
     * one step left.
     */
    public static void RefreshChart()
    {
        // Before any data arrives, or after a mode switch, this returns without touching the
        // buffers. The lists may still be null at that point, since this check runs first.
        if (bChartFlag == false) return;
        if (mChartType == 1)
        {
            // Removing before adding keeps each buffer at 100 entries, which refreshChartView
            // relies on when it reads indexes 0 to 99.
            mLineDataList1.remove(0);
            mLineDataList1.add(mPanPower);
            mLineDataList2.remove(0);
            mLineDataList2.add(mTiltPower);
            mLineDataList3.remove(0);
            mLineDataList3.add(mRollPower);
            refreshChartView();
        }
        else if (mChartType == 2)
        {
            mLineDataList1.remove(0);
            mLineDataList1.add(mPanAtti);
            mLineDataList2.remove(0);
            mLineDataList2.add(mTiltAtti);
            mLineDataList3.remove(0);
            mLineDataList3.add(mRollAtti);
            refreshChartView();
        }
    }

    /**
     * Resets all six lists to 100 zero samples in place, so the point lists already handed to the
     * chart stay the same objects. It uses the lists directly, so initChartDv must have run first.
     */
    public static void ClearChart()
    {
        mLineDataList1.clear();
        mLineDataList2.clear();
        mLineDataList3.clear();
        mPanPoints.clear();
        mTiltPoints.clear();
        mRollPoints.clear();
        for (int i = 0; i < 100; ++i) {
            mLineDataList1.add(0.0f);
            mLineDataList2.add(0.0f);
            mLineDataList3.add(0.0f);
            mPanPoints.add(new DateValueEntity(0.0f, i));
            mTiltPoints.add(new DateValueEntity(0.0f, i));
            mRollPoints.add(new DateValueEntity(0.0f, i));
        }
        // Clearing the flag stops RefreshChart from pushing the previous mode's stale values into
        // the new scale. Drawing resumes once onReceive reads a fresh value.
        bChartFlag = false;
    }

    /**
     * Rebuilds each point list from its Float buffer, so that sample i is drawn at x position i,
     * then hands the chart three new line entities with the same colours that initSlipLineChart
     * uses.
     */
    private static void refreshChartView()
    {
        mPanPoints.clear();
        mTiltPoints.clear();
        mRollPoints.clear();
        for (int i = 0; i < 100; ++i) {
            mPanPoints.add(new DateValueEntity(mLineDataList1.get(i), i));
            mTiltPoints.add(new DateValueEntity(mLineDataList2.get(i), i));
            mRollPoints.add(new DateValueEntity(mLineDataList3.get(i), i));
        }
        // New LineEntity objects are built on every redraw. Only the point lists are reused.
        List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
        LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
        line.setTitle("");
        line.setLineColor(Color.rgb(84, 206, 231));
        line.setLineData(mPanPoints);
        lines.add(line);

        LineEntity<DateValueEntity> line2 = new LineEntity<DateValueEntity>();
        line2.setTitle("");
        line2.setLineColor(Color.rgb(255, 165, 132));
        line2.setLineData(mTiltPoints);
        lines.add(line2);

        LineEntity<DateValueEntity> line3 = new LineEntity<DateValueEntity>();
        line3.setTitle("");
        line3.setLineColor(Color.rgb(54, 141, 238));
        line3.setLineData(mRollPoints);
        lines.add(line3);


        // setLinesData followed by refresh makes the view redraw from the rebuilt lists.
        mChartView.setLinesData(lines);
        mChartView.refresh();
    }

    /**
     * Both chart buffers are rebuilt here, and the mode is forced back to power, so returning to
     * this screen always starts a fresh power chart.
     */
    @Override
    public void init() {
        super.init();
        View contentView = (View) AssistantProvider.getView(R.layout.activity_viewer);
        panPower = (TextView) contentView.findViewById(R.id.view_pan_power);
        panAtti = (TextView) contentView.findViewById(R.id.view_pan_atti);
        tiltPower = (TextView) contentView.findViewById(R.id.view_tilt_power);
        tiltAtti = (TextView) contentView.findViewById(R.id.view_tilt_atti);
        rollPower = (TextView) contentView.findViewById(R.id.view_roll_power);
        rollAtti = (TextView) contentView.findViewById(R.id.view_roll_atti);
        voltageView = (TextView) contentView.findViewById(R.id.view_voltage);
        TempView = (TextView) contentView.findViewById(R.id.view_temp);
        RunTimeView = (TextView) contentView.findViewById(R.id.view_runtime);
        powerView = (TextView) contentView.findViewById(R.id.view_power);
        mViewChartRL = (FrameLayout) contentView.findViewById(R.id.ViewChartRL);
        // The chart is built in code and added to the layout's frame. The buffers must exist
        // before initSlipLineChart hands mPanPoints..mRollPoints to it.
        mChartView = new SlipLineChart(mContext);
        initChartDv();
        initSlipLineChart();
        // The chart reuses the frame's own layout params, so it takes the size given to that frame
        // in the layout.
        mViewChartRL.addView(mChartView,mViewChartRL.getLayoutParams());
        mPowerOperator = (TextView) contentView.findViewById(R.id.power_operator);
        mAttiOperator = (TextView) contentView.findViewById(R.id.atti_operator);

        // Initial selector look: the power label is shown as selected, matching mChartType = 1
        // below.
        mPowerOperator.setTextColor(mContext.getResources().getColor(R.color.white));
        mAttiOperator.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
        mPowerOperator.setBackgroundResource(R.drawable.radio_left_selected);
        mAttiOperator.setBackgroundResource(R.drawable.radio_right_normal);

        mChartType = 1;

        // Switching to power mode clears the buffers, sets the scale to -100..100 and swaps the
        // selector colours and backgrounds. Tapping the label that is already selected does
        // nothing, so the chart history is kept.
        mPowerOperator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mChartType != 1)
                {
                    ClearChart();
                    // The power range matches the one set in initSlipLineChart, since output
                    // values arrive already divided by 50.
                    mChartView.setMaxValue(100);
                    mChartView.setMinValue(-100.0);
                    mChartType = 1;
                    mPowerOperator.setTextColor(mContext.getResources().getColor(R.color.white));
                    mAttiOperator.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
                    mPowerOperator.setBackgroundResource(R.drawable.radio_left_selected);
                    mAttiOperator.setBackgroundResource(R.drawable.radio_right_normal);
                }
            }
        });

        // Switching to attitude mode clears the buffers and widens the scale to -180..180 to fit
        // angles in degrees.
        mAttiOperator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mChartType != 2)
                {
                    ClearChart();
                    mChartView.setMaxValue(180);
                    mChartView.setMinValue(-180.0);
                    mChartType = 2;
                    mPowerOperator.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
                    mAttiOperator.setTextColor(mContext.getResources().getColor(R.color.white));
                    mPowerOperator.setBackgroundResource(R.drawable.radio_left_normal);
                    mAttiOperator.setBackgroundResource(R.drawable.radio_right_selected);
                }
            }
        });
    }

    /**
     * Creates the three sample buffers and their point lists, filled with 100 zeros each, with x
     * positions 0 to 99. It also clears bChartFlag.
     */
    private void initChartDv(){
        bChartFlag = false;
        mLineDataList1 = new ArrayList<>();
        mLineDataList2 = new ArrayList<>();
        mLineDataList3 = new ArrayList<>();
        mPanPoints = new ArrayList<DateValueEntity>();
        mTiltPoints = new ArrayList<DateValueEntity>();
        mRollPoints = new ArrayList<DateValueEntity>();
        for (int i = 0; i < 100; ++i){
            mLineDataList1.add(0.0f);
            mLineDataList2.add(0.0f);
            mLineDataList3.add(0.0f);
            mPanPoints.add(new DateValueEntity(0.0f,i));
            mTiltPoints.add(new DateValueEntity(0.0f,i));
            mRollPoints.add(new DateValueEntity(0.0f,i));
        }
    }

    /**
     * Gives the chart its three initial lines, with pan, tilt and roll each in its own colour. It
     * hides the axes, border and grid by making their colours transparent, and sets zero padding
     * so the lines fill the frame.
     */
    private void initSlipLineChart(){
        List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
        LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
        line.setTitle("");
        line.setLineColor(Color.rgb(84,206,231));
        line.setLineData(mPanPoints);
        lines.add(line);

        LineEntity<DateValueEntity> line2 = new LineEntity<DateValueEntity>();
        line2.setTitle("");
        line2.setLineColor(Color.rgb(255,165,132));
        line2.setLineData(mTiltPoints);
        lines.add(line2);

        LineEntity<DateValueEntity> line3 = new LineEntity<DateValueEntity>();
        line3.setTitle("");
        line3.setLineColor(Color.rgb(54,141,238));
        line3.setLineData(mRollPoints);
        lines.add(line3);

        mChartView.setAxisXColor(android.graphics.Color.TRANSPARENT);
        mChartView.setAxisYColor(android.graphics.Color.TRANSPARENT);

        mChartView.setBorderColor(android.graphics.Color.TRANSPARENT);

        mChartView.setLongitudeFontSize(14);
        mChartView.setLongitudeFontColor(android.graphics.Color.TRANSPARENT);

        mChartView.setLatitudeColor(android.graphics.Color.TRANSPARENT);
        mChartView.setLatitudeFontColor(android.graphics.Color.TRANSPARENT);
        mChartView.setLongitudeColor(android.graphics.Color.TRANSPARENT);


        // The starting scale is for power mode. The attitude selector later replaces it with
        // -180..180.
        mChartView.setMaxValue(100);
        mChartView.setMinValue(-100.0);

        mChartView.setDisplayFrom(0);// 数据显示起始位置
        // A display count of 100, equal to the buffer length, makes the whole buffer visible at
        // once.
        mChartView.setDisplayNumber(100);// 横向数据显示量
        mChartView.setMinDisplayNumber(100);

        mChartView.setZoomBaseLine(0);//缩放基线位置

        mChartView.setDataQuadrantPaddingTop(0);
        mChartView.setDataQuadrantPaddingBottom(0);
        mChartView.setDataQuadrantPaddingLeft(0);
        mChartView.setDataQuadrantPaddingRight(0);

        mChartView.setAxisYTitleQuadrantWidth(0);//纵轴标题尺寸

        mChartView.setAxisXTitleQuadrantHeight(0);//横轴标题尺寸

        // axis position flags of the chart library
        mChartView.setAxisXPosition(1);
        mChartView.setAxisYPosition(8);
        mChartView.setLinesData(lines);//数据
    }

    /**
     * Runs only while the pan output view is visible. For each command name it looks up an index
     * in CmdTable, skips the name when the result is -1, and reads the extra stored under that
     * index as a string. Values equal to INVALID_VALUE are treated as absent, so a broadcast may
     * update any subset of fields.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (panPower.getVisibility() == View.VISIBLE)
        {
            // Motor output arrives as an int. The text uses integer division while the chart uses
            // a floating-point result: a raw 125 shows as "2" but is charted as 2.5.
            int key = CmdTable.getIndexByCommandName(CMD_POWER_PAN_NAME);
            if (key != -1) {
                int value = intent.getIntExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    panPower.setText(String.valueOf(value/50));
                    mPanPower = (float)(value/50.0);
                    // Any one axis value is enough to let RefreshChart resume.
                    bChartFlag = true;
                }
            }

            key = CmdTable.getIndexByCommandName(CMD_POWER_TILT_NAME);
            if (key != -1)
            {
                int value = intent.getIntExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE)
                {
                    tiltPower.setText(String.valueOf(value/50));
                    mTiltPower = (float)(value/50.0);
                    bChartFlag = true;
                }
            }

            key = CmdTable.getIndexByCommandName(CMD_POWER_ROLL_NAME);
            if (key != -1)
            {
                int value = intent.getIntExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE)
                {
                    rollPower.setText(String.valueOf(value/50));
                    mRollPower = (float)(value/50.0);
                    bChartFlag = true;
                }
            }

            // Attitude arrives as a float. It is shown with a degree unit and stored unscaled for
            // attitude-mode charting.
            key = CmdTable.getIndexByCommandName(CMD_ATTI_PAN_NAME);
            if (key != -1) {
                float value = intent.getFloatExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE)
                {
                    panAtti.setText(Tools.formatFloat(value)
                            + mContext.getString(R.string.unit_degree));
                    mPanAtti = value;
                    bChartFlag = true;
                }
            }

            key = CmdTable.getIndexByCommandName(CMD_ATTI_TILT_NAME);
            if (key != -1) {
                float value = intent.getFloatExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE)
                {
                    tiltAtti.setText(Tools.formatFloat(value)
                            + mContext.getString(R.string.unit_degree));
                    mTiltAtti = value;
                    bChartFlag = true;
                }
            }

            key = CmdTable.getIndexByCommandName(CMD_ATTI_ROLL_NAME);
            if (key != -1) {
                float value = intent.getFloatExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE)
                {
                    rollAtti.setText(Tools.formatFloat(value)
                            + mContext.getString(R.string.unit_degree));
                    mRollAtti = value;
                    bChartFlag = true;
                }
            }

            // Voltage and temperature only update their text and never reach the chart.
            key = CmdTable.getIndexByCommandName(CMD_SYSTEM_VOLTAGE);
            if (key != -1) {
                float value = intent.getFloatExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    voltageView.setText(Tools.formatFloat(value)
                            + mContext.getString(R.string.unit_mvolt));
                }
            }
            Log.e("", "Viewer Recver");
            // Charge percentage is read as a long and shown as a whole number followed by the
            // percent unit.
            key = CmdTable.getIndexByCommandName(CMD_SYSTEM_POWER);
            Log.e("", "Viewer Recver" + key);
            if (key != -1) {
                long value = intent.getLongExtra(key + "", INVALID_VALUE);
                Log.e("", "Viewer Recver in " + value + "value");
                if (value != INVALID_VALUE) {
                    powerView.setText(String.valueOf(value)
                            + mContext.getString(R.string.unit_percent));
                }
            }

            key = CmdTable.getIndexByCommandName(CMD_SYSTEM_TEMP);
            if (key != -1) {
                float value = intent.getFloatExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    TempView.setText(Tools.formatFloat(value)
                            + mContext.getString(R.string.unit_temp));
                }
            }

            // Hour and minute are only stored here, and the text is rebuilt when seconds arrive.
            key = CmdTable.getIndexByCommandName(CMD_RUNTIME_HOUR);
            if (key != -1) {
                long value = intent.getLongExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    mRunTimeHour = value;
                }
            }
            key = CmdTable.getIndexByCommandName(CMD_RUNTIME_MIN);
            if (key != -1) {
                long value = intent.getLongExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    mRunTimeMin = value;
                }
            }
            key = CmdTable.getIndexByCommandName(CMD_RUNTIME_SEC);
            if (key != -1) {
                long value = intent.getLongExtra(key + "", INVALID_VALUE);
                if (value != INVALID_VALUE) {
                    mRunTimeSecond = value;
                    // Minutes and seconds are padded to two digits, and hours to a width of two.
                    // Hour 1, minute 5 and second 9 give " 1:05:09".
                    RunTimeView.setText(String.format("%2d:%02d:%02d", mRunTimeHour,
                            mRunTimeMin, mRunTimeSecond));
                }
            }
        }
        else
        {
            // While this screen is hidden the chart is paused, and no values are read.
            bChartFlag = false;
        }

    }

    /**
     * Stores a newly reported device type. A repeat of the current type returns at once, and the
     * switch has no case besides default.
     */
    public void onEventMainThread(DeviceType deviceType) {
        if (mDeviceType == deviceType) {
            return;
        }
        mDeviceType = deviceType;
        switch (deviceType) {
            default:
                break;
        }
    }
}
