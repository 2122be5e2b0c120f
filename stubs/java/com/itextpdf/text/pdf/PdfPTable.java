/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable (iText is AGPL and not used): an
 * OpenPDF PdfPTable (cells fill the columns row by row), written by Document.add as it is.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    @Override
    public com.lowagie.text.Element toOpenPdf() {
        return this;
    }
}
