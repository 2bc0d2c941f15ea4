/*
 * Builds a scatter chart from a JSON config string and draws it when load() is called. The
 * constructor runs initChart, which copies config values onto the public settings fields by
 * reflection, turns the "data" array into ChartData series and then data sets, reads per-axis
 * label tables, and installs label formatters for the three axes. load() later applies the
 * settings to the description, grid, axes and legend, wraps the prepared data sets into the chart
 * data and calls applyZoom. The settings fields, seriesList, dataSets and the label maps are the
 * state these steps share, so load() only shows what initChart prepared.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valtetro.chart.data.ChartData;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;
import com.github.a.a.e.x;
import com.github.a.a.e.y;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScatterChart extends com.github.a.a.c.j implements Loadable<ChartData> {
    /**
     * Series parsed by loadSeries; cleared at the start of each loadSeries call.
     */
    ArrayList<ChartData> seriesList = new ArrayList<ChartData>();
    /**
     * Built from seriesList by setData(ArrayList) and wrapped by load(); the order follows the
     * series order in the config.
     */
    ArrayList<com.github.a.a.h.b.k> dataSets = new ArrayList<>();
    /**
     * Each public field here can be overwritten by the config key of the same name in
     * loadConfigFields; the initial values stay when a key is absent or unparsable.
     */
    public int maxVisibleValueCount = 60;
    public boolean pinchZoomEnabled = false;
    public String fontFileName = "OpenSans-Regular.ttf";

    public float xAxisGranularity = 1.0f;
    public float leftAxisOffset = 15.0f;
    public float leftAxisMinimum = 0.0f;
    public String gridBackgroundColor = "#ffffff";
    public String descriptionText = "";
    public boolean legendHorizontal = true;
    private Context context;
    private String tag;

    /**
     * Keys are label values written as float strings, e.g. "2.0", so they match the ""+value
     * lookup in the formatters.
     */
    private HashMap<String, String> xAxisLabels = new HashMap<String, String>();
    private HashMap<String, String> leftAxisLabels = new HashMap<String, String>();
    private HashMap<String, String> rightAxisLabels = new HashMap<String, String>();
    /**
     * When set, consulted first by every axis formatter; when null, labels come only from the maps
     * or the raw number.
     */
    private AxisValueFormatter axisFormatter = null;
    public String scrollAxis = "x"; //can be "x" or "y" or "xy"
    /**
     * A value of -1 makes applyZoom do nothing.
     */
    public int animationDuration = 2500;
    private boolean ready = true;

    public float rightAxisOffset = 15f;
    public float rightAxisMinimum = 0f;

    /**
     * Field initializers have already run here, after super(context), so initChart overwrites real
     * defaults rather than zeros.
     */
    public ScatterChart(Context context, String config) {
        super(context);
        initChart(context, config, null);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudLineChart, 0, 0);
        a.recycle();
    }

    /**
     * ScatterChart(Context, String) passes null attrs, so applyStyle is skipped on that path. An
     * empty config falls back to helper.loadDefaultConfig with the class's simple name as tag.
     */
    private void initChart(final Context context, String config, AttributeSet attrs) {
        this.context = context;
        tag = getClass().getSimpleName();
        NetHelper reader = new NetHelper(context);
        ChartHelper helper = ChartHelper.getInstance();
        if (TextUtils.isEmpty(config))
            config = helper.loadDefaultConfig(context, reader, tag);
        // If both the given and the default config are empty, fields keep their defaults and no
        // series or labels are loaded; the formatters are still installed.
        if (!TextUtils.isEmpty(config)) {
            loadConfigFields(reader, config);
            loadAxisLabels(reader, config);
        }
        // The formatters read the label maps and axisFormatter each time they are called, so later
        // changes to either take effect on the next call.
        setupAxisFormatters();
        if (attrs != null)
            applyStyle(context, attrs);
    }

    private void setupAxisFormatters() {
        // Lookup order: axisFormatter's result if non-empty, then the xAxisLabels entry for the
        // value, then the value itself. E.g. value 3.0 with no formatter and no label gives "3.0";
        // with xAxisLabels {"3.0":"Mar"} it gives "Mar".
        getXAxis().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a dataSetIndex) {
                String strVal = "";
                if (axisFormatter == null) {
                    if (!TextUtils.isEmpty(xAxisLabels.get("" + value)))
                        strVal = xAxisLabels.get("" + value);
                    else
                        strVal = "" + value;
                } else {
                    strVal = axisFormatter.getFormattedValue(AxisId.xAxis, value);
                    if (TextUtils.isEmpty(strVal)) {
                        if (!TextUtils.isEmpty(xAxisLabels.get("" + value)))
                            strVal = xAxisLabels.get("" + value);
                        else
                            strVal = "" + value;
                    }
                }
                return strVal;
            }
        });

        // Same lookup order as the x axis, using AxisId.yLeftAxis and leftAxisLabels.
        getAxisLeft().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a dataSetIndex) {
                String strVal = "";
                if (axisFormatter == null) {
                    if (!TextUtils.isEmpty(leftAxisLabels.get("" + value)))
                        strVal = leftAxisLabels.get("" + value);
                    else
                        strVal = "" + value;
                } else {
                    strVal = axisFormatter.getFormattedValue(AxisId.yLeftAxis, value);
                    if (TextUtils.isEmpty(strVal)) {
                        if (!TextUtils.isEmpty(leftAxisLabels.get("" + value)))
                            strVal = leftAxisLabels.get("" + value);
                        else
                            strVal = "" + value;
                    }
                }
                return strVal;
            }
        });

        // Same order again, with AxisId.yRightAxis and rightAxisLabels.
        getAxisRight().a(new com.github.a.a.f.d() {
            @Override
            public String a(float value, com.github.a.a.d.a dataSetIndex) {
                String strVal = "";
                if (axisFormatter == null) {
                    if (!TextUtils.isEmpty(rightAxisLabels.get("" + value)))
                        strVal = rightAxisLabels.get("" + value);
                    else
                        strVal = "" + value;
                } else {
                    strVal = axisFormatter.getFormattedValue(AxisId.yRightAxis, value);
                    if (TextUtils.isEmpty(strVal)) {
                        if (!TextUtils.isEmpty(rightAxisLabels.get("" + value)))
                            strVal = rightAxisLabels.get("" + value);
                        else
                            strVal = "" + value;
                    }
                }
                return strVal;
            }
        });
    }

    /**
     * Applies the settings fields to the description, grid, axes and legend; when typeface is
     * null, each typeface call is skipped.
     */
    private void setUpCommons(Typeface typeface) {
        getDescription().d(!TextUtils.isEmpty(descriptionText));
        getDescription().a(descriptionText);
        getDescription().g(20f);
        setMaxVisibleValueCount(maxVisibleValueCount);
        setPinchZoom(pinchZoomEnabled);

        // The grid background is drawn only when gridBackgroundColor is non-empty.
        setDrawGridBackground(!TextUtils.isEmpty(gridBackgroundColor));
        setGridBackgroundColor(Color.parseColor(gridBackgroundColor));

        com.github.a.a.d.i xAxis = getXAxis();
        xAxis.a(com.github.a.a.d.i.a.BOTTOM);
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
        // leftAxisOffset and leftAxisMinimum come from config via loadConfigFields, defaulting to
        // 15 and 0.
        leftAxis.h(leftAxisOffset);
        leftAxis.b(leftAxisMinimum);


        com.github.a.a.d.j rightAxis = getAxisRight();
        rightAxis.a(false);
        if (typeface != null)
            rightAxis.a(typeface);
        rightAxis.a(8, false);
        // rightAxisOffset and rightAxisMinimum follow the same config rule, also defaulting to 15
        // and 0.
        rightAxis.h(rightAxisOffset);
        rightAxis.b(rightAxisMinimum);


        com.github.a.a.d.e l = getLegend();
        // modify the legend ...
        l.a(7f);
        l.f(2f);

        l.b(true);
        l.a(true);
        l.b(true);

        setExtraBottomOffset(5f);
        // legendHorizontal, settable from config, chooses between a bottom-left horizontal legend
        // and a top-right vertical one.
        if (legendHorizontal) { // horizontal
            l.a(com.github.a.a.d.e.f.BOTTOM);
            l.a(com.github.a.a.d.e.c.LEFT);
            l.a(com.github.a.a.d.e.d.HORIZONTAL);
            l.a(true);
        } else { //vertical
            l.a(com.github.a.a.d.e.f.TOP);
            l.a(com.github.a.a.d.e.c.RIGHT);
            l.a(com.github.a.a.d.e.d.VERTICAL);
        }
    }

    /**
     * Parses a JSON array of objects into one map per object, reading every value with getString,
     * so numbers become strings: [{"x":1,"y":2}] gives one map {x="1", y="2"}. Text that is not a
     * JSON array gives an empty list; an element that is not an object stops parsing and keeps the
     * maps already added.
     */
    public ArrayList<HashMap<String, Object>> parseJsonList(String config) {
        ArrayList<HashMap<String, Object>> tables = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                Iterator<String> idTag = jsonObject.keys();
                while (idTag.hasNext()) {
                    String key = String.valueOf(idTag.next());
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
                tables.add(map);
            }
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }
        return tables;
    }

    @Override
    public void load() {
        ChartHelper helper = ChartHelper.getInstance();
        // Every use of typeface below checks it for null.
        Typeface typeface = helper.loadTypeface(context, fontFileName);
        setUpCommons(typeface);

        setMaxHighlightDistance(50f);
        setDragEnabled(true);
        setScaleEnabled(true);
        com.github.a.a.d.j rightAxis = getAxisRight();
        rightAxis.d(false);

        // Wraps the current dataSets; if loadSeries found no series, this is whatever setData last
        // built, which is empty after a fresh construction.
        x data = new x(dataSets);
        if (typeface != null)
            data.a(typeface);
        setData(data);
        invalidate();
        applyZoom();
    }

    /**
     * Reads the config's "data" array; each item gives name, color, shape, shapeSize and a
     * "values" array of {x, y} points. Each item becomes one ChartData, and setData then turns the
     * series into data sets.
     */
    public void loadSeries(NetHelper reader, String config) {
        seriesList.clear();
        ArrayList<HashMap<String, Object>> dataList = reader.parseJsonList(config, "data");
        reader.getJsonValue(config, "data");
        ChartHelper helper = ChartHelper.getInstance();
        for (HashMap<String, Object> item : dataList) {
            String title = (String) item.get("name");
            String color = (String) item.get("color");
            String shape = (String) item.get("shape");
            // String.valueOf accepts whatever object the reader stored; a missing key gives
            // "null", which parseJsonList below turns into an empty point list.
            String value = String.valueOf(item.get("values"));

            float size = helper.parseFloatOrDefault((String) item.get("shapeSize"));
            // The same -420420 check guards the numeric settings in loadConfigFields; here the
            // fallback size is 5.
            if (size == -420420.0f)
                size = 5;

            ArrayList<HashMap<String, Object>> valuesList = parseJsonList(value);

            ArrayList<com.github.a.a.e.n> values = new ArrayList<>();
            for (HashMap<String, Object> valueItem : valuesList) {
                float x = helper.parseFloatOrDefault((String) valueItem.get("x"));
                float y = helper.parseFloatOrDefault((String) valueItem.get("y"));
                values.add(new com.github.a.a.e.n(x, y));
            }
            ChartData series = new ChartData(title, color, shape, size, values);
            seriesList.add(series);
        }

        //update & layout datasets
        if (seriesList.size() > 0)
            setData(seriesList);
    }

    /**
     * Acts only when animationDuration is not -1 and scrollAxis is non-empty. scrollAxis matches
     * "x", "y" or "xy" ignoring case, and any other value does nothing; the "xy" case passes the
     * same duration twice.
     */
    public void applyZoom() {
        if (animationDuration != -1 && !TextUtils.isEmpty(scrollAxis)) {
            if (scrollAxis.equalsIgnoreCase("x")) {
                a(animationDuration);
            } else if (scrollAxis.equalsIgnoreCase("y")) {
                b(animationDuration);
            } else if (scrollAxis.equalsIgnoreCase("xy")) {
                a(animationDuration, animationDuration);
            }
        }
    }

    /**
     * Assigns config values by field name to this class's own declared fields whose modifier
     * string is exactly "public": with config {"animationDuration":"1000"} the int field becomes
     * 1000. Static or final public fields, private fields and superclass fields are skipped. Empty
     * strings leave String and boolean fields alone, and a numeric field is left alone when its
     * parse gives -420420.
     */
    public void loadConfigFields(NetHelper reader, String config) {
        try {
            ChartHelper helper = ChartHelper.getInstance();
            Field[] fields = this.getClass().getDeclaredFields();
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            Field field;
            for (int i = 0; i < fields.length; i++) {
                field = fields[i];
                //check field modifier
                String modifiers = Modifier.toString(field.getModifiers());
                if (modifiers.equals("public")) {
                    String value = reader.getJsonValue(config, field.getName());
                    //set field value
                    if (field.getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(value))
                            field.set(this, value);
                    } else if (field.getType().equals(float.class)) {
                        float parsed = helper.parseFloatOrDefault(value);
                        if (parsed != -420420.0f)
                            field.set(this, parsed);
                    } else if (field.getType().equals(double.class)) {
                        double parsed = helper.parseDouble(value);
                        if (parsed != -420420.0)
                            field.set(this, parsed);
                    } else if (field.getType().equals(int.class)) {
                        int parsed = helper.parseInt(value);
                        if (parsed != -420420)
                            field.set(this, parsed);
                    } else if (field.getType().equals(long.class)) {
                        long parsed = helper.parseLong(value);
                        if (parsed != -420420L)
                            field.set(this, parsed);
                    } else if (field.getType().equals(boolean.class)) {
                        // A boolean keeps its default when its key is absent.
                        if (!TextUtils.isEmpty(value))
                            field.set(this, helper.parseBoolean(value));
                    }
                    //save final value
                    map.put(field.getName(), field.get(this));
                }
            }

            JSONObject jsonObject = new JSONObject(map);
            Log.d(tag, "Current datas " + jsonObject.toString());

            //load series
            loadSeries(reader, config);

        } catch (Exception e) {
            Log.e(tag, "Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * Fills the three label maps from the "xAxisLabel", "leftAxisLabel" and "rightAxisLabel"
     * arrays of {value, label} items. Each value is parsed to float and turned back into a string,
     * so "2" and "2.00" both become key "2.0", matching the formatters' ""+value lookup. Items
     * with empty labels are skipped, and a repeated value keeps the last label.
     */
    public void loadAxisLabels(NetHelper reader, String config) {
        // Cleared first so a second call replaces the labels instead of merging them.
        xAxisLabels.clear();
        leftAxisLabels.clear();
        rightAxisLabels.clear();

        ArrayList<HashMap<String, Object>> items = reader.parseJsonList(config, "xAxisLabel");
        ChartHelper helper = ChartHelper.getInstance();

        for (HashMap<String, Object> item : items) {
            float val = helper.parseFloatOrDefault((String) item.get("value"));
            String value = val + "";
            String label = (String) item.get("label");
            if (!TextUtils.isEmpty(label))
                xAxisLabels.put(value, label);
        }

        items = reader.parseJsonList(config, "leftAxisLabel");
        for (HashMap<String, Object> item : items) {
            float val = helper.parseFloatOrDefault((String) item.get("value"));
            String value = val + "";
            String label = (String) item.get("label");
            if (!TextUtils.isEmpty(label))
                leftAxisLabels.put(value, label);
        }

        items = reader.parseJsonList(config, "rightAxisLabel");
        for (HashMap<String, Object> item : items) {
            float val = helper.parseFloatOrDefault((String) item.get("value"));
            String value = val + "";
            String label = (String) item.get("label");
            if (!TextUtils.isEmpty(label))
                rightAxisLabels.put(value, label);
        }

    }

    /**
     * Can be set after construction; the formatters read this field each time they run.
     */
    public void setAudChartAxisValueFormatter(AxisValueFormatter audChartAxisValueFormatter) {
        this.axisFormatter = audChartAxisValueFormatter;
    }

    /**
     * Rebuilds dataSets from scratch, one set per series in list order, carrying each series'
     * values and title; a null shape is not applied. Color.parseColor throws on a string it cannot
     * parse, which ends the loop part way through.
     */
    public void setData(ArrayList<ChartData> seriesList) {
        dataSets.clear();
        for (int i = 0; i < seriesList.size(); i++) {
            ChartData series = seriesList.get(i);
            y set1 = new y(series.getValues(), series.getTitle());
            if (series.getShape() != null)
                set1.a(series.getShape());
            set1.b(Color.parseColor(series.getSubtitle()));
            set1.d(series.getSize());
            dataSets.add(set1);
        }
    }
}
