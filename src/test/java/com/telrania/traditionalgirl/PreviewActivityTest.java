/*
 * Drives the photo flow under Robolectric: picking or shooting a photo on PreviewActivity, the
 * CategoriesActivity tiles, saving, and FinalActivity's share, rating and exit. Test photos come
 * from TestSupport.photo at chosen sizes, and checks compare whole bitmaps, the centre pixel's red
 * channel or the aspect ratio. Saving goes through MediaProvider, registered in place of the media
 * store, so the saved image is a real file that can be read back through its Uri. Screens are
 * started with the image path extra and the main looper is idled so posted work has run before any
 * assertion.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.telrania.traditionalgirl.activities.CategoriesActivity;
import com.telrania.traditionalgirl.activities.EraseCropActivity;
import com.telrania.traditionalgirl.activities.FinalActivity;
import com.telrania.traditionalgirl.activities.FrameEditActivity;
import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots in a static cache, and each test has its own data dir. */
    @Before
    public void clearFileProviderCache() throws Exception {
        // The field is private, hence the reflection; without clearing it getUriForFile would
        // resolve against roots cached for an earlier test's directories and not find this test's
        // file.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The extra carries the image path every screen here reads; idling afterwards runs work the
     * screen posted during setup, such as showing the image.
     */
    private <T extends Activity> T start(Class<T> screen, String path) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(MainActivity.IMAGE_PATH_EXTRA, path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The latest dialog must be an androidx AlertDialog or the cast throws; idling runs whatever
     * the button's listener posted.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap centre(Bitmap bitmap, int red) {
        // The tolerance of 8 lets scaling or compression shift the colour slightly, so 250 still
        // passes for 255; returning the bitmap lets callers chain further checks.
        assertEquals(red, Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)), 8);
        return bitmap;
    }

    /** Picks the file through the gallery button, the picker and a content Uri, as a user would. */
    private Intent pick(String path) {
        // With the permission granted the gallery button goes straight to the picker instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.getGalleryButton().performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(preview).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        // The picker in turn starts the system content chooser, which the test answers instead of
        // a real gallery app.
        Intent pickIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        assertEquals("image/*", pickIntent.getType());
        // A content Uri, not a file path, is what a gallery app hands back, so the screens must
        // read the image through the resolver.
        Uri uri = FileProvider.getUriForFile(app, "com.telrania.traditionalgirl.provider", new File(path));
        shadowOf(picker).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        // Anything the preview started before the result is dropped, so the intent read below is
        // the one the result caused.
        shadowOf(preview).clearNextStartedActivities();
        // The picker's result code and data are handed to the preview as the system would; the
        // return is null when the preview started nothing.
        shadowOf(preview).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(preview).getNextStartedActivity();
    }

    @Test
    public void galleryPickOpensCategoriesWithAReadableCopy() throws Exception {
        String photo = TestSupport.photo(app, 120, 80);
        Intent next = pick(photo);
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        // Decoding both files and comparing pixels shows the path passed on holds a readable copy
        // of the picked image.
        assertTrue(BitmapFactory.decodeFile(photo).sameAs(BitmapFactory.decodeFile(next.getStringExtra(MainActivity.IMAGE_PATH_EXTRA))));
    }

    @Test
    public void gifOrUndecodableFileIsUnsupported() throws Exception {
        File gif = new File(app.getCacheDir(), "anim.gif");
        // The content is still a valid PNG, so only the .gif name sets this pick apart from a
        // supported one.
        new File(TestSupport.photo(app, 40, 40)).renameTo(gif);
        assertNull(pick(gif.getPath()));
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());

        // Resetting makes the next check see a new toast rather than the first one again.
        ShadowToast.reset();
        File junk = new File(app.getCacheDir(), "junk.png");
        try (OutputStream out = new FileOutputStream(junk)) {
            // Here the name is .png but the bytes decode to nothing, so rejection comes from
            // decoding.
            out.write("not an image".getBytes());
        }
        assertNull(pick(junk.getPath()));
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraShotOpensCategoriesWithTheCameraFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A fake camera app is registered so the capture intent resolves; implicit starts match
        // only filters that include CATEGORY_DEFAULT.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity preview = controller.get();
        preview.getCameraButton().performClick();
        Intent capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The system recreates the screen while the camera app is open.
        preview = controller.recreate().get();
        // The camera app writes its shot to the Uri it was handed.
        Bitmap shot = BitmapFactory.decodeFile(TestSupport.photo(app, 60, 90));
        // The output Uri came from the screen before it was recreated, so the recreated screen
        // must still know where the shot went when the result arrives.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No result data is sent, so the screen has to read the shot from the output Uri it handed
        // out.
        shadowOf(preview).receiveResult(capture, Activity.RESULT_OK, null);
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shot.sameAs(BitmapFactory.decodeFile(next.getStringExtra(MainActivity.IMAGE_PATH_EXTRA))));
    }

    @Test
    public void categoriesShowsThePhotoAndReloadsOnNotifyDone() throws Exception {
        CategoriesActivity categories = start(CategoriesActivity.class, TestSupport.photo(app, 200, 100));
        Bitmap shown = centre(((BitmapDrawable) categories.previewImage.getDrawable()).getBitmap(), 255);
        // A 200 by 100 photo must show wider than tall.
        assertTrue(shown.getWidth() > shown.getHeight());

        String edited = TestSupport.photo(app, 100, 200);
        // LocalBroadcastManager delivers through the main looper, so the idle below is what makes
        // the receiver run.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("android.intent.action.NOTIFY_DONE")
                .putExtra(MainActivity.IMAGE_PATH_EXTRA, edited));
        shadowOf(Looper.getMainLooper()).idle();
        shown = ((BitmapDrawable) categories.previewImage.getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());
        assertEquals(edited, categories.imagePath);
    }

    @Test
    public void eachTileStartsItsScreenWithThePath() throws Exception {
        String path = TestSupport.photo(app, 200, 100);
        CategoriesActivity categories = start(CategoriesActivity.class, path);
        // Names for tiles 0 to 7; tile 8 is share, so the loop runs nine times and stops there.
        String[] screens = {"FreeCrop", "Girl", "Beauty", "FreeCrop", "Frames", "Blur", "Filters", "Effects"};
        for (int i = 0; i < 9; i++) {
            categories.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(categories).getNextStartedActivity();
            if (i == 8) {
                // Tile 8 starts a chooser whose wrapped share intent carries the store link as its
                // text.
                Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
                break;
            }
            assertEquals(".activities." + screens[i] + "Activity", next.getComponent().getShortClassName());
            assertEquals(path, next.getStringExtra(MainActivity.IMAGE_PATH_EXTRA));
            if (i == 0 || i == 3) {
                // Tiles 0 and 3 both open FreeCrop and differ only in this static flag: false for
                // tile 0, true for tile 3.
                assertEquals(i == 3, EraseCropActivity.isBackgroundMode);
            }
        }
        assertEquals(path, FrameEditActivity.imagePath);

        // With no active network the Frames tile, index 4, starts nothing and shows a toast
        // instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        categories.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertNull(shadowOf(categories).getNextStartedActivity());
        assertEquals("Please enable internet for frames", ShadowToast.getTextOfLatestToast());
    }

    /** The device's media store, which Robolectric lacks: each row is a file in the cache dir. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can read the values of the last insert after the save has run.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // The nanosecond clock gives each insert its own id, and openFile turns that id into
            // the cache file named media followed by the id.
            return ContentUris.withAppendedId(uri, System.nanoTime());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
            // parseMode turns "w" into write, create and truncate, so the first write creates the
            // file; reading an id never written throws FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Saves through CategoriesActivity's Save button; returns the saved image's Uri string. */
    private String save() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CategoriesActivity categories = start(CategoriesActivity.class, TestSupport.photo(app, 200, 100));
        categories.findViewById(R.id.ll_save).performClick();
        // The screen finishes once it has saved and started the next one, so the test waits for
        // that before reading the started intent.
        TestSupport.waitFor(categories::isFinishing);
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(".activities.FinalActivity", next.getComponent().getShortClassName());
        // For a saved image the path extra holds a content Uri string, not a file path.
        return next.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
    }

    private Bitmap open(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveWritesTheImageToTheGalleryAndOpensFinal() throws Exception {
        String saved = save();
        // The same Uri string is kept in preferences under TEMPIMAGEPATH.
        assertEquals(saved, PrefsHelper.getString(app, "TEMPIMAGEPATH"));
        assertTrue(saved.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("Pictures/" + app.getString(R.string.app_name), MediaProvider.inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Bitmap image = centre(open(Uri.parse(saved)), 255);
        // The 200 by 100 source gives a ratio of 2.0, allowed to drift by 0.05.
        assertEquals(2.0, (double) image.getWidth() / image.getHeight(), 0.05);
    }

    @Test
    public void categoriesBackAsksBeforeLeaving() throws Exception {
        CategoriesActivity categories = start(CategoriesActivity.class, TestSupport.photo(app, 200, 100));
        categories.findViewById(R.id.ll_back).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(categories.isFinishing());
        // The system back key leads to the same confirmation as the on-screen back button.
        categories.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void finalSharesTheSavedImageAsAStreamAReceiverCanOpen() throws Exception {
        FinalActivity done = start(FinalActivity.class, save());
        done.findViewById(R.id.ll_share).performClick();
        // The started intent is a chooser wrapping the real ACTION_SEND intent.
        Intent share = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Opening and decoding the stream through the resolver shows a receiving app could read
        // it.
        centre(open(share.getParcelableExtra(Intent.EXTRA_STREAM)), 255);
    }

    @Test
    public void finalAsksForARatingUntilAnsweredAndOpensTheDeveloperPage() throws Exception {
        String path = TestSupport.photo(app, 20, 20);
        // Each start opens a rating dialog until one is answered; the first screen's dialog is
        // kept for the Suggestions check.
        start(FinalActivity.class, path);
        Dialog asked = ShadowDialog.getLatestDialog();
        FinalActivity done = start(FinalActivity.class, path);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // With no mail app, Suggestions says so and still closes the dialog.
        shadowOf(app).checkActivities(true);
        asked.findViewById(R.id.btSuggestions).performClick();
        assertEquals("No app found to send suggestions", ShadowToast.getTextOfLatestToast());
        assertFalse(asked.isShowing());
        shadowOf(app).checkActivities(false);
        rating.findViewById(R.id.btRating).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(done).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        // Once answered, a new final screen asks no more.
        done = start(FinalActivity.class, path);
        assertNull(ShadowDialog.getLatestDialog());

        done.findViewById(R.id.ll_more).performClick();
        Intent store = shadowOf(done).getNextStartedActivity();
        // The developer page is opened in the store app, pinned through the package.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        done.findViewById(R.id.ll_gallery).performClick();
        assertEquals("Image Saved To Gallery", ShadowToast.getTextOfLatestToast());
        done.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(done.isFinishing());
    }
}
