/* Stand-in for Cling 1.x (UPnP library): the header lines of a message, looked up without regard to case. */
package org.teleal.cling.model.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.message.header.UpnpHeader;

public class UpnpHeaders {

    private final List<String[]> lines = new ArrayList<>();

    public UpnpHeaders() {
    }

    /** Reads "Name: value" lines up to an empty line or the end. */
    public UpnpHeaders(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read headers", e);
        }
    }

    public void add(String name, String value) {
        lines.add(new String[]{name, value});
    }

    public void add(UpnpHeader.Type type, UpnpHeader<?> header) {
        add(type.getHttpName(), header.getString());
    }

    public void addAll(UpnpHeaders headers) {
        lines.addAll(headers.lines);
    }

    public boolean containsKey(String name) {
        return getFirstHeader(name) != null;
    }

    public boolean containsKey(UpnpHeader.Type type) {
        return containsKey(type.getHttpName());
    }

    public String getFirstHeader(String name) {
        for (String[] line : lines) {
            if (line[0].equalsIgnoreCase(name)) {
                return line[1];
            }
        }
        return null;
    }

    public String getFirstHeader(UpnpHeader.Type type) {
        return getFirstHeader(type.getHttpName());
    }

    /** Each header as name and value. */
    public List<String[]> getLines() {
        return lines;
    }

    /** The headers as written in a message, each line ending in CRLF. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] line : lines) {
            sb.append(line[0]).append(": ").append(line[1]).append("\r\n");
        }
        return sb.toString();
    }
}
