/* Stand-in for the split-install library's service client: its service holder and its log. */
package y3;

import app.internal.Logger;
import app.splitinstall.ServiceHolder;

public class SplitInstallServiceClient {
    public static final Logger logger = new Logger("SplitInstallService");
    public final ServiceHolder serviceHolder;

    public SplitInstallServiceClient(ServiceHolder serviceHolder) {
        this.serviceHolder = serviceHolder;
    }
}
