package loaders;

import java.util.List;

public class MoreAppsLoader {

    public MoreAppsLoader(Callback callback, int refCode) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface Callback {
        void onLoaded(List items, int refCode);
    }
}
