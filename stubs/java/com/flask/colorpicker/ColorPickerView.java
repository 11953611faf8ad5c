// Stand-in for the QuadFlask colour picker (not served here). [E] fills it.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE { CIRCLE }
}
