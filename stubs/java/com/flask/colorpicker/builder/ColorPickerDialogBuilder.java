// Stand-in for the QuadFlask colour picker (not served here). [E] fills it.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    public static ColorPickerDialogBuilder with(Context context) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder density(int density) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        throw new UnsupportedOperationException("[E]");
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        throw new UnsupportedOperationException("[E]");
    }

    public AlertDialog build() {
        throw new UnsupportedOperationException("[E]");
    }
}
