package loaders;

import java.util.List;
import models.Frame;

public class CategorySuitLoader {

    public CategorySuitLoader(int categoryId, String next, Callback callback) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(List<Frame> frames);
    }
}
