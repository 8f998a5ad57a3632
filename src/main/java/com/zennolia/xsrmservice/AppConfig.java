package com.zennolia.xsrmservice;

/**
 * 应用级运行时配置项
 */
public class AppConfig {

    /** 服务器基础地址; the setting stugroup.res_url (read at start) replaces it. */
    public static String baseUrl = System.getProperty("stugroup.res_url", "http://file.example");

    /** Resource address the practice views (PracticeView) set; same setting. */
    public static String practiceBaseUrl = System.getProperty("stugroup.res_url", "http://files.example");

    /** Resource address of the voice practice download (PracticeDownloadView); same setting. */
    public static String voiceBaseUrl = System.getProperty("stugroup.res_url", "http://www.resource-host.example");

    /** 数据存储目录名称 */
    public static String dataDir = "hbjpt/data";

    /**
     * Flags below without an initializer start as false, and filesDir starts as null, per Java
     * field defaults.
     */
    public static boolean logEnabled;

    public static boolean cacheEnabled = true;

    public static boolean offlineMode;

    public static boolean verbose;

    public static boolean testMode;

    public static String filesDir;

    /** 应用名称 */
    public static String appName = "XSRMService";

    public static boolean useCache = true;

    public static boolean debugDump;

    /** 默认用户名称 */
    public static String userName = "guest";

    public static boolean upgradeRequired;

    public static boolean forceRefresh;

    /** Whether the notes come from a connected MIDI keyboard (set when the MIDI input connects) rather than the mic. */
    public static boolean midiInput;

    /** Whether a practice run is going on. */
    public static boolean practiceRunning;

    /** Whether the pages offer the explanation (keep) buttons. */
    public static boolean explainEnabled;

    /** Whether the completion sounds play. */
    public static boolean soundEffectsEnabled = true;
}
