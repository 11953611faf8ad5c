package loaders;

import java.util.List;
import models.FrameCategory;

public class CategoryLoader {

    public CategoryLoader(int refCode, Callback callback) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(List<FrameCategory> categories);
    }
}
