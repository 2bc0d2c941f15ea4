/*
 * Supplies rows for a country spinner, each showing a flag, a name and a tick when the country is
 * marked selected.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter {
    ArrayList<Country> countries = new ArrayList<Country>();
    Context context;
    LayoutInflater inflter;

    public CountrySpinnerAdapter(Context applicationContext,ArrayList<Country> countryList) {
        this.context = applicationContext;
        this.countries = countryList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    /**
     * No item or id is provided: getItem returns null and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so no state
        // carries over from a previous row.
        View rowView = inflter.inflate(R.layout.country_spn_item, null);

        ImageView countryImg = rowView.findViewById(R.id.imageView);
        TextView countryNameTxt = rowView.findViewById(R.id.textView);

        ImageView slectedImg = rowView.findViewById(R.id.ivSlected);
        Country c = countries.get(i);
        int drawableId = c.getFlagResId();
        // A zero or negative resource id hides the flag image instead of setting it.
        if(drawableId > 0){
            countryImg.setImageResource(drawableId);
        }else {
            countryImg.setVisibility(View.GONE);
        }

        countryNameTxt.setText(c.getName());
        boolean isSelected = c.isSelected();
        if(isSelected){
            slectedImg.setVisibility(View.VISIBLE);
            slectedImg.setClickable(false);
        }else {
            slectedImg.setVisibility(View.GONE);
        }


        return rowView;
    }
}
