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

import java.util.List;

import app.loader.WallpapersLoader;
import listeners.FrameLoadListener;
import models.Wallpaper;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Makes the page of one background tab: its wallpapers (refCode = tab id) in a grid whose items
 * are itemWidth wide. A tap hands the wallpaper's full URL to the activity's showPickedImage.
 */
public class PageFragmentFactory {

    public static Fragment newInstance(int refCode, int itemWidth) {
        Bundle args = new Bundle();
        args.putInt("refCode", refCode);
        args.putInt("itemWidth", itemWidth);
        Fragment fragment = new WallpaperPage();
        fragment.setArguments(args);
        return fragment;
    }

    public static class WallpaperPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int itemWidth = getArguments().getInt("itemWidth");
            RecyclerView grid = new RecyclerView(inflater.getContext());
            grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), getResources().getDisplayMetrics().widthPixels / itemWidth));
            new JsonFetcher(getArguments().getInt("refCode"), new JsonFetcher.JsonFetchCallback() {
                @Override
                public void onSuccess(JSONObject json, int refCode) {
                    new WallpapersLoader(json, new WallpapersLoader.WallpapersListener() {
                        @Override
                        public void onLoaded(List<Wallpaper> items) {
                            grid.setAdapter(new WallpaperAdapter(items, itemWidth));
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                }

                @Override
                public void onError(String message) {
                }
            });
            return grid;
        }

        private class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            private final List<Wallpaper> items;
            private final int itemWidth;

            WallpaperAdapter(List<Wallpaper> items, int itemWidth) {
                this.items = items;
                this.itemWidth = itemWidth;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
                view.getLayoutParams().width = itemWidth;
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Wallpaper wallpaper = items.get(position);
                Picasso.with(holder.itemView.getContext()).load(wallpaper.getImageUrl()).into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(v -> ((FrameLoadListener) getActivity()).showPickedImage(wallpaper.getImageUrl()));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }
    }
}
