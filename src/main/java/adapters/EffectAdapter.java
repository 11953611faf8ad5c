package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public EffectAdapter(LayoutInflater inflater, EffectSelectListener listener) {
        throw new UnsupportedOperationException("[F]");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("[F]");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("[F]");
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException("[F]");
    }

    public interface EffectSelectListener {
        default void onEffectSelected(int position) {
        }

        default void onFilterSelected(int position) {
        }
    }
}
