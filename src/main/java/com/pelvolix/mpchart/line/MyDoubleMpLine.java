/*
 * Builds a two-series line chart on an MPAndroidChart LineChart, with the first series on the left
 * Y axis and the second on the right. The setup methods share state through fields. setXYAxis
 * fetches both Y axes and installs their label formatters. setLineChartData must come after it,
 * because it binds each series to those axes and stores the labels and the LineData;
 * setLineDataType must come after that, because it reads them. A series named for pressure is
 * scaled and formatted by Data_Source.compressorSoft, and updata redraws the chart after changes.
 */
package com.pelvolix.mpchart.line;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 双折线类
 */

public class MyDoubleMpLine {

    private LineChart lineChart;
    private LineData lineData;

    /**
     * Set only by setXYAxis and null until then.
     */
    private YAxis y1Axis, y2Axis;

    private Context context;

    /**
     * X labels stored by setLineChartData and reused by the marker view.
     */
    private String[] time;

    /**
     * Whole numbers, so 12.6 shows as "13".
     */
    private DecimalFormat df0 = new DecimalFormat("###");
    /**
     * One decimal, used for pressure when compressorSoft is 600 or below, so 15 shows as "15.0".
     */
    private DecimalFormat df1 = new DecimalFormat("0.0");
    /**
     * Two decimals, used for pressure when compressorSoft is above 600, so 1.5 shows as "1.50".
     */
    private DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Set by setLineChartData from the series names and read by the Y axis formatters each time
     * the labels are drawn.
     */
    private boolean y1ShowPressure = false;
    private boolean y2ShowPressure = false;

    public MyDoubleMpLine(Context context, LineChart lineChart) {
        this.context = context;
        this.lineChart = lineChart;
    }

    /**
     * 第一步：  设置MpChart折线图的整体样式
     * 无数据提醒；
     * 背景颜色
     */
    public void setLineChartType(String s) {
        lineChart.setBackgroundColor(Color.WHITE);                         //设置MpChart图表的背景颜色

        lineChart.setDescription(s);                      //设置图表的说明文字
        lineChart.setNoDataText("暂无数据");

        lineChart.setDrawGridBackground(false);

        lineChart.setGridBackgroundColor(Color.WHITE);

        lineChart.setDrawBorders(false);                                 //设置该图表是否有边界
        lineChart.setBorderColor(0xff00ff00);
        lineChart.setBorderWidth(2);
        // Value labels are drawn only while the number of visible points stays under this limit.
        lineChart.setMaxVisibleValueCount(80);
        lineChart.setExtraLeftOffset(10);
        lineChart.setExtraRightOffset(10);
    }

    /**
     * 第二步：  设置图表的触摸
     */
    public void setLineChartTouch() {
        lineChart.setTouchEnabled(true);                         //设置MpChart图表的触摸事件是否打开
        lineChart.setDragEnabled(true);                          //设置MpChart图表的拖拽事件是否打开
        // Turns scaling off on both axes; the next line turns X back on, so only horizontal zoom
        // remains.
        lineChart.setScaleEnabled(false);                         //设置MpChart图表的缩放事件是否打开
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setPinchZoom(false);                        //是否双指同时缩放X轴和Y轴
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragDecelerationEnabled(true);
        // Friction must lie between 0 and 1; at 0.9 a fling glides a while before it stops.
        lineChart.setDragDecelerationFrictionCoef(0.9f);
    }

    /**
     * 第三步：  设置点击后显示 MpChart图表的十字标线
     */
    public void setHighlight(LineDataSet lineDataSet) {
        // These two chart-wide settings are applied again for each series, which has no further
        // effect.
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.setHighlightPerTapEnabled(true);
        lineDataSet.setHighlightEnabled(true);                                  //设置此DataSet的高亮是否启用
        lineDataSet.setDrawHighlightIndicators(true);                           //设置是否画高亮标记线
        lineDataSet.setDrawHorizontalHighlightIndicator(true);                   //是否显示横向的高亮线
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setHighLightColor(0xff000000);                     //设置高亮显示标记线的颜色
        lineDataSet.setHighlightLineWidth(1);
    }

    /**
     * 第四步：  数据设置
     */
    public void setLineChartData(String[] seriesNames, String[] y1, String[] y2, String[] str) {
        time = str;
        // Each of y1 and y2 must hold at least this many values, or setLineData throws
        // ArrayIndexOutOfBoundsException.
        int size = str.length;
        //折线1

        List<LineDataSet> list = new ArrayList<LineDataSet>();

        // seriesNames needs two entries; only an exact match with the pressure name switches the
        // decimal formatting on for that axis.
        if (seriesNames[0].equals("压力（bar）")) {
            y1ShowPressure = true;
        } else {
            y1ShowPressure = false;
        }
        if (seriesNames[1].equals("压力（bar）")) {
            y2ShowPressure = true;
        } else {
            y2ShowPressure = false;
        }

        LineDataSet lineDataSet1 = setLineData(seriesNames[0], y1, size, Color.rgb(51, 181, 229));
        setHighlight(lineDataSet1);
        list.add(lineDataSet1);
        // y1Axis comes from setXYAxis; if that call has not run, this throws NullPointerException.
        lineDataSet1.setAxisDependency(y1Axis.getAxisDependency()); //设置此dataset应该依赖于哪个y轴

        //折线2

        LineDataSet lineDataSet2 = setLineData(seriesNames[1], y2, size, Color.rgb(255, 0, 0));
        setHighlight(lineDataSet2);
        list.add(lineDataSet2);
        lineDataSet2.setAxisDependency(y2Axis.getAxisDependency()); //设置此dataset应该依赖于哪个y轴

        // The time strings become the X axis labels, one for each entry index.
        lineData = new LineData(str, list);
        lineChart.setData(lineData);//lineChart里，放入数据
    }

    /**
     * 第五步： 设置LineDataSet
     */
    public LineDataSet setLineData(String string, String[] yValue, int size, int color) {
        List<Entry> entrys = new ArrayList<Entry>();
        // Captured by the formatter below, so this series keeps its pressure formatting for as
        // long as it exists.
        boolean q = string.equals("压力（bar）");
        if (q) {
            for (int i = 0; i < size; i++) {
                // Above 600 the value is plotted as given; at 600 or below it is multiplied by 10,
                // so "1.5" is plotted as 15.0.
                if (Data_Source.compressorSoft > 700) {
                    // Float.parseFloat throws NumberFormatException on text that is not a number;
                    // each entry's x is its array index.
                    entrys.add(new Entry(Float.parseFloat(yValue[i]), i));
                } else if(Data_Source.compressorSoft>600){
                    entrys.add(new Entry(Float.parseFloat(yValue[i]), i));
                }else{
                    entrys.add(new Entry(Float.parseFloat(yValue[i])*10, i));
                }
                Log.d("pressure",yValue[i]+"");
            }
        } else {
            for (int i = 0; i < size; i++) {
                entrys.add(new Entry(Float.parseFloat(yValue[i]), i));//lineChart里，每个值的X轴和Y轴的坐标
            }
        }
        //线条名称
        LineDataSet lineDataSet1 = new LineDataSet(entrys, string);
        lineDataSet1.setCircleSize(1f);         //设置折线图每个数据点圆的尺寸

        lineDataSet1.setLineWidth(1.8f);                               //设置线宽
        lineDataSet1.setCircleColor(color);                     //设置折线图数据点圆的颜色
        lineDataSet1.setDrawCircleHole(true);       //设置数据点圆是否画成空心
        lineDataSet1.setColor(color);                          //设置颜色, 折线和点的颜色都是这个颜色
        lineDataSet1.setValueTextColor(Color.GRAY);                   //设置字体颜色
        lineDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Follows the scaling above: when compressorSoft is 600 or below the pressure
                // shows one decimal, otherwise two; other series show rounded whole numbers.
                if (q) {
                    if (Data_Source.compressorSoft > 700) {
                        return df2.format(value);
                    } else if(Data_Source.compressorSoft>600) {
                        return df2.format(value);
                    }else {
                         return df1.format(value);
                    }

                } else {
                    return "" + df0.format(value);
                }
            }
        });
        lineDataSet1.setDrawValues(true);                                       //是否画Value的数据
        return lineDataSet1;
    }

    public void setXYAxis() {
        XAxis xAxis = lineChart.getXAxis();
        y1Axis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        y2Axis = lineChart.getAxis(YAxis.AxisDependency.RIGHT);
        // Turns the right axis on so the second series gets its own labelled ticks.
        lineChart.getAxisRight().setEnabled(true);//启用右侧Y轴

        xAxis.setEnabled(true);                                        //设置X轴是否启用
        xAxis.setDrawLabels(true);                                    //设置是否显示X轴上的刻度字体
        xAxis.setDrawAxisLine(true);                                  //设置是否画X轴的坐标线
        xAxis.setDrawGridLines(true);
        y1Axis.setSpaceTop(10f);        //设置Y轴上的空间,顶部的空间
        y2Axis.setSpaceTop(10f);
        y1Axis.setSpaceBottom(10f);
        y2Axis.setSpaceBottom(10f);
        // Asks for six labels on each axis without forcing them onto the exact minimum and
        // maximum.
        y1Axis.setLabelCount(6, false);                          //设置Y轴刻度的数量
        y2Axis.setLabelCount(6, false);
        y1Axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);                //设置Y轴标签的位置
        y2Axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y1Axis.setTextColor(Color.BLACK);
        y2Axis.setTextColor(Color.BLACK);
        y1Axis.setTextSize(10f);
        y2Axis.setTextSize(10f);
        y1Axis.setTypeface(null);
        y2Axis.setTypeface(null);
        y1Axis.setGridColor(Color.rgb(231, 231, 231));
        y2Axis.setGridColor(Color.rgb(231, 231, 231));
        y1Axis.setGridLineWidth(1f);
        y2Axis.setGridLineWidth(1f);
        y1Axis.setAxisLineColor(Color.WHITE);
        y2Axis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.GRAY);
        y1Axis.setAxisLineWidth(2f);
        y2Axis.setAxisLineWidth(2f);
        xAxis.setAxisLineWidth(2f);
        // The gap length is 0, so the grid lines come out solid.
        y1Axis.enableGridDashedLine(20f, 0f, 1f);
        y2Axis.enableGridDashedLine(20f, 0f, 1f);
        LimitLine limitLine = new LimitLine(0.5f, "上限");
        y1Axis.addLimitLine(limitLine);
        y2Axis.addLimitLine(limitLine);
        y1Axis.removeLimitLine(limitLine);
        y2Axis.removeLimitLine(limitLine);
        y1Axis.setDrawLimitLinesBehindData(false);        //如果设置为 true，在LineChart线后画边界线,如果设置为false,则在它前面
        y2Axis.setDrawLimitLinesBehindData(false);
        // Lets each axis fit the data range instead of always including zero.
        y1Axis.setStartAtZero(false);
        y2Axis.setStartAtZero(false);
        xAxis.setLabelRotationAngle(0f);                       //设置每个Xlable的旋转角度
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Reads y1ShowPressure each time labels are drawn, so data set later still decides this
        // axis's format.
        y1Axis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                if (y1ShowPressure) {
                    if (Data_Source.compressorSoft > 700) {
                        return df2.format(value);
                    } else if(Data_Source.compressorSoft>600){
                        return df2.format(value);
                    }else {
                        return df1.format(value);
                    }

                } else {
                    return "" + df0.format(value);
                }
            }
        });
        // Uses the same rules as the left axis, keyed on the second series.
        y2Axis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                if (y2ShowPressure) {
                    if (Data_Source.compressorSoft > 700) {
                        return df2.format(value);
                    } else if(Data_Source.compressorSoft>600){
                        return df2.format(value);
                    }else {
                        return df1.format(value);

                    }
                } else {
                    return "" + df0.format(value);
                }
            }
        });
    }

    //设置Legend
    public void setLegend() {
        Legend l = lineChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.BLACK);
        l.setTextSize(10f);
        l.setTypeface(null);
        l.setWordWrapEnabled(false);                           //设置Legend是否支持自动换行，用于legend条目数过多的情况
        l.setMaxSizePercent(1.0f);                                //设置Legend的最大尺寸比例,1是100%
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);  //设置Legend标签的位置
        l.setForm(Legend.LegendForm.SQUARE);                   //设置Legend标签的样式
        l.setFormSize(8f);                                      //设置Legend标签的尺寸
        l.setXEntrySpace(6f);
        l.setYEntrySpace(0f);
        l.setFormToTextSpace(5f);
        l.setWordWrapEnabled(true);
        l.resetCustom();
    }

    //设置动画
    public void setItType() {
        lineChart.setLogEnabled(false);                        //设置MpChart图表是否记录debug信息
        // Lines are drawn in from left to right over 1000 ms, starting slowly.
        lineChart.animateX(1000, Easing.EasingOption.EaseInQuad);//设置动画效果

        // Keeps the Y range computed from all the data instead of refitting it to the visible part
        // while scrolling.
        lineChart.setAutoScaleMinMaxEnabled(false);
    }

    //设置LineData
    public void setLineDataType(String s) {
        //标记View
        IMarkerView mv = new IMarkerView(context, R.layout.chart_markerview, time);
        // The marker reads time, and lineData below is null until setLineChartData has run, so
        // this method must follow it.
        lineChart.setMarkerView(mv); //点击显示数据

        //折线
        lineData.setValueTextColor(Color.GRAY);                      //设置数据的颜色
        List<Integer> color = new ArrayList<Integer>();
        color.add(Color.BLACK);
        color.add(Color.GRAY);
        color.add(Color.RED);
        color.add(Color.GREEN);

        lineData.setValueTextSize(10f);                                //设置Lable的字体尺寸
        lineData.setValueTypeface(null);
        // Replaces the per-series formatters set in setLineData, so after this call every point
        // label is the raw float text, for example 12.0 shows "12.0" instead of "12".
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return value + "";
            }
        });
        lineData.setDrawValues(true);                                  //设置每个数据是否画在折线图上
    }

    public void updata() {        //更新
        // notifyDataSetChanged recomputes the ranges from the data, then invalidate redraws the
        // chart.
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    public void setChartIn() {
        // Doubles the horizontal scale around the chart's top-left corner and leaves Y unchanged.
        lineChart.zoom(2.0f, 1.0f, 0f, 0f);
    }

    public void setChartOut() {
        // Halves the horizontal scale, which undoes one setChartIn.
        lineChart.zoom(0.5f, 1.0f, 0f, 0f);
    }
}
