package aldevan.wwephotosuit.view;

import android.content.Context;

/**
 * A sticker showing a bitmap of rendered text.
 */
public class TextStickerView extends StickerView<TextStickerView> {

    public TextStickerView(Context context) {
        super(context);
    }

    /**
     * Typed to this class, so listener callbacks receive a TextStickerView.
     */
    public interface OperationListener extends Listener<TextStickerView> {
    }
}
