package loaders;

import java.util.ArrayList;
import models.NumberedCategory;

public class PagedListLoader {

    public PagedListLoader(Callback callback, int refCode) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(ArrayList<NumberedCategory> categories);
    }
}
