/*
 * Shows GenreSelection entries in an AdapterView. Each row has the genre name, an image loaded
 * from a fixed media base plus the entry's image name, and a selected or unselected look. Row
 * views are recycled through a holder kept in the view tag, so each call only rebinds the data.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroro.csongs.R;
import com.calroro.csongs.entity.GenreSelection;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class GenreSelectionAdapter extends BaseAdapter
{

    private Context                 context;
    private ArrayList<GenreSelection> mData;

    /**
     * The list is kept by reference, not copied.
     */
    public GenreSelectionAdapter(Context c, ArrayList<GenreSelection> data) {
        mData   = data;
        context = c;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always gives 0, so callers must read items from their own
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater   minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when no recycled view is given; the holder stored in the tag saves
        // repeated view lookups.
        if (view == null) {
            view = minflater.inflate(R.layout.layout_item_popup, null);

            holder = new ViewHolder();
            holder.textViewItem = (TextView) view.findViewById(R.id.textViewItem);
            holder.imageViewItem = (ImageView) view.findViewById(R.id.imageViewItem);
            holder.imageViewUnSelect = (ImageView) view.findViewById(R.id.imageViewUnSelect);

            holder.textViewItem.setTypeface(PFonts.getInstance(context).getFont(3));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.textViewItem.setText(mData.get(position).getName());
        Utils.loadImageHD(context, holder.imageViewItem,  "https://media-cdn.example/images/" + mData.get(position).getGenreImage());

        // Both branches set visibility, text colour and alpha, because a recycled row may hold the
        // other state. A selected entry shows the unselect marker, a sea-green name and a
        // half-faded image.
        if (mData.get(position).isSelect()) {
            holder.imageViewUnSelect.setVisibility(View.VISIBLE);
            holder.textViewItem.setTextColor(context.getResources().getColor(R.color.sea_green));
            holder.imageViewItem.setAlpha(0.5f);
        } else {
            holder.textViewItem.setTextColor(context.getResources().getColor(R.color.title));
            holder.imageViewUnSelect.setVisibility(View.GONE);
            holder.imageViewItem.setAlpha(1f);
        }

        return view;
    }

    private static class ViewHolder
    {
        TextView  textViewItem;
        ImageView imageViewItem;
        ImageView imageViewUnSelect;
    }


}
