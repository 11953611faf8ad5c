package stickers;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The fonts are the .ttf files at the assets root; a font's name is its file name without ".ttf". */
public class FontRepository {
    private final Resources resources;
    private final List<String> fontNames = new ArrayList<>();

    public FontRepository(Resources resources) {
        this.resources = resources;
        try {
            // Lists only the assets root, so fonts in subfolders are not found. On an I/O error
            // the list stays empty or partial.
            for (String file : resources.getAssets().list("")) {
                if (file.endsWith(".ttf")) {
                    // Drops the 4-character ".ttf" suffix, so "Serif.ttf" becomes "Serif". The
                    // match is case-sensitive.
                    fontNames.add(file.substring(0, file.length() - 4));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public Typeface getTypeface(String fontName) {
        // Adds ".ttf" back, so names should come from getFontNames.
        return Typeface.createFromAsset(resources.getAssets(), fontName + ".ttf");
    }
}
