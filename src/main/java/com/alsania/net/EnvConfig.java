package com.alsania.net;

public class EnvConfig {

    // #region Internal Definitions
    enum Environment {
        Local,
        Remote,
        RemoteTest
    }
    // #endregion Internal Definitions

    // #region Build Configurations
    /**
     * Set the Configurations for building application.
     *
     * BUILD - 2014-12-19
     */
    public static String BuildDate = "2014年12月19日 15:00:00";

    /**
     * Fixed at build time; the static block below derives the URLs from it.
     */
    private static final Environment currentEnvironment = Environment.Remote;
    // #endregion Build Configurations

    // #region Environment Configurations


    public static String ApiBaseUrl;
    public static String ServerHost;

    public static String getEnvironment() {
        switch (currentEnvironment) {
            case Local:
                return "local";
            case Remote:
                return "remote";
            case RemoteTest:
                return "remoteTest";
            default:
                return "";
        } /* We should never reach here */
    }

    static {
        // An environment with no case leaves both URLs null.
        switch (currentEnvironment) {
            case Local:
                ApiBaseUrl = "http://192.168.84.130/inf";
                ServerHost = "http://192.168.84.130:80";
                break;
            case Remote:
                ApiBaseUrl = "https://e1.liveapp.example/inf";
                ServerHost = "https://e2.liveapp.example";
                break;
            case RemoteTest:
                ApiBaseUrl = "https://t1.liveapp.example/inf";
                ServerHost = "https://t2.liveapp.example";
                break;
        }
        // A run on this machine (tests, the start command) names its server stand-ins here.
        if (System.getProperty("app.server") != null) {
            ApiBaseUrl = System.getProperty("app.server") + "/inf";
            ServerHost = System.getProperty("app.server");
        }

        // CurrentApiUrl is declared later with no initializer, so this assignment is not
        // overwritten when that field is initialized.
        CurrentApiUrl = ApiBaseUrl;
    }
    // #endregion Environment Configurations

    // #region Current Configurations
    public static String CurrentApiUrl;

    /**
     * Lets the API base change at runtime. Reads and writes synchronize on the class, but
     * ServerHost is not affected.
     */
    public static synchronized void setCurrentApiUrl(String apiUrl) {
        CurrentApiUrl = apiUrl;
    }

    public static String getServerHost() {
        return ServerHost;
    }

    public static synchronized String getCurrentApiUrl() {
        return CurrentApiUrl;
    }
    // #endregion Current Configurations
}
