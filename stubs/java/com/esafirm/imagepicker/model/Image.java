// Stand-in for the esafirm image picker (not served here). [C] fills it.
package com.esafirm.imagepicker.model;

public class Image {

    public String getPath() {
        throw new UnsupportedOperationException("[C]");
    }
}
