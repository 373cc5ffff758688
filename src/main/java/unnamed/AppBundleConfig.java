/*
 * Holds the page paths and the title color, chosen once when the class is first loaded, from the
 * RemotePackageConfig type of the running application.
 */
package unnamed;

import android.graphics.Color;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.utils.RemotePackageConfig;

public class AppBundleConfig {

    public static String mainPagePath = "";

    public static String loginPagePath = "";

    public static String servicePagePath = "";

    public static int titleColor;

    public static boolean driverBuild;

    static {

        // Type 1 selects the YYDriver bundle, using its login page as both the main and the login
        // page, the common service page and a dark title color. Any other type selects the
        // YYPassenger pages and a white title.
        if(RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            mainPagePath = "path://ajx_bundle_YYDriver/src/pages/login/Login.page.js";
            loginPagePath = "path://ajx_bundle_YYDriver/src/pages/login/Login.page.js";
            servicePagePath = "path://ajx_bundle_common_business/src/pages/service/service.page.js";
            titleColor = Color.parseColor("#1B1F2A");
        }else {
            mainPagePath = "path://ajx_bundle_YYPassenger/src/pages/main/CarHailingIndex.page.js";
            loginPagePath = "path://ajx_bundle_YYPassenger/src/pages/login/login.page.js";
            servicePagePath = "path://ajx_bundle_YYPassenger/src/pages/service/service.page.js";
            titleColor = Color.WHITE;
        }
    }

    /**
     * Returns a fixed value that does not depend on which bundle was selected.
     */
    public static String getBundleVersion() {
        return "1";
    }
}
