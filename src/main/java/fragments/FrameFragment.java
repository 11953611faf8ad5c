/*
 * Builds a RecyclerView grid in code, with as many columns as itemWidth fits into the screen
 * width. It fetches JSON for refCode and parses it into two parallel lists: images, the URL each
 * cell shows, and picks, the value a tap delivers. The adapter is attached only after parsing, so
 * the grid stays empty until then, and it stays empty after any fetch or parse error, since each
 * onError does nothing. A tap casts the host activity to FrameLoadListener and passes it the pick.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.traditionalgirl.R;

import java.util.ArrayList;
import java.util.List;

import app.loader.TemplateLoader;
import app.loader.WallpapersLoader;
import listeners.FrameLoadListener;
import models.Template;
import models.Wallpaper;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * One page of images fetched by refCode, in a grid whose items are itemWidth wide: a frame
 * category's template previews, whose tap hands the template's frameJson path to the activity's
 * onFrameLoad, or a background tab's wallpapers, whose tap hands the full URL to showPickedImage.
 */
public class FrameFragment extends Fragment {

    public static Fragment newInstance(int refCode, int itemWidth) {
        // The public entry always builds a frame-category page; the wallpapers mode is reachable
        // only from within this package.
        return newInstance(refCode, itemWidth, false);
    }

    /**
     * Values go into the arguments Bundle, which the fragment framework restores when it recreates
     * the fragment, so onCreateView can read them again.
     */
    static Fragment newInstance(int refCode, int itemWidth, boolean wallpapers) {
        Bundle args = new Bundle();
        args.putInt("refCode", refCode);
        args.putInt("itemWidth", itemWidth);
        args.putBoolean("wallpapers", wallpapers);
        FrameFragment fragment = new FrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int itemWidth = getArguments().getInt("itemWidth");
        boolean wallpapers = getArguments().getBoolean("wallpapers");
        // Both lists are filled in the same loop, so position i in images and position i in picks
        // describe the same item.
        List<String> images = new ArrayList<>();
        List<String> picks = new ArrayList<>();
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // Integer division sets the column count: for example, a 1080-pixel-wide screen with
        // itemWidth 300 gives 3 columns. itemWidth must be at least 1 and no wider than the
        // screen, because GridLayoutManager needs at least one column.
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), getResources().getDisplayMetrics().widthPixels / itemWidth));
        new JsonFetcher(getArguments().getInt("refCode"), new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int refCode) {
                if (wallpapers) {
                    new WallpapersLoader(json, new WallpapersLoader.WallpapersListener() {
                        @Override
                        public void onLoaded(List<Wallpaper> items) {
                            for (Wallpaper wallpaper : items) {
                                images.add(wallpaper.getImageUrl());
                                picks.add(wallpaper.getImageUrl());
                            }
                            // Wallpapers put the same URL in both lists, because the full image
                            // URL is both what the cell shows and what a tap hands on.
                            grid.setAdapter(new ImageAdapter(images, picks, itemWidth, wallpapers));
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                } else {
                    new TemplateLoader(json, new TemplateLoader.TemplateListener() {
                        @Override
                        public void onLoaded(List<Template> items) {
                            for (Template template : items) {
                                images.add(template.getPreviewUrl());
                                // A template shows its preview, but a tap hands on its frame JSON
                                // path.
                                picks.add(template.getFrameJson());
                            }
                            grid.setAdapter(new ImageAdapter(images, picks, itemWidth, wallpapers));
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
            }
        });
        // The grid is returned at once, and the adapter is attached whenever the fetch and parse
        // complete.
        return grid;
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> images, picks;
        private final int itemWidth;
        private final boolean wallpapers;

        ImageAdapter(List<String> images, List<String> picks, int itemWidth, boolean wallpapers) {
            this.images = images;
            this.picks = picks;
            this.itemWidth = itemWidth;
            this.wallpapers = wallpapers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            // itemWidth from the arguments overrides the layout's width; the height stays as the
            // item layout defines it.
            view.getLayoutParams().width = itemWidth;
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The pick is read at bind time because RecyclerView reuses holders for other
            // positions; the listener captures the value for this position.
            String pick = picks.get(position);
            Picasso.with(holder.itemView.getContext()).load(images.get(position)).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                // The host activity must implement FrameLoadListener, or this cast throws on the
                // first tap.
                FrameLoadListener listener = (FrameLoadListener) getActivity();
                if (wallpapers) {
                    listener.showPickedImage(pick);
                } else {
                    listener.onFrameLoad(pick);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
