/*
 * Stand-in for iText 5's com.itextpdf.text.DocumentException (iText is AGPL and not used).
 * The checked exception the stand-in iText classes throw when OpenPDF (com.lowagie.text),
 * which does the real PDF work, fails with its own (unchecked) DocumentException.
 */
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
