package com.calroro.csongs.adapter;

import android.content.Context;

import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.fragments.adapters.BrowseItemAdapter;

import java.util.ArrayList;

/**
 * The sections of the podcasts browse page on the home screen's podcast tab. They are shown as
 * BrowseItemAdapter shows any browse page, with the same tile taps and the same ad-removal
 * broadcast.
 */
public class PodcastItemAdapter extends BrowseItemAdapter {

    public PodcastItemAdapter(Context context, ArrayList<BrowseSection> sections) {
        super(context, sections);
    }
}
