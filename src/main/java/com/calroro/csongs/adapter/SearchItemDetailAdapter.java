/*
 * Fills the rows of one search-screen section from a Search object, and forwards taps on those
 * rows. The Search's type selects the data: 0 is recent searches stored as JSON strings, 1 is
 * online results split into top results, songs, artists, albums and playlists, and 2 is downloaded
 * songs. onBindViewHolder sets each row's title, subtitle, thumbnail, option button and dimming,
 * then attaches two click handlers that pass the list and the bound position to the
 * OnSearchItemClick listener. getItemCount reads the same Search to choose the row count, capping
 * most type 1 lists at five. The handlers read itemClickListener when a tap happens, so
 * setItemClickListener needs to run before the user can tap a row.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.callbacks.OnSearchItemClick;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.RecentSearch;
import com.calroro.csongs.entity.Search;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.entity.TopResult;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Holds one Search section plus the query text; nothing here changes the Search, it is only read
 * during binding, counting and clicks.
 */
public class SearchItemDetailAdapter extends RecyclerView.Adapter<SearchItemDetailAdapter.HomeItemHolder> {

    /**
     * Source of every row; its type picks the branch in binding, counting and clicks, and for type
     * 1 its title string also picks the click route.
     */
    private Search search;
    /**
     * Receives row and option-button taps; it stays null until setItemClickListener is called.
     */
    private OnSearchItemClick itemClickListener;
    /**
     * Used for inflation, resources, shared preferences, drawables and the Utils.getDpiFromPixel
     * conversions.
     */
    private Context context;
    /**
     * Query text sent to analytics each time a type 1 row is tapped.
     */
    private String searchTerm;


    /**
     * Package-private, so only code in this package builds the adapter; it stores the given
     * references as they are.
     */
    SearchItemDetailAdapter(Context context, Search search, String searchTerm) {
        this.context = context;
        this.search = search;
        this.searchTerm = searchTerm;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row's layout params resolve
        // against the RecyclerView while leaving attachment to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_child_list_item_layout, parent, false);
        return new HomeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder viewHolder, final int position) {

        // The row height is set on every bind to 60 passed through Utils.getDpiFromPixel, because
        // a recycled holder would otherwise keep whatever params it last had.
        viewHolder.layoutMain.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60)));

        // Match-parent params for layoutInner, applied after the type branches below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (Utils.getDpiFromPixel(context, 1) / 2 <= 3) {
            Utils.getDpiFromPixel(context, 1);
        }

        // Type 0 is recent searches: each entry carries its own item type and a JSON string from
        // getItemData that is parsed again on every bind.
        if (search.getType() == 0) {

            // Recent item type 0 shows a compilation with a fixed subtitle and no option button.
            if (search.getRecentSearch().get(position).getType() == 0) {

                viewHolder.layoutOptionButton.setVisibility(View.GONE);
                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setText("Compilation");
                try {

                    // The JSON is first read as a TopResult; if Gson throws JsonSyntaxException
                    // the catch block rereads the same text as a DiscoverItem.
                    TopResult recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), TopResult.class);
                    //Type=0
                    viewHolder.textViewTitle.setText(recentSearch.getName());
                    // The thumb is preferred and the playlist thumb is used when thumb is null or
                    // empty; for example, a thumb of "" loads the playlist thumb path instead.
                    if (recentSearch.getThumb() != null && !recentSearch.getThumb().isEmpty()) {
                        Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + recentSearch.getThumb());
                    } else {
                        Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + recentSearch.getPlaylistThumb());
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Fallback shape for the compilation entry: name and thumb come from the
                    // DiscoverItem.
                    DiscoverItem playList = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), DiscoverItem.class);
                    viewHolder.textViewTitle.setText(playList.getName());
                    Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + playList.getThumb());

                }


            } else if (search.getRecentSearch().get(position).getType() == 1) {

                // Recent item type 1 shows an album: the album name as title and the artist name
                // as subtitle, with no option button.
                viewHolder.layoutOptionButton.setVisibility(View.GONE);
                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);

                try {
                    // Same TopResult-first pattern as above, here falling back to an Album read
                    // through its public fields.
                    TopResult recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), TopResult.class);
                    viewHolder.textViewTitle.setText(recentSearch.getAlbumName());
                    viewHolder.textViewSubTitle.setText(recentSearch.getArtistName());
                    Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + recentSearch.getAlbumThumb());


                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Album recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), Album.class);
                    viewHolder.textViewTitle.setText(recentSearch.albumName);
                    viewHolder.textViewSubTitle.setText(recentSearch.artistName);

                    Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + recentSearch.albumThumb);

                }

            } else if (search.getRecentSearch().get(position).getType() == 2) {

                // Recent item type 2 is a song, the only recent kind that shows the option button;
                // the button gets 10 horizontal and 5 vertical padding through the dp helper.
                viewHolder.layoutOptionButton.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
                viewHolder.layoutOptionButton.setVisibility(View.VISIBLE);
                viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);

                //Type=2
                Song recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), Song.class);
                // Song title over artist name, parsed straight into a Song with no TopResult
                // attempt first.
                viewHolder.textViewTitle.setText(recentSearch.getSongName());
                viewHolder.textViewSubTitle.setText(recentSearch.getArtistName());
                // The album thumb passes through Utils.getAlbumThumb with false before the media
                // base URL is prefixed.
                Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + Utils.getAlbumThumb(recentSearch.albumThumb, false));


                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);

            } else if (search.getRecentSearch().get(position).getType() == 4) {
                // Recent item type 4 is an artist; an item type other than 0, 1, 2 or 4 sets
                // nothing, so the holder keeps the views from its last bind.
                viewHolder.layoutOptionButton.setVisibility(View.GONE);
                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setText("Artist");

                try {

                    TopResult recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), TopResult.class);
                    viewHolder.textViewTitle.setText(recentSearch.getArtistName());


                    // Artist thumbnails go through the circular loader, passed the launcher icon's
                    // intrinsic width and default_image along with the image URL.
                    Utils.downloadAndShowCircularImageInImageView(context, viewHolder.thumbImageView, ContextCompat.getDrawable(context, R.drawable.ic_launcher).getIntrinsicWidth(), R.drawable.default_image, "https://media.example/content/" + recentSearch.getArtistThumb(), false);


                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Fallback shape for the artist entry: an Artist read through its public
                    // fields.
                    Artist recentSearch = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), Artist.class);
                    viewHolder.textViewTitle.setText(recentSearch.artistName);

                    Utils.downloadAndShowCircularImageInImageView(context, viewHolder.thumbImageView, ContextCompat.getDrawable(context, R.drawable.ic_launcher).getIntrinsicWidth(), R.drawable.default_image, "https://media.example/content/" + recentSearch.artistThumb, false);


                }

            }

        } else if (search.getType() == 1) {

            // Type 1 is online results. Each block below tests its own list and indexes it with
            // position, so when more than one list is non-empty the later block overwrites the
            // views set by an earlier one.
            if (search.getmTopResult() != null && search.getmTopResult().size() > 0) {
                // Top results are told apart by their category text, compared ignoring case; a
                // category other than song, artist, album or playlist sets nothing here.
                if (search.getmTopResult().get(position).getCategory().equalsIgnoreCase("song")) {

                    //TopResult
                    viewHolder.textViewTitle.setText(search.getmTopResult().get(position).getSongName());
                    viewHolder.textViewSubTitle.setText(search.getmTopResult().get(position).getArtistName());

                    // Every visible property is set in each category branch because the same
                    // holder can be reused for a different category.
                    viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);
                    viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                    viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);
                    viewHolder.layoutOptionButton.setVisibility(View.VISIBLE);
                    viewHolder.layoutOptionButton.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

                    viewHolder.layoutMain.setVisibility(View.VISIBLE);
                    Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmTopResult().get(position).getAlbumThumb());
                    viewHolder.thumbImageView.setVisibility(View.VISIBLE);

                    // Premium-only songs are dimmed to 0.3 alpha unless the
                    // KEY_SUBSCRIPTION_ACTIVE preference is true, which defaults to false; all
                    // other rows reset alpha to 1 so a recycled dimmed holder is restored.
                    if (search.getmTopResult().get(position).isPremiumOnly()) {
                        //Check if subscription is active, if its active then display songs as usual else lock it
                        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                            viewHolder.layoutMain.setAlpha(1f);
                        } else {
                            viewHolder.layoutMain.setAlpha(0.3f);
                        }
                    } else {
                        viewHolder.layoutMain.setAlpha(1f);
                    }
                } else if (search.getmTopResult().get(position).getCategory().equalsIgnoreCase("artist")) {

                    viewHolder.layoutMain.setVisibility(View.VISIBLE);
                    // The drawable is checked for null before its width is read; when it is null
                    // the thumbnail keeps whatever image the holder had.
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
                    if (drawable != null) {
                        Utils.downloadAndShowCircularImageInImageView(context, viewHolder.thumbImageView, drawable.getIntrinsicWidth(), R.drawable.default_image, "https://media.example/content/" + search.getmTopResult().get(position).getArtistThumb(), false);
                    }
                    viewHolder.textViewTitle.setText(search.getmTopResult().get(position).getArtistName());
                    viewHolder.textViewSubTitle.setText(context.getResources().getString(R.string.artist));
                    viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);
                    viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                    viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);
                    // INVISIBLE rather than GONE hides the option button but keeps its space in
                    // the layout, and also stops it from receiving taps.
                    viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                    viewHolder.layoutMain.setAlpha(1f);

                } else if (search.getmTopResult().get(position).getCategory().equalsIgnoreCase("album")) {

                    viewHolder.layoutMain.setVisibility(View.VISIBLE);
                    Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmTopResult().get(position).getAlbumThumb());

                    viewHolder.textViewTitle.setText(search.getmTopResult().get(position).getAlbumName());
                    viewHolder.textViewSubTitle.setText(search.getmTopResult().get(position).getArtistName());
                    viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);

                    viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                    viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);
                    viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                    viewHolder.layoutMain.setAlpha(1f);

                } else if (search.getmTopResult().get(position).getCategory().equalsIgnoreCase("playlist")) {

                    viewHolder.layoutMain.setVisibility(View.VISIBLE);
                    // Same thumb-then-playlist-thumb choice as the recent compilation branch.
                    if (search.getmTopResult().get(position).getThumb() != null && !search.getmTopResult().get(position).getThumb().isEmpty()) {
                        Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmTopResult().get(position).getThumb());
                    } else {
                        Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmTopResult().get(position).getPlaylistThumb());
                    }
                    if (search.getmTopResult().get(position).getName() != null && !search.getmTopResult().get(position).getName().isEmpty()) {
                        viewHolder.textViewTitle.setText(search.getmTopResult().get(position).getName());
                    } else {
                        viewHolder.textViewTitle.setText(search.getmTopResult().get(position).getName());
                    }
                    // Playlist subtitle is the playlist string resource rather than any field of
                    // the result.
                    viewHolder.textViewSubTitle.setText(context.getResources().getString(R.string.playlist));
                    viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);
                    viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                    viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);
                    viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                    viewHolder.layoutMain.setAlpha(1f);
                }

            }
            // The Songs section binds like a song top result, including the option button and
            // premium dimming.
            if (search.getmSongList() != null && search.getmSongList().size() > 0) {
                //Song

                viewHolder.textViewTitle.setText(search.getmSongList().get(position).songName);
                viewHolder.textViewSubTitle.setText(search.getmSongList().get(position).artistName);
                viewHolder.layoutMain.setVisibility(View.VISIBLE);
                Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + Utils.getAlbumThumb(search.getmSongList().get(position).albumThumb, false));
                viewHolder.thumbImageView.setVisibility(View.VISIBLE);
                viewHolder.layoutOptionButton.setVisibility(View.VISIBLE);
                viewHolder.layoutOptionButton.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

                viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);

                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);

                // Same subscription check as for top-result songs; without the else, a recycled
                // dimmed holder would stay at 0.3.
                if (search.getmSongList().get(position).isPremiumOnly()) {
                    //Check if subscription is active, if its active then display songs as usual else lock it
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        viewHolder.layoutMain.setAlpha(1f);
                    } else {
                        viewHolder.layoutMain.setAlpha(0.3f);
                    }
                } else {
                    viewHolder.layoutMain.setAlpha(1f);
                }

            }
            // Artist rows show only the name, so the subtitle is GONE and the title is centered
            // vertically.
            if (search.getmArtistList() != null && search.getmArtistList().size() > 0) {
                //Artist

                viewHolder.layoutMain.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
                if (drawable != null) {
                    // Same circular artist loader as in the top-result artist branch, taking the
                    // thumb from the list entry's public field.
                    Utils.downloadAndShowCircularImageInImageView(context, viewHolder.thumbImageView, drawable.getIntrinsicWidth(), R.drawable.default_image, "https://media.example/content/" + search.getmArtistList().get(position).artistThumb, false);
                }
                viewHolder.textViewTitle.setText(search.getmArtistList().get(position).artistName);
                viewHolder.textViewSubTitle.setVisibility(View.GONE);

                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                viewHolder.layoutMain.setAlpha(1f);
            }
            // Album rows show the album name over the artist name, with the option button
            // invisible.
            if (search.getmAlbumList() != null && search.getmAlbumList().size() > 0) {
                viewHolder.layoutMain.setVisibility(View.VISIBLE);
                //Album
                Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmAlbumList().get(position).albumThumb);
                viewHolder.textViewTitle.setText(search.getmAlbumList().get(position).albumName);
                viewHolder.textViewSubTitle.setText(search.getmAlbumList().get(position).artistName);
                viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);

                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);
                viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                viewHolder.layoutMain.setAlpha(1f);
            }
            // Playlist rows show only the name and use getThumb alone, without the fallback
            // applied to top-result playlists.
            if (search.getmPlaylist() != null && search.getmPlaylist().size() > 0) {
                //playlist
                viewHolder.layoutMain.setVisibility(View.VISIBLE);
                Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + search.getmPlaylist().get(position).getThumb());
                viewHolder.textViewTitle.setText(search.getmPlaylist().get(position).getName());
                viewHolder.textViewSubTitle.setVisibility(View.GONE);

                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                viewHolder.layoutOptionButton.setVisibility(View.INVISIBLE);
                viewHolder.layoutMain.setAlpha(1f);
            }

        } else if (search.getType() == 2) {
            // Type 2 is downloaded songs, bound like online songs including the option button and
            // premium dimming.
            if (search.getmDownloadedSongs() != null && search.getmDownloadedSongs().size() > 0) {
                viewHolder.textViewTitle.setText(search.getmDownloadedSongs().get(position).songName);
                viewHolder.textViewSubTitle.setText(search.getmDownloadedSongs().get(position).artistName);
                viewHolder.layoutMain.setVisibility(View.VISIBLE);
                Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/content/" + Utils.getAlbumThumb(search.getmDownloadedSongs().get(position).albumThumb, false));
                viewHolder.thumbImageView.setVisibility(View.VISIBLE);
                viewHolder.layoutOptionButton.setVisibility(View.VISIBLE);
                viewHolder.layoutOptionButton.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

                viewHolder.textViewSubTitle.setVisibility(View.VISIBLE);

                viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.TOP);
                viewHolder.textViewSubTitle.setGravity(Gravity.START | Gravity.BOTTOM);

                if (search.getmDownloadedSongs().get(position).isPremiumOnly()) {
                    //Check if subscription is active, if its active then display songs as usual else lock it
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        viewHolder.layoutMain.setAlpha(1f);
                    } else {
                        viewHolder.layoutMain.setAlpha(0.3f);
                    }
                } else {
                    viewHolder.layoutMain.setAlpha(1f);
                }
            }

        }
        // Layout shared by every branch: the inner layout fills the row and both text views get 16
        // side padding.
        viewHolder.layoutInner.setLayoutParams(params);
        viewHolder.textViewTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
        viewHolder.textViewSubTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);


        // The thumbnail card is a 48 by 48 square, 16 from the start edge and vertically centered
        // in the row.
        RelativeLayout.LayoutParams cardViewParams = new RelativeLayout.LayoutParams(Utils.getDpiFromPixel(context, 48), Utils.getDpiFromPixel(context, 48));
        cardViewParams.setMargins(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        cardViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        viewHolder.cardView.setLayoutParams(cardViewParams);
        // A new listener replaces the holder's old one on every bind; it captures the bound
        // position and passes it together with the whole list, so the receiver indexes the list
        // itself.
        viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (search.getType() == 0) {
                    // Recent taps pass the full recent list; the receiver decides from the entry's
                    // own type how to open it.
                    itemClickListener.onRecentSearchItemClicked(search.getRecentSearch(), position);
                } else if (search.getType() == 1) {
                    // Type 1 taps first log the search term, then route by section title; the
                    // title must match exactly, and an unmatched title only logs.
                    AnalyticsWebEngage.sendAnalyticsSearch(searchTerm);
                    if (search.getTitle().equals("Top Results")) {
                        itemClickListener.onSearchTopResultItemClicked(search.getmTopResult(), position);
                    } else if (search.getTitle().equals("Songs")) {
                        itemClickListener.onSearchSongItemClicked(search.getmSongList(), position);
                    } else if (search.getTitle().equals("Artists")) {
                        itemClickListener.onSearchArtistItemClicked(search.getmArtistList(), position);
                    } else if (search.getTitle().equals("Albums")) {
                        itemClickListener.onSearchAlbumItemClicked(search.getmAlbumList(), position);
                    } else if (search.getTitle().equals("Playlists")) {
                        itemClickListener.onSearchPlaylistItemClicked(search.getmPlaylist(), position);
                    }


                } else if (search.getType() == 2) {
                    // Downloaded-song taps go to the offline callback with the whole downloaded
                    // list.
                    itemClickListener.onSearchOfflineItemClicked(search.getmDownloadedSongs(), position);

                }
            }
        });

        // Option-button taps hand the listener a Song for the anchor view. For type 0 the item
        // JSON is parsed as a Song with no fallback, which fits recent item type 2, the only
        // recent type that shows this button.
        viewHolder.layoutOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search.getType() == 0) {
                    Song song = new Gson().fromJson(search.getRecentSearch().get(position).getItemData(), Song.class);
                    itemClickListener.onSearchOptionButtonClicked(viewHolder.layoutOptionButton, song);
                } else if (search.getType() == 1) {
                    if (search.getTitle().equals("Top Results")) {
                        // A Song is assembled field by field from the top result and tagged with
                        // source screen SearchPage; only the Top Results and Songs titles respond,
                        // since other type 1 sections keep the button invisible.
                        Song song = new Song();
                        song.setSourceScreen("SearchPage");
                        song.setSongID(search.getmTopResult().get(position).getSongID());
                        song.setSongName(search.getmTopResult().get(position).getSongName());
                        song.setAlbumID(search.getmTopResult().get(position).getAlbumID());
                        song.setAlbumName(search.getmTopResult().get(position).getAlbumName());
                        song.setAlbumThumb(search.getmTopResult().get(position).getAlbumThumb());
                        song.setAlbumThumbBig(search.getmTopResult().get(position).getAlbumThumbBig());
                        song.setArtistID(search.getmTopResult().get(position).getArtistID());
                        song.setArtistName(search.getmTopResult().get(position).getArtistName());
                        song.setStream(search.getmTopResult().get(position).getStream());
                        song.setSongPlays(search.getmTopResult().get(position).getSongPlays());
                        song.setSongSlug(search.getmTopResult().get(position).getSongSlug());
                        song.setRightHolderId(search.getmTopResult().get(position).getRightholderid());
                        song.setSas(search.getmTopResult().get(position).getSas());
                        song.setSongPath(search.getmTopResult().get(position).getSongPath());
                        song.setPremiumOnly(search.getmTopResult().get(position).isPremiumOnly);
                        itemClickListener.onSearchOptionButtonClicked(viewHolder.layoutOptionButton, song);
                    } else if (search.getTitle().equals("Songs")) {
                        // The Songs section already holds Song objects, so the entry is passed as
                        // it is.
                        itemClickListener.onSearchOptionButtonClicked(viewHolder.layoutOptionButton, search.getmSongList().get(position));
                    }

                }

            }
        });
    }

    /**
     * The count comes from the first non-empty list in a fixed order. For type 0 an empty or null
     * recent list falls through to 0; for type 1 the order is top results, artists, songs, albums,
     * playlists, and top results alone are uncapped.
     */
    @Override
    public int getItemCount() {

        if (search.getType() == 0) {

            if (search.getRecentSearch() != null && search.getRecentSearch().size() > 0)
                return search.getRecentSearch().size();
        } else if (search.getType() == 1) {
            if (search.getmTopResult() != null && search.getmTopResult().size() > 0)
                return search.getmTopResult().size();
            if (search.getmArtistList() != null && search.getmArtistList().size() > 0)
                if (search.getmArtistList().size() > 5) {
                    return 5;
                } else {
                    return search.getmArtistList().size();
                }
            if (search.getmSongList() != null && search.getmSongList().size() > 0) {
                if (search.getmSongList().size() > 5) {
                    return 5;
                } else {
                    return search.getmSongList().size();
                }
            }
            if (search.getmAlbumList() != null && search.getmAlbumList().size() > 0) {
                if (search.getmAlbumList().size() > 5) {
                    return 5;
                } else {
                    return search.getmAlbumList().size();
                }
            }
            if (search.getmPlaylist() != null && search.getmPlaylist().size() > 0) {
                if (search.getmPlaylist().size() > 5) {
                    return 5;
                } else {
                    return search.getmPlaylist().size();
                }
            }

        } else if (search.getType() == 2) {
            // Downloaded songs are counted without a cap, reading the list size directly; any type
            // other than 0, 1 or 2 returns 0.
            return search.getmDownloadedSongs().size();
        }
        return 0;
    }

    /**
     * Both click handlers read this field at tap time, so it needs to be set before rows are
     * tapped.
     */
    public void setItemClickListener(OnSearchItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up the row's views once per inflated row so that binding only sets values on them.
     */
    static class HomeItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImageView;
        private TextView textViewTitle;
        private TextView textViewSubTitle;
        private RelativeLayout layoutOptionButton;
        private RelativeLayout layoutMain;
        private RelativeLayout layoutInner;
        private RelativeLayout layoutDivider;
        private CardView cardView;

        HomeItemHolder(View itemView) {
            super(itemView);

            thumbImageView = itemView.findViewById(R.id.thumbImageView);
            // The song name and artist name views serve as title and subtitle for every kind of
            // result.
            textViewTitle = itemView.findViewById(R.id.songNameTextView);
            textViewSubTitle = itemView.findViewById(R.id.artistNameTextView);
            layoutOptionButton = itemView.findViewById(R.id.layoutOptionButton);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            layoutInner = itemView.findViewById(R.id.layoutInner);
            layoutDivider = itemView.findViewById(R.id.layoutDivider);
            cardView = itemView.findViewById(R.id.cardView);

            // Typefaces are set once here from PFonts, font 3 for the title and font 2 for the
            // subtitle, so binding never changes them.
            textViewTitle.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            textViewSubTitle.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));

        }
    }

}
