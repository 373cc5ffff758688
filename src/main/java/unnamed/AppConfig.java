package unnamed;

/**
 * App-wide network settings: whether uploads go over HTTPS (on by default).
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private volatile boolean https = true;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }
}
