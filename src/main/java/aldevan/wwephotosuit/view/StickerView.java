package aldevan.wwephotosuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap laid over the photo that can be moved with one finger, and scaled and rotated by
 * dragging the handle at its bottom-right corner. In edit mode it draws a frame with a delete
 * handle at the top-left corner and the scale handle at the bottom-right; out of edit mode only
 * the bitmap is drawn.
 */
public abstract class StickerView<V extends StickerView<V>> extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE = 2;

    private Listener<V> operationListener;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /** The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private final float[] corners = new float[8];
    /**
     * False until the first draw with a bitmap, because place() needs the view's size. setBitmap
     * clears it again.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path crossIcon = new Path();
    private final Path arrowIcon = new Path();

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The same 12 dp radius is used to draw both handles and to hit-test them.
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.WHITE);
        // Icon paths are built around (0, 0), and drawHandle moves the canvas to the corner before
        // drawing them.
        float k = handleRadius / 2;
        float a = k * 0.8f;
        crossIcon.moveTo(-k, -k);
        crossIcon.lineTo(k, k);
        crossIcon.moveTo(k, -k);
        crossIcon.lineTo(-k, k);
        // a diagonal double-headed arrow
        arrowIcon.moveTo(-k, -k);
        arrowIcon.lineTo(k, k);
        arrowIcon.moveTo(-k, -k + a);
        arrowIcon.lineTo(-k, -k);
        arrowIcon.lineTo(-k + a, -k);
        arrowIcon.moveTo(k, k - a);
        arrowIcon.lineTo(k, k);
        arrowIcon.lineTo(k - a, k);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(Listener<V> operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Centres the bitmap in the view, shrunk to fit within half the view's smaller side if it is
     * bigger than that.
     */
    private void place() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Example: a 1000x500 bitmap in a 720x1280 view gets scale 720 / 2 / 1000 = 0.36 and shows
        // at 360x180. A bitmap no larger than 360 px keeps scale 1.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(bw, bh));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        placed = true;
    }

    private void mapCorners() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = bw;
        corners[3] = 0;
        corners[4] = bw;
        corners[5] = bh;
        corners[6] = 0;
        corners[7] = bh;
        matrix.mapPoints(corners);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // a text of only spaces renders to no bitmap (AddTextActivity.cropToContent): nothing shows
        if (bitmap == null) {
            return;
        }
        if (!placed) {
            place();
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        mapCorners();
        for (int i = 0; i < 8; i += 2) {
            // (i + 2) % 8 wraps from the last corner back to the first, closing the frame.
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
        }
        handlePaint.setColor(Color.RED);
        // corners[0..1] is the top-left corner (delete) and corners[4..5] the bottom-right
        // (scale).
        drawHandle(canvas, corners[0], corners[1], crossIcon);
        handlePaint.setColor(Color.BLUE);
        drawHandle(canvas, corners[4], corners[5], arrowIcon);
    }

    private void drawHandle(Canvas canvas, float x, float y, Path icon) {
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.save();
        canvas.translate(x, y);
        canvas.drawPath(icon, iconPaint);
        canvas.restore();
    }

    private boolean onHandle(float x, float y, int corner) {
        return Math.hypot(x - corners[corner], y - corners[corner + 1]) <= handleRadius;
    }

    /** Whether (x, y) falls on the bitmap, as rotated and scaled on screen. */
    private boolean onBitmap(float x, float y) {
        float[] p = {x, y};
        // The inverse is recomputed on every call because the matrix changes during gestures.
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /**
     * A touch that starts outside the sticker returns false, so it reaches the views beneath.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshed first because handles are hit-tested against the corners, and onDraw
                // maps them only in edit mode, so they may be stale.
                mapCorners();
                // The delete handle is tested before the scale handle and the bitmap, so it wins
                // where they overlap.
                if (inEdit && onHandle(x, y, 0)) {
                    // A listener must be set before touches arrive, because it is called here
                    // without a null check.
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(x, y, 4)) {
                    mode = MODE_SCALE;
                } else if (onBitmap(x, y)) {
                    mode = MODE_MOVE;
                    if (!inEdit) {
                        // selected and brought to the front
                        operationListener.onSelect((V) this);
                        operationListener.onBringToFront((V) this);
                    }
                } else {
                    return false;
                }
                // Starting point for the first move step.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Adds only the step since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE) {
                    // scale and turn about the bitmap's centre by how the finger moved around it
                    mapCorners();
                    // The midpoint of opposite corners is the bitmap's centre under any rotation
                    // and scale.
                    float cx = (corners[0] + corners[4]) / 2;
                    float cy = (corners[1] + corners[5]) / 2;
                    float dist = (float) Math.hypot(x - cx, y - cy);
                    // stop shrinking once the finger nears the centre, so the bitmap never
                    // collapses to a point
                    if (dist < handleRadius) {
                        break;
                    }
                    // Example: a finger moving from 100 px to 150 px from the centre scales the
                    // bitmap by 1.5. The change in the finger's angle around the centre turns it
                    // by the same angle.
                    float scale = dist / (float) Math.hypot(lastX - cx, lastY - cy);
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                // The early break above skips this update, so the next step is measured from the
                // last point that was applied.
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL also ends the gesture, for example when a parent takes the touch
                // over.
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /**
     * What the screen does when a sticker's delete handle is tapped or a sticker not in edit mode
     * is touched; each sticker type names its own.
     */
    public interface Listener<V> {
        void onDelete();

        void onSelect(V view);

        void onBringToFront(V view);
    }
}
