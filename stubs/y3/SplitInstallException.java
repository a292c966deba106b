package y3;

/* Stand-in for the split-install library's exception under its short name; app.audioplayer.splitinstall.SplitInstallException is its body. */
public class SplitInstallException extends app.audioplayer.splitinstall.SplitInstallException {
    public SplitInstallException(int errorCode) {
        super(errorCode);
    }
}
