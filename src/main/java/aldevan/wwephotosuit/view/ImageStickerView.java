/*
 * Decodes a drawable resource into the bitmap that StickerView draws and transforms; because
 * setBitmap clears the placement, each new image is centred again.
 */
package aldevan.wwephotosuit.view;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker showing a drawable resource.
 */
public class ImageStickerView extends StickerView<ImageStickerView> {

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public interface OperationListener extends Listener<ImageStickerView> {
    }
}
