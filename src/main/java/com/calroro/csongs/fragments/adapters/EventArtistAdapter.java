/*
 * Binds an event's lineup artists to a RecyclerView as rows of four. Each bind sets the artist
 * image height to a quarter of the usable window width and picks outer margins from the item's
 * position. It shows the artist name and loads the image from a fixed image host followed by the
 * lineup image path.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.callbacks.OnArtistItemClick;
import com.calroro.csongs.entity.EventLineup;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class EventArtistAdapter extends RecyclerView.Adapter<EventArtistAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EventLineup> eventLineups;
    private OnArtistItemClick itemClickListener;

    public void setItemClickListener(OnArtistItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EventArtistAdapter(Context context, ArrayList<EventLineup> eventLineups) {
        this.context = context;
        this.eventLineups = eventLineups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_artist_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Window width minus 56 passed through Utils.getDpiFromPixel. For example, 1080 minus 168
        // is 912, so each image is 912 / 4 = 228 high.
        int woLeftRight = Utils.getWindowWidth(context) - Utils.getDpiFromPixel(context, 56);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, woLeftRight / 4);
        holder.imageViewArtist.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginL = Utils.getDpiFromPixel(context, 16);
        int margin4 = Utils.getDpiFromPixel(context, 4);
        // First column: 16 on the left and 4 on the right. Only positions up to 12 are listed, so
        // from position 13 on every item takes the 4-and-4 branch below.
        if (position == 0 || position == 4 || position == 8 || position == 12) {
            layoutParamsMain.setMargins(marginL, 0, margin4, 0);
        } else if (position == 3 || position == 7 || position == 11) {
            layoutParamsMain.setMargins(margin4, 0, marginL, 0);
        } else {
            // Middle columns get 4 on both sides.
            layoutParamsMain.setMargins(margin4, 0, margin4, 0);
        }
        holder.layoutMain.setLayoutParams(layoutParamsMain);
        holder.textViewArtistName.setText(eventLineups.get(position).getName());
        Utils.loadImageWithAnimation(context, holder.imageViewArtist, "https://images.example/content/" + eventLineups.get(position).getLineupImagePath());
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is held by reference.
        return eventLineups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewArtistName;
        ImageView imageViewArtist;
        RelativeLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewArtistName = (TextView) itemView.findViewById(R.id.textViewArtistName);
            imageViewArtist = (ImageView) itemView.findViewById(R.id.imageViewArtist);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);
            // Font 2 is applied once when the holder is created, not on every bind.
            textViewArtistName.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }
}
