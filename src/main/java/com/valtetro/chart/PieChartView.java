/*
 * Builds a pie chart whose settings and slices come from a JSON configuration string, or from
 * ChartHelper.resolveSource when that string is empty. During construction, init copies JSON keys
 * into the public fields by reflection and turns the "data" list into slice entries plus a
 * parallel list of slice colours. An unreadable colour falls back to a colour picked by a rolling
 * index. load() then applies the fields, combines the per-slice colours with extra colour values,
 * sets the data and starts the chosen animation.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.valtetro.chart.data.ChartEntry;
import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;
import com.github.a.a.e.s;
import com.github.a.a.e.t;
import com.github.a.a.e.u;
import com.github.a.a.k.a;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Callers must construct the view, which parses the configuration, before calling load() to
 * display it.
 */
public class PieChartView extends com.github.a.a.c.g implements Loadable<ChartEntry> {
    private Context context;
    private String tagName;

    /**
     * Every plain public field is a setting overridden by the JSON key of the same name in
     * loadConfig. For example, {"holeRadius":"50"} replaces 58.
     */
    public String centerText = "";
    public String holeColor = "#ffffff";
    public String transparentCircleColor = "#ffffff";
    public int transparentCircleAlpha = 110;
    public float holeRadius = 58f;
    public float transparentCircleRadius = 61f;
    public String textColor = "#ffffff";
    public float entryLabelSize = 12f;
    public String fontName = "OpenSans-Regular.ttf";
    public boolean legendOnBottom = true;

    public boolean halfPieChart = false;

    /**
     * Slices built by setData, index-aligned with the colors list below.
     */
    ArrayList<u> dataSets = new ArrayList<>();

    public PieChartView(Context context, String chartDataUrl) {
        super(context);
        init(context, chartDataUrl, null);
    }

    /**
     * Runs after loadConfig in init, so an XML halfPieChart value overrides the JSON one.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudPieChart, 0, 0);
        try {
            // These attributes defined in xml styles are accessible here.
            String chartDataUrl = a.getString(R.styleable.AudPieChart_chartDataUrl);

            if (!TextUtils.isEmpty(chartDataUrl))
                Toast.makeText(context, chartDataUrl, Toast.LENGTH_SHORT).show();
            halfPieChart = a.getBoolean(R.styleable.AudPieChart_halfPieChart, false);
        } finally {

            a.recycle();
        }
    }

    /**
     * The data argument is read as configuration content; an empty one is replaced by what
     * ChartHelper resolves for this class's simple name.
     */
    private void init(Context context, String data, AttributeSet attrs) {
        this.context = context;
        tagName = this.getClass().getSimpleName();

        NetHelper nh = new NetHelper(context);
        ChartHelper ch = ChartHelper.getInstance();

        data = (TextUtils.isEmpty(data)) ? ch.resolveSource(context, nh, tagName) : data;

        if (!TextUtils.isEmpty(data))
            loadConfig(nh, data);
        if (attrs != null)
            applyStyle(context, attrs);
    }

    /**
     * One colour per slice, added in the same order as dataSets by setData.
     */
    private ArrayList<Integer> colors = new ArrayList<>();

    /**
     * An unreadable colour string still adds exactly one value, via the fallback, so colors stays
     * as long as dataSets.
     */
    private void addColor(String colorInput) {
        try {
            colors.add(Color.parseColor(colorInput));
        } catch (Exception e) {
            colors.add(getRandomFromTemplate());
        }
    }

    /**
     * An unparseable hole, circle or text color falls back to white, the default of all three.
     */
    private int parseColorOrWhite(String colorInput) {
        try {
            return Color.parseColor(colorInput);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Never reset by setData, so fallback colours continue from where the previous load stopped.
     */
    private int colorIndex = 0;

    /**
     * Rebuilds the combined int list from five arrays on every call, then takes the entry at
     * colorIndex modulo one less than the list size and advances the index.
     */
    private int getRandomFromTemplate() {
        ArrayList<Integer> colors = new ArrayList<>();

        for (int color : a.d) {
            colors.add(color);
        }

        for (int color : a.b) {
            colors.add(color);
        }

        for (int color : a.a) {
            colors.add(color);
        }

        for (int color : a.c) {
            colors.add(color);
        }

        for (int color : a.e) {
            colors.add(color);
        }

        int c = colors.get(colorIndex % (colors.size() - 1));
        colorIndex++;
        return c;
    }

    /**
     * Applies the configured fields to the chart. It must follow construction, since dataSets and
     * colors are filled there.
     */
    @Override
    public void load() {
        setUsePercentValues(true);
        getDescription().d(false);

        b(5f, 10f, 5f, 5f);

        setDragDecelerationFrictionCoef(0.95f);

        ChartHelper ch = ChartHelper.getInstance();
        Typeface tf = ch.loadTypeface(context, fontName);
        if (tf != null)
            setCenterTextTypeface(tf);

        // centerText is read as HTML, so markup such as "<b>42%</b>" is styled rather than shown
        // literally.
        setCenterText(new SpannableString(Html.fromHtml(centerText)));
        setCenterTextSize(20f);

        setDrawHoleEnabled(true);

        setHoleColor(parseColorOrWhite(holeColor));

        setTransparentCircleColor(parseColorOrWhite(transparentCircleColor));
        setTransparentCircleAlpha(transparentCircleAlpha);

        setHoleRadius(holeRadius);
        setTransparentCircleRadius(transparentCircleRadius);

        // An empty centerText turns centre text off even though an empty span was set above.
        setDrawCenterText(!TextUtils.isEmpty(centerText));

        setHighlightPerTapEnabled(true);

        // The data set wraps the current dataSets list, so slices replaced through setData appear
        // on the next load().
        t dataSet = new t(dataSets, "");
        dataSet.b(false);
        dataSet.d(0f);
        dataSet.a(new com.github.a.a.k.e(0f, 40f));
        dataSet.f(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();
        // Per-slice colours come first, in dataSets order, followed by the extra values appended
        // below.
        for (int color : this.colors) {
            colors.add(color);
        }

        for (int color : a.e)
            colors.add(color);

        colors.add(a.a());

        dataSet.a(colors);

        s pieData = new s(dataSet);
        pieData.a(new com.github.a.a.f.g());
        pieData.b(11f);
        // textColor goes through the white fallback, so an unreadable value does not throw; the
        // same holds for the entry label colour below.
        pieData.b(parseColorOrWhite(textColor));
        if (tf != null)
            pieData.a(tf);
        setData(pieData);

        com.github.a.a.d.e legend = getLegend();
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
        legend.a(7f);
        legend.f(2f);
        legend.b(true);
        legend.a(true);
        legend.b(true);

        setExtraBottomOffset(5f);

        // Half mode limits the chart to 180 degrees and starts drawing at 180 degrees. Rotation by
        // touch is disabled in both modes.
        if (halfPieChart) {
            setMaxAngle(180f); // HALF CHART
            setRotationAngle(180f);
            setRotationEnabled(false);
            b(0f, -20f);
        } else {
            setRotationAngle(0f);
            setRotationEnabled(false);
        }

        // entry label styling
        setEntryLabelColor(parseColorOrWhite(textColor));
        if (tf != null)
            setEntryLabelTypeface(tf);
        setEntryLabelTextSize(entryLabelSize);

        a((com.github.a.a.g.c[]) null);
        invalidate();
        applyAnimation();
    }

    /**
     * Each "data" element becomes one ChartEntry built from label, color and a float parsed from
     * value. An empty list leaves earlier slices untouched.
     */
    public void loadDataSets(NetHelper nh, String data) {
        ArrayList<HashMap<String, Object>> dataList = nh.parseJsonList(data, "data");
        ArrayList<ChartEntry> chartEntries = new ArrayList<>();
        ChartHelper ch = ChartHelper.getInstance();

        for (HashMap<String, Object> object : dataList) {
            String label = (String) object.get("label");
            String color = (String) object.get("color");
            String value = (String) object.get("value");
            float yValue = ch.parseFloatSafe(value);

            ChartEntry chartEntry = new ChartEntry(label, color, yValue);
            chartEntries.add(chartEntry);
        }

        if (chartEntries.size() > 0)
            setData(chartEntries);
    }

    /**
     * Declared below the other settings but still configurable: getDeclaredFields returns fields
     * regardless of where they appear in the class.
     */
    public int animationDuration = 2500;
    public String animationAxis = "x";
    private boolean enabled = true;

    /**
     * A duration of -1 or an empty axis disables animation. "x" and "y" animate with EaseInOutQuad
     * easing, "xy" uses the two-duration call, and any other value skips animation.
     */
    public void applyAnimation() {
        if (animationDuration != -1 && !TextUtils.isEmpty(animationAxis)) {
            if (animationAxis.equalsIgnoreCase("x")) {
                a(animationDuration, com.github.a.a.a.b.b_2.EaseInOutQuad);
            } else if (animationAxis.equalsIgnoreCase("y")) {
                b(animationDuration, com.github.a.a.a.b.b_2.EaseInOutQuad);
            } else if (animationAxis.equalsIgnoreCase("xy")) {
                a(animationDuration, animationDuration);
            }
        }
    }

    /**
     * Copies JSON values into the public fields by name. Any exception, from reflection or from
     * loadDataSets, is logged and stops the rest of the setup.
     */
    public void loadConfig(NetHelper nh, String data) {
        try {
            ChartHelper ch = ChartHelper.getInstance();
            Field[] fields = getClass().getDeclaredFields();

            LinkedHashMap<String, Object> globalPref = new LinkedHashMap<>();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                String modifier = Modifier.toString(field.getModifiers());
                // Only fields whose modifiers print exactly "public" are configured.
                if (modifier.equals("public")) {
                    String value = nh.getJsonValue(data, field.getName());

                    if (field.getType().equals(String.class)) {
                        if (!TextUtils.isEmpty(value))
                            field.set(this, value);
                    } else if (field.getType().equals(float.class)) {
                        float dt = ch.parseFloatSafe(value);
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
                        if (!TextUtils.isEmpty(value))
                            field.set(this, ch.parseBooleanSafe(value));
                    }
                    globalPref.put(field.getName(), field.get(this));
                }
            }

            JSONObject mJson = new JSONObject(globalPref);
            Log.d(tagName, "Current datas " + mJson.toString());

            // Runs after all fields are set, so slice building sees the configured values.
            loadDataSets(nh, data);
        } catch (Exception e) {
            Log.e(tagName, "Chart setup error");
            e.printStackTrace();
        }
    }

    /**
     * Clears slices and colours together so the two lists stay index-aligned.
     */
    public void setData(ArrayList<ChartEntry> entries) {
        dataSets.clear();
        colors.clear();

        for (int i = 0; i < entries.size(); i++) {
            ChartEntry ce = entries.get(i);
            // Without an own drawable the star icon is used
            if (ce.getCount() == 0) {
                // A count of zero selects the star drawable; any other count is passed to
                // getDrawable as a resource id.
                dataSets.add(new u(ce.getWeight(), ce.getLabel(), getResources().getDrawable(R.drawable.star)));
            } else {
                dataSets.add(new u(ce.getWeight(), ce.getLabel(), getResources().getDrawable(ce.getCount())));
            }
            // The string returned by getValue is parsed as this slice's colour, with the fallback
            // applied when parsing fails.
            addColor(ce.getValue());
        }
    }
}
