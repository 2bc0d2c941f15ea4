/*
 * Sizes a LinearLayout to a fraction of the screen height and fills it with the chart that
 * ChartFactory builds for the config's name and source. If any step throws, it shows a toast and
 * hides the container instead of propagating the error.
 */
package com.valtetro.chart2;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtetro.chart.ChartFactory;
import com.valtetro.chart.Loadable;
import com.valtetro.chart.data.ChartConfig;
import com.github.a.a.c.d;
import com.github.a.a.d.e;

public class ChartRenderer
{
	public static void render(LinearLayout container, final ChartConfig config)
	{
		String type = config.getName();
		if (type != null)
			try
			{
				// set the layoutParams of section holding layout
				int sectionHeight = Resources.getSystem().getDisplayMetrics().heightPixels * config.getHeightMultiplier() / config.getHeightDivisor();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight);
				layoutParams.gravity = Gravity.TOP;
				container.setLayoutParams(layoutParams);
				container.removeAllViews();
				Loadable chart = ChartFactory.getInstance(container.getContext(), config.getSource()).addChartTo(type, container);
				if (chart instanceof d)
				{
					e customLegend = ((d) chart).getLegend();
					customLegend.a(7.0f);
					customLegend.f(2f);
					customLegend.b(true);
					customLegend.a(true);
				}
			}
			catch (Exception ex)
			{
				Toast.makeText(container.getContext(), "Error in chart generation", Toast.LENGTH_LONG).show();
				container.setVisibility(View.GONE);
				ex.printStackTrace();
			}
	}

}
