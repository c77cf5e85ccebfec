package aldevan.wwephotosuit.view;

/**
 * Called when a touch lands outside the stickers, so the screen can take every sticker out of
 * edit mode.
 */
public interface DeselectListener {
    /**
     * The photo's touch listener calls this at the start of every touch.
     */
    void deselectAll();
}
