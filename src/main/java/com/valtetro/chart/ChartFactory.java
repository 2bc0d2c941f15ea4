/*
 * Builds chart views from JSON item strings through one shared factory. The item's "name" value
 * picks the view class, and the same whole item string is handed to that view as its config.
 * addChartTo then gives the view full-size layout params, appends it to a parent LinearLayout and
 * calls load(), so data setup runs only once the view is attached.
 */
package com.valtetro.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valtetro.commonlib.NetHelper;

public class ChartFactory {
    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static ChartFactory instance;
    private Context context;
    private NetHelper reader;

    private ChartFactory() {
    }

    private ChartFactory(Context context, NetHelper reader) {
        this.context = context;
        this.reader = reader;
    }

    /**
     * Synchronized so two threads cannot both see null and build two factories; the context and
     * reader passed on any later call are ignored.
     */
    public static synchronized ChartFactory getInstance(Context context, NetHelper reader) {
        if (instance == null)
            instance = new ChartFactory(context, reader);
        return instance;
    }

    public View createChart(String jsonItem) {
        // An item whose name is empty or matches none of the strings below yields null.
        String name = reader.getJsonValue(jsonItem, "name");

        return (!TextUtils.isEmpty(name) && name.equals("AudLineChart") ?
                new AudLineChart2(context, jsonItem) :
                (!TextUtils.isEmpty(name) && name.equals("AudBarChart") ?
                        new AudLineChart(context, jsonItem) :
                        (!TextUtils.isEmpty(name) && name.equals("AudHorizontalBarChart") ?
                                new AudBarChart(context, jsonItem) :
                                (!TextUtils.isEmpty(name) && name.equals("AudPieChart") ?
                                        new PieChartView(context, jsonItem) :
                                        (!TextUtils.isEmpty(name) && name.equals("AudScatterChart") ?
                                                new ScatterChart(context, jsonItem) :
                                                (!TextUtils.isEmpty(name) && name.equals("AudBubbleChart") ?
                                                        new DataChartView(context, jsonItem) :
                                                        (!TextUtils.isEmpty(name) && name.equals("AudMultiLineChart") ?
                                                                new LineChartView(context, jsonItem) :
                                                                (!TextUtils.isEmpty(name) && name.equals("AudGauge") ?
                                                                        new GaugeView(context, jsonItem) :
                                                                        null))))))));
    }

    public Loadable addChartTo(String jsonItem, LinearLayout parent) {
        Loadable chart = (Loadable) createChart(jsonItem);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((View) chart).setLayoutParams(layoutParams);
        parent.addView((View) chart);
        // load() runs after addView, so the chart already has its parent and layout params when it
        // builds its data.
        chart.load();
        return chart;
    }
}
