package aldevan.wwephotosuit.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

public class BitmapHelper {
    Context context;

    public BitmapHelper(Context context) {
        this.context = context;
    }

    /**
     * The largest power of two that, dividing both sides of options.outWidth x outHeight, keeps
     * the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000x3000 image with 1000x700 requested gives 4, since halving again to
        // 500x375 would fall below the request.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
