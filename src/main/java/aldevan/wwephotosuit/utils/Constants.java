package aldevan.wwephotosuit.utils;

public class Constants {
    /**
     * Folder under external storage where edited pictures are saved and the gallery reads them.
     */
    public static String folderName = "PhotoFrames";
    /**
     * Goes into the share text together with creatorName.
     */
    public static String appName = "Photo Frames";
    public static String creatorName = "Photo Frames Team";
}
