package aldevan.wwephotosuit;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import aldevan.wwephotosuit.view.DeselectListener;

public class MyTouch {

    /**
     * Set on the photo's ImageView: a touch first takes the stickers out of edit mode, then one
     * finger moves the photo and two fingers zoom it about their midpoint.
     */
    public static class TouchListener implements View.OnTouchListener {
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;

        private final DeselectListener deselectListener;
        private final Matrix matrix = new Matrix();
        /** The matrix as it was when the current drag or pinch began. */
        private final Matrix savedMatrix = new Matrix();
        private int mode = NONE;
        private float startX, startY, startDist, midX, midY;

        public TouchListener(DeselectListener deselectListener) {
            this.deselectListener = deselectListener;
        }

        private static float spacing(MotionEvent event) {
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Runs first on every new touch, so stickers leave edit mode even when the
                    // touch only taps the photo.
                    deselectListener.deselectAll();
                    // start from what is on screen now, so switching to MATRIX does not move it
                    matrix.set(view.getImageMatrix());
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    // Each move rebuilds the matrix from this snapshot plus the total offset since
                    // the touch began, so small errors do not add up over many events.
                    savedMatrix.set(matrix);
                    startX = event.getX();
                    startY = event.getY();
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The zoom scale is measured against this spacing: fingers 100 px apart
                    // spreading to 150 px give scale 1.5.
                    startDist = spacing(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    // Snapshots the result of the drag so far, so the pinch builds on it.
                    savedMatrix.set(matrix);
                    mode = ZOOM;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                    } else if (mode == ZOOM) {
                        float scale = spacing(event) / startDist;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midX, midY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture. The finger left down does nothing until
                    // a fresh ACTION_DOWN.
                    mode = NONE;
                    break;
            }
            view.setImageMatrix(matrix);
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    }
}
