/*
 * Supplies rows for a spinner-style list of mobile networks. getView builds the closed, selected
 * view in font 2 with the given colour. getDropDownView builds the open list and reuses recycled
 * rows with a fixed height. It styles the first row like the selected view and gives later rows a
 * middle or last background. The colour string goes through Color.parseColor on these calls, so it
 * must be a parseable colour.
 */
package com.calroro.csongs.fragments.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroro.csongs.R;
import com.calroro.csongs.entity.MobileNetwork;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class OperatorAdapter extends ArrayAdapter<MobileNetwork> {

    /**
     * The same list handed to the ArrayAdapter superclass; positions index into it directly.
     */
    ArrayList<MobileNetwork> mobileNetworks;
    LayoutInflater flater;
    String color;

    public OperatorAdapter(Activity context, int resourceId, int textviewId, ArrayList<MobileNetwork> list, String color) {
        super(context, resourceId, textviewId, list);
        flater = context.getLayoutInflater();
        mobileNetworks = list;
        this.color = color;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = flater.inflate(R.layout.layout_operator_item, parent, false);

        TextView tvName = (TextView) v.findViewById(R.id.textViewOperatorName);
        // Keep the layout's own text colours so a recycled row can be restored to them.
        if (tvName.getTag() == null)
            tvName.setTag(tvName.getTextColors());
        // Restores the cached colours on every call, so a recycled row that was position 0 does
        // not keep the custom colour.
        tvName.setTextColor((ColorStateList) tvName.getTag());
        // The name gets one space on each side.
        tvName.setText(" " + mobileNetworks.get(position).getOperatorName() + " ");
        tvName.setTypeface(PFonts.getInstance(getContext()).getFont(3));
        RelativeLayout layoutMain = (RelativeLayout) v.findViewById(R.id.layoutMain);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(getContext(), 32));
        layoutMain.setLayoutParams(layoutParams);
        // Position 0 is checked first, so with a single network that row gets no background and
        // the custom colour, not the last-row background. Other rows keep font 3 set above.
        if (position == 0) {
            layoutMain.setBackgroundResource(0);
            tvName.setTypeface(PFonts.getInstance(getContext()).getFont(2));
            tvName.setTextColor(Color.parseColor(color));
        } else if (position == mobileNetworks.size() - 1) {
            layoutMain.setBackgroundResource(R.drawable.operator_last_regular);
        } else {
            layoutMain.setBackgroundResource(R.drawable.operator_mid_regular);
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewOperator);
        return v;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view on every call instead of reusing convertView, so no styling
        // carries over between calls.
        View v = flater.inflate(R.layout.layout_operator_item, null, true);

        TextView tvName = (TextView) v.findViewById(R.id.textViewOperatorName);
        tvName.setText(" " + mobileNetworks.get(position).getOperatorName() + " ");
        tvName.setTypeface(PFonts.getInstance(getContext()).getFont(2));
        tvName.setTextColor(Color.parseColor(color));
        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewOperator);
        return v;

    }

}
