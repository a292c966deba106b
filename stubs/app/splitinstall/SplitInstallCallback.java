package app.splitinstall;

import android.os.IInterface;

/* Stand-in for the split-install library's service callback interface. */
public interface SplitInstallCallback extends IInterface {
}
