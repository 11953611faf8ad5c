package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.activities.FramesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fragments.FrameFragment;
import fragments.PageFragmentFactory;
import listeners.FrameLoadListener;
import loaders.CategoryLoader;
import loaders.CategorySuitLoader;
import loaders.StickerPageLoader;
import models.Frame;
import models.FrameCategory;
import models.ImageItem;
import network.JsonFetcher;

/**
 * The refCode chain's rules against the seeded server: where errors go, paging, and what the two
 * list fragments hand their activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentLoadersTest {

    /** Stands in for FramesActivity and BgActivity as the fragments' activity. */
    public static class Host extends FragmentActivity implements FrameLoadListener {
        /**
         * Last values the fragments passed in; each stays null until a tap reaches the matching
         * callback.
         */
        String frame, image;

        @Override
        public void onFrameLoad(String path) {
            frame = path;
        }

        @Override
        public void showPickedImage(String url) {
            image = url;
        }
    }

    /**
     * Blocks until the callback has added at least one list, then returns that first list; any
     * later delivery is ignored.
     */
    private static <T> List<T> await(List<List<T>> results) {
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Attaches the fragment to a fresh Host, then idles the main looper in 20 ms steps. It stops
     * once the grid lays out exactly count children and every cell's ImageView has a drawable, so
     * a later click hits a loaded cell. The fragment's root view is cast to the RecyclerView
     * itself.
     */
    private static RecyclerView shownGrid(Fragment fragment, int count) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = (RecyclerView) fragment.getView();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (grid.getChildCount() != count) return false;
            for (int i = 0; i < count; i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
            }
            return true;
        });
        return grid;
    }

    @Test
    public void unknownRefCodeReachesOnErrorOnTheMainThreadAfterTheConstructor() {
        // refCode 999 must not call back from inside the constructor. Exactly one callback then
        // arrives, it is an error, and it runs on the main looper.
        List<String> calls = new ArrayList<>();
        new JsonFetcher(999, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int refCode) {
                calls.add("success");
            }

            @Override
            public void onError(String message) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error on main" : "error elsewhere");
            }
        });
        // Checked before any waiting, so a callback fired during construction would already fail
        // here.
        assertTrue(calls.isEmpty());
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("error on main"), calls);
    }

    @Test
    public void stickerPageParsesTheModesArrayAndAFailedLoadStillCallsBackEmpty() {
        // One pair that matches the server's data, one mode the JSON lacks, and one unknown
        // refCode; each loader's callback just records the list it gets.
        List<List<ImageItem>> stickers = new ArrayList<>(), wrongMode = new ArrayList<>(), unknown = new ArrayList<>();
        new StickerPageLoader(stickers::add, 2011, "stickers");
        new StickerPageLoader(wrongMode::add, 2011, "overlays");
        new StickerPageLoader(unknown::add, 999, "stickers");
        assertEquals(4, await(stickers).size());
        assertTrue(await(stickers).get(3).getUrl().endsWith("/st2011_4.png"));
        // A mode absent from the JSON and a failed fetch both still call back, with an empty list
        // rather than no call at all.
        assertEquals(0, await(wrongMode).size());
        assertEquals(0, await(unknown).size());
    }

    @Test
    public void suitCategoryPagesFromItsRefCodeThroughTheAbsoluteNextUrlToTheEnd() {
        List<List<Frame>> first = new ArrayList<>(), second = new ArrayList<>();
        new CategorySuitLoader(1527, null, first::add);
        // The next-page link is read from the last of the four frames on the first page.
        String next = await(first).get(3).getNextPage();
        assertEquals(4, await(first).size());
        assertTrue(next, next.startsWith("http://") && next.endsWith("/suits1527_2.json"));

        new CategorySuitLoader(1527, next, second::add);
        assertEquals(2, await(second).size());
        assertTrue(await(second).get(0).getImageUrl().endsWith("/suit1527_5.png"));
        // The last frame of the last page carries no next page, which ends the paging.
        assertNull(await(second).get(1).getNextPage());
    }

    @Test
    public void frameCategoriesSetTheBaseUrlAndATemplateTapHandsOverItsFrameJson() {
        // Cleared first so the assertion below proves that CategoryLoader set this static field,
        // not an earlier test.
        FramesActivity.baseUrl = null;
        List<List<FrameCategory>> categories = new ArrayList<>();
        new CategoryLoader(1182, categories::add);
        assertEquals("Classic", await(categories).get(0).getName());
        assertTrue(FramesActivity.baseUrl, FramesActivity.baseUrl.endsWith("/files/stubapp/"));

        // The category id is a string and is parsed to the int that FrameFragment.newInstance
        // takes.
        Fragment fragment = FrameFragment.newInstance(Integer.parseInt(await(categories).get(1).getId()), 100);
        RecyclerView grid = shownGrid(fragment, 3);
        // Tapping the second of the three cells must hand onFrameLoad a bare frame JSON file name,
        // not a URL.
        grid.getChildAt(1).performClick();
        assertEquals("frame4.json", ((Host) fragment.getActivity()).frame);
    }

    @Test
    public void wallpaperTapHandsOverTheFullImageUrl() {
        Fragment fragment = PageFragmentFactory.newInstance(1952, 100);
        // Taps the third of the four wallpaper cells. showPickedImage must receive an absolute URL
        // of the full image.
        shownGrid(fragment, 4).getChildAt(2).performClick();
        String url = ((Host) fragment.getActivity()).image;
        assertTrue(url, url.startsWith("http://") && url.endsWith("/wp1952_3.png"));
    }
}
