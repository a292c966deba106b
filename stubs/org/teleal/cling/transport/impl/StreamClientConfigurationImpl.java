/* Stand-in for Cling 1.x (UPnP library): timeouts, charset and product tokens of a StreamClientImpl. */
package org.teleal.cling.transport.impl;

public class StreamClientConfigurationImpl {

    private int connectionTimeoutSeconds = 10;
    private int dataReadTimeoutSeconds = 10;
    private String contentCharset = "UTF-8";
    private String productName = "UPnP client";
    private String productVersion = "1.0";

    /** Taken for the signature, as is the socket buffer size: HttpURLConnection keeps its own. */
    public void setMaxTotalConnections(int maxTotalConnections) {
    }

    public int getConnectionTimeoutSeconds() {
        return connectionTimeoutSeconds;
    }

    public void setConnectionTimeoutSeconds(int connectionTimeoutSeconds) {
        this.connectionTimeoutSeconds = connectionTimeoutSeconds;
    }

    public int getDataReadTimeoutSeconds() {
        return dataReadTimeoutSeconds;
    }

    public void setDataReadTimeoutSeconds(int dataReadTimeoutSeconds) {
        this.dataReadTimeoutSeconds = dataReadTimeoutSeconds;
    }

    public String getContentCharset() {
        return contentCharset;
    }

    public void setContentCharset(String contentCharset) {
        this.contentCharset = contentCharset;
    }

    public void setSocketBufferSize(int socketBufferSize) {
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /** The USER-AGENT the client sends: OS, UPnP version and product. */
    public String getUserAgentValue() {
        return System.getProperty("os.name").replace(' ', '_') + "/" + System.getProperty("os.version").replace(' ', '_')
                + " UPnP/1.0 " + productName + "/" + productVersion;
    }
}
