/*
 * Robolectric tests that drive FramesActivity from its launch to the frame editor it opens.
 * startFrames launches FramesActivity with a photo and waits for its two category tabs. frameGrid
 * selects a tab and finds that page's grid by the fragment's refCode argument. openEditor taps a
 * Classic frame, checks that exactly one FrameEditActivity was started with request code 1, and
 * builds that editor. The tests read the loaded template from the static
 * FramesActivity.frameLayers, which holds whatever the most recent frame load put there.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telrania.traditionalgirl.Utils.SquareLayout;
import com.telrania.traditionalgirl.activities.FrameEditActivity;
import com.telrania.traditionalgirl.activities.FramesActivity;
import com.telrania.traditionalgirl.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import models.FrameLayer;

/**
 * FramesActivity against the seeded server (refCode 1182: "Classic" frames 1-4, "Masks" frames
 * 3, 4, 1), started as CategoriesActivity starts it, and the editors its taps open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {

    /** FramesActivity as CategoriesActivity starts it (photo in the static and the extra), tabs in. */
    static FramesActivity startFrames() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String photo = TestSupport.photo(app, 300, 200);
        // The static is assigned before the activity is built, so any code that reads it while the
        // activity starts up already sees this photo's path.
        FrameEditActivity.imagePath = photo;
        Intent intent = new Intent(app, FramesActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, photo);
        // setup() takes the activity to resumed, but the tabs are not there yet at that point, so
        // the next lines poll until both categories have arrived.
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        TabLayout tabs = frames.findViewById(R.id.tab_bg_category);
        waitFor(() -> tabs.getTabCount() == 2);
        return frames;
    }

    /** Selects the page's tab and returns its grid once it shows count frames. */
    static RecyclerView frameGrid(FramesActivity frames, int page, int count) {
        ((TabLayout) frames.findViewById(R.id.tab_bg_category)).getTabAt(page).select();
        // Checks that selecting the tab also moved the ViewPager, so the fragment found below is
        // the page being shown.
        assertEquals(page, frames.viewPager.getCurrentItem());
        // Category ids are strings and the fragment argument is an int, so the id is parsed here.
        // A non-numeric id would throw NumberFormatException.
        int refCode = Integer.parseInt(frames.categories.get(page).getId());
        for (Fragment fragment : frames.getSupportFragmentManager().getFragments()) {
            // Matching on the argument finds the page whatever order the fragment manager lists
            // fragments in. Every fragment must carry arguments, or getArguments() returns null
            // and this line throws.
            if (fragment.getArguments().getInt("refCode") == refCode) {
                RecyclerView grid = (RecyclerView) fragment.getView();
                // The fragment's root view is the grid itself. The helper waits until all count
                // items are laid out, for example 4 for Classic.
                waitFor(() -> grid.getChildCount() == count);
                return grid;
            }
        }
        // Reached only when no fragment carries the selected page's refCode.
        throw new AssertionError("no page for " + refCode);
    }

    /** Taps a frame of the Classic page (frame index + 1) and starts the one editor it opens. */
    static FrameEditActivity openEditor(FramesActivity frames, int index) {
        // Index 0 to 3 on the four-frame Classic page picks frame 1 to 4, so index 2 opens frame
        // 3.
        frameGrid(frames, 0, 4).getChildAt(index).performClick();
        ShadowActivity shadow = shadowOf(frames);
        // The start happens some time after the click; peek leaves the request queued so the next
        // line can take it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(FrameEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // A second take that returns null proves one tap started one editor, not one per frame
        // layer.
        assertNull(shadow.getNextStartedActivityForResult());
        // The editor is built from the captured intent so it gets exactly the extras
        // FramesActivity put in.
        return Robolectric.buildActivity(FrameEditActivity.class, started.intent).setup().get();
    }

    /** The editor's container once the frame is built. */
    static RelativeLayout built(FrameEditActivity edit) {
        RelativeLayout container = edit.findViewById(R.id.container);
        // The container stays empty until the editor has built the frame's views.
        waitFor(() -> container.getChildCount() > 0);
        return container;
    }

    @Test
    public void seededCategoriesShowAsTabsEachPageShowsItsFramesAndATapLoadsThatFrame() throws IOException {
        FramesActivity frames = startFrames();
        TabLayout tabs = frames.findViewById(R.id.tab_bg_category);
        assertEquals("Classic", tabs.getTabAt(0).getText().toString());
        assertEquals("Masks", tabs.getTabAt(1).getText().toString());
        frameGrid(frames, 0, 4);

        // Masks lists frames 3, 4, 1, so child 1 of its grid is frame 4, the template checked
        // below.
        frameGrid(frames, 1, 3).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(frames);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        // frame4.json: one 600x600 group of a colour shape and two photo groups
        assertEquals(1, FramesActivity.frameLayers.size());
        FrameLayer frame = FramesActivity.frameLayers.get(0);
        assertEquals("group", frame.getType());
        assertEquals(600, frame.getWidth());
        assertEquals(3, frame.getLayers().size());
        // Index 2 is the third child layer of the group, the second photo group.
        FrameLayer.ChildLayer right = frame.getLayers().get(2);
        assertEquals(310, right.getLeft());
        assertEquals(150, right.getTop());
        assertEquals("mask_right", right.getItems().get(2).getName());
        assertEquals("mask_circle.png", right.getItems().get(2).getSrc());
    }

    @Test
    public void aTemplateOfTwoTopLevelFramesOpensOneEditorForBoth() throws IOException {
        FramesActivity frames = startFrames();
        frameGrid(frames, 0, 4);
        // onFrameLoad is called directly with a template name, which skips the grid tap.
        frames.onFrameLoad("frame12.json");
        ShadowActivity shadow = shadowOf(frames);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // Takes the single start so that the null below proves no second editor opened for the
        // second frame.
        shadow.getNextStartedActivityForResult();
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(2, FramesActivity.frameLayers.size());
    }

    @Test
    public void afterBackFromOneFrameTheEditorShowsOnlyTheNextFramePicked() throws IOException {
        FramesActivity frames = startFrames();
        FrameEditActivity first = openEditor(frames, 0);
        built(first);
        first.findViewById(R.id.back).performClick();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // Delivers the editor's cancelled result back to FramesActivity the way the system would
        // after Back.
        shadowOf(frames).receiveResult(first.getIntent(), shadowOf(first).getResultCode(), null);
        assertFalse(frames.isFinishing());

        // frame3: a bg_ image over the whole frame and one masked photo, nothing of frame1
        RelativeLayout container = built(openEditor(frames, 2));
        // Exactly two children, the background and one photo, shows that none of frame 1's views
        // carried over into this editor.
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertTrue(container.getChildAt(1) instanceof SquareLayout);
    }
}
