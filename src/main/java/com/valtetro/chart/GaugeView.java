/*
 * Builds a gauge view whose settings come from one JSON text, which is passed in or resolved
 * through ChartHelper by this class's simple name when the argument is empty. The constructor's
 * init fills the public fields by reflection in loadFields, which then calls the onLoadExtra hook.
 * load() later checks those fields, copies them into the inherited gauge fields, and calls the
 * inherited setup, update and target-value steps in that order. setData and onLoadExtra do nothing
 * here.
 */
package com.valtetro.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.valtetro.commonlib.R;
import com.valtetro.commonlib.NetHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class GaugeView extends BaseGaugeView implements Loadable<Integer> {

    private String tag;
    private Context context;
    /**
     * Public fields are overwritten by loadFields from the JSON key of the same name, and the
     * initializers are the defaults. applyValues makes maxValue positive and caps it at 10000.
     */
    public float maxValue = 100;
    public int majorTicks = 10;
    public int minorTicks = 5;
    public float arcWidth = 60;
    public boolean showLabels = false;
    /**
     * Colors must be strings Color.parseColor accepts; otherwise the inherited colors stay as they
     * were.
     */
    public String startColor = "#dff4ff";
    public String endColor = "#e6f6ff";
    public int targetValue = 0;
    private boolean enabled;

    public GaugeView(Context context,String json) {
        super(context);
        this.enabled = true;
        init(context, json, null);
    }

    /**
     * Shows the chartDataUrl attribute as a toast when it is set. The TypedArray is recycled in
     * finally, so an exception while reading still releases it.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.AudGauge, 0, 0);

        try {
            String chartDataUrl = a.getString(R.styleable.AudGauge_chartDataUrl);
            if (!TextUtils.isEmpty(chartDataUrl)) {
                Toast.makeText(context, chartDataUrl, Toast.LENGTH_SHORT).show();
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Same flow as the chart view, without axis labels. With no JSON text, every field keeps its
     * default.
     */
    private void init(Context ctx, String json, AttributeSet attrs) {
        this.context = ctx;
        this.tag = this.getClass().getSimpleName();
        NetHelper helper = new NetHelper(ctx);
        ChartHelper chartHelper = ChartHelper.getInstance();
        String views = json;
        if (TextUtils.isEmpty(json)) {
            views = chartHelper.resolveSource(ctx, helper, tag);
        }
        if (!TextUtils.isEmpty(views)) {
            loadFields(helper, views);
        }

        if (attrs != null) {
            applyStyle(ctx, attrs);
        }
    }

    /**
     * Checks the public fields and copies them into inherited fields. For example, a maxValue of
     * -250 becomes 250 and 20000 becomes 10000. A tick count of zero or less leaves the inherited
     * count unchanged, and a color string that fails to parse is ignored.
     */
    private void applyValues() {
        maxValue = Math.abs(maxValue);
        if (maxValue > 10000) maxValue = 10000;
        gaugeMaxValue = maxValue;
        if (majorTicks>0) majorTickCount = majorTicks;
        if (minorTicks>0) minorTickCount = minorTicks;
        arcThickness = arcWidth;
        labelsShown = showLabels;
        try {
            arcStartColor = Color.parseColor(startColor);
        } catch (Exception e) {}
        try {
            arcEndColor = Color.parseColor(endColor);
        } catch (Exception e) {}
    }

    /**
     * applyValues must come first so the inherited fields hold the loaded values before
     * setupGauge, updateGauge and applyTargetValue run.
     */
    @Override
    public void load() {
        applyValues();
        setupGauge();
        updateGauge();
        applyTargetValue();
    }

    /**
     * Hook that loadFields calls last, with the same JSON text; it is empty here.
     */
    public void onLoadExtra(NetHelper helper, String views) { }

    /**
     * Required by Loadable<Integer>; the gauge keeps no data sets.
     */
    public void setData(ArrayList<Integer> entries) { }

    /**
     * targetValue is handed over unchanged, because applyValues does not touch it.
     */
    public void applyTargetValue() {
        setTargetValue(targetValue);
    }

    /**
     * Same reflection rules as in the chart view: only plain public fields of the runtime class
     * are set, and empty strings and unreadable numbers keep their defaults. Any exception,
     * including one from onLoadExtra, is only logged.
     */
    public void loadFields(NetHelper helper, String views) {
        try {
            ChartHelper chartHelper = ChartHelper.getInstance();
            // every public field can be set from the JSON key of the same name
            Field[] fields = this.getClass().getDeclaredFields();
            int fieldSize = fields.length;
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
                        if (!TextUtils.isEmpty(value)) field.set(this,bValue);
                    }
                    postMap.put(field.getName(),field.get(this));
                }
            }
            JSONObject postData = new JSONObject(postMap);
            Log.d(tag,"Current datas "+postData.toString());
            onLoadExtra(helper,views);
        } catch (Exception e) {
            Log.e(tag,"Chart setup error");
            e.printStackTrace();
        }
    }
}
