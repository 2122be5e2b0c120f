/*
 * Stand-in for iText 5's com.itextpdf.text.Paragraph (iText is AGPL and not used): an OpenPDF
 * Paragraph, written by Document.add as it is.
 */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    public Paragraph(String string, Font font) {
        super(string, font);
    }

    @Override
    public com.lowagie.text.Element toOpenPdf() {
        return this;
    }
}
