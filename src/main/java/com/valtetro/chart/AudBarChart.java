/*
 * Builds a bar chart whose settings, data points and axis labels come from a JSON config. The
 * constructor runs initialize, which uses the passed JSON or, when that is empty, the config
 * ChartHelper returns for the class's simple name. loadConfig then copies matching values into the
 * public fields by reflection and turns the "data" list into entries, and loadAxisLabels fills
 * three label maps. The axis formatters installed afterwards read those maps and the optional
 * AxisValueFormatter on every label request. The settings reach the chart only when load() is
 * called, which applies the public fields, wraps entries in a data set and starts the configured
 * animation.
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
import com.github.a.a.d.a;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AudBarChart extends com.github.a.a.c.e implements Loadable<ChartPoint>{

    /**
     * The public fields are the configurable settings. loadConfig writes each field whose
     * modifiers are exactly public from the JSON key of the same name, and load reads them, so a
     * caller may also change them between construction and load().
     */
    public boolean drawBarShadow = false;
    public boolean drawValueAboveBar = true;
    public float valueTextSize = 10f;
    public float barWidth = 0.9f;
    private Context context;
    /**
     * setData appends to this list and nothing here clears it, so each call adds its points after
     * earlier ones; load hands this same list to the data set.
     */
    private ArrayList<com.github.a.a.e.c> entries = new ArrayList<>();
    public int maxVisibleValueCount = 60;
    public boolean pinchZoomEnabled = false;
    public String fontFileName = "OpenSans-Regular.ttf";
    public float xAxisGranularity = 1f;
    public float leftAxisLabelSpacing = 15f;
    public float leftAxisMinimum = 0f;
    public float rightAxisLabelSpacing = 15f;
    public float rightAxisMinimum = 0f;
    public String gridBackgroundColor = "#ffffff";
    public String descriptionText = "";
    /**
     * Keys are the string form of a parsed float, such as "3.0", because the formatters look
     * values up with "" + value.
     */
    private HashMap<String, String> xAxisLabels = new HashMap<>();
    private HashMap<String, String> leftAxisLabels = new HashMap<>();
    private HashMap<String, String> rightAxisLabels = new HashMap<>();
    /**
     * When this is null, labels come from the maps alone; the formatters read this field on every
     * call, so setting it after construction still takes effect.
     */
    private AxisValueFormatter axisFormatter = null;
    /**
     * Compared case-insensitively with "x", "y" and "xy" in applyAnimation; any other text, or a
     * duration of -1, starts nothing.
     */
    public String animateMode = "x";
    public int animateDuration = 2500;

    private boolean initialized = true;

    public AudBarChart(Context context, String json) {
        super(context);
        initialize(context, json, null);
    }

    /**
     * Each axis resolves a value in the same order: the custom formatter's text if it is
     * non-empty, else the map label under "" + value, else that string itself. For example, with
     * no formatter and xAxisLabels holding "2.0" mapped to "Feb", the value 2.0 shows "Feb" and
     * 2.5 shows "2.5".
     */
    private void setUpAxisFormatters(){
        getXAxis().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valStr;
                if(axisFormatter==null){
                    if(!TextUtils.isEmpty(xAxisLabels.get("" + value))){
                        valStr = xAxisLabels.get("" + value);
                    } else {
                        valStr = "" + value;
                    }
                } else {
                    // A null or empty result from the custom formatter falls through to the map
                    // lookup instead of showing a blank label.
                    valStr = axisFormatter.getFormattedValue(AxisId.xAxis, value);
                    if(TextUtils.isEmpty(valStr)){
                        if(!TextUtils.isEmpty(xAxisLabels.get("" + value))){
                            valStr = xAxisLabels.get("" + value);
                        } else {
                            valStr = "" + value;
                        }
                    }
                }
                return valStr;
            }
        });

        getAxisLeft().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valStr;
                if(axisFormatter==null){
                    if(!TextUtils.isEmpty(leftAxisLabels.get("" + value))){
                        valStr = leftAxisLabels.get("" + value);
                    } else {
                        valStr = "" + value;
                    }
                } else {
                    valStr = axisFormatter.getFormattedValue(AxisId.yLeftAxis, value);
                    if(TextUtils.isEmpty(valStr)){
                        if(!TextUtils.isEmpty(leftAxisLabels.get("" + value))){
                            valStr = leftAxisLabels.get("" + value);
                        } else {
                            valStr = "" + value;
                        }
                    }
                }
                return valStr;
            }
        });

        getAxisRight().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valStr;
                if(axisFormatter==null){
                    if(!TextUtils.isEmpty(rightAxisLabels.get("" + value))){
                        valStr = rightAxisLabels.get("" + value);
                    } else {
                        valStr = "" + value;
                    }
                } else {
                    valStr = axisFormatter.getFormattedValue(AxisId.yRightAxis, value);
                    if(TextUtils.isEmpty(valStr)){
                        if(!TextUtils.isEmpty(rightAxisLabels.get("" + value))){
                            valStr = rightAxisLabels.get("" + value);
                        } else {
                            valStr = "" + value;
                        }
                    }
                }
                return valStr;
            }
        });
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs){
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AudLineChart,
                0, 0);
        ta.recycle();
    }

    /**
     * loadConfig and loadAxisLabels run before the formatters are installed, and the formatters
     * are installed even when no JSON is found, in which case they fall back to plain number
     * strings.
     */
    private void initialize(Context context, String overrideJson, AttributeSet attrs){
        this.context = context;
        chartName = this.getClass().getSimpleName();
        NetHelper netHelper = new NetHelper(context);
        ChartHelper chartHelper = ChartHelper.getInstance();
        String json = overrideJson;
        // If ChartHelper also returns nothing, every field keeps its declared default and entries
        // stays empty.
        if(TextUtils.isEmpty(json)){
            json = chartHelper.getChartConfig(context, netHelper, chartName);
        }
        if(!TextUtils.isEmpty(json)){
            loadConfig(netHelper, json);
            loadAxisLabels(netHelper, json);
        }
        setUpAxisFormatters();
        if(attrs!=null){
            applyStyleAttributes(context, attrs);
        }
    }

    /**
     * load calls this each time, so field changes made before a later load() are picked up.
     */
    private void setUpCommons(Typeface tf){
        getDescription().d(!TextUtils.isEmpty(descriptionText));
        getDescription().a(descriptionText);
        getDescription().g(20f);
        setMaxVisibleValueCount(maxVisibleValueCount);
        setPinchZoom(pinchZoomEnabled);
        // Grid background drawing is turned on only for a non-empty gridBackgroundColor;
        // Color.parseColor takes forms such as "#ffffff".
        setDrawGridBackground(!TextUtils.isEmpty(gridBackgroundColor));
        setGridBackgroundColor(Color.parseColor(gridBackgroundColor));

        com.github.a.a.d.i xAxis = getXAxis();
        xAxis.a(com.github.a.a.d.i.a.BOTTOM);
        if(tf!=null) xAxis.a(tf);
        xAxis.a(false);
        xAxis.a(xAxisGranularity);
        xAxis.a(7);

        com.github.a.a.d.j leftAxis = getAxisLeft();
        if(tf!=null) leftAxis.a(tf);
        leftAxis.a(8, false);
        leftAxis.a(com.github.a.a.d.j.b.OUTSIDE_CHART);
        leftAxis.h(leftAxisLabelSpacing);
        leftAxis.b(leftAxisMinimum);

        com.github.a.a.d.j rightAxis = getAxisRight();
        rightAxis.a(false);
        if(tf!=null) rightAxis.a(tf);
        rightAxis.a(8, false);
        rightAxis.h(rightAxisLabelSpacing);
        rightAxis.b(rightAxisMinimum);
    }

    @Override
    public void load() {
        setDrawBarShadow(drawBarShadow);
        setDrawValueAboveBar(drawValueAboveBar);
        // The typeface may be null, and each use of it is guarded.
        Typeface tf = ChartHelper.getInstance().getTypeface(context, fontFileName);
        setUpCommons(tf);
        setExtraBottomOffset(5f);

        if(getData() != null && ((com.github.a.a.e.a) getData()).d() > 0) {
            com.github.a.a.e.b barDataSet = (com.github.a.a.e.b) ((com.github.a.a.e.a) getData()).a(0);
            barDataSet.b(entries);
            ((com.github.a.a.e.a) getData()).b();
            j();
        } else {
            com.github.a.a.e.b set1 = new com.github.a.a.e.b(entries, "");
            set1.b(false);
            set1.a(com.github.a.a.k.a.f);

            ArrayList<com.github.a.a.h.b.a> dataSets = new ArrayList<>();
            dataSets.add(set1);

            com.github.a.a.e.a data = new com.github.a.a.e.a(dataSets);
            data.b(valueTextSize);
            if(tf!=null) data.a(tf);
            data.a(barWidth);

            setData(data);
        }

        getLegend().d(false);

        applyAnimation();
    }

    private String chartName;

    /**
     * Each item's "x" and "y" are cast to String before parsing, so other value types throw; when
     * this is reached from loadConfig, that exception is caught and logged there. An empty list
     * leaves entries untouched.
     */
    public void loadData(NetHelper netHelper, String json){
        ArrayList<HashMap<String, Object>> listData = netHelper.parseJsonList(json, "data");
        ArrayList<ChartPoint> list = new ArrayList<>();
        HashMap<String, Object> singleItem;
        ChartHelper chartHelper = ChartHelper.getInstance();
        for(int i=0; i<listData.size(); i ++){
            singleItem = listData.get(i);
            list.add(new ChartPoint(chartHelper.parseFloat((String) singleItem.get("x")), chartHelper.parseFloat((String) singleItem.get("y"))));
        }
        if(list.size()>0){
            setData(list);
        }
    }

    /**
     * Example: animateMode "XY" with animateDuration 2500 calls a(2500, 2500), "x" calls a(2500)
     * and "y" calls b(2500).
     */
    public void applyAnimation(){
        if(animateDuration != -1 && !TextUtils.isEmpty(animateMode)){
            if(animateMode.equalsIgnoreCase("x")){
                a(animateDuration);
            } else if(animateMode.equalsIgnoreCase("y")){
                b(animateDuration);
            } else if(animateMode.equalsIgnoreCase("xy")){
                a(animateDuration, animateDuration);
            }
        }
    }

    /**
     * Any exception stops the remaining steps, including loadData, and is only logged.
     */
    public void loadConfig(NetHelper netHelper, String json) {
        try {
            ChartHelper chartHelper = ChartHelper.getInstance();
            Field[] allFields = this.getClass().getDeclaredFields();
            Map<String, Object> fieldMap = new LinkedHashMap<>();
            // Each public field takes the JSON value stored under its own name
            for (int i = 0; i < allFields.length; i++) {
                // The text must equal "public" exactly, so fields that are also static or final
                // are skipped. getDeclaredFields returns only the runtime class's own fields, so
                // inherited ones are not included.
                if (Modifier.toString(allFields[i].getModifiers()).equals("public")) {
                    String valueText = netHelper.getJsonValue(json, allFields[i].getName());
                    if (allFields[i].getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(valueText)) {
                            allFields[i].set(this, valueText);
                        }
                    } else if (allFields[i].getType().equals(float.class)) {
                        // The field keeps its default when the parsed number equals -420420; the
                        // double, int and long branches below make the same check.
                        float floatVal = chartHelper.parseFloat(valueText);
                        if (floatVal != -420420f) {
                            allFields[i].set(this, floatVal);
                        }
                    } else if (allFields[i].getType().equals(double.class)) {
                        double doubleVal = chartHelper.parseDouble(valueText);
                        if (doubleVal != -420420.0) {
                            allFields[i].set(this, doubleVal);
                        }
                    } else if (allFields[i].getType().equals(int.class)) {
                        int intVal = chartHelper.parseInt(valueText);
                        if (intVal != -420420) {
                            allFields[i].set(this, intVal);
                        }
                    } else if (allFields[i].getType().equals(long.class)) {
                        long longVal = chartHelper.parseLong(valueText);
                        if (longVal != -420420L) {
                            allFields[i].set(this, longVal);
                        }
                    } else if (allFields[i].getType().equals(boolean.class)) {
                        // A boolean keeps its default when its key is absent.
                        if (!TextUtils.isEmpty(valueText))
                            allFields[i].set(this, chartHelper.parseBoolean(valueText));
                    }
                    // Every handled public field is recorded with its final value, whether or not
                    // the JSON changed it.
                    fieldMap.put(allFields[i].getName(), allFields[i].get(this));
                }
            }
            JSONObject jsonObject = new JSONObject(fieldMap);
            Log.d(chartName, "Current datas " + jsonObject.toString());
            String animate = netHelper.getJsonValue(json, "animate");
            // These two keys are read here separately from animateMode and animateDuration; an
            // animDuration of -1 or an empty animate skips this step.
            int animDuration = netHelper.parseIntSafe(netHelper.getJsonValue(json, "animDuration"));
            if(animDuration != -1 && !TextUtils.isEmpty(animate)){
                if(animate.equalsIgnoreCase("x")){
                    a(animDuration);
                } else if(animate.equalsIgnoreCase("y")){
                    b(animDuration);
                } else if(animate.equalsIgnoreCase("xy")){
                    a(animDuration, animDuration);
                }
            }
            loadData(netHelper, json);
        } catch (Exception e){
            Log.e(chartName, "Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * All three maps are cleared first, so a call replaces labels rather than merging them. Each
     * "value" is parsed and turned back into text, so "3" becomes the key "3.0" and matches the
     * formatter's lookup of 3.0. Items with an empty label are skipped, and a later item with the
     * same value overwrites an earlier one.
     */
    public void loadAxisLabels(NetHelper netHelper, String json) {
        xAxisLabels.clear();
        leftAxisLabels.clear();
        rightAxisLabels.clear();
        ArrayList<HashMap<String, Object>> listXAxisLabels = netHelper.parseJsonList(json, "xAxisLabel");
        HashMap<String, Object> singleItem;
        ChartHelper chartHelper = ChartHelper.getInstance();
        for (int i = 0; i < listXAxisLabels.size(); i++) {
            singleItem = listXAxisLabels.get(i);
            String val = "" + chartHelper.parseFloat((String) singleItem.get("value"));
            String label = (String) singleItem.get("label");
            if (!TextUtils.isEmpty(label)) {
                xAxisLabels.put(val, label);
            }
        }
        ArrayList<HashMap<String, Object>> listLeftAxisLabels = netHelper.parseJsonList(json, "leftAxisLabel");
        for (int i = 0; i < listLeftAxisLabels.size(); i++) {
            singleItem = listLeftAxisLabels.get(i);
            String val = "" + chartHelper.parseFloat((String) singleItem.get("value"));
            String label = (String) singleItem.get("label");
            if (!TextUtils.isEmpty(label)) {
                leftAxisLabels.put(val, label);
            }
        }
        ArrayList<HashMap<String, Object>> listRightAxisLabels = netHelper.parseJsonList(json, "rightAxisLabel");
        for (int i = 0; i < listRightAxisLabels.size(); i++) {
            singleItem = listRightAxisLabels.get(i);
            String val = "" + chartHelper.parseFloat((String) singleItem.get("value"));
            String label = (String) singleItem.get("label");
            if (!TextUtils.isEmpty(label)) {
                rightAxisLabels.put(val, label);
            }
        }
    }

    public void setAudChartAxisValueFormatter(AxisValueFormatter formatter){
        this.axisFormatter = formatter;
    }

    /**
     * An index of 0 uses the two-argument entry constructor, and any other index is passed boxed
     * as a third argument. The chart shows the points only after load() runs.
     */
    public void setData(ArrayList<ChartPoint> list){
        for(int i = 0; i<list.size(); i++){
            ChartPoint chartPoint = list.get(i);
            if(chartPoint.getIndex()==0){
                entries.add(new com.github.a.a.e.c(chartPoint.getX(), chartPoint.getY()));
            } else {
                entries.add(new com.github.a.a.e.c(chartPoint.getX(), chartPoint.getY(), Integer.valueOf(chartPoint.getIndex())));
            }
        }

    }
}
