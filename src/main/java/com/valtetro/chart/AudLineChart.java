/*
 * Builds a bar chart whose settings, data points and axis labels come from JSON that NetHelper
 * reads at a data location. The constructor's init resolves that location when none is given. It
 * then fills the public fields by reflection from JSON keys of the same names, collects the points
 * into entries, fills the three label maps and installs the axis formatters. A later call to load
 * applies the fields to the chart, then either wraps entries in a new bar data set or swaps them
 * into the existing one. Each axis label comes from an optional AxisValueFormatter first, then the
 * label maps, then the raw value.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valtetro.chart.data.ChartPoint;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AudLineChart extends BarChart implements Loadable<ChartPoint> {

    /**
     * Kept for load, which passes it to ChartHelper.loadTypeface.
     */
    private Context context;
    /**
     * The simple class name; used as the log tag and passed to resolveChartName when no data
     * location is given.
     */
    private String tag;

    /*load()*/
    public boolean drawBarShadow = false;
    public boolean drawValueAboveBar = true;
    /**
     * load passes this to setValueTextSize, and it passes barSpacing below to setBarWidth.
     */
    public float barWidth = 10f;
    public float barSpacing = 0.9f;
    /**
     * Filled by setData and handed to the chart's first data set by load.
     */
    private ArrayList<BarEntry> entries = new ArrayList<>();

    /*setUpCommons()*/
    public int maxVisibleValues = 80;
    public boolean pinchZoomEnabled = false;
    /**
     * Loaded in load; when the returned typeface is null, the axes and values keep the library
     * default.
     */
    public String fontFileName = "OpenSans-Regular.ttf";
    public float xAxisGranularity = 1f;
    public float leftAxisOffset = 15f;
    public float leftAxisMinimum = 0f;
    public float rightAxisOffset = 15f;
    public float rightAxisMinimum = 0f;
    /**
     * Empty turns the grid background off in setUpCommons.
     */
    public String gridBackgroundColor = "#ffffff";
    /**
     * Empty disables the chart description.
     */
    public String descriptionText = "";

    /*Axis Labels*/
    private HashMap<String, String> xAxisLabels = new HashMap<>();
    /**
     * Like xAxisLabels, these maps are keyed by a float's string form such as "3.0" and map to
     * label text; loadAxisLabels fills them and the formatters read them.
     */
    private HashMap<String, String> leftAxisLabels = new HashMap<>();
    private HashMap<String, String> rightAxisLabels = new HashMap<>();

    /**
     * Null means labels come only from the maps and the raw values.
     */
    private AxisValueFormatter axisFormatter = null;

    /*applyVisibleRange()*/
    public String scrollAxis = "x";

    /**
     * -1 turns the entry animation off; scrollAxis picks which axis animates.
     */
    public int animationDuration = 2500;
    private boolean labelsEnabled = true; /*Coded for, but no real usage*/

    /**
     * Passes null attributes, so init skips the styled-attribute step.
     */
    public AudLineChart(Context context, String dataLocation) {
        super(context);
        init(context, dataLocation, null);
    }

    /**
     * Installs one formatter per axis, and all three use the same fallback chain: the custom
     * axisFormatter with that axis's AxisId, then the axis's label map, then the plain float
     * string. Each formatter reads axisFormatter and the maps whenever a label is drawn, so later
     * calls to setAudChartAxisValueFormatter or loadAxisLabels take effect on the next redraw
     * without reinstalling anything.
     */
    private void setupAxisFormatters() {
        (getXAxis()).setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String axisValueLabel;
                if (axisFormatter == null) {
                    // The key is value + "", so 3f looks up "3.0", which is the same string form
                    // loadAxisLabels uses for its keys.
                    if (!TextUtils.isEmpty(xAxisLabels.get(value + ""))) {
                        axisValueLabel = xAxisLabels.get(value + "");
                    } else {
                        axisValueLabel = value + "";
                    }
                } else {
                    axisValueLabel = axisFormatter.getFormattedValue(AxisId.xAxis, value);
                    // A null or empty result from the custom formatter falls back to the map and
                    // then to the number, giving "2.5" when 2.5 has no label.
                    if(TextUtils.isEmpty(axisValueLabel)){
                        if (!TextUtils.isEmpty(xAxisLabels.get(value + ""))) {
                            axisValueLabel = xAxisLabels.get(value + "");
                        } else {
                            axisValueLabel = value + "";
                        }
                    }
                }
                return axisValueLabel;
            }
        });

        (getAxisLeft()).setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                String axisValueLabel;
                if (axisFormatter == null) {
                    if (!TextUtils.isEmpty(leftAxisLabels.get(value + ""))) {
                        axisValueLabel = leftAxisLabels.get(value + "");
                    } else {
                        axisValueLabel = value + "";
                    }
                } else {
                    // Same chain as the x axis, using AxisId.yLeftAxis and leftAxisLabels.
                    axisValueLabel = axisFormatter.getFormattedValue(AxisId.yLeftAxis, value);
                    if(TextUtils.isEmpty(axisValueLabel)){
                        if (!TextUtils.isEmpty(leftAxisLabels.get(value + ""))) {
                            axisValueLabel = leftAxisLabels.get(value + "");
                        } else {
                            axisValueLabel = value + "";
                        }
                    }
                }
                return axisValueLabel;
            }
        });

        (getAxisRight()).setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                String axisValueLabel;
                if (axisFormatter == null) {
                    if (!TextUtils.isEmpty(rightAxisLabels.get(value + ""))) {
                        axisValueLabel = rightAxisLabels.get(value + "");
                    } else {
                        axisValueLabel = value + "";
                    }
                } else {
                    // Same chain again, using AxisId.yRightAxis and rightAxisLabels.
                    axisValueLabel = axisFormatter.getFormattedValue(AxisId.yRightAxis, value);
                    if(TextUtils.isEmpty(axisValueLabel)){
                        if (!TextUtils.isEmpty(rightAxisLabels.get(value + ""))) {
                            axisValueLabel = rightAxisLabels.get(value + "");
                        } else {
                            axisValueLabel = value + "";
                        }
                    }
                }
                return axisValueLabel;
            }
        });
    }

    /**
     * Obtains the AudLineChart styled attributes and recycles them at once, so none of their
     * values reach the fields.
     */
    private void applyStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudLineChart, 0, 0);
        a.recycle();
    }

    /**
     * Runs only from the constructor, so the fields, entries and label maps are already set when
     * load is called.
     */
    private void init(Context context, String dataLocation, AttributeSet attrs) {
        this.context = context;
        this.tag = getClass().getSimpleName();

        //Load basic spec irrespective of attrs
        NetHelper netHelper = new NetHelper(context);
        ChartHelper audChartHelper = ChartHelper.getInstance();

        //Parsing process
        if (TextUtils.isEmpty(dataLocation)) {
            // An empty location is resolved through ChartHelper using tag. If that result is empty
            // too, config, data and labels are all skipped and the fields keep their defaults.
            dataLocation = audChartHelper.resolveChartName(context, netHelper, tag);
        }

        if (!TextUtils.isEmpty(dataLocation)) {
            this.loadConfigFields(netHelper, dataLocation);
            this.loadAxisLabels(netHelper, dataLocation);
        }

        // Installed even when nothing was loaded, in which case every axis shows raw numbers.
        setupAxisFormatters();

        if (attrs != null) {
            applyStyledAttributes(context, attrs);
        }
    }

    /**
     * Pushes the description, zoom, grid and axis fields into the chart. It runs from load, so the
     * values the fields hold at that moment are the ones applied.
     */
    private void setUpCommons(Typeface tf) {
        //Chart Description
        getDescription().setEnabled(!TextUtils.isEmpty(descriptionText));
        getDescription().setText(descriptionText);
        getDescription().setTextSize(20f);

        setMaxVisibleValueCount(maxVisibleValues);
        setPinchZoom(pinchZoomEnabled);

        setDrawGridBackground(!TextUtils.isEmpty(gridBackgroundColor));
        setGridBackgroundColor(Color.parseColor(gridBackgroundColor));

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Skipped when tf is null, which keeps the library's default typeface; the same check
        // guards the left and right axes.
        if (tf != null)
            xAxis.setTypeface(tf);

        xAxis.setDrawGridLines(false);

        // With granularity 1, x labels stay at least one unit apart when zoomed in.
        xAxis.setGranularity(xAxisGranularity);
        xAxis.setLabelCount(7);

        YAxis leftAxis = getAxisLeft();

        if (tf != null)
            leftAxis.setTypeface(tf);

        // The false argument lets the library place about 8 labels instead of forcing exactly 8.
        leftAxis.setLabelCount(8, false);

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Passed to setSpaceTop as extra room above the highest value; the right axis does the
        // same with rightAxisOffset.
        leftAxis.setSpaceTop(leftAxisOffset);

        leftAxis.setAxisMinimum(leftAxisMinimum);

        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawGridLines(false);

        if (tf != null)
            rightAxis.setTypeface(tf);

        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(rightAxisOffset);

        rightAxis.setAxisMinimum(rightAxisMinimum);
    }

    @Override
    public void load() {
        // Must be called after construction, because it reads the fields and entries that init set
        // up.
        setDrawBarShadow(drawBarShadow);
        setDrawValueAboveBar(drawValueAboveBar);

        Typeface tf = ChartHelper.getInstance().loadTypeface(context, fontFileName);
        setUpCommons(tf);

        getLegend().setEnabled(false);

        // If the chart already holds a data set, the first set's values are replaced with entries
        // and both the data and the chart are notified. That path does not restart the animation.
        if (getData() != null && ((BarData) getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) getData()).getDataSetByIndex(0);
            set1.setValues(entries);
            ((BarData) getData()).notifyDataChanged();
            notifyDataSetChanged();
        } else {
            BarDataSet set1;

            // The empty label leaves the set unnamed; the legend is disabled above in any case.
            set1 = new BarDataSet(entries, "");
            set1.setDrawIcons(false);
            // Bars cycle through the material colour list.
            set1.setColors(ColorTemplate.MATERIAL_COLORS);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // barWidth sets the size of the value text, and barSpacing below sets the bar width in
            // x-axis units.
            data.setValueTextSize(barWidth);
            if (tf != null)
                data.setValueTypeface(tf);

            data.setBarWidth(barSpacing);

            setExtraBottomOffset(5);

            setData(data);

            // The animation starts only when a new data set is built.
            applyVisibleRange();
        }
    }

    /**
     * Reads the "data" list at dataLocation; each item holds "x" and "y" as strings, and they are
     * appended as ChartPoints through setData. A value that is not a String throws
     * ClassCastException, which loadConfigFields, the caller during init, catches and logs.
     */
    public void loadData(NetHelper netHelper, String dataLocation) {
        ArrayList<HashMap<String, Object>> dataRoot = netHelper.parseJsonList(dataLocation, "data");
        ArrayList<ChartPoint> datas = new ArrayList<>();
        ChartHelper audChartHelper = ChartHelper.getInstance();
        for (HashMap<String, Object> dataI : dataRoot) {
            float x = audChartHelper.parseFloat((String) dataI.get("x"));
            float y = audChartHelper.parseFloat((String) dataI.get("y"));
            datas.add(new ChartPoint(x, y));
        }
        if (datas.size() > 0) {
            setData(datas);
        }
    }

    // Runs the entry animation along the configured axis
    public void applyVisibleRange() {
        // A duration of -1 or an empty scrollAxis skips the animation. scrollAxis is matched
        // ignoring case, and any value other than x, y or xy also skips it. For example, "XY" with
        // 2500 animates both axes over 2500 ms.
        if (animationDuration != -1 && !TextUtils.isEmpty(scrollAxis)) {
            if (scrollAxis.equalsIgnoreCase("x")) {
                animateX(animationDuration);
            } else if (scrollAxis.equalsIgnoreCase("y")) {
                animateY(animationDuration);
            } else if (scrollAxis.equalsIgnoreCase("xy")) {
                animateXY(animationDuration, animationDuration);
            }
        }
    }

    /**
     * Each public field is set from the JSON value whose key is its own name, so renaming a public
     * field renames its config key. Modifier.toString must equal exactly "public", so a field
     * declared public static, public final and the like is not loaded. getDeclaredFields on the
     * runtime class means a subclass loads only the fields it declares itself.
     */
    public void loadConfigFields(NetHelper netHelper, String dataLocation) {
        try {
            ChartHelper audChartHelper = ChartHelper.getInstance();
            //Parse the attributes as it is first
            Field[] fields = this.getClass().getDeclaredFields();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                String modifier = Modifier.toString(f.getModifiers());
                if (modifier.equals("public")) {
                    String strVal = netHelper.getJsonValue(dataLocation, f.getName());
                    // -420420 means no usable value; the field keeps its default then
                    if (f.getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(strVal))
                            f.set(this, strVal);
                    } else if (f.getType().equals(float.class)) {
                        float floatVal = audChartHelper.parseFloat(strVal);
                        if (floatVal != -420420.0F)
                            f.set(this, floatVal);
                    } else if (f.getType().equals(double.class)) {
                        double doubleVal = audChartHelper.parseDouble(strVal);
                        if (doubleVal != -420420.0)
                            f.set(this, doubleVal);
                    } else if (f.getType().equals(int.class)) {
                        // For example, "animationDuration": "1000" sets 1000, while a missing key
                        // leaves 2500 as long as parseInt returns -420420.
                        int intVal = audChartHelper.parseInt(strVal);
                        if (intVal != -420420)
                            f.set(this, intVal);
                    } else if (f.getType().equals(long.class)) {
                        long longVal = audChartHelper.parseLong(strVal);
                        if (longVal != -420420L)
                            f.set(this, longVal);
                    } else if (f.getType().equals(boolean.class)) {
                        // A boolean keeps its default when its key is absent.
                        if (!TextUtils.isEmpty(strVal))
                            f.set(this, audChartHelper.parseBoolean(strVal));
                    }
                    // Recorded even when unchanged, so the debug log below shows every value in
                    // effect.
                    properties.put(f.getName(), f.get(this));
                }
            }

            JSONObject reconstructedJson = new JSONObject(properties);
            Log.d(tag, "Current datas " + reconstructedJson.toString());

            // Loaded inside the try, so an exception while setting fields also skips the data
            // points; the whole step then only logs.
            loadData(netHelper, dataLocation);
        } catch (Exception e) {
            Log.e(tag, "Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * Clearing first means a repeated call replaces the labels rather than merging them. Each item
     * gives "value" and "label", and the value goes through parseFloat so a value parsed as 3f
     * keys as "3.0", matching the formatters. Items with an empty label are dropped, and a
     * repeated value keeps its last label. There is no try here, so a non-String value or label
     * throws out of init and out of the constructor.
     */
    public void loadAxisLabels(NetHelper netHelper, String dataLocation) {
        //Clear the list
        xAxisLabels.clear();
        leftAxisLabels.clear();
        rightAxisLabels.clear();

        //X Axis Labels
        ArrayList<HashMap<String, Object>> xAxisLabelRoot = netHelper.parseJsonList(dataLocation, "xAxisLabel");
        ChartHelper audChartHelper = ChartHelper.getInstance();
        for (HashMap<String, Object> xAxisLabelI : xAxisLabelRoot) {
            float xValFloat = audChartHelper.parseFloat((String) xAxisLabelI.get("value"));
            String xVal = "" + xValFloat;
            String labelVal = (String) xAxisLabelI.get("label");
            if (!TextUtils.isEmpty(labelVal))
                xAxisLabels.put(xVal, labelVal);
        }

        //Left Axis Labels
        ArrayList<HashMap<String, Object>> leftAxisLabelRoot = netHelper.parseJsonList(dataLocation, "leftAxisLabel");
        for (HashMap<String, Object> leftAxisLabelI : leftAxisLabelRoot) {
            float leftValFloat = audChartHelper.parseFloat((String) leftAxisLabelI.get("value"));
            String leftVal = "" + leftValFloat;
            String labelVal = (String) leftAxisLabelI.get("label");
            if (!TextUtils.isEmpty(labelVal))
                leftAxisLabels.put(leftVal, labelVal);
        }

        //Right Axis Labels
        ArrayList<HashMap<String, Object>> rightAxisLabelRoot = netHelper.parseJsonList(dataLocation, "rightAxisLabel");
        for (HashMap<String, Object> rightAxisLabelI : rightAxisLabelRoot) {
            float rightValFloat = audChartHelper.parseFloat((String) rightAxisLabelI.get("value"));
            String rightVal = "" + rightValFloat;
            String labelVal = (String) rightAxisLabelI.get("label");
            if (!TextUtils.isEmpty(labelVal))
                rightAxisLabels.put(rightVal, labelVal);
        }
    }

    /**
     * Passing null restores labelling from the maps only.
     */
    public void setAudChartAxisValueFormatter(AxisValueFormatter axisFormatter) {
        this.axisFormatter = axisFormatter;
    }

    /**
     * Appends to entries without clearing it, so points from every call accumulate until load
     * hands them to the chart. An index of 0 adds a plain BarEntry; any other index is boxed as
     * the entry's data, so index 2 gives BarEntry(x, y, Integer 2). This overloads the chart's own
     * setData(BarData), which load uses.
     */
    public void setData(ArrayList<ChartPoint> datas) {
        for (int i = 0; i < datas.size(); i++) {
            ChartPoint eachItem = datas.get(i);
            if (eachItem.getIndex() == 0)
                entries.add(new BarEntry(eachItem.getX(), eachItem.getY()));
            else
                entries.add(new BarEntry(eachItem.getX(), eachItem.getY(), Integer.valueOf(eachItem.getIndex())));
        }
    }

}
