/*
 * Binds the home screen as a vertical list of section rows that all use one layout, loading ad
 * rows through BrowseItemAdapter.loadNativeAd and handing each section with tiles to a new
 * HomeTileRecyclerAdapter. The featured flag and isArtistSection decide how those tiles are laid
 * out, and the click listener set here is passed down to each tile adapter. setNewData swaps in a
 * whole new list and rebinds every row.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainMenu;
import com.calroro.csongs.callbacks.OnHomeItemClickListener;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.fragments.HomeFragment;
import com.calroro.csongs.utils.PFonts;

import java.util.ArrayList;

/**
 * One row per home section: its title over a horizontal list of its tiles, bound by
 * HomeTileRecyclerAdapter. A featured section pages through full-width tiles, and a section of
 * artists shows round images. A native ad placeholder row loads an ad; when the ad fails, the row
 * asks HomeFragment (TAG_UPDATE_NATIVE_AD) to remove it. The list is held, not copied, so the
 * fragment's changes show after notifyDataSetChanged.
 */
public class HomeItemRecyclerAdapter extends RecyclerView.Adapter<HomeItemRecyclerAdapter.SectionHolder> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_NATIVE_AD = 1;

    Context context;
    private ArrayList<HomeItem> homeItems;
    private OnHomeItemClickListener itemClickListener;

    public HomeItemRecyclerAdapter(Context context, ArrayList<HomeItem> homeItems) {
        this.context = context;
        this.homeItems = homeItems;
    }

    /**
     * Shows this list from now on.
     */
    public void setNewData(ArrayList<HomeItem> homeItems) {
        // The new list is held as given; notifyDataSetChanged rebinds all rows, so every section's
        // tile adapter is rebuilt.
        this.homeItems = homeItems;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnHomeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows and section rows get separate view types, so they are recycled in separate
        // pools.
        return homeItems.get(position).isNativeAd() ? TYPE_NATIVE_AD : TYPE_SECTION;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_item_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {
        HomeItem item = homeItems.get(position);
        if (item.isNativeAd()) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.recyclerViewTiles.setVisibility(View.GONE);
            holder.layoutNativeAd.setVisibility(View.VISIBLE);
            // The ad loading and its failure handling are shared with the browse screen; only the
            // broadcast action differs.
            BrowseItemAdapter.loadNativeAd(context, holder.layoutNativeAd, HomeFragment.TAG_UPDATE_NATIVE_AD, position);
            return;
        }
        holder.layoutNativeAd.setVisibility(View.GONE);
        // A recycled ad row can become a section row, so any leftover AdView is removed here.
        holder.layoutNativeAd.removeAllViews();

        // A section without tiles (e.g. an empty recently played list) takes no space.
        if (item.getTiles() == null || item.getTiles().isEmpty()) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.recyclerViewTiles.setVisibility(View.GONE);
            holder.recyclerViewTiles.setAdapter(null);
            return;
        }

        if (item.getTitle() == null || item.getTitle().isEmpty()) {
            holder.textViewTitle.setVisibility(View.GONE);
        } else {
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.textViewTitle.setText(item.getTitle());
        }

        holder.recyclerViewTiles.setVisibility(View.VISIBLE);
        // The helper is attached for featured sections and detached otherwise, since a recycled
        // holder may still carry it from a featured section bound earlier.
        holder.snapHelper.attachToRecyclerView(item.isFeatured() ? holder.recyclerViewTiles : null);
        // The listener is copied into each new tile adapter, so a listener set later reaches only
        // rows bound after that.
        HomeTileRecyclerAdapter tileAdapter = new HomeTileRecyclerAdapter(context, item.isFeatured(), item, isArtistSection(item));
        tileAdapter.setItemClickListener(itemClickListener);
        holder.recyclerViewTiles.setAdapter(tileAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return homeItems == null ? 0 : homeItems.size();
    }

    /**
     * A section whose tiles all open artists.
     */
    private boolean isArtistSection(HomeItem item) {
        // One null tile or one tile of another type gives false: three ARTIST tiles and one null
        // tile are not an artist section. It is called only after the list was found non-empty.
        for (HomeTiles tile : item.getTiles()) {
            if (tile == null || tile.getType() != MainMenu.ITEM_TYPE.ARTIST) {
                return false;
            }
        }
        return true;
    }

    static class SectionHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        RecyclerView recyclerViewTiles;
        FrameLayout layoutNativeAd;
        /**
         * Each holder has its own PagerSnapHelper, because a helper serves one RecyclerView at a
         * time.
         */
        PagerSnapHelper snapHelper = new PagerSnapHelper();

        SectionHolder(View view) {
            super(view);
            textViewTitle = view.findViewById(R.id.textViewSectionTitle);
            recyclerViewTiles = view.findViewById(R.id.recyclerViewTiles);
            layoutNativeAd = view.findViewById(R.id.layoutNativeAd);
            recyclerViewTiles.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            textViewTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
        }
    }
}
