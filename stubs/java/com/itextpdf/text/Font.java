/*
 * Stand-in for iText 5's com.itextpdf.text.Font (iText is AGPL and not used): an OpenPDF Font,
 * made by FontFactory.
 */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    Font(com.lowagie.text.Font font) {
        super(font);
    }
}
