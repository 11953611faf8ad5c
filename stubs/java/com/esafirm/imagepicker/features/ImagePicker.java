// Stand-in for the esafirm image picker (not served here). [C] fills it.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public class ImagePicker {

    public static ImagePicker create(Activity activity) {
        throw new UnsupportedOperationException("[C]");
    }

    public ImagePicker folderMode(boolean folderMode) {
        throw new UnsupportedOperationException("[C]");
    }

    public ImagePicker showCamera(boolean showCamera) {
        throw new UnsupportedOperationException("[C]");
    }

    public ImagePicker theme(int theme) {
        throw new UnsupportedOperationException("[C]");
    }

    public ImagePicker single() {
        throw new UnsupportedOperationException("[C]");
    }

    public void start() {
        throw new UnsupportedOperationException("[C]");
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        throw new UnsupportedOperationException("[C]");
    }

    public static Image getFirstImageOrNull(Intent data) {
        throw new UnsupportedOperationException("[C]");
    }

    public static List<Image> getImages(Intent data) {
        throw new UnsupportedOperationException("[C]");
    }
}
