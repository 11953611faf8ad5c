/*
 * Lets the user take a photo or pick one from the gallery, then passes its file path to
 * CategoriesActivity and closes. Each button first checks its permission and asks for it when
 * missing; onRequestPermissionsResult then opens the same source after a grant. For the camera, an
 * empty JPEG file is created, its FileProvider URI is handed to the camera app, and the path is
 * kept in photoPath. onSaveInstanceState and onCreate carry photoPath across recreation, and
 * onActivityResult forwards it. Gallery results arrive through ImagePicker and must pass
 * isSupportedImage.
 */
package com.telrania.traditionalgirl.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.telrania.traditionalgirl.R;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class PreviewActivity extends AppCompatActivity {
    /**
     * Distinct codes let onActivityResult and onRequestPermissionsResult tell the camera reply and
     * the two permission replies apart.
     */
    public final int requestCodeCamera = 1,
            requestCodePermissionCamera = 2, requestCodePermissionStorage = 3;
    /**
     * Lazy, so findViewById runs on first use; the getters must not be called before
     * setContentView in onCreate.
     */
    public final Lazy<ImageView> cameraButtonLazy = LazyKt.lazy(() -> findViewById(R.id.image_camera));
    public final Lazy<ImageView> galleryButtonLazy = LazyKt.lazy(() -> findViewById(R.id.image_gallery));
    public String photoPath;

    /**
     * Takes the last three characters as the extension, so "a.GIF" is rejected regardless of case.
     * Any other file passes only when BitmapFactory reports a positive width and height; a file
     * that cannot be decoded gives no positive size.
     */
    public final boolean isSupportedImage(String path) {
        String extension = path.substring(path.length() - 3);
        if (extension.equalsIgnoreCase("gif")) return false;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, bmOptions);

        return bmOptions.outWidth > 0 && bmOptions.outHeight > 0;
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    public final boolean hasPermissions(String[] permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }

        return hasPermissions;
    }

    /**
     * Does nothing when no app can handle the capture intent. Any failure while creating the file
     * or its URI ends in the same toast.
     */
    public final void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this provider authority, which the catch below turns into a
                // toast.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        "com.telrania.traditionalgirl.provider", photoFile));
                try {
                    startActivityForResult(takePictureIntent, requestCodeCamera);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Camera not found", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Uses the prefix "IMG_" plus a timestamp to the second. createTempFile adds its own unique
     * part, so two calls within the same second still get different files in the app's external
     * pictures folder.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path for the camera result
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Finishing here means back from the categories screen does not return to this picker.
     */
    public final void openCategories(String photoPath) {
        startActivity(new Intent(this, CategoriesActivity.class)
                .putExtra(MainActivity.IMAGE_PATH_EXTRA, photoPath));
        this.finish();
    }

    public final void openGallery() {
        // Single selection with folder view and no camera tile; the result comes back to
        // onActivityResult.
        ImagePicker.create(this).folderMode(true).showCamera(false).theme(R.style.customToolbar).single().start();
    }

    public final void askPermissions(String[] permissions, int code) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shouldHandle accepts only picker results, so the camera result falls through to the
        // check below.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                // A null image makes getPath throw, which lands in the catch and shows the same
                // "Unsupported image" toast.
                Image image = ImagePicker.getFirstImageOrNull(data);
                if (isSupportedImage(image.getPath())) {
                    openCategories(image.getPath());
                } else {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
            }
        }
        // photoPath is kept in the saved state, so it outlives a recreation while the camera is
        // open.
        if (requestCode == requestCodeCamera && resultCode == RESULT_OK) {
            openCategories(photoPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Restores the path of a photo the camera may still be writing when this screen was
        // recreated.
        if (savedInstanceState != null) photoPath = savedInstanceState.getString("photoPath");
        Animation anim_scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        // The two buttons share one animation object.
        getCameraButton().startAnimation(anim_scale);
        getCameraButton().setOnClickListener(view -> {
            if (hasPermissions(new String[]{Manifest.permission.CAMERA}))
                openCamera();
            else
                askPermissions(new String[]{Manifest.permission.CAMERA}, requestCodePermissionCamera);
        });

        getGalleryButton().startAnimation(anim_scale);
        getGalleryButton().setOnClickListener(view -> {
            if (hasPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}))
                openGallery();
            else
                askPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCodePermissionStorage);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestCodePermissionCamera) {
            // An empty grantResults array means the request was interrupted, so neither source
            // opens in that case.
            Log.e("len", "" + grantResults.length);
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();
        } else if (requestCode == requestCodePermissionStorage) {
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openGallery();
        }
    }

    public final ImageView getCameraButton() {
        return this.cameraButtonLazy.getValue();
    }

    public final ImageView getGalleryButton() {
        return this.galleryButtonLazy.getValue();
    }
}
