/*
 * A dialog fragment that lets the user put one song into an existing playlist, or create a new
 * playlist that holds it. onCreate reads the song from the fragment arguments. onCreateView wires
 * up the views and calls LoadPlaylist, which posts the stored user ID to fetch the user's
 * playlists. Every request goes through OKHttpApi with this fragment as the callback, so all
 * replies arrive in onResponse, which tells them apart by URL prefix. The fetch reply fills the
 * list and sizes a spacer view; the create and modify replies show a toast and close the dialog on
 * success.
 */
package com.calroro.csongs.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAdjust;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSongToPlaylistDialog extends DialogFragment implements ResponseApi {

    public static final String TAG = AddSongToPlaylistDialog.class.getSimpleName();
    /**
     * Argument key under which the Song is passed as a Serializable; onCreate reads it back.
     */
    public static final String SONG_KEY = "song";
    private static final String PLAYLIST_URL = "https://api.music.example/user/getPlaylists";
    private static final String MODIFY_PLAYLIST_URL = "https://api.music.example/user/modifyPlaylist";
    /**
     * Set only when the arguments hold a non-null Serializable under SONG_KEY; both save paths
     * read its ID, so it must be set before the user taps anything.
     */
    private Song song;
    Context context;
    ArrayList<Song> songsList;
    RelativeLayout layoutHeaderAddToPlaylist;
    TextView textViewTitle;
    private ListView playListView;
    /**
     * Filled from the playlist fetch reply; list item clicks index into it by position, which
     * works because the adapter is built from this same list.
     */
    private ArrayList<PlayList> mPlayListArray;
    private ProgressBar progressBar;
    /**
     * Shown when a new playlist is saved, and dismissed at the start of every onResponse call.
     */
    private Dialog mProgressDialog;
    private static final String ADD_PLAYLIST_URL = "https://api.music.example/user/addPlaylist";
    /**
     * Spacer view whose height is resized to the number of playlists; its layout params are kept
     * in layoutParams and changed in place.
     */
    private View view;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Holds the fragment itself, because inside the anonymous listeners below "this" refers to the
     * listener, not to the fragment.
     */
    private ResponseApi responseApi;

    public void AddSongToPlaylist(ArrayList<Song> songsList) {
        this.songsList = songsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getActivity();

        // With no frame and a translucent theme, the window shows only what the inflated layout
        // draws.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);

        // Built once per fragment instance; it needs the context, so it comes after getActivity.
        mProgressDialog = AppDialog.getProgressDialog(context);
        if (getArguments() != null && getArguments().getSerializable(SONG_KEY) != null) {
            song = (Song) getArguments().getSerializable(SONG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        responseApi = this;

        View view = inflater.inflate(R.layout.dialog_add_song_to_playlist, container, false);
        final ScrollView mainScrollView = (ScrollView) view.findViewById(R.id.mainScrollView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarPlaylist);

        // Starts at the height of one 40-unit row, as converted by Utils.getDpiFromPixel, until
        // the playlist reply sets the real height.
        this.view = view.findViewById(R.id.view);
        layoutParams = this.view.getLayoutParams();
        layoutParams.height = Utils.getDpiFromPixel(context, 40);
        this.view.setLayoutParams(layoutParams);

        ImageView imageViewCross = (ImageView) view.findViewById(R.id.imageViewCross);

        final TextView createNewPlaylistTextView = (TextView) view.findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) view.findViewById(R.id.playlistNameEditText);

        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));

        final Button savePlaylistButton = (Button) view.findViewById(R.id.savePlaylistButton);
        // The original background is kept so it can be put back when the name field is cleared.
        final Drawable inactiveSaveBackground = savePlaylistButton.getBackground();

        layoutHeaderAddToPlaylist = (RelativeLayout) view.findViewById(R.id.layoutHeaderAddToPlaylist);

        layoutHeaderAddToPlaylist.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 50)));

        playListView = (ListView) view.findViewById(R.id.playlistListView);
        // The list sits inside a ScrollView. On press and drag, the parent is asked not to
        // intercept, so the list scrolls itself; on release the parent gets its gestures back.
        // Returning false leaves the event to the ListView's own click and scroll handling.
        playListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        createNewPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        playlistNameEditText.setTypeface(PFonts.getInstance(context).getFont(2));
        savePlaylistButton.setTypeface(PFonts.getInstance(context).getFont(2));

        playlistNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // A non-empty name turns on the active background and attaches the save action. An
                // empty name restores the saved background and removes the listener, so the button
                // does nothing. Each text change replaces the listener.
                if (s.length() > 0) {

                    savePlaylistButton.setBackgroundResource(R.drawable.button_save_add_to_playlist_active);

                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The guard stops the same dialog from being shown twice on repeated
                            // taps.
                            if (mProgressDialog != null && !mProgressDialog.isShowing()) {

                                mProgressDialog.show();
                            }

                            JSONObject obj = new JSONObject();
                            JSONArray jArraySongID = new JSONArray();

                            // The cast requires the host activity to be a MainActivity; any other
                            // host throws ClassCastException here.
                            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, responseApi);

                            try {

                                // Body holds the user ID and user name from Prefs (empty strings
                                // if unset), the typed name, and a one-element songs array with
                                // this song's ID.
                                jArraySongID.put(song.getSongID());

                                obj.put("userID", Prefs.getString(context, "KEY_USER_ID", ""));
                                obj.put("songs", jArraySongID);
                                obj.put("name", s.toString());
                                obj.put("userName", Prefs.getString(context, "KEY_USER_NAME", ""));

                                // The reply is handled by the ADD_PLAYLIST_URL branch of
                                // onResponse.
                                okHttpApi.callPostRequest(ADD_PLAYLIST_URL, obj);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Both events are sent on every tap once the request call returns,
                            // whatever the server later answers.
                            AnalyticsAmplitude.sendAnalytics(context, "playlistCreated", "saveNewPlaylistButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
                            AnalyticsAmplitude.sendAnalytics(context, "addTrackToPlaylist", "addToPlaylistPopupPlaylistButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
                        }
                    });
                } else {

                    // Restores the background captured before any text was typed.
                    savePlaylistButton.setBackground(inactiveSaveBackground);

                    savePlaylistButton.setOnClickListener(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        imageViewCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        try {

            // getDialog() can return null when the fragment is not shown as a dialog, so any
            // failure here is caught and logged instead of stopping view setup.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            e.printStackTrace();
        }

        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    JSONObject obj = new JSONObject();

                    // An out-of-range position would throw IndexOutOfBoundsException, which the
                    // JSONException handler does not catch.
                    PlayList playList = mPlayListArray.get(position);
                    JSONArray jArraySongID = new JSONArray();

                    jArraySongID.put(song.songID);
                    obj.put("userID", Prefs.getString(context, "KEY_USER_ID", ""));
                    obj.put("playlistID", playList.get_id());
                    obj.put("songs", jArraySongID);
                    // The same modify endpoint is called with remove set to false and a one-song
                    // array, for the playlist that was tapped.
                    obj.put("remove", false);

                    OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, responseApi);
                    okHttpApi.callPostRequest(MODIFY_PLAYLIST_URL, obj);

                    AnalyticsWebEngage.sendAnalyticsAddToPlaylist(song, playList.getName());
                    AnalyticsLogEvents.analyticsOnline(context, "AddToPlaylistPopupPlaylistButton", "addTrackToPlaylist", "buttonClick", "", "", mPlayListArray.get(position).get_id(), "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    AnalyticsAmplitude.sendAnalytics(context, "addTrackToPlaylist", "addToPlaylistPopupPlaylistButton", "", "", "", "", "", "", "", song, null, null, null, null, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The fetch starts each time the view is created, so the list is reloaded after every
        // recreation.
        LoadPlaylist();

        return view;
    }

    /**
     * Sends the user ID as a form-encoded body, unlike the JSON bodies the save paths send. The
     * reply is handled by the PLAYLIST_URL branch of onResponse.
     */
    private void LoadPlaylist() {

        try {

            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            e.printStackTrace();
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userID", Prefs.getString(context, "KEY_USER_ID", ""));

        FormBody formBody = builder.build();

        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.callPostRequest(PLAYLIST_URL, formBody);
    }

    @Override
    public void onNetworkNotAvailable() {

        // Uses the activity context, so it runs only while the fragment is attached.
        DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
    }

    @Override
    public void onResponse(String response, String url) {

        // Any reply, for any of the three requests, closes the progress dialog first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }

        // Replies are routed by the URL they came from. None of the three constants is a prefix of
        // another, so each reply matches exactly one branch.
        if (url.startsWith(PLAYLIST_URL)) {

            try {

                progressBar.setVisibility(View.INVISIBLE);

                // Gson expects a JSON array of PlayList objects. An empty body gives null, which
                // the check below skips. A malformed body throws JsonSyntaxException, which is
                // caught, so the list and the old adapter stay as they were.
                mPlayListArray = new Gson().fromJson(response, new TypeToken<ArrayList<PlayList>>() {
                }.getType());

                if (mPlayListArray != null) {

                    // The spacer grows by one 40-unit row per playlist, capped at five rows. For
                    // example, 0 or 1 playlists give 40, 3 give 120, and 7 give 200, all passed
                    // through getDpiFromPixel.
                    if (mPlayListArray.size() == 0 || mPlayListArray.size() == 1) {

                        layoutParams.height = Utils.getDpiFromPixel(context, 40);
                        view.setLayoutParams(layoutParams);

                    } else if (mPlayListArray.size() == 2) {

                        layoutParams.height = Utils.getDpiFromPixel(context, 40) * 2;
                        view.setLayoutParams(layoutParams);

                    } else if (mPlayListArray.size() == 3) {

                        layoutParams.height = Utils.getDpiFromPixel(context, 40) * 3;
                        view.setLayoutParams(layoutParams);

                    } else if (mPlayListArray.size() == 4) {

                        layoutParams.height = Utils.getDpiFromPixel(context, 40) * 4;
                        view.setLayoutParams(layoutParams);
                    } else {

                        layoutParams.height = Utils.getDpiFromPixel(context, 40) * 5;
                        view.setLayoutParams(layoutParams);
                    }

                    // The adapter shares the same list object that item clicks index into.
                    SimplePlaylistAdapter simplePlaylistAdapter = new SimplePlaylistAdapter(mPlayListArray, context);

                    playListView.setAdapter(simplePlaylistAdapter);
                }

            } catch (JsonSyntaxException e) {

                e.printStackTrace();
            }

        } else if (url.startsWith(ADD_PLAYLIST_URL)) {

            try {

                JSONObject json = new JSONObject(response);

                // A new playlist counts as created only if the reply has an _id. Otherwise nothing
                // is shown and the dialog stays open.
                if (json.has("_id")) {

                    // The expression 1 + "" passes the count as the string "1".
                    AnalyticsLogEvents.analyticsOnline(context, "SaveNewPlaylistButton", "playlistCreated", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", 1 + "", "", "", "", "", "", "", "", "", "", false, null, null, "");

                    AppDialog.showToast(context, "Playlist Created Successfully");

                    try {

                        // Any exception from dismiss is caught and logged, so the reply handler
                        // always finishes.
                        dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith(MODIFY_PLAYLIST_URL)) {

            // This event is sent for every modify reply, before success is checked.
            AnalyticsAdjust.sendAnalytics(context, "hchgsa");

            try {

                // Success is either the plain body "OK", or a JSON object whose message contains
                // "Operation Complete". Any other reply leaves the dialog open with no message.
                if (response.equals("OK")) {

                    AppDialog.showToast(context, "Song Added Successfully");
                    dismiss();

                } else {

                    JSONObject jsonObj;


                    try {
                        jsonObj = new JSONObject(response);
                        if (jsonObj.has("message")) {

                            if (jsonObj.getString("message").contains("Operation Complete")) {

                                AppDialog.showToast(context, "Song Added Successfully");
                                dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed requests get no handling, so the dialog keeps showing its current content.
     */
    @Override
    public void onFailed(String response, String url) {

    }

    @Override
    public void onCrash(String message) {

    }

    /**
     * Shows only playlist names. Each getView call inflates a fresh row with the same 40-unit
     * height that the spacer uses per row, so five rows fill the tallest spacer.
     */
    private class SimplePlaylistAdapter extends BaseAdapter {
        private ArrayList<PlayList> mData;
        private Context mContext;


        private SimplePlaylistAdapter(ArrayList<PlayList> mData, Context mContext) {
            this.mData = mData;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Counts the same list passed in from onResponse, so the row count matches the
            // positions that item clicks use.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // The inflater comes from the fragment's context field, while the row font uses
            // mContext; both come from the same activity here.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.add_to_playlist_item, null);
            item.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 40)));
            TextView title = item.findViewById(R.id.textViewTitle);
            title.setText(mData.get(position).getName());
            title.setTypeface(PFonts.getInstance(mContext).getFont(2));
            return item;
        }


    }
}
