/* Stand-in for Cling 1.x (UPnP library): the ContentDirectory Browse action, sent over SOAP to the
 * service's control URL; the DIDL-Lite result is parsed into DIDLContent. */
package org.teleal.cling.support.contentdirectory.callback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLContent;
import org.xml.sax.helpers.DefaultHandler;

public abstract class Browse implements Runnable {
    protected final Service service;
    protected final String objectId;

    /** Browses the direct children of the object (a container id; "0" is the root). */
    public Browse(Service service, String objectId) {
        this.service = service;
        this.objectId = objectId;
    }

    public void run() {
        try {
            RemoteService remote = (RemoteService) service;
            URL control = remote.getDevice().normalizeURI(remote.getControlURI());
            String type = service.getServiceType().toString();
            // This always asks for all direct children from index 0 with filter *, whereas Cling's
            // Browse takes the browse flag, filter, start, count and sort criteria as constructor
            // arguments.
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:Browse xmlns:u=\"" + type + "\"><ObjectID>" + escape(objectId) + "</ObjectID>"
                    + "<BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
                    + "<StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount>"
                    + "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>";
            HttpURLConnection connection = (HttpURLConnection) control.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + type + "#Browse\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                failure("Browse failed: HTTP " + status);
                return;
            }
            byte[] response;
            try (InputStream in = connection.getInputStream()) {
                response = in.readAllBytes();
            }
            final StringBuilder result = new StringBuilder();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(response), new DefaultHandler() {
                boolean inResult;

                @Override
                public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes a) {
                    inResult = localName.equals("Result");
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (inResult) result.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    inResult = false;
                }
            });
            received(DIDLContent.parse(result.toString()));
        } catch (Exception e) {
            failure("Browse failed: " + e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public abstract void received(DIDLContent didl);

    public abstract void failure(String message);
}
