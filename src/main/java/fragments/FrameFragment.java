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

import app.loader.TemplateLoader;
import listeners.FrameLoadListener;
import models.Template;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * One frame category's templates (refCode = category id) as previews in a grid whose items are
 * itemWidth wide. A tap hands the template's frameJson path to the activity's onFrameLoad.
 */
public class FrameFragment extends Fragment {

    public static Fragment newInstance(int refCode, int itemWidth) {
        Bundle args = new Bundle();
        args.putInt("refCode", refCode);
        args.putInt("itemWidth", itemWidth);
        FrameFragment fragment = new FrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int itemWidth = getArguments().getInt("itemWidth");
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), getResources().getDisplayMetrics().widthPixels / itemWidth));
        new JsonFetcher(getArguments().getInt("refCode"), new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int refCode) {
                new TemplateLoader(json, new TemplateLoader.TemplateListener() {
                    @Override
                    public void onLoaded(List<Template> items) {
                        grid.setAdapter(new TemplateAdapter(items, itemWidth));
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

    private class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Template> items;
        private final int itemWidth;

        TemplateAdapter(List<Template> items, int itemWidth) {
            this.items = items;
            this.itemWidth = itemWidth;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_template, parent, false);
            view.getLayoutParams().width = itemWidth;
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Template template = items.get(position);
            Picasso.with(holder.itemView.getContext()).load(template.getPreviewUrl()).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> ((FrameLoadListener) getActivity()).onFrameLoad(template.getFrameJson()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
