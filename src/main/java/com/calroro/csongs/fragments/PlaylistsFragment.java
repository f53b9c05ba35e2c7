/*
 * Shows the user's playlists in a list and lets the user create, open, share, delete and play
 * them. OKHttpApi calls the server with this fragment as its ResponseApi callback. Every finished
 * request comes back to onResponse, which picks its branch by the request URL's prefix, so the
 * request methods and onResponse must agree on those URLs. mPlayListArray caches the fetched list:
 * while it is non-null, loadPlayListFromServerAndPopulate rebinds it without a request, and a
 * create response sets it to null to force a refetch. Deleting takes two steps: deletePlaylist
 * stores playListDelete and opens a confirm dialog, then a broadcast with action TAG reaching
 * br_delete_playlist sends the removePlaylist request.
 */
package com.calroro.csongs.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.adapter.PlayListAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsFragment extends Fragment implements OnAlbumItemClickListener,
        ResponseApi, PlayListAdapter.OnDeletePlaylist {


    /**
     * Also the broadcast action that br_delete_playlist is registered for, so only an Intent with
     * exactly this action starts a delete.
     */
    public static final String TAG = "PlaylistDelete";

    View rootView;
    Context context;
    /**
     * Holds the name as it was when Save was tapped, so the addPlaylist response can pass it to
     * analytics after the request returns.
     */
    String newPlaylistName;
    TextView textViewTitle;
    private RecyclerView recyclerViewPlaylist;
    private ProgressBar progressBar;
    private ResponseApi responseApi;
    /**
     * Set by loadPlaylist and read later in playAllSongs, once the getPlaylistData response
     * arrives.
     */
    private boolean isPlay;
    /**
     * The playlist waiting for confirmation: br_delete_playlist sends its id, and the
     * removePlaylist response removes this same object from mPlayListArray.
     */
    private PlayList playListDelete;
    /**
     * null means not fetched yet, or cleared after a create; non-null lets
     * loadPlayListFromServerAndPopulate skip the request. Each getPlaylists response replaces it.
     */
    private ArrayList<PlayList> mPlayListArray = null;
    private PlayListAdapter adapter;
    private Dialog createPlayListDialog;

    public static PlaylistsFragment newInstance() {

        return new PlaylistsFragment();
    }

    /**
     * Hides the list spinner and shows a generic error; the cached playlists are left as they are.
     */
    @Override
    public void onCrash(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.play_list_fragment, container, false);
        // The request code inside anonymous listeners uses this field, because there this would
        // mean the listener rather than the fragment.
        responseApi = this;
        context = getActivity();
        // The cast assumes the host is MainActivity; the OKHttpApi constructors and the fragment
        // transaction below use the same cast.
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);

        }
        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));

        recyclerViewPlaylist = (RecyclerView) rootView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewPlaylist.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(recyclerViewPlaylist, false);
        recyclerViewPlaylist.setNestedScrollingEnabled(false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Registered on every view creation and unregistered in onDestroyView. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(context, br_delete_playlist, new IntentFilter(TAG),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        RelativeLayout layoutCreateNewPlaylist =
                (RelativeLayout) rootView.findViewById(R.id.layoutCreateNewPlaylist);
        // LinearLayout.LayoutParams assumes this row sits in a LinearLayout; its height is 60
        // passed through Utils.getDpiFromPixel.
        layoutCreateNewPlaylist.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60)));

        TextView textViewCreateNewPlaylist =
                (TextView) rootView.findViewById(R.id.textViewCreateNewPlaylist);
        textViewCreateNewPlaylist.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewCreateNewPlaylist.setPadding(
                Utils.getDpiFromPixel(context, 18),
                Utils.getDpiFromPixel(context, 8),
                Utils.getDpiFromPixel(context, 16),
                Utils.getDpiFromPixel(context, 8)
        );

        textViewCreateNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both analytics events are sent before the popup opens; the runs of empty strings
                // and nulls fill positional slots of those analytics signatures.
                AnalyticsAmplitude.sendAnalytics(context, "playlistCreatePopupOpen",
                        "userPlaylistsPageCreatePlaylistButton", "", "", "", "", "","","",null,null,null,null,null,null);
                AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPageCreatePlaylistButton",
                        "playlistSavePopupOpen","buttonClick","","","","","","",null,"",null,
                        "","","","","","","","","","","","","",false,null,null,"");
                showCreatePlayListDialog();
            }
        });

        // Either starts a server fetch or, when mPlayListArray is still set from an earlier view
        // of this fragment instance, rebinds it right away.
        loadPlayListFromServerAndPopulate();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pairs with the registration in onCreateView; the catch absorbs the IllegalArgumentException
     * Android throws when the receiver is not registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            context.unregisterReceiver(br_delete_playlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Runs after onDestroyView, which has usually unregistered the receiver already, so this
     * attempt usually ends in the catch block.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            if (br_delete_playlist != null) {
                context.unregisterReceiver(br_delete_playlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @desc Sends a api call at api to get the all the list of playlist of the user, than populate the
     * listview if data is available.
     */
    public void loadPlayListFromServerAndPopulate() {

        // A null cache is the only case that sends the request and the screen-view events; after
        // that, the spinner is hidden by onResponse or one of the error callbacks.
        if (mPlayListArray == null) {
            // Analytics errors are caught here, so they cannot stop the playlist request below.
            try {
                WebEngage.get().analytics().screenNavigated("UserPlaylistScreen");
                PatariApplication.tracker.setScreenName("UserPlaylistScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If no user id is stored, an empty userID field is sent.
            FormBody formBody = new FormBody.Builder()
                    .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                    .build();
            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, responseApi);
            okHttpApi.callPostRequest("https://api.songs-app.example/user/getPlaylists", formBody);
        } else {
            try {
                progressBar.setVisibility(View.INVISIBLE);
                setListAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    //Set the data at the listview if available

    private void setListAdapter() {

        // Does nothing if the view is not built yet, or if the response left no list.
        if (mPlayListArray != null && recyclerViewPlaylist != null) {
            try {
                // Builds a new adapter on each call; the delete branch of onResponse then calls
                // notifyDataSetChanged on this latest adapter after removing the item from
                // mPlayListArray.
                adapter = new PlayListAdapter(
                        mPlayListArray, context);
                adapter.setDeletePlaylistListner(this);
                recyclerViewPlaylist.setAdapter(adapter);
                adapter.setItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showCreatePlayListDialog() {
        // A new dialog is built on each open and kept in the field, so the addPlaylist response
        // can dismiss it.
        createPlayListDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        createPlayListDialog.setContentView(R.layout.dialog_create_playlist);
        createPlayListDialog.show();
        // getWindow is used after show; the keyboard stays hidden when the dialog opens.
        createPlayListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView imageViewCross = (ImageView) createPlayListDialog.findViewById(R.id.imageViewCross);
        TextView createNewPlaylistTextView = (TextView) createPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) createPlayListDialog.findViewById(R.id.playlistNameEditText);
        final Button savePlaylistButton = (Button) createPlayListDialog.findViewById(R.id.savePlaylistButton);
        TextView dialogTitleTextView = (TextView) createPlayListDialog.findViewById(R.id.dialogTitleTextView);

        dialogTitleTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        createNewPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        playlistNameEditText.setTypeface(PFonts.getInstance(context).getFont(2));
        savePlaylistButton.setTypeface(PFonts.getInstance(context).getFont(2));
        // Save has no click listener until there is text. Each edit attaches a fresh listener
        // while the field is non-empty and removes it once the field is empty, so tapping Save
        // with no name does nothing.
        playlistNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                if (s.length() > 0) {
                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name sent to the server comes from s with newlines turned into
                            // spaces, so "road\ntrip" is sent as "road trip".
                            newPlaylistName = playlistNameEditText.getText().toString();
                            FormBody formBody = new FormBody.Builder()
                                    .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                                    .add("name", s.toString().replaceAll("\n", " "))
                                    .add("userName", Prefs.getString(context, "KEY_USER_NAME", ""))
                                    .build();
                            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, responseApi);
                            okHttpApi.showProgressDialogWithTitle("Creating Playlist. Please wait.....", context);
                            okHttpApi.callPostRequest("https://api.songs-app.example/user/addPlaylist", formBody);
                            AnalyticsAmplitude.sendAnalytics(context, "playlistCreated",
                                    "saveNewPlaylistButton", "", "", "", "", "","","",null,null,null,null,null,null);
                        }
                    });
                } else {
                    savePlaylistButton.setOnClickListener(null);
                }

            }
        });


        // A successful create also dismisses this dialog, from the addPlaylist branch of
        // onResponse.
        imageViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlayListDialog.dismiss();
            }
        });

    }

    /**
     * Uses the context passed to onReceive, not the fragment field, for Prefs and for the
     * MainActivity cast; it is registered on the activity context in onCreateView.
     */
    public BroadcastReceiver br_delete_playlist = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored if no playlist is waiting for confirmation.
            if (playListDelete != null) {
                FormBody formBody = new FormBody.Builder()
                        .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                        .add("playlistID", playListDelete.get_id())
                        .build();
                OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, responseApi);
                okHttpApi.setShowProgress(true);
                okHttpApi.callPostRequest("https://api.songs-app.example/user/removePlaylist", formBody);
            }
        }
    };

    /**
     * Only records the target and asks for confirmation; the removal request waits for
     * br_delete_playlist.
     */
    @Override
    public void deletePlaylist(PlayList item) {

        AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPagePlaylistDeleteInOptionsButton",
                "playlistDeletePopupOpened","buttonClick","","",item.get_id(),"","","",null,"",null,
                "","","","","","","","","","","","","",false,null,null,"");

        playListDelete =item;
        DialogHelper.showDialogDeletePlaylist(context, context.getString(R.string.want_to_delete),
                item);
    }

    /**
     * Fetches one playlist's songs so they can be played from the list. The blocking progress
     * dialog closes in the getPlaylistData branch of onResponse or in onNetworkNotAvailable.
     */
    @Override
    public void loadPlaylist(String id, boolean isNeedPlay) {
        DialogHelper.showProgressDialog(context, "Loading Playlist. Please wait.....", false);
        this.isPlay = isNeedPlay;
        String playlistDataUrl = "https://api.songs-app.example/user/getPlaylistData";
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("playlistID", id)
                .build();
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, PlaylistsFragment.this);
        okHttpApi.callPostRequest(playlistDataUrl, formBody);
    }

    @Override
    public void sharePlaylist(PlayList item) {

        // Uses "user" as the sharer's name if none is stored. The shared text is this title, a
        // newline, then a link built from the playlist's share id.
        String SHARE_TITLE = item.getName() + ", A Playlist by " + Prefs.getString(context, "KEY_USER_NAME", "user")
                + " on SongsApp";
        String SHARE_URL = "https://songs-app.example/home/userPlayDetail/" + item.getShareId();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TITLE + "\n" + SHARE_URL);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

        AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPagePlaylistShareInOptionsButton",
                "sharePopupOpened","buttonClick","","",item.get_id(),"","","",null,"",null,
                "","","","","","","","","","","","","",false,null,null,"");


    }

    /**
     * Also dismisses DialogHelper's progress dialog, such as the one loadPlaylist opens, so it
     * does not stay over the error.
     */
    @Override
    public void onNetworkNotAvailable() {
        try {
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogHelper.dismissProgressDialog();
        DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
    }

    @Override
    public void onResponse(String data, String urlName) {
        progressBar.setVisibility(View.INVISIBLE);


        if (urlName.startsWith("https://api.songs-app.example/user/removePlaylist")) {

            try {
                JSONObject object = new JSONObject(data);
                if (object.has("message")) {
                    String message = object.getString("message");
                    // Success is found by a substring match on the message; only then is the local
                    // copy removed. remove finds playListDelete by equals, which is identity
                    // unless PlayList overrides it.
                    if (message.contains("Operation Complete")) {
                        AppDialog.showToast(context, "Playlist Deleted Successfully");
                        mPlayListArray.remove(playListDelete);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (urlName.startsWith("https://api.songs-app.example/user/getPlaylists")) {

            try {
                // TypeToken keeps the generic ArrayList<PlayList> type so Gson builds PlayList
                // elements; on a syntax error the previous list and adapter stay.
                Type listType = new TypeToken<ArrayList<PlayList>>() {
                }.getType();
                mPlayListArray =
                        new Gson().fromJson(data, listType);
                setListAdapter();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


        } else if (urlName.startsWith("https://api.songs-app.example/user/addPlaylist")) {
            try {
                // Clearing the cache first makes the loadPlayListFromServerAndPopulate call below
                // take the fetch path, so the new playlist comes back from the server.
                mPlayListArray = null;
                JSONObject object = new JSONObject(data);
                if (object.has("error")) {
                    DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
                } else if (object.has("_id")) {
                    AnalyticsWebEngage.sendAnalyticsNewPlaylistCreated(newPlaylistName);
                    AppDialog.showToast(context, "Playlist Created Successfully");
                    loadPlayListFromServerAndPopulate();
                    createPlayListDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (urlName.startsWith("https://api.songs-app.example/user/getPlaylistData")) {
            // Dismissed before parsing, so the dialog closes even when parsing throws.
            DialogHelper.dismissProgressDialog();
            try {
                DiscoverItem discoverItem = (new Gson()).fromJson(data, DiscoverItem.class);
                // A missing or empty song list leads to no playback and no message.
                if (discoverItem.getSongs() != null && discoverItem.getSongs().size() > 0) {
                    // Subscribers get every song. Others get the output of
                    // Utils.filterPremiumSongs, and if that is empty, as with a playlist made only
                    // of premium songs, they see the premium-only alert instead.
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        playAllSongs(discoverItem.getSongs(), discoverItem.get_id());
                    } else {
                        ArrayList<Song> list = Utils.filterPremiumSongs(discoverItem.getSongs(), 0);
                        if (list.size() == 0) {
                            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                        } else {
                            playAllSongs(list, discoverItem.get_id());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter hides the mPlayListArray field and holds songs, not playlists. amplitudeValue
     * stays listReplaceQueue for both direct-play paths and changes only when an ad defers
     * playback.
     */
    private void playAllSongs(ArrayList<Song> mPlayListArray, String playlistId) {
        String amplitudeValue = "listReplaceQueue";
        if(isPlay) {
            // While an ad is playing, playback is deferred until the ad ends
            if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
                amplitudeValue = "listAddToQueueDeferredByAd";
                DialogHelper.showAdsAlert(context, mPlayListArray, 0, "PlaylistPage", false);
            } else {
                // Recently played songs are cleared only on this immediate-play path; the last
                // argument is true here and false in the non-play branch.
                Utils.clearRecentlyPlayedSongs();
                Utils.playSongListAndAddToQueue(context, mPlayListArray, 0, "PlaylistPage", true);
            }
        }
        else{
            Utils.playSongListAndAddToQueue(context, mPlayListArray, 0, "PlaylistPage", false);
        }
        AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPagePlayButton",
                amplitudeValue,"buttonClick","","",playlistId,"","","",null,"",null,
                "","","","","","","","","","","","","",false,null,null,"");
    }

    /**
     * Does nothing until the list has loaded, and position must be a valid index into
     * mPlayListArray. The detail screen replaces the container and goes on the back stack, so Back
     * comes here again, where onCreateView reuses the cached list.
     */
    @Override
    public void onItemClicked(int position) {
        if (mPlayListArray == null) {
            return;
        }
        FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
        fragmentTransaction.replace(R.id.container,
                PlayListDetailScreenFragment.newInstance(mPlayListArray.get(position).get_id(),
                        mPlayListArray.get(position).getName())).addToBackStack(PlayListDetailScreenFragment.class.getName()).commit();
        AnalyticsAmplitude.sendAnalytics(context, "userPlaylistPageOpened",
                "playlistsPagePlaylistButton", "", "",
                "", mPlayListArray.get(position).get_id(), "", "", "", null, null, null, null, null, null);
        AnalyticsLogEvents.analyticsOnline(context, "PlaylistsPagePlaylistButton",
                "userPlaylistPageOpened","buttonClick","","",mPlayListArray.get(position).get_id(),"","","",null,"",null,
                "","","","","","","","","","","","","",false,null,null,"");
    }

    /**
     * Hides the spinner and shows a generic error. urlName is not checked, so every failed request
     * gets the same message.
     */
    @Override
    public void onFailed(String data, String urlName) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }
}
