/*
 * Stand-in for iText 5's com.itextpdf.text.Phrase (iText is AGPL and not used): an OpenPDF
 * Phrase (add(String) appends the text as a chunk).
 */
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

    public Phrase() {
        super();
    }
}
