/*
 * Builds GPUImage filters for the effect types and lets a 0-100 value drive the adjustable ones.
 * For a tone-curve type, createFilter returns a curve filter loaded from a raw resource named
 * after the constant. For each of the four adjustment types it returns the matching plain filter.
 * FilterAdjuster wraps a filter so that adjust can set that filter's one parameter.
 */
package com.telrania.traditionalgirl.Utils;

import android.content.Context;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class EffectUtils {

    /**
     * The 24 ACV_ constants come first, and the effect list relies on their order by position.
     * BRIGHTNESS and the types after it are adjustments with no curve file.
     */
    public enum EffectType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_CURVES01,
        ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW,
        ACV_ZEEBRA, BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE
    }

    public static GPUImageFilter createFilter(Context context, EffectType type) {
        GPUImageFilter filter;
        switch (type) {
            case BRIGHTNESS:
                filter = new GPUImageBrightnessFilter();
                break;
            case CONTRAST:
                filter = new GPUImageContrastFilter();
                break;
            case SATURATION:
                filter = new GPUImageSaturationFilter();
                break;
            case VIGNETTE:
                filter = new GPUImageVignetteFilter();
                break;
            default:
                // Each tone-curve effect reads its curve file, res/raw/acv_<name>.acv.
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // For example, ACV_LOMO looks up raw/acv_lomo. Locale.US keeps the lowercasing the
                // same on every device locale. getIdentifier returns 0 when no such resource
                // exists, and openRawResource then throws Resources.NotFoundException.
                toneCurve.setFromCurveFileInputStream(context.getResources().openRawResource(
                        context.getResources().getIdentifier(type.name().toLowerCase(Locale.US),
                                "raw", context.getPackageName())));
                filter = toneCurve;
        }
        return filter;
    }

    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        // Maps 0-100 onto the filter's range; tone curves have nothing to adjust.
        public void adjust(int percent) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0f, 1f));
            }
        }

        private static float range(int percent, float start, float end) {
            // A linear map. Brightness at 50 gives -1 + 2 × 0.5 = 0, and at 75 gives 0.5; contrast
            // at 50 gives 1.
            return start + (end - start) * percent / 100f;
        }
    }
}
