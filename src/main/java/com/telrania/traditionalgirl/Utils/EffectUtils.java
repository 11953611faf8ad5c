package com.telrania.traditionalgirl.Utils;

import android.content.Context;

import filters.ShaderFilter;

public class EffectUtils {

    public enum EffectType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_CURVES01,
        ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW,
        ACV_ZEEBRA, BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE
    }

    public static ShaderFilter createFilter(Context context, EffectType type) {
        throw new UnsupportedOperationException("[F]");
    }

    public static class FilterAdjuster {

        public FilterAdjuster(ShaderFilter filter) {
            throw new UnsupportedOperationException("[F]");
        }

        public void adjust(int percent) {
            throw new UnsupportedOperationException("[F]");
        }
    }
}
