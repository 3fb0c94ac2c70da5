package server.area;

import java.util.Map;

import server.Area;

import static server.Call.obj;

/** The app's update check: the latest release, newer than the asking version or not. */
public class UpdateArea implements Area {
    private static volatile int latestCode = 10907;
    private static volatile String latestName = "1.9.7";
    private static volatile boolean force;

    /** Sets the release the server offers. */
    public static void release(int versionCode, String versionName, boolean forceUpdate) {
        latestCode = versionCode;
        latestName = versionName;
        force = forceUpdate;
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Config/checkUpdate", call -> {
            boolean newer = call.intParam("version_code", 0) < latestCode;
            call.ok(obj("new_version", newer ? latestName : null, "force_update", newer && force,
                    "update_content", newer ? "修复已知问题，阅读更流畅" : null,
                    "download_url", newer ? call.url("download/fishreader-" + latestName + ".apk") : null));
        });
    }
}
