package org.melrolin.android.quikies_pro;

/**
 * Runtime exception thrown when an SVG cannot be parsed
 */

public class SVGParseException extends RuntimeException {
    /**
     * Unchecked, so parsing code can throw it without declaring it.
     */
    public SVGParseException(String s) {
        super(s);
    }

    public SVGParseException(String s, Throwable e) {
        super(s, e);
    }

    public SVGParseException(Throwable e) {
        super(e);
    }
}
