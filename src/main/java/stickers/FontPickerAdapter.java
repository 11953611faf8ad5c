package stickers;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class FontPickerAdapter extends ArrayAdapter<String> {

    public FontPickerAdapter(Context context, List<String> fontNames, FontRepository fontRepository) {
        super(context, 0, fontNames);
        throw new UnsupportedOperationException("[E]");
    }
}
