/* Stand-in for the split-install library's service client: its service holder and its log. */
package app.splitinstall;

import app.internal.Logger;

public class SplitInstallServiceClient {
    public static final Logger logger = new Logger("SplitInstallService");
    public final ServiceHolder serviceHolder;

    public SplitInstallServiceClient(ServiceHolder serviceHolder) {
        this.serviceHolder = serviceHolder;
    }
}
