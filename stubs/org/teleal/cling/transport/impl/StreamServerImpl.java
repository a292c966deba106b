/* Stand-in for Cling 1.x (UPnP library): the HTTP server: hands each accepted connection to an HttpSession with the router. */
package org.teleal.cling.transport.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.spi.InitializationException;
import org.teleal.cling.transport.spi.StreamServer;

public class StreamServerImpl implements StreamServer {

    private static final Logger log = Logger.getLogger(StreamServerImpl.class.getName());

    private final StreamServerConfigurationImpl configuration;
    private ServerSocket serverSocket;

    public StreamServerImpl(StreamServerConfigurationImpl configuration) {
        this.configuration = configuration;
    }

    /** A router set on the configuration is kept; else the one the stack starts the server with is used. */
    public synchronized void init(InetAddress bindAddress, Router router) {
        if (configuration.getRouter() == null) {
            configuration.setRouter(router);
        }
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.setReceiveBufferSize(configuration.getBufferSizeKilobytes() * 1024);
            serverSocket.bind(new InetSocketAddress(bindAddress, configuration.getListenPort()));
        } catch (IOException e) {
            throw new InitializationException("Could not listen on " + bindAddress + ":" + configuration.getListenPort() + ": " + e, e);
        }
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(configuration.isTcpNoDelay());
                new HttpSession(configuration.getRouter(), socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.warning("Stream server: " + e);
                }
            }
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }
}
