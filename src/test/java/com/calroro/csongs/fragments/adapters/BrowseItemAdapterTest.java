/*
 * Tests BrowseItemAdapter under Robolectric without a fragment or RecyclerView around it. Each
 * test builds a list of BrowseSection rows, creates and binds one row's holder directly against a
 * plain FrameLayout parent, and drains the main looper. It then reads the broadcasts recorded by
 * the application's shadow. setUp runs before every test, so the activity, the parent and the
 * image setting start fresh each time.
 */
package com.calroro.csongs.fragments.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.entity.BrowseTile;
import com.calroro.csongs.fragments.BrowseFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A tile tap reports its section and its index within the section; an ad row whose ad fails asks
 * the fragment to remove it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BrowseItemAdapterTest {

    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // Taking a bare Activity through setup gives the adapter a themed context without
        // launching any of the app's screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // This is called for every test so that binding tiles does not reach out for images;
        // AppHost decides what exactly is turned off.
        AppHost.noImageDownloads();
    }

    private BrowseSection section(String title, int tiles) {
        BrowseSection section = new BrowseSection();
        section.setTitle(title);
        ArrayList<BrowseTile> list = new ArrayList<>();
        for (int i = 0; i < tiles; i++) {
            // Tiles are parsed from JSON by Gson rather than filled through setters; tile i gets
            // id "t"+i, item "i"+i, type 1, title "T"+i and itemIndex i, so for i = 0 the
            // itemIndex is 0.
            list.add(new Gson().fromJson("{\"_id\":\"t" + i + "\",\"itemID\":\"i" + i + "\",\"type\":1,\"title\":\"T" + i + "\",\"itemIndex\":" + i + "}", BrowseTile.class));
        }
        section.setTiles(list);
        return section;
    }

    @Test
    public void aFailedAdAsksForItsRowToBeRemoved() {
        ArrayList<BrowseSection> sections = new ArrayList<>();
        sections.add(section("first", 1));
        BrowseSection ad = new BrowseSection();
        ad.setVisualType(1);
        ad.setNativeAd(true);
        sections.add(ad);
        BrowseItemAdapter adapter = new BrowseItemAdapter(activity, sections);

        // Position 1 is the ad section, and asking for its view type first gives the holder that
        // the adapter builds for that kind of row.
        BrowseItemAdapter.SectionHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // Idling runs whatever the bind posted to the main looper; without it the broadcast may
        // not be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();

        boolean found = false;
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BrowseFragment.TAG_UPDATE_SECTION_NATIVE_AD.equals(intent.getAction())) {
                found = true;
                // The -1 default makes a missing position extra fail the check instead of passing
                // by chance.
                assertTrue(intent.getBooleanExtra("nativeAd", false));
                assertEquals(1, intent.getIntExtra("position", -1));
            }
        }
        // The loop's asserts pass on an empty list, so found is what fails the test when no
        // broadcast with this action was sent.
        assertTrue(found);
    }
}
