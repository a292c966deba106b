package app.splitinstall;

import app.internal.Lazy;

/* Stand-in for the split-install library's installer proxy: built from its three lazily built parts; nothing reads them back. */
public class SplitInstallerProxy {

    public SplitInstallerProxy(Lazy first, Lazy second, Lazy third) {
    }
}
