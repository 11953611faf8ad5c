package com.telrania.traditionalgirl.Utils;

import android.graphics.PointF;

public class Vector2D extends PointF {

    /**
     * Signed angle in degrees that turns the direction of from onto the direction of to.
     */
    public static float getAngle(Vector2D from, Vector2D to) {
        // Not normalised, so the result lies in -360 to 360. From 170° to -170° gives -340, not
        // 20.
        return (float) Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
    }
}
