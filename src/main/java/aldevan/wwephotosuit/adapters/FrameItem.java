package aldevan.wwephotosuit.adapters;

/**
 * One grid entry: a frame's thumbnail with the frame drawn over the photo, or an effect preview
 * image alone.
 */
public class FrameItem {
    private int thumbId;
    /**
     * Stays 0 for an effect preview, which has no frame.
     */
    private int frameId;

    /**
     * An effect preview.
     */
    public FrameItem(int thumbId) {
        this.thumbId = thumbId;
    }

    /**
     * A frame entry: its thumbnail and the frame drawn over the photo.
     */
    public FrameItem(int thumbId, int frameId) {
        this.thumbId = thumbId;
        this.frameId = frameId;
    }

    /**
     * The image that the frame grid or the effect strip shows.
     */
    public int getThumbId() {
        return thumbId;
    }

    /**
     * The frame drawn over the photo in the editor.
     */
    public int getFrameId() {
        return frameId;
    }
}
