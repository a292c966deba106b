/* Stand-in for Cling 1.x (UPnP library): the HTTP client, over HttpURLConnection. */
package org.teleal.cling.transport.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.model.message.UpnpMessage;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.transport.spi.StreamClient;

public class StreamClientImpl implements StreamClient {

    private static final Logger log = Logger.getLogger(StreamClientImpl.class.getName());

    private final StreamClientConfigurationImpl configuration;

    public StreamClientImpl(StreamClientConfigurationImpl configuration) {
        this.configuration = configuration;
    }

    public StreamResponseMessage sendRequest(StreamRequestMessage request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUri().toURL().openConnection();
            connection.setRequestMethod(request.getOperation().getHttpMethodName());
            connection.setConnectTimeout(configuration.getConnectionTimeoutSeconds() * 1000);
            connection.setReadTimeout(configuration.getDataReadTimeoutSeconds() * 1000);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", configuration.getUserAgentValue());
            for (String[] header : request.getHeaders().getLines()) {
                connection.setRequestProperty(header[0], header[1]);
            }
            if (request.hasBody()) {
                byte[] body = request.getBodyType() == UpnpMessage.BodyType.STRING
                        ? request.getBodyString().getBytes(Charset.forName(configuration.getContentCharset()))
                        : request.getBodyBytes();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            StreamResponseMessage response = new StreamResponseMessage(new UpnpResponse(status, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.getHeaders().add(header.getKey(), value);
                    }
                }
            }
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = read(in);
            String contentType = connection.getContentType();
            if (contentType != null && (contentType.startsWith("text/") || contentType.contains("xml"))) {
                response.setBody(UpnpMessage.BodyType.STRING, new String(body, charsetOf(contentType)));
            } else if (body.length > 0) {
                response.setBody(UpnpMessage.BodyType.BYTES, body);
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            log.info("Request " + request.getOperation() + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private Charset charsetOf(String contentType) {
        int i = contentType.toLowerCase().indexOf("charset=");
        try {
            return Charset.forName(i < 0 ? configuration.getContentCharset() : contentType.substring(i + 8).replace("\"", "").split(";")[0].trim());
        } catch (IllegalArgumentException e) {
            return Charset.forName(configuration.getContentCharset());
        }
    }

    public void stop() {
    }
}
