package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalgirl.R;

/**
 * Erases a copy of FreeCropActivity.resultBitmap to transparent under the finger. Done hands the
 * copy to the screen that asked for it: callers started for a result say which by a boolean extra
 * and get RESULT_OK; a cut-out from FreeCropActivity (no extra) goes to TraditionalActivity when
 * it is picking an image, else opens BgActivity or TraditionalActivity as isBackgroundMode says.
 */
public class EraseCropActivity extends Activity {
    /**
     * Read only when Done finds none of the caller extras.
     */
    public static boolean isBackgroundMode;

    public ImageView eraseImage;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint erasePaint;
    public float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);
        try {
            // A mutable copy, so the canvas can clear pixels while resultBitmap stays as it was. A
            // null resultBitmap ends in the catch: toast, then finish.
            bitmap = FreeCropActivity.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLEAR turns stroked pixels transparent instead of painting a colour.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
            eraseImage = findViewById(R.id.image_erase);
            eraseImage.setImageBitmap(bitmap);
            eraseImage.setOnTouchListener(this::onEraseTouch);
            findViewById(R.id.ll_done).setOnClickListener(this::onDoneClick);
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Maps the touch into bitmap pixels and clears a 30 dp wide line from the last point. */
    private boolean onEraseTouch(View v, MotionEvent event) {
        // The inverted image matrix maps view coordinates to bitmap pixels, whatever the scale
        // type.
        Matrix toBitmap = new Matrix();
        eraseImage.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        // On down the line starts and ends at the same point, which clears a dot.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        // 30 dp becomes bitmap pixels. At density 3 with the image shown at half size, 90 view px
        // becomes 180 bitmap px.
        erasePaint.setStrokeWidth(toBitmap.mapRadius(30 * getResources().getDisplayMetrics().density));
        canvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        lastX = point[0];
        lastY = point[1];
        eraseImage.invalidate();
        return true;
    }

    private void onDoneClick(View v) {
        Intent intent = getIntent();
        // Extras are checked in this order, and the first true one wins.
        if (intent.getBooleanExtra("ss", false)) {
            GirlActivity.setCachedBitmap(bitmap);
        } else if (intent.getBooleanExtra("android.intent.extra.STICKER_MODE", false)) {
            TraditionalActivity.setBaseBitmap(bitmap);
        } else if (intent.getBooleanExtra("bb", false)) {
            BgActivity.setSavedBitmap(bitmap);
        } else {
            if (TraditionalActivity.pickingImage) {
                // TraditionalActivity is still open under the picker and reloads on NOTIFY.
                TraditionalActivity.setBaseBitmap(bitmap);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("android.intent.action.NOTIFY"));
            } else if (isBackgroundMode) {
                BgActivity.setSavedBitmap(bitmap);
                startActivity(new Intent(this, BgActivity.class));
            } else {
                TraditionalActivity.setBaseBitmap(bitmap);
                startActivity(new Intent(this, TraditionalActivity.class));
            }
            finish();
            return;
        }
        // Only callers that passed one of the extras get a result.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
