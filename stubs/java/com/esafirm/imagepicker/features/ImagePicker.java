// Stand-in for the esafirm image picker (not served here): starts ImagePickerActivity, which picks
// one image through the system's pick intent and returns it as a file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public class ImagePicker {
    static final int REQUEST_CODE = 553;
    static final String EXTRA_IMAGES = "selectedImages";
    static final String EXTRA_THEME = "theme";

    private final Activity activity;
    private int theme;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** The system picker shows its own folders. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    /** The system picker offers no camera. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    /** The pick intent returns one image. */
    public ImagePicker single() {
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(EXTRA_THEME, theme), REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    public static List<Image> getImages(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_IMAGES);
    }
}
