/* Stand-in for Cling 1.x (UPnP library): a description that could not be read or written. */
package org.teleal.cling.binding.xml;

public class DescriptorBindingException extends Exception {

    public DescriptorBindingException(String message) {
        super(message);
    }

    public DescriptorBindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
