/*
 * Shows search results as a vertical list of groups, where each row holds a header title, a nested
 * list of that group's items and an action label. For each row, onBindViewHolder builds a new
 * SearchItemDetailAdapter from the group and the stored search term, and hands it the listener
 * held in this adapter. The group's type decides the label: type 0 shows "Clear All" and calls the
 * listener's onRecentSearchClearClicked, type 1 shows "See All" and opens SearchMoreFragment with
 * the list that matches the group title, and type 2 hides the label. setNewData swaps the whole
 * list and redraws every row.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.callbacks.OnSearchItemClick;
import com.calroro.csongs.entity.Search;
import com.calroro.csongs.fragments.SearchMoreFragment;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.ViewHolder> {
    /**
     * Used to inflate rows, convert padding sizes and, cast to MainActivity, reach the fragment
     * manager and analytics.
     */
    private Context context;
    /**
     * Held by reference, not copied, so changes made to this list by the caller appear at the next
     * redraw.
     */
    private ArrayList<Search> searches;
    /**
     * Set only through setItemClickListener; both the nested adapters and the "Clear All" click
     * read it, so it must be set before rows are bound or clicked.
     */
    private OnSearchItemClick itemClickListener;
    /**
     * Read when "See All" is clicked, so the fragment and analytics get the query as currently
     * typed.
     */
    EditText editTextSearch;
    /**
     * Fixed at construction and given to every nested adapter; unlike editTextSearch it does not
     * follow later typing.
     */
    private String searchTerm;


    public SearchItemAdapter(Context context, ArrayList<Search> searches, String sterm,EditText editTextSearch) {
        this.context = context;
        this.searches = searches;
        searchTerm=sterm;
        this.editTextSearch=editTextSearch;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_group_list_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Search search = searches.get(position);
        // Holders are recycled, so the nested list gets a fresh vertical layout manager on each
        // bind rather than keeping one from a previous group.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Clears any fling listener left on the nested list from an earlier bind.
        holder.recyclerView.setOnFlingListener(null);
        // A new nested adapter is built per bind, so each row shows only the items of the group at
        // this position.
        SearchItemDetailAdapter adapter = new SearchItemDetailAdapter(context, search,searchTerm);
        adapter.setItemClickListener(itemClickListener);
        holder.recyclerView.setAdapter(adapter);
        holder.textViewHeaderTitle.setText(search.getTitle());
        // The same 16 value from Utils.getDpiFromPixel is reused for the header's left inset and
        // all four sides of the label.
        holder.textViewHeaderTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        holder.textViewSeeAll.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16));
        // Only types 0, 1 and 2 set the label; any other type leaves the text and visibility from
        // whatever group this holder showed before.
        if (search.getType()==0) {
            holder.textViewSeeAll.setText("Clear All");
            holder.textViewSeeAll.setVisibility(View.VISIBLE);
        }
        else if(search.getType()==1)
        {
            holder.textViewSeeAll.setText("See All");
            if (search.getTitle().equals("Top Results"))
            {
                // INVISIBLE keeps the label's space in the layout, so header alignment matches the
                // other groups.
                holder.textViewSeeAll.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.textViewSeeAll.setVisibility(View.VISIBLE);

            }

        }

        else if(search.getType()==2){
            holder.textViewSeeAll.setVisibility(View.INVISIBLE);
            holder.textViewSeeAll.setText("See All");

        }
        // The click reads the final search captured at bind time and the listener field at click
        // time.
        holder.textViewSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search.getType() == 0) {
                    // Throws if no listener was set.
                    itemClickListener.onRecentSearchClearClicked();
                }
                else if(search.getType()==1)
                {
                    // A new fragment is made on each click and only filled if the title matches
                    // one of the four known group names; otherwise the click just hides the
                    // cursor.
                    SearchMoreFragment searchMoreFragment = new SearchMoreFragment();
                    // Hides the cursor before another fragment replaces the screen.
                    editTextSearch.setCursorVisible(false);
                    if (search.getTitle().equals("Songs")) {
                        // The cast to MainActivity and the transaction sit inside the try; any
                        // failure is printed and the analytics below still run.
                        try {
                            // setData takes songs, artists, albums and playlists in fixed slots,
                            // then a kind key and the live query; here only the song slot is
                            // filled.
                            searchMoreFragment.setData(search.getmSongList(), null, null, null, "song",editTextSearch.getText().toString());
                            ((MainActivity) context).getSupportFragmentManager()
                                    .beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                                    .replace(R.id.container, searchMoreFragment, SearchMoreFragment.class.getName())
                                    .addToBackStack(SearchMoreFragment.class.getName()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both analytics calls run after the try, so they are sent whether or not
                        // the navigation succeeded.
                        AnalyticsAmplitude.sendAnalytics(context,"detailSearchOpened","viewAllSongsInSearchDetailButton",
                                "","","","","","",editTextSearch.getText().toString(),null,null,null,null,null,null);
                        AnalyticsLogEvents.analyticsOnline(context, "ViewAllSongsInSearchDetailButton", "songDetailSearchOpened", "buttonClick", "", "", "", editTextSearch.getText().toString(), "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null,null,"");

                    } else if (search.getTitle().equals("Artists")) {
                        try {
                            // Same pattern with only the artist slot filled.
                            searchMoreFragment.setData(null, search.getmArtistList(), null, null, "artist",editTextSearch.getText().toString());
                            ((MainActivity) context).getSupportFragmentManager()
                                    .beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                                    .replace(R.id.container, searchMoreFragment, SearchMoreFragment.class.getName())
                                    .addToBackStack(SearchMoreFragment.class.getName()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AnalyticsAmplitude.sendAnalytics(context,"detailSearchOpened","viewAllArtistsInSearchDetailButton",
                                "","","","","","",editTextSearch.getText().toString(),null,null,null,null,null,null);
                        AnalyticsLogEvents.analyticsOnline(context, "ViewAllArtistsInSearchDetailButton", "artistDetailSearchOpened", "buttonClick", "", "", "", editTextSearch.getText().toString(), "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null,null,"");

                    }
                    else if (search.getTitle().equals("Albums")) {
                        try {
                            // Same pattern with only the album slot filled.
                            searchMoreFragment.setData(null, null, search.getmAlbumList(), null, "album",editTextSearch.getText().toString());
                            ((MainActivity) context).getSupportFragmentManager()
                                    .beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                                    .replace(R.id.container, searchMoreFragment, SearchMoreFragment.class.getName())
                                    .addToBackStack(SearchMoreFragment.class.getName()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AnalyticsAmplitude.sendAnalytics(context,"detailSearchOpened","viewAllAlbumsInSearchDetailButton",
                                "","","","","","",editTextSearch.getText().toString(),null,null,null,null,null,null);
                        AnalyticsLogEvents.analyticsOnline(context, "ViewAllAlbumsInSearchDetailButton", "albumDetailSearchOpened", "buttonClick", "", "", "", editTextSearch.getText().toString(), "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null,null,"");

                    }
                    else if (search.getTitle().equals("Playlists")) {
                        try {
                            // Same pattern with only the playlist slot filled.
                            searchMoreFragment.setData(null, null, null, search.getmPlaylist(), "playlist",editTextSearch.getText().toString());
                            ((MainActivity) context).getSupportFragmentManager()
                                    .beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                                    .replace(R.id.container, searchMoreFragment, SearchMoreFragment.class.getName())
                                    .addToBackStack(SearchMoreFragment.class.getName()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AnalyticsAmplitude.sendAnalytics(context,"detailSearchOpened","viewAllPlaylistsInSearchDetailButton"
                                ,"","","","","","",editTextSearch.getText().toString(),null,null,null,null,null,null);
                        AnalyticsLogEvents.analyticsOnline(context, "ViewAllPLaylistsInSearchDetailButton", "playlistDetailSearchOpened", "buttonClick", null, null, "", editTextSearch.getText().toString(), "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null,null,"");
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per group, so a list with three groups yields three rows, each with its own
        // nested list.
        return searches.size();
    }

    public void setNewData(ArrayList<Search> newSearches) {
        // Replaces the reference rather than copying; notifyDataSetChanged then rebinds every
        // visible row, rebuilding each nested adapter.
        searches = newSearches;
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(OnSearchItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Caches the three views looked up once when a row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView textViewHeaderTitle, textViewSeeAll;

        ViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            textViewHeaderTitle = (TextView) itemView.findViewById(R.id.textViewHeaderTitle);
            textViewSeeAll = (TextView) itemView.findViewById(R.id.textViewSeeAll);
            // Fonts are set once per holder here rather than on every bind, since the typefaces
            // never change between groups.
            textViewHeaderTitle.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            textViewSeeAll.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }
}
