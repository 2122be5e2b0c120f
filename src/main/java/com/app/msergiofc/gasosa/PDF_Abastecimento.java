/*
 * Writes a fuel-up report as an A4 PDF file into the external storage root, under the name the
 * caller gives. The page has a logo at the top right, the app title and subtitle, one line per
 * active filter and then a seven-column table. The rows come from AbastecDAO.recuperarLinhas with
 * the same period, percentage and fuel filters printed above the table, followed by a totals row
 * and a blank closing row. NovaLinha reads the fields table, groTop and borBot, so createPdf sets
 * the flags before each call to choose that row's borders. The volume, distance and consumption
 * headers come from the units in Parametros.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PDF_Abastecimento {

    PdfPTable table;
    boolean groTop, borBot;
    /**
     * Computed once when the class loads, so every report goes to the same directory.
     */
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Context context;


    public static void main(String args[]) throws IOException, DocumentException {
        PDF_Abastecimento pdf = new PDF_Abastecimento();
        pdf.createPdf(null, "", "", "", "", "", "");
    }

    public void createPdf(Context context, String nomeArquivo, String dataIni, String datafin, String l_percentual, String combustivel, String comb_consumo)
            throws IOException, DocumentException {
        // The context must not be null, because resources, strings, preferences and the DAO all
        // come from it.
        this.context = context;

        Parametros parametros_t = new Parametros(context);
        Document document = new Document(PageSize.A4);

        File dir = new File(path);
        // mkdirs also creates any missing parent directories, and its result is not checked.
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(dir, nomeArquivo);
        // The writer must be attached before open; FileOutputStream replaces any existing file
        // with the same name.
        PdfWriter.getInstance(document, new FileOutputStream(file));

        document.open();

        Drawable drawable;
        // The theme-aware getDrawable exists from API 21 on, and older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(R.drawable.icone4, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(R.drawable.icone4);
        }
        // The cast requires icone4 to be a bitmap resource; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encoding as PNG gives iText a byte array it can read; PNG is lossless, so the quality
        // argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image img = Image.getInstance(stream.toByteArray());

        // Units are points from the bottom-left corner. On an A4 page of 595 by 842 points, an
        // image at most 80 points wide placed at x 480, y 710 sits near the top right, outside the
        // text flow.
        img.scaleToFit(80, 80);
        img.setAbsolutePosition(480, 710);

        document.add(img);

        Font fTitulo = FontFactory.getFont("Times Roman", 36, BaseColor.BLACK);
        Font fUtext = FontFactory.getFont("Times Roman", 16, BaseColor.BLACK);
        Font fNtext = FontFactory.getFont("Times Roman", 12, BaseColor.BLACK);

        Paragraph titulo = new Paragraph(this.context.getString(R.string.app_name), fTitulo);
        Paragraph subtitulo = new Paragraph(this.context.getString(R.string.titulo), fUtext);
        Paragraph linha = new Paragraph(" ", fNtext);

        document.add(titulo);
        document.add(subtitulo);
        document.add(linha);

        String linha_p = this.context.getString(R.string.periodo) + " " + dataIni + "  " + this.context.getString(R.string.ate) + " " + datafin;
        Paragraph linhad = new Paragraph(linha_p, fNtext);
        document.add(linhad);

        if (!l_percentual.equals("")) {
            String titpercentual = this.context.getString(R.string.titpercentual) + " " + l_percentual;
            Paragraph prcspace = new Paragraph(titpercentual, fNtext);
            document.add(prcspace);
        } else {
            String titpercentual = this.context.getString(R.string.titpercentual) + " " + this.context.getString(R.string.todos);
            Paragraph prcspace = new Paragraph(titpercentual, fNtext);
            document.add(prcspace);
        }

        // Each fuel line is printed only when its filter is set, and any code other than "A" is
        // labelled with the gasolina string.
        if (!combustivel.equals("")) {
            String comb_abastecido;

            comb_abastecido = this.context.getString(R.string.tit_com_abast) + " ";
            if (combustivel.equals("A")) {
                comb_abastecido = comb_abastecido + this.context.getString(R.string.alcool);
            } else {
                comb_abastecido = comb_abastecido + this.context.getString(R.string.gasolina);
            }

            Paragraph prcspace = new Paragraph(comb_abastecido, fNtext);
            document.add(prcspace);
        }

        if (!comb_consumo.equals("")) {
            String comb_titcomsumo;

            comb_titcomsumo = this.context.getString(R.string.tit_com_consumo) + " ";
            if (comb_consumo.equals("A")) {
                comb_titcomsumo = comb_titcomsumo + this.context.getString(R.string.alcool);
            } else {
                comb_titcomsumo = comb_titcomsumo + this.context.getString(R.string.gasolina);
            }

            Paragraph text = new Paragraph(comb_titcomsumo, fNtext);
            document.add(text);
        }

        Paragraph linhadados = new Paragraph(" ", fNtext);
        document.add(linhadados);

        // Tabela com 7 colunas
        table = new PdfPTable(7);
        table.setWidthPercentage(100);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Matched to regra by index: the date column is left-aligned, the amount spent
        // right-aligned and the rest centred.
        int[] cellsaligm = {Element.ALIGN_LEFT, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Element.ALIGN_RIGHT};
        // regra is reused for every row, and the header, data, totals and blank rows overwrite its
        // seven slots before each NovaLinha call.
        String[] regra = new String[7];
        regra[0] = this.context.getString(R.string.data);
        regra[1] = this.context.getString(R.string.combustivel);
        regra[2] = this.context.getString(R.string.preco);
        regra[3] = parametros_t.getUnidVolume();
        regra[4] = parametros_t.getUnidDistanc();
        regra[5] = parametros_t.getUnidConsumo();
        regra[6] = this.context.getString(R.string.valor_gasto);

        // The header gets a 3-point top border with lines at top and bottom.
        groTop = true;
        borBot = true;
        NovaLinha(regra, cellsaligm);

        AbastecDAO dao = AbastecDAO.getInstance(this.context);
        List<Abastec> rs_abastecimento = dao.recuperarLinhas(dataIni, datafin, l_percentual,
                combustivel, comb_consumo);

        double totLitros = 0.0;
        double totKMs = 0.0;
        double totvalgasto = 0.0;

        double l_media_consumo = 0.0;
        double l_consumo_c = 0.0;
        double l_consumo_p = 0.0;

        // pt-BR symbols use a dot for thousands and a comma for decimals: df3 prints 1234.56 as
        // "1.234,56", df5 prints 1234.6 as "1.235" and df2 prints 12.34 as "12,3".
        Locale l_ptbr = new Locale("pt", "BR");
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols(l_ptbr);

        DecimalFormat df3 = new DecimalFormat("#,##0.00", simbolos);
        DecimalFormat df5 = new DecimalFormat("#,##0", simbolos);
        DecimalFormat df2 = new DecimalFormat("#,##0.0", simbolos);

        for (int c = 0; c <= rs_abastecimento.size() - 1; c++) {
            Abastec linhaAbast = rs_abastecimento.get(c);

            regra[0] = linhaAbast.getData();
            regra[2] = df3.format(linhaAbast.getVlcomb());
            regra[3] = df3.format(linhaAbast.getQtlitro());
            regra[4] = df5.format(linhaAbast.getQtKM_ant());
            regra[6] = df3.format(linhaAbast.getVlgasto());

            if (linhaAbast.getCombustivel().equals("A")) {
                regra[1] = this.context.getString(R.string.alcool);
            } else {
                regra[1] = this.context.getString(R.string.gasolina);
            }

            // Consumption is shown only when positive. For example, 12.34 with previous fuel "A"
            // becomes "12,3" followed by the first three letters of the alcool string, upper-cased
            // and in parentheses. substring needs fuel names of at least three characters, and
            // only these rows add to the consumption sum and count.
            regra[5] = "---";
            if (linhaAbast.getConsumo_ant() > 0) {
                String comb = "";
                regra[5] = df2.format(linhaAbast.getConsumo_ant()) + " (";
                if (linhaAbast.getCombustivel_ant().equals("A")) {
                    comb = this.context.getString(R.string.alcool).substring(0, 3).toUpperCase();
                } else {
                    comb = this.context.getString(R.string.gasolina).substring(0, 3).toUpperCase();
                }
                regra[5] = regra[5] + comb + ")";
                l_consumo_c = l_consumo_c + linhaAbast.getConsumo_ant();

                l_consumo_p++;

            }

            // The totals cover every row, including rows whose consumption shows "---".
            totKMs = totKMs + linhaAbast.getQtKM_ant();
            totLitros = totLitros + linhaAbast.getQtlitro();
            totvalgasto = totvalgasto + linhaAbast.getVlgasto();

            // Only the first data row keeps the thick top border, which separates the data from
            // the header; later rows get the normal width.
            if (c == 0) {
                groTop = true;
                NovaLinha(regra, cellsaligm);
            } else {
                groTop = false;
                NovaLinha(regra, cellsaligm);
            }
        }

        regra[0] = this.context.getString(R.string.total).toUpperCase();
        regra[1] = " ";
        regra[2] = " ";
        regra[3] = df3.format(totLitros);
        regra[4] = df5.format(totKMs);
        regra[6] = df3.format(totvalgasto);

        // The average divides the sum by the number of rows with positive consumption: 10.0 and
        // 12.0 plus a row at 0 give 22.0 / 2 = 11.0, printed "11,0". With no such rows it prints
        // "---".
        if (l_consumo_p > 0) {
            l_media_consumo = l_consumo_c / l_consumo_p;
            regra[5] = df2.format(l_media_consumo);
        } else {
            regra[5] = "---";
        }

        groTop = true;
        NovaLinha(regra, cellsaligm);

        // With borBot false and groTop still true from the totals row, the blank row draws only a
        // thick line under the totals.
        borBot = false;

        regra[0] = " ";
        regra[1] = " ";
        regra[2] = " ";
        regra[3] = " ";
        regra[4] = " ";
        regra[5] = " ";
        regra[6] = " ";
        NovaLinha(regra, cellsaligm);

        // The table is added once, after all its rows; close finishes writing the file, and
        // without it the PDF is incomplete.
        document.add(table);

        document.close();

    }


    /**
     * Appends one row of cells.length cells to table, with borders chosen by groTop and borBot;
     * aligm needs an entry for every cell.
     */
    void NovaLinha(String[] cells, int[] aligm) {
        for (int bc = 0; bc < cells.length; bc++) {
            //create paragraph with text
            Phrase phrase = new Phrase();
            phrase.add(cells[bc]);
            // instantiate class pdfcell
            PdfPCell cellas = new PdfPCell(phrase);
            if (groTop) {
                cellas.setBorderWidthTop(3.0f);
            }
            // setBorder chooses which sides are drawn and keeps the width set above; borBot false
            // narrows this to the top side only.
            cellas.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
            if (!borBot) {
                cellas.setBorder(Rectangle.TOP);
            }
            cellas.setHorizontalAlignment(aligm[bc]);
            table.addCell(cellas);
        }
    }
}
