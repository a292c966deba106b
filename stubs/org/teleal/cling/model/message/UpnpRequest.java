/* Stand-in for Cling 1.x (UPnP library): a request line: method and URI. */
package org.teleal.cling.model.message;

import java.net.URI;

public class UpnpRequest extends UpnpOperation {

    public enum Method {
        GET("GET"), POST("POST"), NOTIFY("NOTIFY"), MSEARCH("M-SEARCH"), SUBSCRIBE("SUBSCRIBE"),
        UNSUBSCRIBE("UNSUBSCRIBE"), UNKNOWN("UNKNOWN");

        private final String httpName;

        Method(String httpName) {
            this.httpName = httpName;
        }

        public String getHttpName() {
            return httpName;
        }

        public static Method getByHttpName(String httpName) {
            for (Method m : values()) {
                if (m.httpName.equalsIgnoreCase(httpName)) {
                    return m;
                }
            }
            return UNKNOWN;
        }
    }

    private final Method method;
    private final URI uri;

    public UpnpRequest(Method method) {
        this(method, null);
    }

    public UpnpRequest(Method method, URI uri) {
        this.method = method;
        this.uri = uri;
    }

    public Method getMethod() {
        return method;
    }

    public String getHttpMethodName() {
        return method.getHttpName();
    }

    public URI getURI() {
        return uri;
    }

    @Override
    public String toString() {
        return method.getHttpName() + " " + (uri == null ? "*" : uri);
    }
}
