package core;

/**
 * Settings every request uses. {@link #server}, when set (e.g. "http://127.0.0.1:8080"), replaces
 * the "https://api.example" prefix of every SDK URL; it defaults to the system property "api.server".
 */
public class ApiConfig {
    public static final String BASE = "https://api.example";
    public static boolean debug;
    public static String channel = "";
    public static String appKey = "";
    public static String appId = "";
    public static String server = System.getProperty("api.server");
}
