package loaders;

import java.util.List;
import models.ImageItem;

public class StickerPageLoader {

    public StickerPageLoader(Callback callback, int refCode, String mode) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(List<ImageItem> items);
    }
}
