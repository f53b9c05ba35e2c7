/*
 * Binds a list of albums to a RecyclerView laid out as two columns of cards. Each bind sizes the
 * album image to half the usable window width and sets outer margins by column. It fills in the
 * name and year, then loads the thumbnail from a fixed image host followed by the album's
 * albumThumbBig path. A tap on a card reports its position to the OnArtistItemClick listener.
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
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Album> albumArrayList;
    /**
     * Must be set before any card is tapped, since the click handler calls it without a null
     * check.
     */
    private OnArtistItemClick itemClickListener;

    public void setItemClickListener(OnArtistItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ArtistAlbumAdapter(Context context, ArrayList<Album> albumArrayList) {
        this.context = context;
        this.albumArrayList = albumArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.artist_album_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Window width minus 48 passed through Utils.getDpiFromPixel; half of that becomes the
        // image height. For example, a width of 1080 and a converted value of 144 give 936, so the
        // image is 468 high.
        int woLeftRight = Utils.getWindowWidth(context) - Utils.getDpiFromPixel(context, 48);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, woLeftRight / 2);
        holder.imageViewAlbum.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginL = Utils.getDpiFromPixel(context, 16);
        int margin8 = Utils.getDpiFromPixel(context, 8);
        // Even positions form the left column, with 16 on the outer left side and 8 beside the
        // neighbour. Odd positions mirror this, so position 3 gets 8 on the left and 16 on the
        // right.
        if (position % 2 == 0) {
            layoutParamsMain.setMargins(marginL, 0, margin8, 0);
        } else {
            layoutParamsMain.setMargins(margin8, 0, marginL, 0);
        }
        holder.layoutMain.setLayoutParams(layoutParamsMain);
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true and the position captured when this row was bound.
                itemClickListener.onItemClicked(true, position);
            }
        });
        holder.textViewAlbumName.setText(albumArrayList.get(position).albumName);
        holder.textViewAlbumYear.setText(albumArrayList.get(position).albumYear);
        holder.textViewAlbumName.setPadding(0, Utils.getDpiFromPixel(context, 8), 0, 0);
        holder.textViewAlbumYear.setPadding(0, 0, 0, Utils.getDpiFromPixel(context, 16));
        Utils.loadImageWithAnimation(context, holder.imageViewAlbum, "https://images.example/content/" + albumArrayList.get(position).albumThumbBig);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference from the constructor, so changes to it show here once the
        // adapter is notified.
        return albumArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewAlbumName;
        TextView textViewAlbumYear;
        ImageView imageViewAlbum;
        RelativeLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewAlbumName = (TextView) itemView.findViewById(R.id.textViewAlbumName);
            textViewAlbumYear = (TextView) itemView.findViewById(R.id.textViewAlbumYear);
            imageViewAlbum = (ImageView) itemView.findViewById(R.id.imageViewAlbum);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);
            // Fonts 3 and 2 are set once per holder, not on every bind.
            textViewAlbumName.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            textViewAlbumYear.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }
}
