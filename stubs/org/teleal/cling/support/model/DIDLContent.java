/* Stand-in for Cling's DIDL-Lite content (org.teleal.cling.support.model.DIDLContent): the
 * containers and items of a Browse result, parsed from DIDL-Lite XML with the JDK's SAX parser. */
package org.teleal.cling.support.model;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DIDLContent {
    protected final List<Container> containers = new ArrayList<Container>();
    protected final List<Item> items = new ArrayList<Item>();

    public List<Container> getContainers() { return containers; }
    public List<Item> getItems() { return items; }

    /** Parses a DIDL-Lite document. */
    public static DIDLContent parse(String xml) throws Exception {
        // This reads only id, title and each res's protocolInfo, duration and URL, whereas Cling's
        // DIDLParser also reads parentID, upnp:class and other properties.
        final DIDLContent content = new DIDLContent();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
            DIDLObject current;
            Attributes resAttributes;
            final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                text.setLength(0);
                if (localName.equals("container")) {
                    current = new Container(attributes.getValue("id"), "");
                    content.containers.add((Container) current);
                } else if (localName.equals("item")) {
                    current = new Item(attributes.getValue("id"), "");
                    content.items.add((Item) current);
                } else if (localName.equals("res")) {
                    resAttributes = new org.xml.sax.helpers.AttributesImpl(attributes);
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (current == null) return;
                String value = text.toString().trim();
                if (localName.equals("title")) current.title = value;
                else if (localName.equals("res")) {
                    current.resources.add(new Res(resAttributes.getValue("protocolInfo"), resAttributes.getValue("duration"), value));
                } else if (localName.equals("item") || localName.equals("container")) current = null;
            }
        });
        return content;
    }
}
