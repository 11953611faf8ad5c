// Stand-in for the QuadFlask colour picker (not served here): a hue wheel of `density` rings,
// saturation growing outwards, at full brightness. A touch on the wheel picks the colour under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int density;
    private int selectedColor;
    private float markerX = -1, markerY;

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        this.density = density;
        selectedColor = initialColor;
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(3);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        for (int ring = density; ring > 0; ring--) {
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[]{i * 60, ring / (float) density, 1});
            }
            paint.setShader(new SweepGradient(cx, cy, colors, null));
            canvas.drawCircle(cx, cy, radius * ring / density, paint);
        }
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 12, marker);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double radius = Math.min(getWidth(), getHeight()) / 2.0, distance = Math.hypot(dx, dy);
        if (distance <= radius) {
            float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            int ring = Math.min(density, (int) (distance / radius * density) + 1);
            selectedColor = Color.HSVToColor(new float[]{hue, ring / (float) density, 1});
            markerX = event.getX();
            markerY = event.getY();
            invalidate();
        }
        return true;
    }

    /**
     * The library's WHEEL_TYPE also has FLOWER; this stub offers only CIRCLE.
     */
    public enum WHEEL_TYPE { CIRCLE }
}
