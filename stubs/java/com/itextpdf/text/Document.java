/*
 * Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and not used): hands on to
 * an OpenPDF Document, which lays out and writes the pages through the PdfWriter attached to it.
 * OpenPDF's unchecked DocumentException is turned into the checked stand-in one.
 */
package com.itextpdf.text;

public class Document {

    private final com.lowagie.text.Document document;

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize);
    }

    public void open() {
        document.open();
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return document.add(element.toOpenPdf());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void close() {
        document.close();
    }

    /** The OpenPDF Document, for the stand-in PdfWriter to attach to. */
    public com.lowagie.text.Document toOpenPdf() {
        return document;
    }
}
