/* Stand-in for Cling 1.x (UPnP library): the CONTENT-TYPE header, by default UTF-8 XML. */
package org.teleal.cling.model.message.header;

public class ContentTypeHeader extends UpnpHeader<String> {

    public static final String DEFAULT_CONTENT_TYPE_UTF8 = "text/xml; charset=\"utf-8\"";

    public ContentTypeHeader() {
        this(DEFAULT_CONTENT_TYPE_UTF8);
    }

    public ContentTypeHeader(String contentType) {
        setValue(contentType);
    }
}
