/* Stand-in for Cling 1.x (UPnP library): port, buffer, TCP_NODELAY and router of a StreamServerImpl. */
package org.teleal.cling.transport.impl;

import org.teleal.cling.transport.Router;

public class StreamServerConfigurationImpl {

    private int listenPort;
    private int bufferSizeKilobytes = 64;
    private boolean tcpNoDelay = true;
    private Router router;

    public StreamServerConfigurationImpl(int listenPort) {
        this.listenPort = listenPort;
    }

    public int getListenPort() {
        return listenPort;
    }

    public void setListenPort(int listenPort) {
        this.listenPort = listenPort;
    }

    public int getBufferSizeKilobytes() {
        return bufferSizeKilobytes;
    }

    public void setBufferSizeKilobytes(int bufferSizeKilobytes) {
        this.bufferSizeKilobytes = bufferSizeKilobytes;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    /** The router that handles requests; null until the server is initialized with one. */
    public Router getRouter() {
        return router;
    }

    public void setRouter(Router router) {
        this.router = router;
    }
}
