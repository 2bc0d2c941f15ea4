/*
 * Builds a line chart with two horizontal limit lines, a marker view and a dashed, filled data
 * line, all configured from JSON. The constructor runs initialize, which uses the passed JSON or,
 * when that is empty, the config ChartHelper returns for the class's simple name. loadConfig then
 * copies matching values into the public fields by reflection and sends the "data" list through
 * loadData into entries, and loadAxisLabels fills three label maps. The axis formatters installed
 * next consult those maps and the optional AxisValueFormatter whenever a label is needed. The
 * settings reach the chart only when load() is called, which builds the limit lines and data set
 * from the fields and entries and starts the configured animation.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valtetro.chart.data.ChartPoint;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;
import com.github.a.a.d.a;
import com.github.a.a.e.p;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AudLineChart2 extends com.github.a.a.c.f implements Loadable<ChartPoint>{

    /**
     * load reads each upper* and lower* group to build one limit line. Like every field that is
     * exactly public, each can be overridden by a JSON key of the same name before load() runs.
     */
    public String upperLimitLabel = "Upper Limit";
    public String lowerLimitLabel = "Lower Limit";
    public float upperLimitLineWidth = 4f;
    public float lowerLimitLineWidth = 4f;
    public float upperLimit = 150f;
    public float lowerLimit = -30f;
    public float upperLimitLabelSize = 10f;
    public float lowerLimitLabelSize = 10f;
    public float upperLimitLabelXOffset = 10f;
    public float lowerLimitLabelXOffset = 10f;
    public float upperLimitLabelYOffset = 10f;
    public float lowerLimitLabelYOffset = 10f;
    public float upperLimitLabelPadding = 0f;
    public float lowerLimitLabelPadding = 0f;
    /**
     * load passes these to the left axis after setUpCommons; the extra top, extra bottom and
     * custom start values go together into a single call.
     */
    public float leftAxisMaximum = 200f;
    public float leftAxisMinimum = -50f;
    public float leftAxisExtraTop = 10f;
    public float leftAxisExtraBottom = 10f;
    public float leftAxisCustomStart = 0f;
    public float dataLineWidth = 10f;
    public float dataCircleSize = 5f;
    public float dataCircleHoleSize = 0f;
    public float dataFillAlpha = 1f;
    public float dataCubicIntensity = 3f;
    public float dataValueTextSize = 9f;
    public float dataDashLength = 1f;
    public String dataLineColor = "#000000";
    public String dataFillColor = "#000000";
    public boolean touchEnabled = true;
    public boolean dragEnabled = true;
    public boolean scaleEnabled = true;
    private Context context;
    /**
     * load uses this only when k.i.d() returns less than 18; otherwise it uses the drawable named
     * by fadeColorResId.
     */
    private int fallbackColor = Color.BLACK;
    private int fadeColorResId = R.drawable.fade_red;
    /**
     * This stays null until setData first runs; load passes whatever it holds to the data set.
     */
    private ArrayList<com.github.a.a.e.n> entries;
    public int maxVisibleValueCount = 60;
    public boolean pinchZoomEnabled = false;
    public String fontFileName = "OpenSans-Regular.ttf";
    public float xAxisGranularity = 1f;
    public float leftAxisLabelSpacing = 15f;
    /**
     * setUpCommons passes this to the left axis's b method, and load later calls the same method
     * with leftAxisMinimum.
     */
    public float leftAxisMinimumOffset = 0f;
    public float rightAxisLabelOffset = 15f;
    public float rightAxisMinimum = 0f;
    public String gridBackgroundColor = "#ffffff";
    public String descriptionText = "";
    private HashMap<String, String> xAxisLabels = new HashMap<>();
    private HashMap<String, String> leftAxisLabels = new HashMap<>();
    private HashMap<String, String> rightAxisLabels = new HashMap<>();
    private AxisValueFormatter axisFormatter = null;
    public String animateMode = "x";
    public int animateDuration = 2500;

    private boolean initialized = true;

    /**
     * attrs is null from here, so initialize skips applyStyleAttributes.
     */
    public AudLineChart2(Context context, String json) {
        super(context);
        initialize(context, json, null);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs){
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AudLineChart,
                0, 0);
        ta.recycle();
    }

    /**
     * Each axis resolves a value in the same order: the custom formatter's text if it is
     * non-empty, else the map label under "" + value, else that string itself. For example, with
     * no formatter and leftAxisLabels holding "100.0" mapped to "High", the value 100.0 shows
     * "High" and 50.0 shows "50.0".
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

    /**
     * Fields and label maps are filled before the formatters are installed. The formatters are
     * installed even without JSON and then show plain number strings.
     */
    private void initialize(Context context, String overrideJson, AttributeSet attrs){
        this.context = context;
        chartName = this.getClass().getSimpleName();
        NetHelper netHelper = new NetHelper(context);
        ChartHelper chartHelper = ChartHelper.getInstance();
        String json = overrideJson;
        // If ChartHelper also returns nothing, the fields keep their defaults and entries stays
        // null.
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
     * Only the description, grid, x axis and left axis are set here; load handles the right axis
     * itself.
     */
    private void setUpCommons(Typeface tf){
        getDescription().d(!TextUtils.isEmpty(descriptionText));
        getDescription().a(descriptionText);
        getDescription().g(20f);
        setMaxVisibleValueCount(maxVisibleValueCount);
        setPinchZoom(pinchZoomEnabled);
        // Drawing is turned on only for a non-empty gridBackgroundColor, which Color.parseColor
        // reads in forms such as "#ffffff".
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
        leftAxis.b(leftAxisMinimumOffset);
    }

    @Override
    public void load() {
        setTouchEnabled(touchEnabled);
        setDragEnabled(dragEnabled);
        setScaleEnabled(scaleEnabled);
        CustomMarkerView mv = new CustomMarkerView(context, R.layout.custom_marker_view);
        mv.setChartView(this);
        setMarker(mv);
        Typeface tf = ChartHelper.getInstance().getTypeface(context, fontFileName);
        setUpCommons(tf);

        // Both lines are built fresh on every load() and added to the left axis after its m()
        // call; the upper one gets RIGHT_TOP and the lower one RIGHT_BOTTOM. Unlike the axes, they
        // receive tf even when it is null.
        com.github.a.a.d.g upperLimitLine = new com.github.a.a.d.g(upperLimit, upperLimitLabel);
        upperLimitLine.a(upperLimitLineWidth);
        upperLimitLine.a(upperLimitLabelXOffset, upperLimitLabelYOffset, upperLimitLabelPadding);
        upperLimitLine.a(com.github.a.a.d.g.a.RIGHT_TOP);
        upperLimitLine.g(upperLimitLabelSize);
        upperLimitLine.a(tf);
        com.github.a.a.d.g lowerLimitLine = new com.github.a.a.d.g(lowerLimit, lowerLimitLabel);
        lowerLimitLine.a(lowerLimitLineWidth);
        lowerLimitLine.a(lowerLimitLabelXOffset, lowerLimitLabelYOffset, lowerLimitLabelPadding);
        lowerLimitLine.a(com.github.a.a.d.g.a.RIGHT_BOTTOM);
        lowerLimitLine.g(lowerLimitLabelSize);
        lowerLimitLine.a(tf);

        com.github.a.a.d.j leftAxis = getAxisLeft();
        leftAxis.m();
        leftAxis.a(upperLimitLine);
        leftAxis.a(lowerLimitLine);
        // These calls run after setUpCommons, so this b call with leftAxisMinimum comes after the
        // earlier one with leftAxisMinimumOffset.
        leftAxis.c(leftAxisMaximum);
        leftAxis.b(leftAxisMinimum);
        leftAxis.a(leftAxisExtraTop, leftAxisExtraBottom, leftAxisCustomStart);
        leftAxis.e(false);
        leftAxis.c(true);
        getAxisRight().d(false);

        // Any exception while reusing or building data is logged and skipped, and load still goes
        // on to the legend and the animation.
        try {
            // When existing data's d() is positive, its a(0) element, cast to p, gets the current
            // entries and b() and j() are called. None of the data* style fields are applied to
            // that reused set.
            if(getData() != null && ((com.github.a.a.e.o) getData()).d() > 0) {
                p set1 = (p)((com.github.a.a.e.o) getData()).a(0);
                set1.b(entries);
                ((com.github.a.a.e.o) getData()).b();
                j();

            } else {
                p set1 = new p(entries, "");
                set1.b(false);
                set1.a(dataLineWidth, dataCircleSize, dataCircleHoleSize);
                set1.b(dataLineWidth, dataCircleSize, dataCircleHoleSize);
                set1.b(Color.parseColor(dataLineColor));
                set1.g(Color.parseColor(dataFillColor));
                set1.f(dataFillAlpha);
                set1.d(dataCubicIntensity);
                set1.c(false);
                set1.a(dataValueTextSize);
                set1.d(true);
                set1.c(dataDashLength);
                // DashPathEffect with intervals {10, 5} and phase 0 alternates 10-pixel dashes
                // with 5-pixel gaps.
                set1.a(new DashPathEffect(new float[]{10, 5}, 0f));
                set1.b(15f);
                // A result of 18 or more gives the fade_red drawable; anything lower gives the
                // plain fallbackColor.
                if (com.github.a.a.k.i.d() >= 18) {
                    set1.a(ContextCompat.getDrawable(context, fadeColorResId));
                } else {
                    set1.h(fallbackColor);
                }

                ArrayList<com.github.a.a.h.b.f> dataSets = new ArrayList<>();
                dataSets.add(set1);

                com.github.a.a.e.o data = new com.github.a.a.e.o(dataSets);

                // Only this branch sets the bottom offset, so reused data keeps whatever offset
                // was set before.
                setExtraBottomOffset(5f);

                setData(data);
            }

        } catch (Exception e){
            Log.e("Chart error", "Error in setting line chart data");
            e.printStackTrace();
        }

        getLegend().d(false);
        applyAnimation();
    }

    private String chartName;

    /**
     * Each item's "x" and "y" are cast to String before parsing, so other value types throw; when
     * this is reached from loadConfig, that exception is caught and logged. An empty list leaves
     * entries as it was.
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
     * Example: animateMode "y" with animateDuration 2500 calls b(2500), "xy" calls a(2500, 2500)
     * and a duration of -1 calls nothing.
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
     * Any exception stops the remaining steps, including loadData, and is only logged under
     * chartName.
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
                        // double, int and long branches make the same check.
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
                        // A boolean, such as touchEnabled, keeps its default when its key is absent.
                        if (!TextUtils.isEmpty(valueText))
                            allFields[i].set(this, chartHelper.parseBoolean(valueText));
                    }
                    // Every handled public field is recorded with its final value, whether or not
                    // the JSON changed it, and the map keeps the order getDeclaredFields returned.
                    fieldMap.put(allFields[i].getName(), allFields[i].get(this));
                }
            }
            JSONObject jsonObject = new JSONObject(fieldMap);
            Log.d(chartName, "Current datas " + jsonObject.toString());
            String animate = netHelper.getJsonValue(json, "animate");
            // These two keys are separate from animateMode and animateDuration; an animDuration of
            // -1 or an empty animate skips this step.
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
     * formatter's lookup of 3.0. Items with an empty label are skipped, and a later duplicate
     * value overwrites an earlier one.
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

    /**
     * The formatters read axisFormatter at call time, so this affects the next label request; null
     * restores labels from the maps only.
     */
    public void setAudChartAxisValueFormatter(AxisValueFormatter formatter){
        this.axisFormatter = formatter;
    }

    /**
     * Each call starts a new list, so earlier points are dropped, and every point, index 0
     * included, passes its index boxed as a third argument. The chart shows the new points only
     * after load() runs.
     */
    public void setData(ArrayList<ChartPoint> list){
        entries = new ArrayList<>();
        for(int i = 0; i<list.size(); i++){
            ChartPoint chartPoint = list.get(i);
            entries.add(new com.github.a.a.e.n(chartPoint.getX(), chartPoint.getY(), Integer.valueOf(chartPoint.getIndex())));
        }
    }
}
