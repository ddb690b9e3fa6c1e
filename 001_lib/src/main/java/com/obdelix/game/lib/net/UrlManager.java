/*
 * Holds the HTTPS endpoints the SDK posts to, each built from one shared host.
 */
package com.obdelix.game.lib.net;

public class UrlManager {

    public static final String HTTP = "https://";
    public static final String HOST = HTTP + "api.gamesdk.example";
    /**
     * The endpoint fields are not final, so reassigning one changes where later requests are sent.
     */
    public static String PAY_URL = HOST+"/apipay";
    public static String CHECKLOGIN_URL = HOST+"/apilogin";
    public static String INIT_URL = HOST+"/apiactivate";
    public static String REPINFO_URL = HOST+"/apigameinfo";
    public static String VERSIONURL = HOST+"/apiversion";

}
