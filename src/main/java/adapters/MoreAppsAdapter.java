package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MoreAppsAdapter(LayoutInflater inflater, int itemLayout, List items, Context context, OnAppClick onAppClick) {
        throw new UnsupportedOperationException("[B]");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("[B]");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("[B]");
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException("[B]");
    }

    public interface OnAppClick {
        void onClick(String appId);
    }
}
