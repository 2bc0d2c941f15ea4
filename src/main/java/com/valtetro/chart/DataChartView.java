/*
 * Builds a chart view whose settings, data series and axis labels come from one JSON text, which
 * is passed in or resolved through ChartHelper when the argument is empty. The constructor's init
 * fills public fields by reflection, turns the "data" array into ChartDataSet entries and then
 * into library sets in chartDataSets, and fills three per-axis label maps. load() later applies
 * the fields to the inherited chart, hands chartDataSets over and starts the animation. Axis
 * labels are made at draw time by formatters that read the label maps and the optional
 * AxisValueFormatter.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valtetro.chart.data.ChartDataSet;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataChartView extends com.github.a.a.c.c implements Loadable<ChartDataSet> {

    private String tag;
    private Context context;
    /**
     * Public non-static, non-final fields like this one are overwritten by loadFields from the
     * JSON key of the same name. Their initializers are the defaults kept when a key is absent or
     * unreadable.
     */
    public boolean legendHorizontal = false;
    /**
     * Parsed series from the last loadDataSets call. That call clears the list first, so each call
     * replaces the series.
     */
    ArrayList<ChartDataSet> entries = new ArrayList<>();
    /**
     * Library data sets built from entries by setData(ArrayList). load() wraps whatever this list
     * holds, so the list stays empty if no series were loaded.
     */
    ArrayList<com.github.a.a.h.b.c> chartDataSets = new ArrayList<>();
    public int maxVisibleValueCount = 60;
    public boolean pinchZoomEnabled = false;
    public String fontFileName = "OpenSans-Regular.ttf";
    public float xAxisLineWidth = 1f;
    public float leftAxisTextSize = 15f;
    public float leftAxisMinimum = 0f;
    public float rightAxisTextSize = 15f;
    public float rightAxisMinimum = 0f;
    /**
     * An empty string turns the grid background off in setUpCommons. Any other value must be a
     * color Color.parseColor accepts, such as #ffffff.
     */
    public String gridBackgroundColor = "#ffffff";
    public String descriptionText = "";
    /**
     * Label maps keyed by the float value's string form, so 3.0f is looked up as "3.0".
     * loadAxisLabels fills them.
     */
    private HashMap<String,String> xAxisLabels = new HashMap<>();
    private HashMap<String,String> leftAxisLabels = new HashMap<>();
    private HashMap<String,String> rightAxisLabels = new HashMap<>();

    /**
     * When this is set, it is asked first for every axis label; setupAxisFormatters shows the
     * fallbacks.
     */
    private AxisValueFormatter axisValueFormatter = null;

    /**
     * animateChart reads this: "x", "y" or "xy" in any case. An animationDuration of -1 turns
     * animation off.
     */
    public String animationAxis = "x";
    public int animationDuration = 2500;
    private boolean enabled;

    /**
     * Takes the JSON text, or an empty string to let ChartHelper resolve one keyed by this class's
     * simple name.
     */
    public DataChartView(Context context,String jsonUrl) {
        super(context);
        this.enabled = true;
        init(context,jsonUrl, null);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.AudLineChart, 0, 0);
        a.recycle();
    }

    /**
     * tag is set before resolveSource because it is the key passed there and the log tag used
     * later. loadFields runs before loadAxisLabels, and both are skipped when no JSON text is
     * found, which leaves every default and empty label maps. The formatters are installed either
     * way.
     */
    private void init(Context ctx, String jsonUrl, AttributeSet attrs) {
        this.context = ctx;
        this.tag = this.getClass().getSimpleName();
        NetHelper helper = new NetHelper(ctx);
        ChartHelper chartHelper = ChartHelper.getInstance();
        String views = jsonUrl;
        if (TextUtils.isEmpty(jsonUrl)) {
            views = chartHelper.resolveSource(ctx, helper, tag);
        }
        if (!TextUtils.isEmpty(views)) {
            loadFields(helper, views);
            loadAxisLabels(helper, views);
        }

        setupAxisFormatters();

        if (attrs != null) {
            applyStyle(ctx, attrs);
        }
    }

    /**
     * Installs one formatter per axis. Each asks axisValueFormatter first when it is set. A null
     * or empty answer falls back to that axis's label map, and a missing or empty label falls back
     * to the value printed as a float, so 2.5 gives "2.5". The field is read at every call, so a
     * formatter set after construction still takes effect.
     */
    private void setupAxisFormatters() {
        getXAxis().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a axis) {
                String result = "";
                if (axisValueFormatter==null) {
                    // The lookup key uses the same float-to-string form as loadAxisLabels, so a
                    // label matches only when both floats print the same.
                    if (!TextUtils.isEmpty(xAxisLabels.get(""+value))) {
                        result = xAxisLabels.get(""+value);
                    } else {
                        result = value + "";
                    }
                } else {
                    result = axisValueFormatter.getFormattedValue(AxisId.xAxis, value);
                    if (TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(xAxisLabels.get(""+value))) {
                            result = xAxisLabels.get(""+value);
                        } else {
                            result = value + "";
                        }
                    }
                }
                return result;
            }
        });

        // Same order of fallbacks as the x axis, using the left-axis id and map.
        getAxisLeft().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a axis) {
                String result = "";
                if (axisValueFormatter==null) {
                    if (!TextUtils.isEmpty(leftAxisLabels.get(""+value))) {
                        result = leftAxisLabels.get(""+value);
                    } else {
                        result = value + "";
                    }
                } else {
                    result = axisValueFormatter.getFormattedValue(AxisId.yLeftAxis, value);
                    if (TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(leftAxisLabels.get(""+value))) {
                            result = leftAxisLabels.get(""+value);
                        } else {
                            result = value + "";
                        }
                    }
                }
                return result;
            }
        });

        // Same order of fallbacks again, using the right-axis id and map.
        getAxisRight().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a axis) {
                String result = "";
                if (axisValueFormatter==null) {
                    if (!TextUtils.isEmpty(rightAxisLabels.get(""+value))) {
                        result = rightAxisLabels.get(""+value);
                    } else {
                        result = value + "";
                    }
                } else {
                    result = axisValueFormatter.getFormattedValue(AxisId.yRightAxis, value);
                    if (TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(rightAxisLabels.get(""+value))) {
                            result = rightAxisLabels.get(""+value);
                        } else {
                            result = value + "";
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Copies the public fields onto the inherited chart and axes. It is called from load(), so it
     * uses the values loadFields left. A null typeface leaves the axes' typeface unchanged.
     */
    private void setUpCommons(Typeface tf) {
        // The description is shown only when descriptionText is non-empty.
        getDescription().d(!TextUtils.isEmpty(descriptionText));
        getDescription().a(descriptionText);
        getDescription().g(15f);

        setMaxVisibleValueCount(maxVisibleValueCount);
        setPinchZoom(pinchZoomEnabled);
        setDrawGridBackground(!TextUtils.isEmpty(gridBackgroundColor));
        if (!TextUtils.isEmpty(gridBackgroundColor))
            setGridBackgroundColor(Color.parseColor(gridBackgroundColor));

        com.github.a.a.d.i xAxis = getXAxis();
        xAxis.a(com.github.a.a.d.i.a.BOTTOM);
        if (tf!=null) xAxis.a(tf);
        xAxis.a(true);
        xAxis.d(true);
        xAxis.a(xAxisLineWidth);


        com.github.a.a.d.j leftAxis = getAxisLeft();
        if (tf!=null) leftAxis.a(tf);
        leftAxis.a(com.github.a.a.d.j.b.OUTSIDE_CHART);
        leftAxis.h(leftAxisTextSize);
        leftAxis.b(leftAxisMinimum);

        com.github.a.a.d.j rightAxis = getAxisRight();
        rightAxis.a(true);
        if (tf!=null) rightAxis.a(tf);
        rightAxis.a(8, false);
        rightAxis.h(rightAxisTextSize);
        rightAxis.b(rightAxisMinimum);
    }

    /**
     * Parses the argument as a JSON array of objects and turns each object into a map whose values
     * are stored as strings via getString. On a JSON error it prints the trace and returns the
     * maps built so far. For example, if the third element is not an object, the first two come
     * back; text that is not an array at all yields an empty list.
     */
    public ArrayList<HashMap<String,Object>> parseJsonList(String url) {
        ArrayList<HashMap<String,Object>> lst = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(url);
            for (int dataIdx=0; dataIdx<array.length(); dataIdx++) {
                JSONObject obj = array.getJSONObject(dataIdx);
                HashMap<String,Object> hashMap = new HashMap<>();
                Iterator iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = String.valueOf(iterator.next());
                    hashMap.put(key,obj.getString(key));
                }
                lst.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lst;
    }

    @Override
    public void load() {
        Typeface tf = ChartHelper.getInstance().loadTypeface(context,fontFileName);
        setUpCommons(tf);

        setDragEnabled(true);
        setScaleEnabled(true);
        getAxisRight().d(false);

        com.github.a.a.d.e l = getLegend();
        l.a(tf);
        // legendHorizontal selects the TOP/LEFT/HORIZONTAL constants; otherwise the legend gets
        // TOP/RIGHT/VERTICAL.
        if (legendHorizontal) {
            l.a(com.github.a.a.d.e.f.TOP);
            l.a(com.github.a.a.d.e.c.LEFT);
            l.a(com.github.a.a.d.e.d.HORIZONTAL);
        } else {
            l.a(com.github.a.a.d.e.f.TOP);
            l.a(com.github.a.a.d.e.c.RIGHT);
            l.a(com.github.a.a.d.e.d.VERTICAL);
        }

        l.a(7f);
        l.f(2f);
        l.b(true);
        l.a(true);
        l.b(true);

        com.github.a.a.e.h data = new com.github.a.a.e.h(chartDataSets);
        data.a(false);
        data.a(tf);
        data.b(8f);
        data.b(Color.WHITE);
        data.a(1.5f);

        setExtraBottomOffset(5f);
        // This is the inherited setData, not the ArrayList<ChartDataSet> overload further down.
        setData(data);

        invalidate();

        animateChart();
    }

    /**
     * Reads the "data" array. Each element gives a series name, a color, a bubbleSize and
     * "values", a nested JSON array text of {x, y} objects parsed by parseJsonList. Every point of
     * a series shares that series' bubbleSize, which is 12 when the key is missing or unreadable.
     * setData is called only when at least one series was read, so an empty "data" array leaves
     * chartDataSets as it was.
     */
    public void loadDataSets(NetHelper helper, String views) {
        entries.clear();
        ArrayList<HashMap<String,Object>> chartArr = helper.parseJsonList(views, "data");
        helper.getJsonValue(views, "data");
        ChartHelper chartHelper = ChartHelper.getInstance();
        for (HashMap<String,Object> map : chartArr) {
            String name = (String)map.get("name");
            String color = (String)map.get("color");
            String values = (String)map.get("values");
            float bubbleSize = chartHelper.parseFloat((String)map.get("bubbleSize"));
            // -420420 marks a value that could not be read
            if (bubbleSize==-420420) bubbleSize = 12f;
            ArrayList<HashMap<String,Object>> data = parseJsonList(values);
            ArrayList<com.github.a.a.e.j> dataPoints = new ArrayList<>();
            for (HashMap<String, Object> stringObjectHashMap : data) {
                float xValue = chartHelper.parseFloat((String) stringObjectHashMap.get("x"));
                float yValue = chartHelper.parseFloat((String) stringObjectHashMap.get("y"));
                dataPoints.add(new com.github.a.a.e.j(xValue,yValue,bubbleSize));
            }
            ChartDataSet dataSet = new ChartDataSet(name,color,dataPoints);
            entries.add(dataSet);
        }
        if (entries.size()>0) {
            setData(entries);
        }
    }

    /**
     * A duration of -1 or an empty animationAxis skips animation, and an axis other than x, y or
     * xy does nothing either. In the "xy" case the same duration is passed for both arguments.
     */
    public void animateChart() {
        if (animationDuration!=-1 && !TextUtils.isEmpty(animationAxis)) {
            if (animationAxis.equalsIgnoreCase("x")) this.a(animationDuration);
            else if (animationAxis.equalsIgnoreCase("y")) this.b(animationDuration);
            else if (animationAxis.equalsIgnoreCase("xy")) this.a(animationDuration,animationDuration);
        }
    }

    /**
     * Only fields whose modifier string is exactly "public" are set, so static or final public
     * fields are skipped. getDeclaredFields on the runtime class sees only that class's own
     * fields, not inherited ones. A String keeps its default when the JSON value is empty, a
     * number keeps its default when the parser returns the marker value, and a boolean is set
     * whenever a value is present.
     */
    public void loadFields(NetHelper helper, String views) {
        try {
            ChartHelper chartHelper = ChartHelper.getInstance();
            // every public field can be set from the JSON key of the same name
            Field[] fields = this.getClass().getDeclaredFields();
            int fieldSize = fields.length;
            // Snapshot of every public field after loading, logged as JSON at debug level.
            LinkedHashMap<String,Object> postMap = new LinkedHashMap<String,Object>();
            for (int fldIdx=0; fldIdx<fieldSize; fldIdx++) {
                Field field = fields[fldIdx];
                String modfiers = Modifier.toString(field.getModifiers());
                if (modfiers.equals("public")) {
                    String value = helper.getJsonValue(views,field.getName());
                    if (field.getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(value)) field.set(this,value);
                    }
                    else if (field.getType().equals(float.class)) {
                        float fValue = chartHelper.parseFloat(value);
                        if (fValue!=-420420) field.set(this,fValue);
                    } else if (field.getType().equals(double.class)) {
                        double dValue = chartHelper.parseDouble(value);
                        if (dValue!=-420420) field.set(this,dValue);
                    } else if (field.getType().equals(int.class)) {
                        int iValue = chartHelper.parseInt(value);
                        if (iValue!=-420420) field.set(this,iValue);
                    } else if (field.getType().equals(long.class)) {
                        long lValue = chartHelper.parseLong(value);
                        if (lValue!=-420420) field.set(this,lValue);
                    } else if (field.getType().equals(boolean.class)) {
                        boolean bValue = chartHelper.parseBoolean(value);
                        // A boolean keeps its default when its key is absent.
                        if (!TextUtils.isEmpty(value)) field.set(this,bValue);
                    }
                    postMap.put(field.getName(),field.get(this));
                }
            }
            JSONObject postData = new JSONObject(postMap);
            Log.d(tag,"Current datas "+postData.toString());
            // The "animate" and "animDuration" keys can trigger the same choice of inherited call
            // as animateChart, right away during construction. A parsed duration of -1 skips it.
            String animateSetup = helper.getJsonValue(views,"animate");
            int _duration = helper.parseIntSafe(helper.getJsonValue(views,"animDuration"));
            if (_duration!=-1 && !TextUtils.isEmpty(animateSetup)) {
                if (animateSetup.equalsIgnoreCase("x")) this.a(_duration);
                else if (animateSetup.equalsIgnoreCase("y")) this.b(_duration);
                else if (animateSetup.equalsIgnoreCase("xy")) this.a(_duration,_duration);
            }
            // This runs inside the try, so a failure here, such as a series color that
            // Color.parseColor rejects, is only logged.
            loadDataSets(helper,views);
        } catch (Exception e) {
            Log.e(tag,"Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three label maps from the "xAxisLabel", "leftAxisLabel" and "rightAxisLabel"
     * arrays, where each element gives a value and a label. The locals shadow the fields, so the
     * puts go through this. Empty labels are skipped, and a repeated value keeps the last label
     * read.
     */
    public void loadAxisLabels(NetHelper helper,String views) {
        xAxisLabels.clear();
        leftAxisLabels.clear();
        rightAxisLabels.clear();
        ArrayList<HashMap<String,Object>> xAxisLabels = helper.parseJsonList(views, "xAxisLabel");
        ChartHelper chartHelper = ChartHelper.getInstance();
        for (HashMap<String,Object> map : xAxisLabels){
            String key = chartHelper.parseFloat((String)map.get("value"))+"";
            String label = (String)map.get("label");
            if (!TextUtils.isEmpty(label)) this.xAxisLabels.put(key,label);
        }
        ArrayList<HashMap<String,Object>> leftAxisLabels = helper.parseJsonList(views, "leftAxisLabel");
        for (HashMap<String,Object> map : leftAxisLabels){
            String key = chartHelper.parseFloat((String)map.get("value"))+"";
            String label = (String)map.get("label");
            if (!TextUtils.isEmpty(label)) this.leftAxisLabels.put(key,label);
        }
        ArrayList<HashMap<String,Object>> rightAxisLabels = helper.parseJsonList(views, "rightAxisLabel");
        for (HashMap<String,Object> map : rightAxisLabels){
            String key = chartHelper.parseFloat((String)map.get("value"))+"";
            String label = (String)map.get("label");
            if (!TextUtils.isEmpty(label)) this.rightAxisLabels.put(key,label);
        }
    }

    /**
     * Passing null goes back to label maps and plain numbers only. No redraw is requested here.
     */
    public void setAudChartAxisValueFormatter(AxisValueFormatter axisValueFormatter) {
        this.axisValueFormatter = axisValueFormatter;
    }

    /**
     * Clears chartDataSets and builds one library set per entry, in order, from the entry's points
     * and name. Each entry's color must be a string Color.parseColor accepts.
     */
    public void setData(ArrayList<ChartDataSet> entries) {
        chartDataSets.clear();
        for (int a=0;a<entries.size();a++) {
            ChartDataSet entry = entries.get(a);
            com.github.a.a.e.i set = new com.github.a.a.e.i(entry.getEntries(),entry.getName());
            set.b(false);
            set.b(Color.parseColor(entry.getColor()));
            set.a(true);
            chartDataSets.add(set);
        }
    }
}
