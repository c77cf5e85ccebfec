package aldevan.wwephotosuit.view;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker showing a drawable resource.
 */
public class ImageStickerView extends StickerView {
    private OperationListener operationListener;

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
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

        void onSelect(ImageStickerView view);

        void onBringToFront(ImageStickerView view);
    }
}
