/*
 * Listens for package broadcasts and turns each added package into an install report.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reports each package installed while the app runs.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && data != null) {
            // For a package: URI the scheme-specific part is the bare package name, which becomes
            // the report's pkg field.
            SdkUtil.report(SdkUtil.REPORT_INSTALL, data.getSchemeSpecificPart());
        }
    }
}
