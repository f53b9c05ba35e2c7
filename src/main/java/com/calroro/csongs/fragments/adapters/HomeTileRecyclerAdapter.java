/*
 * Binds the tiles of one HomeItem to a RecyclerView. The mPager flag picks one of two layouts and
 * isCircle picks one of two image styles. onBindViewHolder sizes and styles each card and loads
 * the tile image from a fixed image host followed by the tile's image path. It fills in the title,
 * subtitle and type, and wires a click that reports the whole HomeItem and the tile position to
 * the OnHomeItemClickListener. Both flags are fixed at construction, so every tile in one adapter
 * shares the same look.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.callbacks.OnHomeItemClickListener;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

public class HomeTileRecyclerAdapter extends RecyclerView.Adapter<HomeTileRecyclerAdapter.HomeItemHolder> {

    Context context;
    /**
     * mPager chooses full-width, 175-high tiles with square corners; otherwise tiles are 140 by
     * 175 rounded cards. isCircle chooses centred circular images with no subtitle.
     */
    boolean mPager, isCircle;
    private OnHomeItemClickListener itemClickListener;
    HomeItem homeItems;

    /**
     * Package-private, so only classes in this package can create the adapter.
     */
    HomeTileRecyclerAdapter(Context context, boolean mPager, HomeItem homeItems, boolean isCircle) {
        this.context = context;
        this.homeItems = homeItems;
        this.mPager = mPager;
        this.isCircle = isCircle;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.griditem_home, parent, false);
        return new HomeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeItemHolder holder, final int position) {


        // Skips binding for a position past the tile list; the item count comes from the same
        // list's size.
        if (position < homeItems.getTiles().size()) {
            final HomeTiles tiles = homeItems.getTiles().get(position);
            if (tiles != null) {
                RelativeLayout.LayoutParams layoutParams;
                // Each branch sets every property the other one changes (size, margins, radius,
                // text padding, bottom layout visibility). Holders are recycled, so anything left
                // unset would keep the previous tile's value.
                if (mPager) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 175));
                    layoutParams.setMargins(0, 0, 0, 0);
                    holder.cardView.setRadius(0f);
                    holder.tv_trendingItemTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
                    holder.tv_trendingItemSubTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
                    holder.layoutBottom.setVisibility(View.GONE);
                } else {
                    holder.layoutBottom.setVisibility(View.VISIBLE);
                    holder.cardView.setRadius(context.getResources().getDimension(
                            R.dimen.round_corner_elevation));
                    layoutParams = new RelativeLayout.LayoutParams(Utils.getDpiFromPixel(context, 140), Utils.getDpiFromPixel(context, 175));
                    // The last tile gets no right margin, so the 16 spacing falls only between
                    // cards. With three tiles, positions 0 and 1 get 16 and position 2 gets 0.
                    if (position == (homeItems.getTiles().size() - 1)) {
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        layoutParams.setMargins(0, 0, Utils.getDpiFromPixel(context, 16), 0);
                    }
                    holder.tv_trendingItemTitle.setPadding(0, 0, 0, 0);
                    holder.tv_trendingItemSubTitle.setPadding(0, 0, 0, 0);
                }
                holder.rl_gridItem.setLayoutParams(layoutParams);
                // Both branches set gravity and the visibility of the subtitle and default image
                // for recycled holders. The circular image is requested at 175 passed through
                // Utils.getDpiFromPixel, which matches the tile height.
                if (isCircle) {
                    holder.tv_trendingItemTitle.setGravity(Gravity.CENTER);
                    holder.tv_trendingItemSubTitle.setGravity(Gravity.CENTER);
                    holder.tv_trendingItemSubTitle.setVisibility(View.GONE);
                    holder.imageViewDefault.setVisibility(View.GONE);
                    Utils.downloadAndShowCircularImageInImageView(context, holder.ivHomeItem, Utils.getDpiFromPixel(context, 175), "https://images.example/content/" + tiles.getImagePath());
                } else {
                    holder.tv_trendingItemTitle.setGravity(Gravity.LEFT);
                    holder.tv_trendingItemSubTitle.setGravity(Gravity.LEFT);
                    holder.tv_trendingItemSubTitle.setVisibility(View.VISIBLE);
                    holder.imageViewDefault.setVisibility(View.VISIBLE);
                    Utils.loadImageWithAnimation(context, holder.ivHomeItem, "https://images.example/content/" + tiles.getImagePath());
                }

                // Each text is set in its own try, so an exception in one field does not stop the
                // others from binding.
                try {
                    holder.tv_trendingItemTitle.setText(tiles.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.tv_trendingItemSubTitle.setText(tiles.getSubTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only a non-null empty description hides the type label; a null description
                    // takes the else branch and the label is shown.
                    if (tiles.getTypeDescription() != null && tiles.getTypeDescription().isEmpty()) {
                        holder.tv_trendingItemType.setVisibility(View.GONE);
                    } else {
                        holder.tv_trendingItemType.setVisibility(View.VISIBLE);
                        holder.tv_trendingItemType.setText(tiles.getTypeDescription());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.rl_gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports the whole HomeItem, not just the tile. itemClickListener
                            // must be set before a tap because it is called without a null check.
                            itemClickListener.onItemClicked(homeItems, position);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public int getItemCount() {
        return homeItems.getTiles().size();
    }


    static class HomeItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_gridItem, rl_trendingItem;
        CardView cardView;
        ImageView ivHomeItem;
        ImageView imageViewDefault;
        LinearLayout layoutBottom;
        final TextView tv_trendingItemTitle;
        TextView tv_trendingItemType, tv_trendingItemSubTitle;

        HomeItemHolder(View view) {
            super(view);
            rl_gridItem = (RelativeLayout) view.findViewById(R.id.rl_gridItem);
            cardView = (CardView) view.findViewById(R.id.cardView);
            rl_trendingItem = (RelativeLayout) view.findViewById(R.id.rl_trendingItem);
            ivHomeItem = (ImageView) view.findViewById(R.id.imageViewHomeItem);
            imageViewDefault = (ImageView) view.findViewById(R.id.imageViewDefault);
            layoutBottom = (LinearLayout) view.findViewById(R.id.layoutBottom);
            tv_trendingItemTitle = (TextView) view.findViewById(R.id.tv_trendingItemTitle);
            tv_trendingItemType = (TextView) view.findViewById(R.id.tv_trendingItemType);
            tv_trendingItemSubTitle = (TextView) view.findViewById(R.id.tv_trendingItemSubTitle);
            // Typefaces are set once per holder: font 3 for the title and type, font 2 for the
            // subtitle.
            tv_trendingItemTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
            tv_trendingItemType.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
            tv_trendingItemSubTitle.setTypeface(PFonts.getInstance(view.getContext()).getFont(2));
        }

    }

    /**
     * The click handler reads this field at tap time, so a listener set after binding still
     * receives clicks.
     */
    public void setItemClickListener(OnHomeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
