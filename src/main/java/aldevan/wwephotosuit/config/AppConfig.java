package aldevan.wwephotosuit.config;

import java.util.ArrayList;

/**
 * The app's id on its server, the server's address, and what the server last answered: the
 * banner ad and the more-apps lists, which the exit screen shows.
 */
public class AppConfig {
    /**
     * Base address of the app's server; a test or the start command points it at the stand-in.
     */
    public static String serverUrl = "http://localhost:8080/";
    public static String appId = "1";
    /**
     * Held as text, not a boolean.
     */
    public static String adStatus = "false";
    /**
     * The ad fields stay empty until the server answers.
     */
    public static String adsName = "";
    public static String bannerUrl = "";
    public static String adsLink = "";
    public static ArrayList<String> iconLinks = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
}
