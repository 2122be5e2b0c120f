/*
 * Stand-in for iText 5's com.itextpdf.text.Element (iText is AGPL and not used): the
 * alignment constants (OpenPDF's values) and what Document.add takes. Each stand-in element
 * hands on the OpenPDF (com.lowagie.text) element that does the real work.
 */
package com.itextpdf.text;

public interface Element {

    int ALIGN_LEFT = com.lowagie.text.Element.ALIGN_LEFT;
    int ALIGN_CENTER = com.lowagie.text.Element.ALIGN_CENTER;
    int ALIGN_RIGHT = com.lowagie.text.Element.ALIGN_RIGHT;

    /** The OpenPDF element written to the page in place of this one. */
    com.lowagie.text.Element toOpenPdf();
}
