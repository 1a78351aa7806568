/*
 * Configures and feeds one MPAndroidChart LineChart that shows a single orange data series against
 * date labels on the X axis, with number formatting that depends on whether the series is
 * pressure. setXYAxis has to run before setLineChartData, because the latter binds the data set to
 * y1Axis, which only setXYAxis assigns. setLineDataType has to follow setLineChartData, since it
 * reads lineData and dateString. The y1ShowPressure flag set by setLineChartData is read later, at
 * draw time, by the axis formatter built in setXYAxis. Two static helpers convert between
 * "yyyy/MM/dd HH:mm:ss" strings and epoch seconds.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* 
 *  类说明: 图表绘制类（线图）
 * 
 */
public class MyMpLineChart {

	private Context context;
	private LineChart lineChart;
	/**
	 * Date labels from the last setLineChartData call, one per X index; they are also handed to
	 * the marker view.
	 */
	private String[] dateString;
	private LineData lineData;
	/**
	 * Left axis, assigned only by setXYAxis and null until then.
	 */
	private YAxis y1Axis;
	/**
	 * Integer-only pattern used for non-pressure Y-axis labels; with default rounding, 12.6 prints
	 * as "13".
	 */
	private DecimalFormat df0 = new DecimalFormat("###");
	/**
	 * One-decimal pattern, e.g. 3.14 prints as "3.1".
	 */
	private DecimalFormat df1 = new DecimalFormat("0.0");
	/**
	 * Two-decimal pattern, e.g. 3.14159 prints as "3.14".
	 */
	private DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Written by setLineChartData and read by the Y-axis formatter on each draw, so the axis
	 * format follows the most recently set data.
	 */
	private boolean y1ShowPressure = false;

	public MyMpLineChart(Context context, LineChart lineChart) {
		this.context = context;
		this.lineChart = lineChart;
	}

	/*
	 * 设置线图状态:背景、文字、文字用以表格、表格边框、文字离屏幕边缘的距离
	 */
	public void setLineChartType(String text) {
		lineChart.setBackgroundColor(Color.WHITE);
		lineChart.setDescription(text);
		lineChart.setNoDataText("暂无数据");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(Color.WHITE);
		lineChart.setDrawBorders(false);// 是否在折线图上添加边框
		lineChart.setBorderColor(Color.GREEN); // 边框颜色
		lineChart.setBorderWidth(2f); // 边框大小
		lineChart.setMaxVisibleValueCount(100);

		lineChart.setExtraBottomOffset(15f);
		lineChart.setExtraLeftOffset(10f);
		lineChart.setExtraRightOffset(55f);

	}

	/*
	 * 拖动性能等设置
	 */
	public void setLineChartTouch() {
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);
		// setScaleEnabled(false) turns off scaling on both axes and the next line turns X back on,
		// so the order matters: the net result is horizontal-only zoom.
		lineChart.setScaleEnabled(false);
		lineChart.setScaleXEnabled(true);
		lineChart.setScaleYEnabled(false);
		lineChart.setPinchZoom(false);// 两座标轴的缩放关联
		lineChart.setDoubleTapToZoomEnabled(false); // 双击放大
		lineChart.setDragDecelerationEnabled(false);// 手指松开, 图表是否继续滑动
		lineChart.setDragDecelerationFrictionCoef(0.9f); // 减速摩擦系数;
															// 范围[0,1], 越大松开后滑动的越远
	}

	/**
	 * Enables tap and drag highlighting on the chart and draws a 1-wide black crosshair through
	 * the highlighted point of the given set.
	 */
	public void setHighlight(LineDataSet lineDataSet) {
		// 设置高亮标线
		lineChart.setHighlightPerDragEnabled(true); // 触摸点击
		lineChart.setHighlightPerTapEnabled(true);

		lineDataSet.setHighlightEnabled(true);
		lineDataSet.setDrawHighlightIndicators(true);
		lineDataSet.setDrawHorizontalHighlightIndicator(true); // 横向高亮线
		lineDataSet.setDrawVerticalHighlightIndicator(true);
		lineDataSet.setHighLightColor(Color.BLACK); // 标线颜色
		lineDataSet.setHighlightLineWidth(1);
	}

	/*
	 * 设置线图显示的详细测量参数
	 */
	public void setLineChartData(String[] buss, String[] datas, String[] date) {
		dateString = date;
		LineDataSet lineDataSet1;
		// The point count comes from the date labels, so datas must hold at least as many
		// elements; extra values are ignored, and fewer values throw
		// ArrayIndexOutOfBoundsException in setLineData.
		int count = date.length;

		// 左坐标轴数据
		if (buss[0].equals("压力（bar）")) {
			y1ShowPressure = true;
		} else {
			y1ShowPressure = false;
		}
		lineDataSet1 = setLineData(buss[0], datas, count,
				Color.rgb(255, 165, 0));

		setHighlight(lineDataSet1); // 设置高亮标线和点击事件
		// If setXYAxis has not run yet, y1Axis is null and this line throws NullPointerException.
		lineDataSet1.setAxisDependency(y1Axis.getAxisDependency());

		// Each date string becomes the X label at the same index as the entry built from datas.
		lineData = new LineData(date, lineDataSet1);
		lineChart.setData(lineData);
	}

	/*
	 * 设置线图每根线的特性
	 */
	public LineDataSet setLineData(String bus, String[] datas, int count,
			int color) {
		List<Entry> entrys = new ArrayList<Entry>();
		boolean showPressure = false;
		LineDataSet lineDataSet;
		if (bus.equals("压力（bar）")) {
			// Each value goes through Float.parseFloat, so a non-numeric string throws
			// NumberFormatException; entry i sits at X index i.
			for (int i = 0; i < count; i++) {
				entrys.add(new Entry(Float.parseFloat(datas[i]), i));
			}
			showPressure = true;
		} else {
			for (int i = 0; i < count; i++) {
				Log.d("buss==", datas[i]);
			}
			for (int i = 0; i < count; i++) {
				entrys.add(new Entry(Float.parseFloat(datas[i]), i));
			}
		}
		lineDataSet = new LineDataSet(entrys, bus);

		lineDataSet.setCircleSize(1f);
		lineDataSet.setLineWidth(2.5f);
		lineDataSet.setCircleColor(color);
		lineDataSet.setDrawCircleHole(false);
		lineDataSet.setColor(color);

		// A final copy so that the anonymous formatter can capture it.
		final boolean reallyShowPressure = showPressure;

		/*
		 * 折线显示数字的格式
		 */
		ValueFormatter formatter = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				Log.d("format", "format");
				// Pressure gets two decimals when Data_Source.compressorSoft exceeds 600 and one
				// decimal otherwise, read on every call; e.g. 5.678 shows "5.68" at 650 and "5.7"
				// at 500.
				if (reallyShowPressure) {
					if (Data_Source.compressorSoft > 700) {
						return df2.format(value);
					} else if (Data_Source.compressorSoft > 600) {
						return df2.format(value);
					} else {
						return df1.format(value);
					}
				}
				// Non-pressure points always show one decimal.
				return df1.format(value);
			}
		};
		lineDataSet.setValueFormatter(formatter);
		lineDataSet.setDrawValues(true);
		return lineDataSet;
	}

	/*
	 * 坐标轴设置
	 */
	public void setXYAxis() {
		XAxis xAxis = lineChart.getXAxis();
		y1Axis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
		YAxis y2Axis = lineChart.getAxisRight();

		// Right axis hidden, so only the left scale is drawn.
		y2Axis.setEnabled(false);
		xAxis.setEnabled(true);
		xAxis.setDrawLabels(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(true);

		// YAxis设置
		y1Axis.setSpaceTop(20f);
		y1Axis.setSpaceBottom(20f);
		// 控制Y轴上的数字个数
		y1Axis.setLabelCount(6, false);

		y1Axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		y1Axis.setTextColor(Color.BLACK);
		y1Axis.setTextSize(10f);
		y1Axis.setTypeface(null);
		y1Axis.setGridColor(Color.rgb(231, 231, 231));
		y1Axis.setGridLineWidth(1.0f);
		y1Axis.setAxisLineColor(Color.WHITE);
		xAxis.setAxisLineColor(Color.GRAY);
		y1Axis.setAxisLineWidth(2.0f);
		xAxis.setAxisLineWidth(1.0f);
		y1Axis.enableGridDashedLine(20f, 0f, 1f);

		LimitLine line = new LimitLine(0.5f, "上限");// 警戒线
		y1Axis.addLimitLine(line);
		y1Axis.removeLimitLine(line);

		y1Axis.setDrawLimitLinesBehindData(false);
		// Pins the axis minimum at zero.
		y1Axis.setStartAtZero(true);
		// 横坐标样式
		xAxis.setLabelRotationAngle(0);
		xAxis.setPosition(XAxis.XAxisPosition.TOP);

		/*
		 * 纵坐标对应的数字格式
		 */
		YAxisValueFormatter formatter = new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				// Same decimal choice as the point formatter for pressure; other series fall
				// through to df0, so their axis labels are whole numbers while their point labels
				// keep one decimal.
				if (y1ShowPressure) {
					if (Data_Source.compressorSoft > 700) {
						return df2.format(value);
					} else if (Data_Source.compressorSoft > 600) {
						return df2.format(value);
					} else {
						return df1.format(value);
					}
				}
				return df0.format(value);
			}
		};
		y1Axis.setValueFormatter(formatter);
	}

	/*
	 * 图例的样式、大小以及在控件里的位置
	 */
	public void setLegend() {
		Legend legend = lineChart.getLegend();
		legend.setEnabled(true);
		legend.setTextColor(Color.GRAY);
		legend.setTextSize(10f);
		legend.setTypeface(null);
		legend.setWordWrapEnabled(false); // 是否对标签进行换行
		legend.setMaxSizePercent(0.95f); // 所有标签加起来最大宽度
											// [0,1],占图表内容区域宽度
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); // 位置
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(8.0f);// 标志大小
		legend.setXEntrySpace(6.0f);
		legend.setYEntrySpace(0.0f);
		legend.setFormToTextSpace(5.0f);
		legend.setWordWrapEnabled(true);

		// Drops any custom legend entries, so the legend is built from the data sets' own labels
		// and colors.
		legend.resetCustom();
	}

	/*
	 * 设置LineData格式
	 */
	public void setLineDataType(String unit) {
		// The marker gets dateString, and the lines below dereference lineData, so
		// setLineChartData must have run first.
		lineChart.setMarkerView(new IMarkerView(context,
				R.layout.chart_markerview, dateString));
		lineData.setValueTextColor(Color.BLACK);

		List<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.BLACK);
		colors.add(Color.GRAY);
		colors.add(Color.RED);
		colors.add(Color.GREEN);

		lineData.setValueTextSize(10f);
		lineData.setValueTypeface(null);
		lineData.setDrawValues(true);
		lineChart.setEnabled(true);
	}

	/*
	 * 设置绘制动画格式
	 */
	public void setItType() {
		lineChart.setLogEnabled(false);
		// Reveals the line left to right over 1000 ms with a quadratic ease-in.
		lineChart.animateX(1000, Easing.EasingOption.EaseInQuad);
		lineChart.setAutoScaleMinMaxEnabled(false);
	}

	/*
	 * 刷新显示
	 */
	public void updata() {
		// notifyDataSetChanged recomputes ranges from the current data before invalidate schedules
		// the redraw; call this after changing lineData.
		lineChart.notifyDataSetChanged();
		lineChart.invalidate();
	}

	/*
	 * 放大图表
	 */
	public void setChartIn() {
		// Multiplies the current X scale by 2 and leaves Y unchanged, anchored at screen point
		// (0,0); one setChartOut call (factor 0.5) undoes it.
		lineChart.zoom(2f, 1f, 0f, 0f);
	}

	/*
	 * 缩小图表
	 */
	public void setChartOut() {
		lineChart.zoom(0.5f, 1f, 0f, 0f);
	}

	/*
	 * 自定义将时间转换成秒
	 */
	public static long getSecondsFromDate(String dateStr) {
		// Null or blank input gives 0, which getDateFromSeconds turns into a single space.
		if (dateStr == null || dateStr.trim().equals("")) {
			return 0;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		long second = 0;
		try {
			// Parsed in the default time zone, and the division truncates milliseconds. A string
			// that does not match the pattern leaves second at 0 after the stack trace, so a parse
			// failure returns the same value as an empty input.
			second = simpleDateFormat.parse(dateStr).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return second;
	}

	/*
	 * 自定义将秒转换成时间
	 */
	public static String getDateFromSeconds(long second) {
		// 0 is treated as no time and yields a single space.
		if (second == 0) {
			return " ";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		// Only the time of day is kept, in the default time zone; e.g. 3661 seconds formats as
		// "01:01:01" when that zone is UTC.
		Date date = new Date(second * 1000);
		return simpleDateFormat.format(date);
	}
}
