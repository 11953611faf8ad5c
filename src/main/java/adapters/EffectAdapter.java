/*
 * Lists effect choices for a RecyclerView. Position 0 is the unaltered image, and any position n
 * above zero shows the thumbnail at THUMBNAILS[n] with the name of EffectType.values()[n - 1]. A
 * tap sends the row's position to both listener callbacks, so any position above zero stands for
 * the enum constant one place earlier.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.EffectUtils.EffectType;

/** The original, then the 24 tone-curve effects in EffectType order. */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    /**
     * Holds one entry per row and is the source of getItemCount: 25 drawables, the original plus
     * the first 24 EffectType constants. It must follow EffectType's order, and rows stop there,
     * so BRIGHTNESS and the types after it are never listed.
     */
    private static final int[] THUMBNAILS = {R.drawable.thumb_original, R.drawable.thumb_fugu,
            R.drawable.thumb_danhuang, R.drawable.thumb_danlan, R.drawable.thumb_aimei,
            R.drawable.thumb_gaoleng, R.drawable.thumb_huaijiu, R.drawable.thumb_jiaopian,
            R.drawable.thumb_keai, R.drawable.thumb_lomo, R.drawable.thumb_morenjiaqiang,
            R.drawable.thumb_nuanxin, R.drawable.thumb_qingxin, R.drawable.thumb_rixi,
            R.drawable.thumb_wennuan, R.drawable.thumb_curves01, R.drawable.thumb_curves02,
            R.drawable.thumb_curves03, R.drawable.thumb_aqua, R.drawable.thumb_arrow,
            R.drawable.thumb_berry, R.drawable.thumb_green, R.drawable.thumb_mixed,
            R.drawable.thumb_yellow, R.drawable.thumb_zeebra};

    private final LayoutInflater inflater;
    private final EffectSelectListener listener;

    public EffectAdapter(LayoutInflater inflater, EffectSelectListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        return new EffectViewHolder(inflater.inflate(R.layout.item_effects, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        holder.thumbnail.setImageResource(THUMBNAILS[position]);
        // substring(4) drops the "ACV_" prefix. For example, position 9 reads values()[8],
        // ACV_LOMO, which gives "LOMO", shown as "Lomo" after the next line lowercases all but the
        // first letter.
        String name = position == 0 ? "ORIGINAL" : EffectType.values()[position - 1].name().substring(4);
        holder.name.setText(name.charAt(0) + name.substring(1).toLowerCase());
    }

    @Override
    public int getItemCount() {
        return THUMBNAILS.length;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView name;

        EffectViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image_item_effects);
            name = view.findViewById(R.id.text_item_effects);
            // Each screen overrides one of the two callbacks.
            view.setOnClickListener(v -> {
                // The position is read at tap time, so it is the row's current place, not the
                // place it was bound at. It can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                listener.onEffectSelected(getAdapterPosition());
                listener.onFilterSelected(getAdapterPosition());
            });
        }
    }

    public interface EffectSelectListener {
        default void onEffectSelected(int position) {
        }

        default void onFilterSelected(int position) {
        }
    }
}
