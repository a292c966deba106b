package app.splitinstall;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Enables a component unless it is already enabled, either explicitly or through its manifest
 * default.
 */
public final class ComponentEnabler {

    public static void ensureComponentEnabled(final PackageManager packageManager, final ComponentName componentName, final int flags) {
        final int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
        // Setting 1 means the component is explicitly enabled, so nothing needs to be done.
        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }
        // In the default state the manifest decides; an explicitly disabled component is always enabled
        if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            final String packageName = componentName.getPackageName();
            final String className = componentName.getClassName();
            try {
                // The flags name the component lists to fetch; GET_DISABLED_COMPONENTS is needed so
                // that a component disabled in the manifest is still listed and its isEnabled can be checked.
                final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags | PackageManager.GET_DISABLED_COMPONENTS);
                final ComponentInfo[][] array = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                ComponentInfo componentInfo = null;
            search:
                for (final ComponentInfo[] infos : array) {
                    if (infos == null) {
                        continue;
                    }
                    for (final ComponentInfo candidate : infos) {
                        // The first match across activities, services and providers, in that
                        // order, is used.
                        if (candidate.name.equals(className)) {
                            componentInfo = candidate;
                            break search;
                        }
                    }
                }
                if (componentInfo != null && componentInfo.isEnabled()) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // Fall through and enable the component
            }
        }
        // The final argument 1 keeps the app from being killed when the setting changes.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
