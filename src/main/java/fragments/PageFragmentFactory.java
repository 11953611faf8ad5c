package fragments;

import androidx.fragment.app.Fragment;

public class PageFragmentFactory {

    public static Fragment newInstance(int refCode, int itemWidth) {
        throw new UnsupportedOperationException("[B]");
    }
}
