package aldevan.wwephotosuit.view;

import android.content.Context;

/**
 * A sticker showing a bitmap of rendered text.
 */
public class TextStickerView extends StickerView {
    private OperationListener operationListener;

    public TextStickerView(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDeleteTouched() {
        operationListener.onDelete();
    }

    @Override
    protected void onSelectTouched() {
        operationListener.onSelect(this);
        operationListener.onBringToFront(this);
    }

    public interface OperationListener {
        void onDelete();

        void onSelect(TextStickerView view);

        void onBringToFront(TextStickerView view);
    }
}
