/*
 * Binds an event's partner logos to a RecyclerView as rows of three, with no text. Each bind sizes
 * the logo from the usable window width and sets outer margins from its position. It then loads
 * the logo from a fixed image host followed by the partner image path.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.callbacks.OnArtistItemClick;
import com.calroro.csongs.entity.EventPartner;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class EventSponsorAdapter extends RecyclerView.Adapter<EventSponsorAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EventPartner> eventPartners;
    private OnArtistItemClick itemClickListener;

    public void setItemClickListener(OnArtistItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EventSponsorAdapter(Context context, ArrayList<EventPartner> eventPartners) {
        this.context = context;
        this.eventPartners = eventPartners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_sponsor_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int woLeftRight = Utils.getWindowWidth(context) - Utils.getDpiFromPixel(context, 50);
        // The width minus 50 is divided by 2.1 as a double and then truncated, so 1000 / 2.1 =
        // 476.19 gives a height of 476.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (woLeftRight / 2.1));
        holder.imageViewArtist.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginL = Utils.getDpiFromPixel(context, 16);
        int margin6 = Utils.getDpiFromPixel(context, 6);
        // Left column (0, 3, 6, 9) gets 16 on the left and 6 on the right.
        if (position == 0 || position == 3 || position == 6 || position == 9) {
            layoutParamsMain.setMargins(marginL, 0, margin6, 0);
        } else if (position == 2 || position == 5 || position == 8) {
            layoutParamsMain.setMargins(margin6, 0, marginL, 0);
        } else {
            // Middle items, and every position from 10 on, get 6 on both sides because only
            // positions up to 9 are listed above.
            layoutParamsMain.setMargins(margin6, 0, margin6, 0);
        }
        holder.layoutMain.setLayoutParams(layoutParamsMain);
        Utils.loadImageWithAnimation(context, holder.imageViewArtist, "https://images.example/content/" + eventPartners.get(position).getPartnerImagePath());
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is held by reference.
        return eventPartners.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewArtist;
        RelativeLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewArtist = (ImageView) itemView.findViewById(R.id.imageViewArtist);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);
        }
    }
}
