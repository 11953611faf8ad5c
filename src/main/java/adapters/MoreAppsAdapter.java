/*
 * Binds MoreAppItem rows into a caller-chosen layout. That layout must contain the image_more_app
 * and text_more_app views, and each icon is loaded from its URL with Picasso.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.traditionalgirl.R;

import java.util.List;

import models.MoreAppItem;

/**
 * Icon and name of each app in the given item layout; a tap hands the app id to onAppClick.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int itemLayout;
    private final List<MoreAppItem> items;
    private final Context context;
    private final OnAppClick onAppClick;

    /**
     * The raw List is stored as List<MoreAppItem> and is kept as given. An element of another type
     * fails with ClassCastException only when its row is bound, and later changes to the list show
     * only after a notify call.
     */
    public MoreAppsAdapter(LayoutInflater inflater, int itemLayout, List items, Context context, OnAppClick onAppClick) {
        this.inflater = inflater;
        this.itemLayout = itemLayout;
        this.items = items;
        this.context = context;
        this.onAppClick = onAppClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract. Views are looked
        // up again on every bind rather than held in the holder.
        return new RecyclerView.ViewHolder(inflater.inflate(itemLayout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreAppItem item = items.get(position);
        View view = holder.itemView;
        // Picasso loads asynchronously, and for a recycled row it replaces any pending request on
        // the same ImageView, so an old icon does not land late.
        Picasso.with(context).load(item.getImageUrl()).into((ImageView) view.findViewById(R.id.image_more_app));
        ((TextView) view.findViewById(R.id.text_more_app)).setText(item.getTitle());
        // The listener is set again on every bind so that it captures the item this row now shows.
        view.setOnClickListener(v -> onAppClick.onClick(item.getAppPackage()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnAppClick {
        void onClick(String appId);
    }
}
