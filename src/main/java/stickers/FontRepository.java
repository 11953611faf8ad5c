package stickers;

import android.content.res.Resources;

import java.util.List;

public class FontRepository {

    public FontRepository(Resources resources) {
        throw new UnsupportedOperationException("[E]");
    }

    public List<String> getFontNames() {
        throw new UnsupportedOperationException("[E]");
    }
}
