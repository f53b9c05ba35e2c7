/*
 * Fills a RecyclerView with one of four result lists (songs, albums, artists or playlists), picked
 * by a section string matched without regard to case. getItemCount and onBindViewHolder both
 * branch on that string, so only the list it picks is ever read, and a section that matches none
 * gives zero rows. Binding sizes and pads each row and loads its thumbnail from a fixed media
 * host. For songs it also puts the Song in the option button's tag, which the popup menu reads
 * back when an option is picked. The favourite, artist and album options cast the context to
 * MainActivity.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class SearchMoreAdapter extends RecyclerView.Adapter<SearchMoreAdapter.ViewHolder> {
    private ArrayList<Song> songsList;
    private ArrayList<Album> albumsList;
    private ArrayList<Artist> artistsList;
    private ArrayList<DiscoverItem> playlistList;
    /**
     * Chooses which list is shown. It must be non-null, because every branch calls
     * equalsIgnoreCase on it.
     */
    private String section;
    /**
     * Receives the adapter position of a tapped row. It stays null until setItemClickListener is
     * called, so it must be set before rows can be clicked.
     */
    private OnAlbumItemClickListener itemClickListener;
    /**
     * Receives the add-to-playlist and share choices from the song popup. It must be set through
     * setMenuOptions before those options are tapped.
     */
    onMenuOptions menuOptions;
    private Context context;
    /**
     * Holds the most recently opened popup. Each option listener dismisses whatever this field
     * refers to when it is clicked.
     */
    private PopupWindow popupWindow;

    // data is passed into the constructor
    public SearchMoreAdapter(Context context, ArrayList<Song> songsList, ArrayList<Album> albumsList, ArrayList<Artist> artistsList, ArrayList<DiscoverItem> playlistList, String section) {
        // Lists are kept by reference, so changes made by the caller show up on the next bind.
        // Only the list named by section needs to be non-null; the others are never touched.
        this.songsList = songsList;
        this.albumsList = albumsList;
        this.artistsList = artistsList;
        this.section = section;
        this.playlistList = playlistList;
        this.context = context;
    }

    // inflates the cell layout from xml when needed
    @Override
    public SearchMoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself;
        // passing the parent still lets its layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.search_child_list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(final SearchMoreAdapter.ViewHolder holder, final int position) {
        // Every row gets a fixed height, the value Utils.getDpiFromPixel gives for 60, whatever
        // its section.
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60));
        holder.layoutMain.setLayoutParams(mainLayoutParams);
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, not looked up when it is
                // clicked.
                itemClickListener.onItemClicked(position);
            }
        });

        holder.layoutInner.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        RelativeLayout.LayoutParams layoutInnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Integer division: if getDpiFromPixel returns 3 for 1, the gap is 1 pixel, and if it
        // returns 1, the gap is 0. This value becomes the bottom margin that separates rows.
        int desiredInnerLayout = Utils.getDpiFromPixel(context, 1) / 2;

        holder.nameTextView.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
        holder.artistTextView.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);

        // The four section checks are independent ifs. Since a string equals at most one of the
        // four literals, at most one branch runs per bind.
        if (section.equalsIgnoreCase("song")) {
            try {
                Utils.loadImageWithAnimation(context, holder.thumbImageView,  "https://media-cdn.example/library/" + Utils.getAlbumThumb(songsList.get(position).albumThumb, false));


                holder.nameTextView.setText(songsList.get(position).songName);
                holder.artistTextView.setText(songsList.get(position).artistName);
                holder.thumbImageView.setVisibility(View.VISIBLE);
                holder.artistTextView.setVisibility(View.VISIBLE);
                holder.artistTextView.setGravity(Gravity.START | Gravity.BOTTOM);
                // The last song gets no bottom margin, so no gap is drawn under the final row.
                // With 5 songs, positions 0 to 3 get the gap and position 4 does not.
                if (position == songsList.size() - 1) {
                    layoutInnerParams.setMargins(0, 0, 0, 0);
                }else layoutInnerParams.setMargins(0, 0, 0, desiredInnerLayout);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The flag follows the favourites set when it is loaded. A null favourites set keeps
            // the song's existing flag. The result is written back into the list entry, which the
            // popup later reads through the tag.
            songsList.get(position).isFavourite = PatariApplication.mFavouriteSongsIDs != null ? PatariApplication.mFavouriteSongsIDs.contains(songsList.get(position).songID) : songsList.get(position).isFavourite;

            holder.layoutOptionButtion.setVisibility(View.VISIBLE);
            holder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
            // The popup has no position of its own, so it finds its song through this tag. The
            // favourite flag set just above is therefore what the popup sees.
            holder.layoutOptionButtion.setTag(songsList.get(position));
            holder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDropDownPopUpWindow(view);
                }
            });

            // Premium-only songs are dimmed to 30% opacity for users without an active
            // subscription. The else branch resets full opacity, which a recycled holder needs.
            if (songsList.get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)){
                holder.layoutMain.setAlpha(0.3f);
            }else {
                holder.layoutMain.setAlpha(1f);
            }

        }

        if (section.equalsIgnoreCase("album")) {
            try {
                Utils.loadImageWithAnimation(context, holder.thumbImageView,  "https://media-cdn.example/library/" + albumsList.get(position).albumThumb);
                holder.nameTextView.setText(albumsList.get(position).albumName);
                holder.artistTextView.setText(albumsList.get(position).artistName);
                holder.artistTextView.setVisibility(View.VISIBLE);
                holder.artistTextView.setGravity(Gravity.START | Gravity.BOTTOM);
                if (position == albumsList.size() - 1) {
                    layoutInnerParams.setMargins(0, 0, 0, 0);
                }else layoutInnerParams.setMargins(0, 0, 0, desiredInnerLayout);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (section.equalsIgnoreCase("artist")) {
            try {
                // The launcher icon's intrinsic width is only used as the target size of the
                // circular artist image. If that drawable cannot be loaded, no artist image is
                // requested at all.
                Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
                if (errorIcon != null) {
                    Utils.downloadAndShowCircularImageInImageView(context, holder.thumbImageView, errorIcon.getIntrinsicWidth(), R.drawable.default_image, "https://media-cdn.example/library/" + artistsList.get(position).artistThumb, false);
                }

                holder.nameTextView.setText(artistsList.get(position).artistName);
                // Artists and playlists show a name only, so the second line is removed from the
                // layout rather than left blank.
                holder.artistTextView.setVisibility(View.GONE);
                if (position == artistsList.size() - 1) {
                    layoutInnerParams.setMargins(0, 0, 0, 0);
                }else layoutInnerParams.setMargins(0, 0, 0, desiredInnerLayout);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (section.equalsIgnoreCase("playlist")) {
            try {
                Utils.loadImageWithAnimation(context, holder.thumbImageView,  "https://media-cdn.example/library/" + playlistList.get(position).getThumb());
                holder.nameTextView.setText(playlistList.get(position).getName());
                holder.artistTextView.setVisibility(View.GONE);
                if (position == playlistList.size() - 1) {
                    layoutInnerParams.setMargins(0, 0, 0, 0);
                }else layoutInnerParams.setMargins(0, 0, 0, desiredInnerLayout);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The inner params are applied once, after whichever section branch ran, so the margin
        // picked above takes effect.
        holder.layoutInner.setLayoutParams(layoutInnerParams);
        holder.thumbImageView.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // Uses the same case-insensitive test as onBindViewHolder, so the count always matches the
        // list being bound. For example, "Album" returns albumsList.size().
        if (section.equalsIgnoreCase("song")) {
            return songsList.size();
        }
        if (section.equalsIgnoreCase("album")) {
            return albumsList.size();
        }
        if (section.equalsIgnoreCase("artist")) {
            return artistsList.size();
        }
        if (section.equalsIgnoreCase("playlist")) {
            return playlistList.size();
        }
        return 0;
    }

    /**
     * Looks up the row's views once per inflated cell and sets their fonts there, so binding only
     * has to change text, images and layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImageView;
        private TextView nameTextView;
        private TextView artistTextView;
        private RelativeLayout layoutMain, layoutInner, layoutDivider, layoutOptionButtion;

        ViewHolder(View itemView) {
            super(itemView);
            thumbImageView = itemView.findViewById(R.id.thumbImageView);
            nameTextView = itemView.findViewById(R.id.songNameTextView);
            artistTextView = itemView.findViewById(R.id.artistNameTextView);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            layoutInner = itemView.findViewById(R.id.layoutInner);
            layoutDivider = itemView.findViewById(R.id.layoutDivider);
            layoutOptionButtion = itemView.findViewById(R.id.layoutOptionButton);

            // Font 3 is used for the title and font 2 for the subtitle line, as PFonts numbers
            // them.
            nameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            artistTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }

    public void setItemClickListener(OnAlbumItemClickListener itemClick) {
        itemClickListener = itemClick;
    }

    public void setMenuOptions(onMenuOptions menuOptions ) {
        this.menuOptions = menuOptions;
    }

    /**
     * Builds a fresh menu each time a song's option button is tapped. It reads the song from the
     * anchor's tag and wires one listener per option. Every listener dismisses the popup after its
     * action.
     */
    private void showDropDownPopUpWindow(final View anchorView) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_window_option_song,null);

        TextView addToQueueTextView = customView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylistTextView = customView.findViewById(R.id.addToPlaylistTextView);
        TextView removeTextView = customView.findViewById(R.id.removeTextView);
        TextView shareTextView = customView.findViewById(R.id.shareTextView);
        TextView addToFavouriteTextView = customView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistTextView = customView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumTextView = customView.findViewById(R.id.gotoAlbumTextView);

        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        // The remove option does not apply to search results and is always hidden here.
        removeTextView.setVisibility(View.GONE);

        final Song selectedSong = (Song) anchorView.getTag();

        // The label changes only when the song is already a favourite. Otherwise it keeps the text
        // it has in the layout.
        if (selectedSong.isFavourite){
            addToFavouriteTextView.setText(context.getString(R.string.unfavourite));
        }

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOptions.addToPlayList((Song) anchorView.getTag());
                popupWindow.dismiss();
            }
        });

        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOptions.shareSong((Song) anchorView.getTag());
                popupWindow.dismiss();
            }
        });

        addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the sign-up prompt instead of a toggle. The popup is
                // dismissed either way.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity)context).getFavouriteSongToggle((Song) anchorView.getTag(), "", "songDetailSearchTrackFavoriteInOptionsButton", false, "", "", "", false);
                } else {
                    DialogHelper.showSignUpAlert(context,context.getResources().getString(R.string.login_signup_dialog_alert));
                }
                popupWindow.dismiss();
            }
        });
        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song songItem = (Song) anchorView.getTag();
                songItem.setSourceScreen("SearchMore");
                // Subscribers can always queue songs. For everyone else, premium-only songs log an
                // analytics event and show the premium-content alert, and other songs depend on
                // the SKIP_LIMITS_ADD_TO_QUEUE preference.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)){
                    Utils.addSongToQueue(context, "FavoritesPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", songItem, "", false,"");
                }else {
                    if (songItem.isPremiumOnly()) {
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "searchDetailPageAddTrackToQueueButton", "", "", "", "", "", "", "", selectedSong, null, null, null, null, null);
                        DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                    }else {
                        // This preference defaults to true when it has never been written. So a
                        // non-subscriber queuing a free song with no stored value sees the
                        // premium-feature alert, and the song is only added once the preference
                        // has been stored as false.
                        if (Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true)) {
                            DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumFeatureOnly));
                        }else Utils.addSongToQueue(context, "FavoritesPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", songItem, "", false,"");
                    }
                }
                popupWindow.dismiss();
            }
        });

        gotoArtistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the artist-page event, then opens the artist screen through MainActivity
                // using the song's artist ID and name.
                Song songItem = (Song) anchorView.getTag();
                AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackArtistInOptionsButton", "artistPageOpened", "buttonClick", "", "", "", "", "", "", songItem, "", null, "", "", "", "", "", "", "", "", "", "","","","",false, null, null, "");
                ((MainActivity) context).showArtistFragment(songItem.getArtistID(), songItem.getArtistName());
                popupWindow.dismiss();
            }
        });
        gotoAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song songItem = (Song) anchorView.getTag();
                AnalyticsLogEvents.analyticsOnline(context, "", "albumPageOpened", "buttonClick", "", "", "", "", "", "", songItem, "", null, "", "", "", "", "", "", "", "", "", "","","","",false, null, null, "");
                ((MainActivity) context).showAlbumFragment(songItem.getAlbumID(), songItem.getAlbumName(), false);
                popupWindow.dismiss();
            }
        });

        // The fourth argument makes the popup focusable, and together with outside touch this lets
        // a tap elsewhere close it.
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // From Lollipop on, the popup gets a plain background plus elevation for its shadow. Older
        // versions use a background drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        }else popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));

        // Measures the menu at its natural size, with no limit from a parent, because it is not
        // attached to any layout yet.
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = (int) (anchorRect.left - anchorView.getWidth() * 2.2);
        // Bottom is the anchor's screen top plus half its height. For example, a 40-pixel button
        // at y 800 gives 820, so the menu starts halfway down the button.
        anchorRect.bottom = anchorRect.top + anchorView.getHeight() / 2;

        // With END gravity, the x offset is measured from the right edge of the window: 2% of the
        // width, so 21 pixels on a 1080-pixel window after truncation. The y offset is the anchor
        // bottom computed above.
        popupWindow.showAtLocation(anchorView, Gravity.END | Gravity.TOP, (int) (Utils.getWindowWidth(context)*0.02), anchorRect.bottom);
    }

    /**
     * Implemented by the screen that hosts the list. It handles the two song options that this
     * adapter passes on instead of handling them itself.
     */
    public interface onMenuOptions {
        void addToPlayList(Song song);
        void shareSong(Song song);
    }
}
