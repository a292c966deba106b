package app.splitinstall;

import app.internal.Lazy;

/* Stand-in for the split-install library's installer proxy: its three lazily built parts. */
public class SplitInstallerProxy {
    public final Lazy first;
    public final Lazy second;
    public final Lazy third;

    public SplitInstallerProxy(Lazy first, Lazy second, Lazy third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
