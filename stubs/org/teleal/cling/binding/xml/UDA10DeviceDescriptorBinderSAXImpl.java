/* Stand-in for Cling 1.x (UPnP library): UPnP 1.0 device descriptions, read with the SAX parser org.xml.sax.driver names. */
package org.teleal.cling.binding.xml;

import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.Namespace;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class UDA10DeviceDescriptorBinderSAXImpl implements DeviceDescriptorBinder {

    /** An element of the description: its local name, text and child elements. */
    private static class Element {
        final String name;
        final StringBuilder text = new StringBuilder();
        final List<Element> children = new ArrayList<>();

        Element(String name) {
            this.name = name;
        }

        Element child(String childName) {
            for (Element child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }

        List<Element> children(String listName, String childName) {
            List<Element> found = new ArrayList<>();
            Element list = child(listName);
            for (Element child : list == null ? new ArrayList<Element>() : list.children) {
                if (child.name.equals(childName)) {
                    found.add(child);
                }
            }
            return found;
        }

        String text(String childName) {
            Element child = child(childName);
            String value = child == null ? null : child.text.toString().trim();
            return value == null || value.isEmpty() ? null : value;
        }
    }

    @SuppressWarnings("deprecation")
    private static Element parse(String xml) throws Exception {
        final List<Element> stack = new ArrayList<>();
        final Element document = new Element("");
        stack.add(document);
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
        reader.setContentHandler(new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                String name = localName != null && !localName.isEmpty() ? localName : qName.substring(qName.indexOf(':') + 1);
                Element element = new Element(name);
                stack.get(stack.size() - 1).children.add(element);
                stack.add(element);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                stack.remove(stack.size() - 1);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                stack.get(stack.size() - 1).text.append(ch, start, length);
            }
        });
        reader.parse(new InputSource(new StringReader(xml)));
        return document.child("root");
    }

    public RemoteDevice describe(RemoteDevice undescribedDevice, String descriptorXml) throws DescriptorBindingException {
        try {
            Element root = parse(descriptorXml.trim());
            if (root == null || root.child("device") == null) {
                throw new DescriptorBindingException("No root device in description");
            }
            URL base = undescribedDevice.getIdentity().getDescriptorURL();
            if (root.text("URLBase") != null) {
                base = new URL(root.text("URLBase"));
            }
            return device(root.child("device"), undescribedDevice.getIdentity(), base, true);
        } catch (DescriptorBindingException e) {
            throw e;
        } catch (Exception e) {
            throw new DescriptorBindingException("Could not read description: " + e, e);
        }
    }

    private RemoteDevice device(Element element, RemoteDeviceIdentity rootIdentity, URL base, boolean isRoot) throws Exception {
        if (element.text("UDN") == null || element.text("deviceType") == null) {
            throw new DescriptorBindingException("Device without UDN or deviceType");
        }
        RemoteDeviceIdentity identity = isRoot ? rootIdentity : new RemoteDeviceIdentity(UDN.valueOf(element.text("UDN")),
                rootIdentity.getMaxAgeSeconds(), rootIdentity.getDescriptorURL(), rootIdentity.getDiscoveredOnLocalAddress());
        String presentation = element.text("presentationURL");
        DeviceDetails details = new DeviceDetails(base, element.text("friendlyName"), element.text("manufacturer"),
                element.text("modelName"), presentation == null ? null : new URL(base, presentation).toURI());
        List<RemoteService> services = new ArrayList<>();
        for (Element service : element.children("serviceList", "service")) {
            try {
                services.add(new RemoteService(ServiceType.valueOf(service.text("serviceType")), ServiceId.valueOf(service.text("serviceId")),
                        URI.create(service.text("controlURL"))));
            } catch (RuntimeException e) {
                // a service with missing or bad values is left out
            }
        }
        List<RemoteDevice> embedded = new ArrayList<>();
        for (Element device : element.children("deviceList", "device")) {
            embedded.add(device(device, rootIdentity, base, false));
        }
        return new RemoteDevice(identity, DeviceType.valueOf(element.text("deviceType")), details,
                services.toArray(new RemoteService[0]), embedded.toArray(new RemoteDevice[0]));
    }

    public String generate(LocalDevice device, Namespace namespace) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>" + deviceXml(device, namespace) + "</root>";
    }

    private static String deviceXml(LocalDevice device, Namespace namespace) {
        StringBuilder xml = new StringBuilder("<device><deviceType>").append(device.getType()).append("</deviceType>");
        if (device.getDetails() != null) {
            xml.append(tag("friendlyName", device.getDetails().getFriendlyName()))
                    .append(tag("manufacturer", device.getDetails().getManufacturer()))
                    .append(tag("modelName", device.getDetails().getModelName()));
        }
        xml.append("<UDN>").append(device.getIdentity().getUdn()).append("</UDN><serviceList>");
        for (LocalService service : device.getServices()) {
            String path = namespace.getServicePath(service);
            xml.append("<service>").append(tag("serviceType", String.valueOf(service.getServiceType())))
                    .append(tag("serviceId", String.valueOf(service.getServiceId()))).append(tag("SCPDURL", path + "/desc"))
                    .append(tag("controlURL", path + "/action")).append(tag("eventSubURL", path + "/event")).append("</service>");
        }
        xml.append("</serviceList>");
        if (device.hasEmbeddedDevices()) {
            xml.append("<deviceList>");
            for (LocalDevice embedded : device.getEmbeddedDevices()) {
                xml.append(deviceXml(embedded, namespace));
            }
            xml.append("</deviceList>");
        }
        return xml.append("</device>").toString();
    }

    private static String tag(String name, String value) {
        if (value == null) {
            return "";
        }
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
