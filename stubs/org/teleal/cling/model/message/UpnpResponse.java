/* Stand-in for Cling 1.x (UPnP library): a status line: code and message. */
package org.teleal.cling.model.message;

public class UpnpResponse extends UpnpOperation {

    public enum Status {
        /**
         * This stub has only these two statuses; Cling's enum has more, such as BAD_REQUEST and
         * INTERNAL_SERVER_ERROR.
         */
        OK(200, "OK"), NOT_FOUND(404, "Not Found");

        private final int statusCode;
        private final String statusMsg;

        Status(int statusCode, String statusMsg) {
            this.statusCode = statusCode;
            this.statusMsg = statusMsg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMsg() {
            return statusMsg;
        }
    }

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public UpnpResponse(Status status) {
        this(status.getStatusCode(), status.getStatusMsg());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isFailed() {
        return statusCode >= 300;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
