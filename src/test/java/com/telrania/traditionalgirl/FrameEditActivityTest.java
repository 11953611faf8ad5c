/*
 * Opens the frame editor on the seeded frames through FramesActivityTest's startFrames, openEditor
 * and built. It checks rendering, touch handling, photo picking into slots, saving and leaving.
 * Rendered output is read back with TestSupport.draw at the 320 px display size and compared
 * either with fixed colours or with the centre colours of the seeded images. Touches are built as
 * MotionEvents with one pointer per coordinate pair. The image picker is driven through
 * Robolectric's started-for-result and receiveResult shadows. Several tests grant
 * READ_EXTERNAL_STORAGE before pressing the gallery button.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.FramesActivityTest.built;
import static com.telrania.traditionalgirl.TestSupport.draw;
import static com.telrania.traditionalgirl.FramesActivityTest.openEditor;
import static com.telrania.traditionalgirl.FramesActivityTest.startFrames;
import static com.telrania.traditionalgirl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telrania.traditionalgirl.activities.FrameEditActivity;
import com.telrania.traditionalgirl.activities.FramesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The frame editor on the seeded frames (600x600, shown 320x320): frame1 colour shape, user_
 * shape and user_ image; frame2 user_blur shape and a bg_ photo group; frame3 bg_ image and a
 * masked slot with the user's photo; frame4 colour shape and two groups of bg_ and mask_, one
 * with a ring shape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditActivityTest {

    /** The centre colour of a seeded server image. */
    private static int seeded(String name) {
        Bitmap bitmap = BitmapFactory.decodeFile("stubs/server/img/" + name);
        // The centre pixel is at (width / 2, height / 2); for a 128 px image that is (64, 64).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Sends a touch event with one pointer per x, y pair; returns whether the view handled it. */
    private static boolean touch(View view, int action, float... xy) {
        // Coordinates are taken in pairs: four values give two pointers with ids 0 and 1. An odd
        // trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1. dispatchTouchEvent returns whether the view consumed the event, which
        // some tests assert on.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Picks the file in the picker the editor has started. */
    private static void pick(FrameEditActivity edit, String path) {
        // Takes the editor's pending picker request and runs ImagePickerActivity with that intent.
        // It then answers the picker's own request with a file Uri and forwards the picker's
        // result code and intent to the editor. Each call uses up one started-for-result entry per
        // activity, so it matches one gallery click.
        ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        Intent pickIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        shadowOf(edit).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The photo view in a masked slot: the container's child at index > SquareLayout > mask > photo. */
    private static FrameEditActivity.SandboxView maskedPhoto(RelativeLayout container, int index) {
        return (FrameEditActivity.SandboxView) ((ViewGroup) ((ViewGroup) container.getChildAt(index)).getChildAt(0)).getChildAt(0);
    }

    /** A still tap (down and up at one point) on the view. */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void buildsShapesBackgroundsMasksAndPhotoSlots() throws IOException {
        // The loader the editor uses, noting the threads that download the frames' images.
        Set<Thread> downloaders = ConcurrentHashMap.newKeySet();
        Context app = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton. Destroying any earlier set-up before init makes
        // the recording downloader the one the editor uses.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws IOException {
                downloaders.add(Thread.currentThread());
                return super.getStream(imageUri, extra);
            }
        }).build());
        FramesActivity frames = startFrames();
        int sample1 = seeded("sample1.png");

        // Frames are opened by list index, so index 0 is frame1, 2 is frame3 and 3 is frame4.
        Bitmap frame1 = draw(built(openEditor(frames, 0)));
        assertEquals(320, frame1.getWidth());
        assertEquals(Color.parseColor("#F48FB1"), frame1.getPixel(5, 5));
        // (27, 27) is the centre of the grey user_ placeholder that spans 11..43: (11 + 43) / 2 =
        // 27.
        assertEquals(Color.GRAY, frame1.getPixel(27, 27));
        // the user_ image slot shows its server image (128 px, centred), the frame around it
        assertEquals(sample1, frame1.getPixel(160, 160));
        // The 128 px image centred in 320 px covers 96..224, so (60, 60) falls outside it and
        // shows the frame colour.
        assertEquals(Color.parseColor("#F48FB1"), frame1.getPixel(60, 60));

        // the mask circle (slot 53..266) shows the user's photo, a red disc on blue, over the art
        Bitmap frame3 = draw(built(openEditor(frames, 2)));
        int art = seeded("art3.png");
        assertEquals(art, frame3.getPixel(5, 5));
        assertEquals(Color.RED, frame3.getPixel(160, 160));
        // (160, 75) is inside the circle but outside the red disc, so the photo's blue shows.
        assertEquals(Color.BLUE, frame3.getPixel(160, 75));
        // (60, 60) is inside the slot's square but about 140 px from its centre, beyond the
        // circle's radius of about 106, so the art shows.
        assertEquals(art, frame3.getPixel(60, 60));

        // left: bg_ sample1 in a diamond (16..155 x 80..240); right: sample2 in a circle on the ring
        Bitmap frame4 = draw(built(openEditor(frames, 3)));
        int yellow = Color.parseColor("#FFF59D");
        assertEquals(yellow, frame4.getPixel(5, 5));
        assertEquals(sample1, frame4.getPixel(85, 160));
        // (20, 84) lies inside the diamond's bounding box but near its corner, outside the diamond
        // itself, so the yellow shape shows.
        assertEquals(yellow, frame4.getPixel(20, 84));
        assertEquals(seeded("sample2.png"), frame4.getPixel(234, 160));
        assertEquals(0xffff9800, frame4.getPixel(170, 90));
        assertFalse(downloaders.isEmpty());
        // Downloads must run on threads other than the test's own thread, which drives the main
        // looper here.
        assertFalse("downloaded on the main thread", downloaders.contains(Thread.currentThread()));
    }

    @Test
    public void oneFingerMovesTwoFingersZoomAndRotateThePhotoAndMaskedOffTouchesPassThrough() throws IOException {
        // Drawing lays out frame3, so the masked photo takes the slot's width: 266 − 53 = 213.
        RelativeLayout container = built(openEditor(startFrames(), 2));
        draw(container);
        FrameEditActivity.SandboxView photo = maskedPhoto(container, 1);
        assertEquals(213, photo.getWidth());

        // (3, 3) is in the square's corner, outside the circle mask, so the touch is not consumed.
        // The offset stays at its starting value 106, which is 213 / 2 in integer division.
        assertFalse(touch(photo, MotionEvent.ACTION_DOWN, 3, 3));
        assertEquals(106, photo.offset.x(), 0);

        // The offset ends equal to the finger's last point (130, 90), not at 106 plus the 30 px
        // drag.
        assertTrue(touch(photo, MotionEvent.ACTION_DOWN, 100, 100));
        touch(photo, MotionEvent.ACTION_MOVE, 130, 90);
        touch(photo, MotionEvent.ACTION_UP, 130, 90);
        assertEquals(130, photo.offset.x(), 0);
        assertEquals(90, photo.offset.y(), 0);

        // the second finger goes from 50 px right of the first to 100 px below it
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index 1 is shifted into the action's index bits. Both pointers are sent, the
        // second at (150, 100).
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
        // The finger distance goes from 50 to 100, giving zoom 2. The vector between the fingers
        // turns from pointing right to pointing down, a rotation of π/2 with y growing downward.
        assertEquals(2, photo.zoom, 1e-5);
        assertEquals(Math.PI / 2, photo.rotation, 1e-5);
        // The offset follows the first finger, which stayed at x = 100.
        assertEquals(100, photo.offset.x(), 0);
    }

    @Test
    public void galleryAsksForStorageThenPutsThePickedPhotoInTheSlotAndAgainReplacesIt() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        FrameEditActivity edit = openEditor(startFrames(), 0);
        RelativeLayout container = built(edit);
        ViewGroup slot = (ViewGroup) container.getChildAt(2);
        View shown = slot.getChildAt(0);

        edit.findViewById(R.id.gallery).performClick();
        // 3 is the request code that the test answers below through onRequestPermissionsResult.
        assertEquals(3, shadowOf(edit).getLastRequestedPermission().requestCode);
        shadowOf(edit).getNextStartedActivityForResult();
        // One started-for-result entry is discarded and none is left; the permission result then
        // starts the picker that pick() uses.
        assertNull(shadowOf(edit).peekNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // a 120 px red disc photo in the middle of the 213 px slot, the frame's pink around it
        pick(edit, TestSupport.photo(app, 120, 120));
        // The slot gets a new child view, possibly later, so the test waits for a different
        // instance.
        waitFor(() -> slot.getChildAt(0) != shown);
        Bitmap frame = draw(container);
        assertEquals(Color.RED, frame.getPixel(160, 160));
        assertEquals(Color.parseColor("#F48FB1"), frame.getPixel(60, 60));

        View first = slot.getChildAt(0);
        edit.findViewById(R.id.gallery).performClick();
        // The 400 px photo reaches (60, 60), where the 120 px one left the frame showing.
        pick(edit, TestSupport.photo(app, 400, 400));
        waitFor(() -> slot.getChildAt(0) != first);
        // Exactly one child remains, so the old photo view is replaced, not stacked.
        assertEquals(1, slot.getChildCount());
        assertEquals(Color.BLUE, draw(container).getPixel(60, 60));
    }

    @Test
    public void aPickFillsTheTappedSlotOrPlaceholder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // frame4: the back shape, the left slot, the ring, the right slot (each 139x160)
        FrameEditActivity edit = openEditor(startFrames(), 3);
        RelativeLayout container = built(edit);
        draw(container);
        View left = maskedPhoto(container, 1);
        // (69, 80) is the centre of the 139x160 slot: 139 / 2 = 69 and 160 / 2 = 80.
        tap(left, 69, 80);
        edit.findViewById(R.id.gallery).performClick();
        pick(edit, TestSupport.photo(app, 120, 120));
        waitFor(() -> maskedPhoto(container, 1) != left);
        Bitmap frame = draw(container);
        assertEquals(Color.RED, frame.getPixel(85, 160));
        // The pick went only to the tapped slot: the left is now red while the right still shows
        // sample2.
        assertEquals(seeded("sample2.png"), frame.getPixel(234, 160));

        View right = maskedPhoto(container, 3);
        tap(right, 69, 80);
        edit.findViewById(R.id.gallery).performClick();
        pick(edit, TestSupport.photo(app, 120, 120));
        waitFor(() -> maskedPhoto(container, 3) != right);
        assertEquals(Color.RED, draw(container).getPixel(234, 160));

        // frame1's grey user_ placeholder (11..43), tapped through the editor's own touch handling
        edit = openEditor(startFrames(), 0);
        // Child 1 of frame1's container is the user_ placeholder; the tap at (16, 16) falls inside
        // its 11..43 area.
        ViewGroup placeholder = (ViewGroup) built(edit).getChildAt(1);
        tap(placeholder, 16, 16);
        edit.findViewById(R.id.gallery).performClick();
        pick(edit, TestSupport.photo(app, 120, 120));
        // The placeholder gains its single child when the photo arrives.
        waitFor(() -> placeholder.getChildCount() == 1);
        // Drawn through the parent container, so (27, 27), the placeholder's centre, is in
        // container coordinates and turns from grey to red.
        assertEquals(Color.RED, draw((View) placeholder.getParent()).getPixel(27, 27));
    }

    @Test
    public void inABlurFrameThePickedPhotoAlsoBecomesItsSlotsBackground() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FrameEditActivity edit = openEditor(startFrames(), 1);
        RelativeLayout container = built(edit);
        // frame2: the user_blur shape, then the group's bg_ photo slot
        assertEquals(Color.GRAY, draw(container).getPixel(5, 5));
        ViewGroup slot = (ViewGroup) container.getChildAt(1);
        View shown = slot.getChildAt(0);

        edit.findViewById(R.id.gallery).performClick();
        pick(edit, TestSupport.photo(app, 120, 120));
        waitFor(() -> slot.getChildAt(0) != shown);
        // RenderScript does nothing under Robolectric, so applyBlur's copy comes back as it was
        Bitmap background = ((BitmapDrawable) slot.getBackground()).getBitmap();
        // The background keeps the picked photo's 120 px size, and its centre (60, 60) is the red
        // disc.
        assertEquals(120, background.getWidth());
        assertEquals(Color.RED, background.getPixel(60, 60));
        // The blurred copy serves as the slot's background, not as an extra view; the slot's one
        // child is the photo as a SandboxView.
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof FrameEditActivity.SandboxView);
    }

    @Test
    public void saveWritesTheFrameSendsItsPathReturnsOkAndFramesCloses() throws IOException {
        // The recorder is set up before the editor opens, so the path sent on save is caught.
        List<String> done = TestSupport.donePaths(RuntimeEnvironment.getApplication());
        FramesActivity frames = startFrames();
        FrameEditActivity edit = openEditor(frames, 0);
        built(edit);
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, done.size());
        Bitmap saved = BitmapFactory.decodeFile(done.get(0));
        // Saved at the 320 px display size, not at the frames' 600 px.
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertEquals(Color.parseColor("#F48FB1"), saved.getPixel(5, 5));
        assertEquals(seeded("sample1.png"), saved.getPixel(160, 160));

        // Passing the editor's RESULT_OK back to FramesActivity makes it finish too.
        shadowOf(frames).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(frames.isFinishing());
    }

    @Test
    public void backAsksAndLeavesWithoutSaving() throws IOException {
        List<String> done = TestSupport.donePaths(RuntimeEnvironment.getApplication());
        FrameEditActivity edit = openEditor(startFrames(), 0);
        built(edit);
        edit.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer closes the dialog and keeps the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage().toString());
        // Only the positive answer on the second dialog finishes the editor, with RESULT_CANCELED
        // and no saved path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(done.isEmpty());
    }

    @Test
    public void offlineShowsItsToastAndBuildsNoFrame() throws IOException {
        FramesActivity frames = startFrames();
        // Offline is set after FramesActivity has started, so only the editor's own connectivity
        // check sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FrameEditActivity edit = openEditor(frames, 0);
        assertEquals("Plz Check your internet connection", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass and the container still has no children: no frame is
        // built offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((RelativeLayout) edit.findViewById(R.id.container)).getChildCount());
    }
}
