package fragments;

import androidx.fragment.app.Fragment;

/**
 * Makes the page of one background tab: its wallpapers (refCode = tab id) in a grid whose items
 * are itemWidth wide; a tap hands the wallpaper's full URL to the activity's showPickedImage.
 */
public class PageFragmentFactory {

    /**
     * The same grid as FrameFragment, with the wallpapers flag set.
     */
    public static Fragment newInstance(int refCode, int itemWidth) {
        return FrameFragment.newInstance(refCode, itemWidth, true);
    }
}
