package loaders;

import java.util.List;
import models.CategoryInfo;

public class CategoryListLoader {

    public CategoryListLoader(Callback callback, int refCode) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(List<CategoryInfo> categories);
    }
}
