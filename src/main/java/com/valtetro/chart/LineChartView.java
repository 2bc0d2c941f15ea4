/*
 * Builds a line chart from a JSON configuration string passed to the constructor, or from
 * ChartHelper.resolveSource when that string is empty. Construction runs init, which copies
 * matching JSON keys into the public fields by reflection, turns the "data" list into line data
 * sets, and fills three label maps keyed by axis value. It then installs axis formatters that read
 * those maps each time a label is drawn. Nothing is drawn until load() applies the fields to the
 * chart, hands over dataSets and starts the configured animation.
 */
package com.valtetro.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valtetro.chart.data.LineData;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;
import com.github.a.a.d.a;
import com.github.a.a.e.p;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must construct the view first, which parses the configuration, and then call load() to
 * put that state on screen.
 */
public class LineChartView extends com.github.a.a.c.f implements Loadable<LineData> {
    private String tagName;
    private Context context;

    /**
     * Holds the sets built by setData from parsed LineData; load() wraps this list as the chart
     * data. It is package-private, so the reflective config loader never treats it as a setting.
     */
    ArrayList<com.github.a.a.h.b.f> dataSets = new ArrayList<>();

    /**
     * Every field declared plain public below is a setting: a JSON key with the same name
     * overrides its default in loadConfig. For example, {"leftAxisTextSize":"12"} replaces the
     * default 15.
     */
    public int maxVisibleValueCount = 60;
    public boolean pinchZoom = false;
    public String fontName = "OpenSans-Regular.ttf";
    public float xAxisGranularity = 1f;
    public float leftAxisTextSize = 15f;
    public float leftAxisMinimum = 0f;
    public float rightAxisTextSize = 15f;
    public float rightAxisMinimum = 0f;
    public String gridBackgroundColor = "#ffffff";
    public String description = "";
    public boolean legendOnBottom = true;
    /**
     * The three label maps are keyed by the string form of a float, such as "3.0", so lookups in
     * the formatters match keys written by loadAxisLabels.
     */
    private HashMap<String, String> xAxisLabels = new HashMap<>();
    private HashMap<String, String> leftAxisLabels = new HashMap<>();
    private HashMap<String, String> rightAxisLabels = new HashMap<>();
    private AxisValueFormatter axisFormatter = null;
    public String animationAxis = "x";
    public int animationDuration = 2500;
    private boolean enabled = true;

    public LineChartView(Context context, String chartDataUrl) {
        super(context);
        init(context, chartDataUrl, null);
    }

    /**
     * Obtains the AudLineChart styled attributes and recycles them at once, so no XML attribute
     * changes any field.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudLineChart, 0, 0).recycle();
    }

    /**
     * The data argument is treated as the configuration content itself; both loadConfig and
     * loadAxisLabels read their keys from it.
     */
    private void init(Context context, String data, AttributeSet attrs) {
        this.context = context;
        tagName = this.getClass().getSimpleName();

        NetHelper nh = new NetHelper(context);
        ChartHelper ch = ChartHelper.getInstance();

        // An empty argument is replaced by what ChartHelper resolves for this class's simple name.
        // If that is empty too, no config or labels load and every field keeps its default.
        data = (TextUtils.isEmpty(data)) ? ch.resolveSource(context, nh, tagName) : data;

        // Config loads before labels; loadConfig also builds dataSets, so a failure inside it does
        // not prevent the labels from loading.
        if (!TextUtils.isEmpty(data)) {
            loadConfig(nh, data);
            loadAxisLabels(nh, data);
        }
        // Formatters are installed even when nothing was loaded. They read the maps and
        // axisFormatter only when formatting, so labels or a formatter set later still take
        // effect.
        setupAxisFormatters();

        if (attrs != null) {
            applyStyle(context, attrs);
        }
    }

    /**
     * All three formatters use the same precedence: the custom AxisValueFormatter, then the label
     * map, then the plain number. For example, with no formatter and no label for 2.0, the x axis
     * shows "2.0".
     */
    private void setupAxisFormatters() {
        getXAxis().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valueStr;
                // "" + value gives Java's float string, so 3f looks up the key "3.0". A JSON label
                // written as "3" or "3.0" matches, because loadAxisLabels normalises it the same
                // way.
                if (axisFormatter == null) {
                    valueStr = !TextUtils.isEmpty(xAxisLabels.get("" + value)) ? xAxisLabels.get("" + value) : "" + value;
                } else {
                    // An empty result from the custom formatter falls back to the map lookup
                    // rather than producing a blank label.
                    valueStr = axisFormatter.getFormattedValue(AxisId.xAxis, value);
                    if (TextUtils.isEmpty(valueStr)) {
                        valueStr = !TextUtils.isEmpty(xAxisLabels.get("" + value)) ? xAxisLabels.get("" + value) : "" + value;
                    }
                }
                return valueStr;
            }
        });

        getAxisLeft().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valueStr;
                if (axisFormatter == null) {
                    valueStr = !TextUtils.isEmpty(leftAxisLabels.get("" + value)) ? leftAxisLabels.get("" + value) : "" + value;
                } else {
                    valueStr = axisFormatter.getFormattedValue(AxisId.yLeftAxis, value);
                    if (TextUtils.isEmpty(valueStr)) {
                        valueStr = !TextUtils.isEmpty(leftAxisLabels.get("" + value)) ? leftAxisLabels.get("" + value) : "" + value;
                    }
                }
                return valueStr;
            }
        });

        getAxisRight().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, a axis) {
                String valueStr;
                if (axisFormatter == null) {
                    valueStr = !TextUtils.isEmpty(rightAxisLabels.get("" + value)) ? rightAxisLabels.get("" + value) : "" + value;
                } else {
                    valueStr = axisFormatter.getFormattedValue(AxisId.yRightAxis, value);
                    if (TextUtils.isEmpty(valueStr)) {
                        valueStr = !TextUtils.isEmpty(rightAxisLabels.get("" + value)) ? rightAxisLabels.get("" + value) : "" + value;
                    }
                }
                return valueStr;
            }
        });
    }

    /**
     * Applies the configurable fields to the chart. It runs during load(), so values set on the
     * public fields before load() are the ones used.
     */
    private void setUpCommons(Typeface typeface) {
        getDescription().d(!TextUtils.isEmpty(description));
        getDescription().a(description);
        getDescription().g(18f);

        setMaxVisibleValueCount(maxVisibleValueCount);
        setPinchZoom(pinchZoom);
        // An empty colour disables the grid background and skips Color.parseColor, which throws on
        // an empty or unknown colour string.
        setDrawGridBackground(!TextUtils.isEmpty(gridBackgroundColor));
        if (!TextUtils.isEmpty(gridBackgroundColor))
            setGridBackgroundColor(Color.parseColor(gridBackgroundColor));

        com.github.a.a.d.i xAxis = getXAxis();
        xAxis.a(com.github.a.a.d.i.a.BOTTOM);
        // A null typeface leaves the axis font as it was; the same check guards each axis.
        if (typeface != null)
            xAxis.a(typeface);
        xAxis.a(false);
        xAxis.a(xAxisGranularity);
        xAxis.a(7);

        com.github.a.a.d.j leftAxis = getAxisLeft();
        if (typeface != null)
            leftAxis.a(typeface);
        leftAxis.a(8, false);
        leftAxis.a(com.github.a.a.d.j.b.OUTSIDE_CHART);
        leftAxis.h(leftAxisTextSize);
        leftAxis.b(leftAxisMinimum);

        com.github.a.a.d.j rightAxis = getAxisRight();
        rightAxis.a(false);
        if (typeface != null)
            rightAxis.a(typeface);
        rightAxis.a(8, false);
        rightAxis.h(rightAxisTextSize);
        rightAxis.b(rightAxisMinimum);

        com.github.a.a.d.e legend = getLegend();
        legend.a(7f);
        legend.f(2f);
        legend.b(true);
        legend.a(true);
        legend.b(true);

        // legendOnBottom picks the BOTTOM, LEFT, HORIZONTAL layout when true and TOP, RIGHT,
        // VERTICAL when false.
        if (legendOnBottom) {
            legend.a(com.github.a.a.d.e.f.BOTTOM);
            legend.a(com.github.a.a.d.e.c.LEFT);
            legend.a(com.github.a.a.d.e.d.HORIZONTAL);
        } else {
            legend.a(com.github.a.a.d.e.f.TOP);
            legend.a(com.github.a.a.d.e.c.RIGHT);
            legend.a(com.github.a.a.d.e.d.VERTICAL);
        }
    }

    /**
     * Each row object becomes a map whose values pass through getString, so numbers turn into
     * strings; {"x":1,"y":2.5} becomes x="1", y="2.5". This is why loadDataSets casts every value
     * to String. On a JSON error the rows parsed so far are returned, or an empty list if the
     * array itself cannot be parsed.
     */
    public ArrayList<HashMap<String, Object>> parseJsonRows(String response) {
        ArrayList<HashMap<String, Object>> valueList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                    String key = String.valueOf(iter.next());
                    String value = object.getString(key);
                    map.put(key, value);
                }
                valueList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return valueList;
    }

    /**
     * Styles, fills and animates the chart from state set during construction. If no data set was
     * parsed, the chart receives an empty list.
     */
    @Override
    public void load() {
        // The grid background is turned off here, but setUpCommons runs later and sets it again
        // from gridBackgroundColor, so that later call decides.
        setDrawGridBackground(false);
        setDrawBorders(false);

        getAxisLeft().d(false);
        getAxisRight().b(false);
        getAxisRight().a(false);
        getXAxis().b(false);
        getXAxis().a(false);

        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);

        setExtraBottomOffset(5f);
        setUpCommons(ChartHelper.getInstance().loadTypeface(context, fontName));

        // A new chart data object wraps the current dataSets on every call, so sets replaced
        // through setData appear on the next load().
        setData(new com.github.a.a.e.o(dataSets));
        invalidate();
        applyAnimation();
    }

    /**
     * Reads the "data" array. Each element names a line, its colours, dash flag, width, and a
     * "values" string holding a JSON array of {x, y} points.
     */
    public void loadDataSets(NetHelper nh, String data) {
        ArrayList<HashMap<String, Object>> dataList = nh.parseJsonList(data, "data");
        ArrayList<LineData> lineDataList = new ArrayList<>();
        ChartHelper ch = ChartHelper.getInstance();

        for (HashMap<String, Object> object : dataList) {
            String name = (String) object.get("dataSetName");
            String lineColor = (String) object.get("lineColor");
            String circleColor = (String) object.get("circleColor");
            String values = (String) object.get("values");
            // A missing dashedLine key gives Boolean.parseBoolean(null), which is false.
            boolean dashedLine = Boolean.parseBoolean((String) object.get("dashedLine"));
            int lineWidth = nh.parseIntSafe((String) object.get("lineWidth"));

            // The values string is parsed a second time as its own JSON array, yielding one entry
            // per point in array order.
            ArrayList<HashMap<String, Object>> valueList = parseJsonRows(values);
            ArrayList<com.github.a.a.e.n> entries = new ArrayList<>();

            for (HashMap<String, Object> valueObject : valueList) {
                float x = ch.parseFloatSafe((String) valueObject.get("x"));
                float y = ch.parseFloatSafe((String) valueObject.get("y"));
                entries.add(new com.github.a.a.e.n(x, y));
            }

            LineData chartEntry = new LineData(name, lineColor, circleColor, entries, dashedLine, lineWidth);
            lineDataList.add(chartEntry);
        }

        // An empty "data" list leaves any earlier dataSets untouched instead of clearing them.
        if (lineDataList.size() > 0)
            setData(lineDataList);
    }

    /**
     * A duration of -1 or an empty axis disables animation. The axis is matched without regard to
     * case against "x", "y" and "xy"; any other value also skips animation.
     */
    public void applyAnimation() {
        if (animationDuration != -1 && !TextUtils.isEmpty(animationAxis)) {
            if (animationAxis.equalsIgnoreCase("x")) {
                a(animationDuration);
            } else if (animationAxis.equalsIgnoreCase("y")) {
                b(animationDuration);
            } else if (animationAxis.equalsIgnoreCase("xy")) {
                a(animationDuration, animationDuration);
            }
        }
    }

    /**
     * Copies JSON values into this object's public fields by name, then builds the data sets from
     * the same string.
     */
    public void loadConfig(NetHelper nh, String data) {
        try {
            ChartHelper ch = ChartHelper.getInstance();
            Field[] fields = getClass().getDeclaredFields();

            LinkedHashMap<String, Object> globalPref = new LinkedHashMap<>();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String modifier = Modifier.toString(field.getModifiers());
                // The modifier text must be exactly "public", so a public static or final field is
                // not configured, and neither are private or package-private fields.
                if (modifier.equals("public")) {

                    // The JSON key is the field name, such as "animationDuration" or
                    // "legendOnBottom".
                    String value = nh.getJsonValue(data, field.getName());
                    if (field.getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(value))
                            field.set(this, value);
                    } else if (field.getType().equals(float.class)) {
                        float dt = ch.parseFloatSafe(value);
                        // A parse result equal to -420420 leaves the field at its default. The
                        // same comparison guards the double, int and long branches.
                        if (dt != -420420f)
                            field.set(this, dt);
                    } else if (field.getType().equals(double.class)) {
                        double dt = ch.parseDoubleSafe(value);
                        if (dt != -420420.0)
                            field.set(this, dt);
                    } else if (field.getType().equals(int.class)) {
                        int dt = ch.parseIntSafe(value);
                        if (dt != -420420)
                            field.set(this, dt);
                    } else if (field.getType().equals(long.class)) {
                        long lg = ch.parseLongSafe(value);
                        if (lg != -420420L)
                            field.set(this, lg);
                    } else if (field.getType().equals(boolean.class)) {
                        // A boolean keeps its default when its key is absent, like the other types.
                        if (!TextUtils.isEmpty(value))
                            field.set(this, ch.parseBooleanSafe(value));
                    }
                    // Records the value each field ends up with, default or overridden, for the
                    // debug log below.
                    globalPref.put(field.getName(), field.get(this));
                }
            }

            JSONObject mJson = new JSONObject(globalPref);
            Log.d(tagName, "Current datas " + mJson.toString());

            // Runs only after every field is processed. An exception in any earlier step skips
            // data-set loading entirely.
            loadDataSets(nh, data);
        } catch (Exception e) {
            Log.e(tagName, "Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all three label maps from the xAxisLabel, leftAxisLabel and rightAxisLabel lists;
     * an element with an empty label is skipped. Clearing first means a key absent from this
     * response loses any earlier label.
     */
    public void loadAxisLabels(NetHelper nh, String response) {
        xAxisLabels.clear();
        leftAxisLabels.clear();
        rightAxisLabels.clear();

        ArrayList<HashMap<String, Object>> xLabels = nh.parseJsonList(response, "xAxisLabel");
        ChartHelper ch = ChartHelper.getInstance();
        for (HashMap<String, Object> object : xLabels) {
            // The key is normalised through a float parse, so "3" becomes "3.0" to match the
            // formatter lookup.
            String key = "" + ch.parseFloatSafe((String) object.get("value"));
            String value = (String) object.get("label");
            if (!TextUtils.isEmpty(value))
                xAxisLabels.put(key, value);
        }

        ArrayList<HashMap<String, Object>> leftLabels = nh.parseJsonList(response, "leftAxisLabel");
        for (HashMap<String, Object> object : leftLabels) {
            String key = "" + ch.parseFloatSafe((String) object.get("value"));
            String value = (String) object.get("label");
            if (!TextUtils.isEmpty(value))
                leftAxisLabels.put(key, value);
        }

        ArrayList<HashMap<String, Object>> rightLabels = nh.parseJsonList(response, "rightAxisLabel");
        for (HashMap<String, Object> object : rightLabels) {
            String key = "" + ch.parseFloatSafe((String) object.get("value"));
            String value = (String) object.get("label");
            if (!TextUtils.isEmpty(value))
                rightAxisLabels.put(key, value);
        }
    }

    /**
     * Passing null returns the formatters to map-only lookup.
     */
    public void setAudChartAxisValueFormatter(AxisValueFormatter formatter) {
        axisFormatter = formatter;
    }

    /**
     * Replaces every set with one built per LineData, keeping the input order. Color.parseColor
     * throws on an unreadable line or circle colour; during loadConfig that ends the load with
     * only the sets added before it.
     */
    public void setData(ArrayList<LineData> entries) {
        dataSets.clear();

        for (int i = 0; i < entries.size(); i++) {
            LineData chartEntry = entries.get(i);
            p set = new p(chartEntry.getEntries(), chartEntry.getName());

            set.b(Color.parseColor(chartEntry.getLineColor()));
            set.g(Color.parseColor(chartEntry.getCircleColor()));
            set.f((float) chartEntry.getLineWidth());

            if (chartEntry.isDashed())
                set.a(10f, 10f, 0f);

            // A dash interval is applied only when isDashed is true; otherwise the line stays
            // solid.
            dataSets.add(set);
        }
    }

}
