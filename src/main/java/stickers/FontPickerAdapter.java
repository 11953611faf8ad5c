/*
 * List adapter over font names that uses the platform's one-line text row and sets each row's
 * typeface through the FontRepository. The typeface is looked up again on every getView, recycled
 * rows included.
 */
package stickers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Shows each font name in its own face. */
public class FontPickerAdapter extends ArrayAdapter<String> {
    private final FontRepository fontRepository;

    public FontPickerAdapter(Context context, List<String> fontNames, FontRepository fontRepository) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontRepository = fontRepository;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(fontRepository.getTypeface(getItem(position)));
        return view;
    }
}
