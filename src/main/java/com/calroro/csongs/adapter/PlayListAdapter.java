/*
 * Binds a list of PlayList objects into RecyclerView rows, each with a name, a play icon and an
 * options button that opens a popup menu of playlist actions. Taps are not handled here. Row taps
 * go to an OnAlbumItemClickListener, and play, queue, share and delete go to an OnDeletePlaylist,
 * so both listeners must be set before a row is tapped. Each tap on an options button builds a new
 * PopupWindow into the shared popupWindow field, and the menu items then dismiss it.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {
    private ArrayList<PlayList> playLists;
    private Context context;
    /**
     * Replaced by each showDropDownPopUpWindow call. The menu click handlers dismiss whatever
     * popup this field holds at the moment they run.
     */
    private PopupWindow popupWindow;

    private OnAlbumItemClickListener itemClickListener;
    private OnDeletePlaylist mListner;

    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeletePlaylistListner(OnDeletePlaylist mListner) {
        this.mListner = mListner;
    }

    /**
     * Caches the row's child views once per inflated row and sets the playlist name font there, so
     * binding only updates content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView playlistNameTextView;
        ImageView playImageView, dropDownImageView;
        private RelativeLayout layoutMain;
        RelativeLayout layoutOptionButton;

        ViewHolder(View view) {
            super(view);

            playlistNameTextView = view.findViewById(R.id.playlistNameTextView);
            playImageView = view.findViewById(R.id.playImageView);
            dropDownImageView = view.findViewById(R.id.dropDownImageView);
            layoutMain = view.findViewById(R.id.layoutMain);
            layoutOptionButton=view.findViewById(R.id.layoutOptionButton);
            playlistNameTextView.setTypeface(PFonts.getInstance(view.getContext()).getFont(3));
        }
    }

    public PlayListAdapter(ArrayList<PlayList> playLists, Context context) {
        this.playLists = playLists;
        this.context = context;
    }

    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayListAdapter.ViewHolder holder, final int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                Utils.getDpiFromPixel(context, 48));
        holder.layoutMain.setLayoutParams(params);

        // The listener captures the bind-time position, so a row reports the index it had when it
        // was last bound.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClicked(position);
            }
        });
        final PlayList playList = playLists.get(position);

        holder.playImageView.setTag(position);
        holder.playImageView.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 12), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 12));
        // Passes this row's playlist id to loadPlaylist with playAll true.
        holder.playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListner.loadPlaylist(playLists.get(position).get_id(),true);
            }
        });

        holder.layoutOptionButton.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 5));
        // The playlist itself is stored as the tag. showDropDownPopUpWindow reads it back to know
        // which playlist the menu acts on.
        holder.layoutOptionButton.setTag(playLists.get(position));
        holder.layoutOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropDownPopUpWindow(view);
                // Logs the opening of the options menu with the playlist id; every other field is
                // left blank, null or false.
                AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPagePlaylistOptionsDialogButton", "playlistOptionsDialogOpen", "buttonClick", "", "", playList.get_id(), "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
            }
        });

        // Upper-cases only the first character, e.g. "road trip" becomes "Road trip". The name
        // needs at least one character or substring throws.
        holder.playlistNameTextView.setText(playList.getName().substring(0, 1).toUpperCase() + playList.getName().substring(1));
    }



    @Override
    public int getItemCount() {
        return playLists.size();
    }


    private void showDropDownPopUpWindow(View v) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_option_song, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
        popupView.setLayoutParams(params);

        final TextView addToQueueTextView = popupView.findViewById(R.id.addToQueueTextView);
        final TextView addToPlaylistTextView = popupView.findViewById(R.id.addToPlaylistTextView);
        final TextView removeTextView = popupView.findViewById(R.id.removeTextView);
        final TextView downloadTextView = popupView.findViewById(R.id.downloadTextView);
        final TextView shareTextView = popupView.findViewById(R.id.shareTextView);
        final TextView addToFavouriteTextView = popupView.findViewById(R.id.addToFavouriteTextView);
        final TextView gotoArtistTextView = popupView.findViewById(R.id.gotoArtistTextView);
        final TextView gotoAlbumTextView = popupView.findViewById(R.id.gotoAlbumTextView);

        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        downloadTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        // Download, remove, favourite and go-to-artist are hidden, leaving the queue, playlist,
        // share and album entries.
        downloadTextView.setVisibility(View.GONE);
        removeTextView.setVisibility(View.GONE);
        addToFavouriteTextView.setVisibility(View.GONE);
        gotoArtistTextView.setVisibility(View.GONE);

        // The song options layout is reused for playlist actions
        addToQueueTextView.setText("Play All");
        // The album entry becomes Delete and the add-to-playlist entry becomes Add to Queue, so
        // each TextView id no longer matches its action.
        gotoAlbumTextView.setText(context.getResources().getString(R.string.Delete_Playlist));
        addToPlaylistTextView.setText(context.getResources().getString(R.string.Add_to_Queue));

        final PlayList selectedPlayList = (PlayList) v.getTag();

        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play All passes playAll true, while the relabelled Add to Queue entry below
                // passes false for the same playlist id.
                mListner.loadPlaylist(selectedPlayList.get_id(),true);
                popupWindow.dismiss();
            }
        });

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListner.loadPlaylist(selectedPlayList.get_id(),false);
                AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPageAddToQueueInOptionsButton", "listAddToQueue", "buttonClick", "", "", selectedPlayList.get_id(), "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                popupWindow.dismiss();
            }
        });

        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share and delete dismiss the popup before calling the host, while the two load
                // entries call the host first.
                popupWindow.dismiss();
                mListner.sharePlaylist(selectedPlayList);
            }
        });

        gotoAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                mListner.deletePlaylist(selectedPlayList);
            }
        });

        // Focusable and outside-touchable with a background set, so a tap outside closes it.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation exists only from API 21, so older devices get a line-bordered background
        // instead of a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }

        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0], location[1] + v.getHeight());

        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = (int) (anchorRect.left - (v.getWidth() * 2.2));
        // Only bottom feeds the placement: the anchor's top plus half its height, e.g. an anchor
        // at y 800 and 60 high gives 830. With END|TOP gravity the popup sits that far down and 2%
        // of the window width in from the right edge, e.g. 21 px on a 1080 px window.
        anchorRect.bottom = anchorRect.top + (v.getHeight() / 2);

        // Show at the top-right edge, level with the middle of the anchor view
        popupWindow.showAtLocation(v, Gravity.END | Gravity.TOP, (int) (Utils.getWindowWidth(context) * 0.02), anchorRect.bottom);
    }

    /**
     * Converts a dp value to pixels with the display metrics and truncates the result, e.g. 48 at
     * density 2.0 gives 96.
     */
    public int getDpiFromPixel(Context context, float pixel) {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixel, context.getResources().getDisplayMetrics());
        return dp;
    }

    /**
     * Callbacks the host implements for the menu actions. loadPlaylist's playAll is true from the
     * play icon and Play All, and false from Add to Queue.
     */
    public interface OnDeletePlaylist {
        void loadPlaylist(String id,boolean playAll);

        void sharePlaylist(PlayList selectedPlayList);

        void deletePlaylist(PlayList selectedPlayList);
    }

}
