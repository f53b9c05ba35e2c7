/*
 * Binds the browse screen as a vertical list of section rows that all use one layout, showing
 * either a nested horizontal TileAdapter or an ad frame. onBindViewHolder picks the branch from
 * the section's isNativeAd flag, and a tile click goes to the listener given to
 * setItemClickListener. loadNativeAd is static and package-visible so another adapter can load its
 * ad rows the same way with its own failure action. adapterPosition finds the row's current place,
 * so the failure broadcast names where the row is now rather than where it was bound.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.callbacks.OnCustomItemClickListener;
import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.entity.BrowseTile;
import com.calroro.csongs.fragments.BrowseFragment;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * One row per browse section: title and subtitle over a horizontal list of its tiles. A tile tap
 * reports the section and the tile's index within it. A native ad placeholder row loads an ad;
 * when the ad fails, the row asks its fragment (TAG_UPDATE_SECTION_NATIVE_AD) to remove it. The
 * list is held, not copied, so the fragment's changes show after notifyDataSetChanged.
 */
public class BrowseItemAdapter extends RecyclerView.Adapter<BrowseItemAdapter.SectionHolder> {

    /**
     * Two view types keep ad rows and section rows in separate recycling pools, although both
     * inflate the same layout.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_NATIVE_AD = 1;

    Context context;
    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private ArrayList<BrowseSection> sections;
    private OnCustomItemClickListener itemClickListener;

    public BrowseItemAdapter(Context context, ArrayList<BrowseSection> sections) {
        this.context = context;
        this.sections = sections;
    }

    public void setItemClickListener(OnCustomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the section itself, so a section whose flag changes needs a notify
        // call before its row shows the other kind.
        return sections.get(position).isNativeAd() ? TYPE_NATIVE_AD : TYPE_SECTION;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row carries the title, subtitle, tile list and ad frame; binding decides which of
        // them are visible.
        View view = LayoutInflater.from(context).inflate(R.layout.browse_item_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {
        BrowseSection section = sections.get(position);
        // An ad row hides the section views and loads a fresh ad on every bind, passing the bound
        // position for the case where the row is detached when the ad fails.
        if (section.isNativeAd()) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.textViewSubTitle.setVisibility(View.GONE);
            holder.recyclerViewTiles.setVisibility(View.GONE);
            holder.layoutNativeAd.setVisibility(View.VISIBLE);
            loadNativeAd(context, holder.layoutNativeAd, BrowseFragment.TAG_UPDATE_SECTION_NATIVE_AD, position);
            return;
        }
        // A recycled row may still hold an AdView from an earlier ad bind, so the frame is emptied
        // when the row becomes a section row.
        holder.layoutNativeAd.setVisibility(View.GONE);
        holder.layoutNativeAd.removeAllViews();

        // A section without tiles takes no space.
        if (section.getTiles() == null || section.getTiles().isEmpty()) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.textViewSubTitle.setVisibility(View.GONE);
            holder.recyclerViewTiles.setVisibility(View.GONE);
            // Clearing the adapter drops tiles left over from the row's previous section.
            holder.recyclerViewTiles.setAdapter(null);
            return;
        }

        setTextOrHide(holder.textViewTitle, section.getTitle());
        setTextOrHide(holder.textViewSubTitle, section.getSubTitle());
        holder.recyclerViewTiles.setVisibility(View.VISIBLE);
        // A new TileAdapter is made on each bind and tied to this section object.
        holder.recyclerViewTiles.setAdapter(new TileAdapter(section));
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    /**
     * Null and empty text both hide the view, so a section without a subtitle loses that line
     * instead of leaving a gap.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Loads an ad into the row's frame; when it fails, the failedAction broadcast asks the fragment
     * to remove the row at this position.
     */
    static void loadNativeAd(Context context, FrameLayout layoutNativeAd, final String failedAction, final int position) {
        // Any AdView left in the frame from an earlier bind is destroyed before the frame is
        // emptied.
        for (int i = 0; i < layoutNativeAd.getChildCount(); i++) {
            View child = layoutNativeAd.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            }
        }
        layoutNativeAd.removeAllViews();
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        layoutNativeAd.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure from an AdView that is no longer in this frame, because the row was
                // rebound and a newer AdView replaced it, is ignored.
                if (adView.getParent() != layoutNativeAd) {
                    return;
                }
                // The row may have moved since it was bound: an ad bound at position 4 that sits
                // at 3 after a row above was removed reports 3.
                int current = adapterPosition(layoutNativeAd, position);
                // NO_POSITION means the RecyclerView cannot place the row, as while it is being
                // removed, so no removal is requested.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // The broadcast carries nativeAd=true and the row's current position, for
                // whichever receiver listens for failedAction.
                context.sendBroadcast(new Intent(failedAction)
                        .putExtra("nativeAd", true)
                        .putExtra("position", current));
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Walks up the parents from the given view until one is a RecyclerView, then asks it for the
     * position of the child just below it, which is the row's root view; if no RecyclerView parent
     * is found, as when the frame is detached, the bound position is returned.
     */
    private static int adapterPosition(View view, int position) {
        while (view.getParent() instanceof View) {
            if (view.getParent() instanceof RecyclerView) {
                return ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
            }
            view = (View) view.getParent();
        }
        return position;
    }

    static class SectionHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle, textViewSubTitle;
        RecyclerView recyclerViewTiles;
        FrameLayout layoutNativeAd;

        SectionHolder(View view) {
            super(view);
            textViewTitle = view.findViewById(R.id.textViewSectionTitle);
            textViewSubTitle = view.findViewById(R.id.textViewSectionSubTitle);
            recyclerViewTiles = view.findViewById(R.id.recyclerViewTiles);
            layoutNativeAd = view.findViewById(R.id.layoutNativeAd);
            // Each row gets its horizontal layout manager once, when the holder is created, not on
            // every bind.
            recyclerViewTiles.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            textViewTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
            textViewSubTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(2));
        }
    }

    /**
     * The tiles of one section.
     */
    private class TileAdapter extends RecyclerView.Adapter<TileHolder> {

        /**
         * Holds the section object, not a copy of its tiles, so getItemCount reads the current
         * list size; the outer adapter creates it only for sections with tiles.
         */
        private final BrowseSection section;

        TileAdapter(BrowseSection section) {
            this.section = section;
        }

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.browse_tile_item, parent, false);
            return new TileHolder(view);
        }

        @Override
        public void onBindViewHolder(TileHolder holder, final int position) {
            BrowseTile tile = section.getTiles().get(position);
            // A null tile is shown blank and its click handler is cleared, so a recycled holder
            // cannot report a click for it.
            if (tile == null) {
                holder.imageViewTile.setImageDrawable(null);
                holder.textViewTileTitle.setText(null);
                holder.textViewTileSubTitle.setText(null);
                holder.layoutTile.setOnClickListener(null);
                return;
            }
            // The tile's image path is appended to the content base and passed through Backend.url
            // before loading.
            Utils.loadImageWithAnimation(context, holder.imageViewTile, Backend.url("https://images.example/content/" + tile.getImagePath()));
            holder.textViewTileTitle.setText(tile.getTitle());
            holder.textViewTileSubTitle.setText(tile.getSubTitle());
            holder.layoutTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // position is the tile's index within its section as of this bind.
                        itemClickListener.onItemClicked(section, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return section.getTiles().size();
        }
    }

    static class TileHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutTile;
        ImageView imageViewTile;
        TextView textViewTileTitle, textViewTileSubTitle;

        TileHolder(View view) {
            super(view);
            layoutTile = view.findViewById(R.id.layoutTile);
            imageViewTile = view.findViewById(R.id.imageViewTile);
            textViewTileTitle = view.findViewById(R.id.textViewTileTitle);
            textViewTileSubTitle = view.findViewById(R.id.textViewTileSubTitle);
            textViewTileTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
            textViewTileSubTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(2));
        }
    }
}
