package aldevan.wwephotosuit.adapters;

/**
 * One grid entry: a frame's thumbnail with the frame drawn over the photo, or an effect preview
 * image alone.
 */
public class FrameItem {
    private int thumbId;
    private int resId;

    /**
     * An effect preview, read back through getThemeId.
     */
    public FrameItem(int thumbId) {
        this.thumbId = thumbId;
    }

    public FrameItem(int thumbId, int resId) {
        this.thumbId = thumbId;
        this.resId = resId;
    }

    public int getThemeId() {
        return thumbId;
    }

    /**
     * The thumbnail that the frame grid shows.
     */
    public int getFrameId() {
        return thumbId;
    }

    /**
     * The frame drawn over the photo in the editor.
     */
    public int getResId() {
        return resId;
    }
}
