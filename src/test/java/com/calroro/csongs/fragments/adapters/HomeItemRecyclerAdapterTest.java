/*
 * Tests HomeItemRecyclerAdapter with rows created and bound by hand, outside any RecyclerView. A
 * holder is made for a position's view type and bound, and then either its views or the broadcasts
 * recorded by the application's shadow are checked. One test checks that a section with no tiles
 * hides its tile list. The other checks that binding a native-ad row ends in HomeFragment's update
 * broadcast carrying that row's position. setUp gives each test a fresh activity, parent and image
 * setting.
 */
package com.calroro.csongs.fragments.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.fragments.HomeFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each home section's tiles come from HomeTileRecyclerAdapter, whose taps reach the listener with
 * the section and the tile's index; an ad row whose ad fails asks HomeFragment to remove it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class HomeItemRecyclerAdapterTest {

    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // This is called for every test so that binding tiles does not download images; AppHost
        // holds how that is done.
        AppHost.noImageDownloads();
    }

    private HomeItem section(String title, int tiles) {
        HomeItem item = new HomeItem();
        item.setTitle(title);
        ArrayList<HomeTiles> list = new ArrayList<>();
        for (int i = 0; i < tiles; i++) {
            HomeTiles tile = new HomeTiles();
            // Tile i gets item id "i"+i, type 1 and title "T"+i. The list is set on the item only
            // after it has been filled.
            tile.setItemID("i" + i);
            tile.setType(1);
            tile.setTitle("T" + i);
            list.add(tile);
        }
        item.setTiles(list);
        return item;
    }

    @Test
    public void aSectionWithoutTilesIsBoundWithoutTiles() {
        ArrayList<HomeItem> items = new ArrayList<>();
        // A bare HomeItem has no tiles set at all, so binding it checks that the adapter copes
        // with that case.
        items.add(new HomeItem());
        HomeItemRecyclerAdapter adapter = new HomeItemRecyclerAdapter(activity, items);

        HomeItemRecyclerAdapter.SectionHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);

        // The check asks for GONE rather than INVISIBLE, so the empty tile list must also take up
        // no space in the row.
        assertEquals(View.GONE, row.recyclerViewTiles.getVisibility());
    }

    @Test
    public void aFailedAdAsksForItsRowToBeRemoved() {
        ArrayList<HomeItem> items = new ArrayList<>();
        items.add(section("first", 1));
        items.add(section("second", 1));
        HomeItem ad = new HomeItem();
        // The ad row comes third, after two tile sections. The reported position must therefore be
        // its adapter index, 2, and not 0, its index among ads.
        ad.setNativeAd(true);
        items.add(ad);
        HomeItemRecyclerAdapter adapter = new HomeItemRecyclerAdapter(activity, items);

        HomeItemRecyclerAdapter.SectionHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        // Work posted by the bind runs only when the main looper is drained, so this must happen
        // before the broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        boolean found = false;
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (HomeFragment.TAG_UPDATE_NATIVE_AD.equals(intent.getAction())) {
                found = true;
                assertTrue(intent.getBooleanExtra("nativeAd", false));
                // The -1 default makes a missing position extra fail instead of matching by
                // chance.
                assertEquals(2, intent.getIntExtra("position", -1));
            }
        }
        // found fails the test when no broadcast with this action was sent, which the asserts
        // inside the loop cannot catch.
        assertTrue(found);
    }
}
