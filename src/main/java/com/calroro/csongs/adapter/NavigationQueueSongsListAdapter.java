/*
 * Feeds a list of Song objects into a ListView-style widget as fixed-height rows. Each row shows a
 * title, an artist and a thumbnail loaded from a remote path built from the song's album thumb.
 * The adapter works directly on the list reference its caller passes in, so setNewData, remove and
 * insert change what getCount and getView see on the next redraw. When the OFFLINE_MODE preference
 * is on, each row is looked up in the downloaded-songs store and dimmed unless that download is
 * complete.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroro.csongs.R;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class NavigationQueueSongsListAdapter extends BaseAdapter {
    /**
     * Held by reference and never copied, so edits made here through remove and insert also show
     * in the caller's list.
     */
    private ArrayList<Song> songsList;
    private Context context;

    public NavigationQueueSongsListAdapter(Context context, ArrayList<Song> songsList) {
        this.context = context;
        this.songsList = songsList;
    }

    /**
     * Only the reference is swapped and nothing here notifies observers, so rows change after
     * notifyDataSetChanged is called.
     */
    public void setNewData(ArrayList<Song> songsList) {
        this.songsList = songsList;
    }

    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Song getItem(int position) {
        // A position at or past the end returns the first song instead, so this needs a non-empty
        // list.
        if (position < songsList.size())
            return (Song) songsList.get(position);
        else
            return (Song) songsList.get(0);
    }

    public void remove(Song object) {
        songsList.remove(object);
    }

    public void insert(Song object, int index) {
        songsList.add(index, object);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated only when there is no recycled view. Its child views are cached
        // in a ViewHolderItem tag so that recycled rows skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_queue_item, null);

            viewHolder = new ViewHolderItem();
            viewHolder.songNameTextView = view.findViewById(R.id.songNameTextView);
            viewHolder.artistNameTextView = view.findViewById(R.id.artistNameTextView);
            viewHolder.thumbImageView = view.findViewById(R.id.thumbImageView);
            viewHolder.layoutMain = view.findViewById(R.id.layoutMain);

            viewHolder.layoutInner = view.findViewById(R.id.layoutInner);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }

        // Row height of 72 and side padding of 16 go through Utils.getDpiFromPixel and are
        // reapplied on every bind, whether the row is recycled or not.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Utils.getDpiFromPixel(context, 72));
        viewHolder.layoutMain.setLayoutParams(params);
        viewHolder.layoutInner.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);

        viewHolder.songNameTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        viewHolder.artistNameTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        viewHolder.songNameTextView.setText(songsList.get(position).songName);
        viewHolder.artistNameTextView.setText(songsList.get(position).artistName);

        viewHolder.songNameTextView.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
        viewHolder.artistNameTextView.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);

        Utils.loadImageWithAnimation(context, viewHolder.thumbImageView, "https://media.example/files/" + Utils.getAlbumThumb(songsList.get(position).albumThumb, false));
        // In offline mode, dim songs that are not fully downloaded
        if(Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
            DownloadedSong song = DownloadedSongsTableDataManager.getInstance().findSong(songsList.get(position).getSongID());
            // With no download record the row is dimmed to half opacity. A record counts only at
            // progress 100, so a song at 40 also shows at 0.5.
            if (song == null) {
                viewHolder.layoutMain.setAlpha(0.5f);
            } else {
                if (song.getDownloadProgress() == 100) {
                    viewHolder.layoutMain.setAlpha(1.0f);
                } else {
                    viewHolder.layoutMain.setAlpha(0.5f);
                }
            }
        } else {
            // Online, alpha is reset to full so that a row recycled from a dimmed one does not
            // stay faded.
            viewHolder.layoutMain.setAlpha(1.0f);
        }

        return view;
    }

    private static class ViewHolderItem {
        TextView songNameTextView;
        TextView artistNameTextView;
        ImageView thumbImageView;
        private RelativeLayout layoutMain, layoutInner;
    }

}
