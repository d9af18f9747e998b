package app.urls;

/**
 * The servers the app talks to. The portal pages take their switches appended
 * ("gamestart=ON", "free=ON", "ex01=ON"); not final, so a run can point them elsewhere.
 */
public class ServerUrls {
    /**
     * Ends in "?" so a switch such as "free=ON" can be appended directly.
     */
    public static String mainUrl = "https://portal.example/sp/app/portal/index.html?";
    public static String extendUrl = "https://portal.example/sp/app/portal/extend.html?";
    /**
     * No "?" here, because requestSession appends its own query.
     */
    public static String sessionUrl = "https://session.portal.example/api/session";
}
