/*
 * An unchecked exception for SVG parse errors, with constructors taking a message, a message and
 * cause, or a cause.
 */
package org.melrolin.android.quikies_demo_prog;

public class SVGParseException extends RuntimeException {
    public SVGParseException(String message) {
        super (message);
    }
    public SVGParseException(String message, Throwable cause) {
        super (message, cause);
    }
    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
