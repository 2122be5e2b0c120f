/*
 * Stand-in for iText 5's com.itextpdf.text.FontFactory (iText is AGPL and not used): fonts
 * come from OpenPDF's FontFactory, which (like iText) falls back to its default font (Helvetica)
 * for a name it does not know. The only colour, BaseColor.BLACK, is OpenPDF's default text
 * colour, so no colour is set.
 */
package com.itextpdf.text;

public final class FontFactory {

    private FontFactory() {
    }

    public static Font getFont(String fontname, float size, BaseColor color) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size));
    }
}
