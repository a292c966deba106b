/* Stand-in for Cling 1.x (UPnP library): SSDP datagrams as HTTP-like text: a start line, then header lines. */
package org.teleal.cling.transport.impl;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.UpnpOperation;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.UnsupportedDataException;

public class DatagramProcessorImpl implements DatagramProcessor {

    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
        int end = text.indexOf("\r\n");
        if (end < 0) {
            throw new UnsupportedDataException("No start line in datagram from " + datagram.getAddress());
        }
        String[] startLine = text.substring(0, end).trim().split(" +", 3);
        UpnpOperation operation;
        if (startLine[0].startsWith("HTTP/1.") && startLine.length >= 2) {
            try {
                operation = new UpnpResponse(Integer.parseInt(startLine[1]), startLine.length > 2 ? startLine[2] : "");
            } catch (NumberFormatException e) {
                throw new UnsupportedDataException("Bad status line: " + startLine[1]);
            }
        } else if (startLine.length == 3 && startLine[2].startsWith("HTTP/1.")) {
            operation = new UpnpRequest(UpnpRequest.Method.getByHttpName(startLine[0]));
        } else {
            throw new UnsupportedDataException("Not an SSDP datagram: " + startLine[0]);
        }
        // Only the receiving address is kept, whereas Cling's processor also stores the sender's
        // address and port in the message.
        IncomingDatagramMessage message = new IncomingDatagramMessage(operation, receivedOnAddress);
        message.setHeaders(new UpnpHeaders(new ByteArrayInputStream(text.substring(end + 2).getBytes(StandardCharsets.UTF_8))));
        return message;
    }

    public DatagramPacket write(OutgoingDatagramMessage message) {
        UpnpOperation operation = message.getOperation();
        String startLine = operation instanceof UpnpRequest
                ? ((UpnpRequest) operation).getHttpMethodName() + " * HTTP/1.1"
                : "HTTP/1.1 " + operation;
        byte[] data = (startLine + "\r\n" + message.getHeaders() + "\r\n").getBytes(StandardCharsets.UTF_8);
        return new DatagramPacket(data, data.length, message.getDestinationAddress(), message.getDestinationPort());
    }
}
