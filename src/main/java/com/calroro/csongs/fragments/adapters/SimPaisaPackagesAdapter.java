/*
 * Shows a list of Packages as tappable cards with a name, a description, a feature line, a
 * background picture and a selection mark. The list passed to the constructor is kept as the same
 * reference, so the selection flags written here change the caller's objects too. Tapping a card
 * first tells the listener the position, then clears every package's selected flag, sets only the
 * tapped one, and rebinds all rows. On that rebind, each card's pressed background and check mark
 * follow its flag.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.callbacks.OnPackageClickListener;
import com.calroro.csongs.entity.Packages;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class SimPaisaPackagesAdapter extends RecyclerView.Adapter<SimPaisaPackagesAdapter.ViewHolder> {

    private ArrayList<Packages> packages;
    private Context context;
    private OnPackageClickListener itemClickListener;
    /**
     * Card taps call this listener without checking it, so it should be set before the cards can
     * be tapped.
     */
    public void setItemClickListener(OnPackageClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SimPaisaPackagesAdapter(Context context, ArrayList<Packages> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.package_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Each card has a fixed height of Utils.getDpiFromPixel(context, 100), and its margins
            // depend on where it sits. A single card has none, the first has only a bottom margin,
            // the last only a top margin, and middle cards have both. With three packages, the
            // cards get bottom, both and top margins, so neighbouring cards are separated by two
            // 8-unit margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 100));
            if (packages.size() == 1)
                params.setMargins(0, 0, 0, 0);
            else if (position == 0)
                params.setMargins(0, 0, 0, Utils.getDpiFromPixel(context, 8));
            else if (packages.size() - 1 == position)
                params.setMargins(0, Utils.getDpiFromPixel(context, 8), 0, 0);
            else
                params.setMargins(0, Utils.getDpiFromPixel(context, 8), 0, Utils.getDpiFromPixel(context, 8));

            holder.layoutMain.setLayoutParams(params);
            // The click listener captures the position from this bind, and each rebind replaces
            // it.
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(position);
                    // Clearing every flag before setting one leaves at most one package selected;
                    // notifyDataSetChanged then rebinds every row so the previously selected card
                    // loses its pressed look.
                    for (int i = 0; i < packages.size(); i++) {
                        packages.get(i).setSelectedPackageIndex(false);
                    }
                    packages.get(position).setSelectedPackageIndex(true);
                    notifyDataSetChanged();
                }
            });

            holder.textViewTitle.setText(packages.get(position).getPackageName());
            holder.textViewDescription.setText(packages.get(position).getPackageDescription());
            holder.textViewFeature.setText(packages.get(position).getProductDescription());
            // The background picture is chosen by position, not by package content: position 1
            // uses the monthly picture, and every other position uses the weekly one. The pressed
            // variant is used when the card is selected.
            if (position == 0) {
                if (packages.get(position).isSelectedPackageIndex())
                    holder.imageViewBackground.setImageResource(R.drawable.package_weekly_pressed);
                else
                    holder.imageViewBackground.setImageResource(R.drawable.package_weekly);
            } else if (position == 1) {
                if (packages.get(position).isSelectedPackageIndex())
                    holder.imageViewBackground.setImageResource(R.drawable.package_monthly_pressed);
                else
                    holder.imageViewBackground.setImageResource(R.drawable.package_monthly);
            } else {
                if (packages.get(position).isSelectedPackageIndex())
                    holder.imageViewBackground.setImageResource(R.drawable.package_weekly_pressed);
                else
                    holder.imageViewBackground.setImageResource(R.drawable.package_weekly);
            }

            if (packages.get(position).isSelectedPackageIndex())
                holder.imageViewSelect.setVisibility(View.VISIBLE);
            else
                holder.imageViewSelect.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle, textViewDescription, textViewFeature;
        ImageView imageViewBackground, imageViewSelect;
        RelativeLayout layoutMain;

        /**
         * Child views are looked up and their typefaces set once, when the holder is created, not
         * on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewDescription = (TextView) itemView.findViewById(R.id.textViewDescription);
            textViewFeature = (TextView) itemView.findViewById(R.id.textViewFeature);
            imageViewBackground = (ImageView) itemView.findViewById(R.id.imageViewPackageBackground);
            imageViewSelect = (ImageView) itemView.findViewById(R.id.imageViewSelect);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);

            textViewTitle.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            textViewDescription.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
            textViewFeature.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }
}
