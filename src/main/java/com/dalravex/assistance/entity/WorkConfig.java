/*
 * Holds the broadcast extra keys, a preferences name, one shared timeout (5000 ms) and the network
 * endpoints. The timeout is used for the TCP connect, the login reply wait and the HTTP connect
 * and read timeouts. The endpoint methods read their property on every call, so a property set at
 * run time takes effect at the next request.
 */
package com.dalravex.assistance.entity;

/**
 * Constants, and the settings that say where the cloud server, the gateway's ports and the LAN
 * search go. Each setting is a Java system property read when it is used, with a default.
 */
public class WorkConfig {
    /** Extra keys of the "dalravex.security.alerm.msg" broadcast. */
    public static String ALEAM_MSG_ID = "alarm_msg_id";
    public static String ALEAM_MSG_TITLE = "alarm_msg_title";
    public static String ALEAM_MSG_CONTENT = "alarm_msg_content";
    public static String ALEAM_MSG_DATE = "alarm_msg_date";

    /** SharedPreferences of the login's cache, cleared on logout; the saved account is kept apart. */
    public static String LOGIN_INFO = "login_info";

    /** How long a request waits for the gateway's reply, in ms. */
    public static long EquipmentTaskTime = 5000;

    /**
     * Base URL that RequestManager puts in front of every path, such as "/user/login".
     */
    public static String cloudUrl() {
        return System.getProperty("zyt.cloud.url", "http://localhost:8080");
    }

    /** TCP port of the gateway's protocol. */
    public static int gatewayPort() {
        // A property that is not a decimal integer makes parseInt throw NumberFormatException at
        // the call; the same holds for the other port settings.
        return Integer.parseInt(System.getProperty("zyt.gateway.port", "9600"));
    }

    /** HTTP port of the gateway's system settings. */
    public static int gatewayHttpPort() {
        return Integer.parseInt(System.getProperty("zyt.gateway.http.port", "80"));
    }

    /** Where the LAN search is sent: the limited broadcast address unless set. */
    public static String searchHost() {
        return System.getProperty("zyt.search.host", "255.255.255.255");
    }

    public static int searchPort() {
        return Integer.parseInt(System.getProperty("zyt.search.port", "9700"));
    }
}
