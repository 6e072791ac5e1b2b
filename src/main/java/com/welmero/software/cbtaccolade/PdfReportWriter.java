/*
 * Draws report pages with iText. createDocument opens the document and its direct content layer,
 * and writeHeader and writeText then draw absolutely positioned text, rules and a logo on it.
 * Positions are given from the top of the page and turned into iText's bottom-up coordinates by
 * toPdfY. The page counters are static, so setPageCount must run before a report's first header,
 * and each writeHeader call advances the page number by one.
 */
package com.welmero.software.cbtaccolade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class PdfReportWriter
{
    public Document document;
    public PdfContentByte contentStream; public PdfWriter pdfWriter;

    Context context;
    private AppConfig helper;
    /**
     * Static, so shared by every instance; only setPageCount resets them and only writeHeader
     * advances currentPage.
     */
    private static int totalPages = 0, currentPage = 0;
    private String schoolName = "EXAMPLE POLYTECHNIC", schoolAddress = "P.O. BOX 100, EXAMPLE TOWN";

    PdfReportWriter(Context context)
    {
        super();
        this.context = context;
        helper = new AppConfig(this.context);
    }

    /**
     * Works only for bitmap drawables: any other kind fails the cast, and any failure returns null
     * instead of throwing.
     */
    private Image drawableToImage(Drawable d)
    {
        try
        {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            return Image.getInstance(stream.toByteArray());
        }
        catch (Exception err) { return null; }
    }

    /**
     * Ceiling division, for example 80 rows at 39 per page gives 2 full pages plus 1, so 3. With
     * zero rows totalPages is 0, and the header shows the page number alone.
     */
    public static void setPageCount(int rowCount, int rowsPerPage)
    {
        currentPage = 0; totalPages = 0;
        if (rowCount == 0) return;
        totalPages = rowCount/rowsPerPage;

        if (rowCount%rowsPerPage != 0) totalPages++;
    }

    /**
     * Turns a distance from the top edge into iText's bottom-up y; on an 842-point-high page, top
     * 30 becomes 812.
     */
    public float toPdfY(float top) {
        float pageHeight = document.getPageSize().getHeight();
        return(pageHeight - top);
    }

    public PdfPCell makeCell(String content, Font font, int textCase, int alignment, int border, float padding, int indentation)
    {
        // textCase 1 lowercases, 2 uppercases, and any other value leaves the text as given.
        switch (textCase)
        {
            case 1: content = content.toLowerCase();
                    break;
            case 2: content = content.toUpperCase();
        }

        Phrase chunk = new Phrase(content, font);
        PdfPCell pdfCell = new PdfPCell(chunk);
        pdfCell.setPadding(padding); pdfCell.setHorizontalAlignment(alignment);

        // Only border 0 removes the border; any other value keeps the cell's default border.
        if (border == 0) pdfCell.setBorder(Rectangle.NO_BORDER);
        if (indentation > 0) pdfCell.setIndent(indentation);

        return pdfCell;
    }

    public Boolean createDocument(Rectangle pageDimension, String fileName)
    {
        document = new Document(pageDimension);
        try
        {
            // The writer has to be attached before open(); any exception here, such as an
            // unwritable path, is shown as a toast and reported as false.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle("CBT Accolade Result");
            document.addSubject("CBT Accolade Results");
            document.addAuthor("Jane Doe");
            document.addCreator("Example Software Ltd");
            document.open();
            contentStream = pdfWriter.getDirectContent();
        }
        catch (Exception err) {
            Toast.makeText(this.context, err.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void writeText(String textContent, float xCoordinates, float yCoordinates, BaseFont font, Color color, float textSize, int textCase, float leading)
    {
        switch (textCase)
        {
            case 1: textContent = textContent.toLowerCase();
                    break;

            case 2: textContent = textContent.toUpperCase();
        }

        // An x of 0 means centre the text. With a 595-point page and text 195 points wide, x
        // becomes (595 − 195) / 2 = 200, so 0 cannot place text at the left edge.
        if (xCoordinates == 0) xCoordinates = ((document.getPageSize().getWidth()) - (font.getWidthPoint(textContent, textSize)))/2;
        yCoordinates = toPdfY(yCoordinates); contentStream.beginText();

        contentStream.setColorFill(color);
        contentStream.setFontAndSize(font, textSize);
        contentStream.showTextAligned(PdfContentByte.ALIGN_LEFT, textContent, xCoordinates, yCoordinates, 0);
        contentStream.endText();
    }

    public void writeHeader(String examTitle, String subjectName, String sessionText, Boolean showSubject)
    {
        try
        {
            String pageNumber, currentTime;
            BaseFont titleFont = BaseFont.createFont("Times-Roman", "Cp1252", false);
            writeText(schoolName, 0, 30, titleFont, Color.BLACK, 13, 0, 0);
            writeText(schoolAddress, 0, 45, titleFont, Color.BLACK, 13, 0, 0);

            writeText(examTitle, 0, 60, titleFont, Color.BLACK, 12, 0, 0);
            writeText(subjectName, 0, 75, titleFont, Color.BLACK, 12, 0, 0);
            writeText(sessionText, 0, 90, titleFont, Color.BLACK, 12, 0, 0);

            // Both rules go into one path and are drawn by the single stroke() below, at 78 and 93
            // points from the top, just under the subject and session lines.
            contentStream.setLineWidth(0.8f); contentStream.moveTo(20, toPdfY(78));
            contentStream.lineTo(document.getPageSize().getWidth() - 20, toPdfY(78));

            contentStream.setLineWidth(0.8f); contentStream.moveTo(20, toPdfY(93));
            contentStream.lineTo(document.getPageSize().getWidth() - 20, toPdfY(93));
            contentStream.stroke();

            // If the logo can't be made into an image, the null makes the next line throw; the
            // catch then shows a toast, and the date and page number are not drawn.
            Drawable drawable = context.getResources().getDrawable(R.drawable.logo);
            Image logo = drawableToImage(drawable);

            logo.setAbsolutePosition(30, toPdfY(75)); logo.scaleAbsolute(50,50);
            logo.setAlignment(13); contentStream.addImage(logo);

            BaseFont infoFont = BaseFont.createFont("Times-Roman", "Cp1252", false);
            currentTime = String.format("Date Printed: %1$s", (new Date()).toString());
            // height − 30 measured from the top puts the date 30 points above the bottom edge, as
            // a footer.
            writeText(currentTime, 30, document.getPageSize().getHeight()-30, infoFont, Color.BLACK, 8, 0, 0);

            // The counter is advanced before formatting, so the first header shows 1. With
            // totalPages 0 the format has one placeholder and the extra argument is ignored,
            // giving "Pages: 1".
            pageNumber = String.format((totalPages == 0) ? "Pages: %1$d" : "Pages: %1$d of %2$d", ++currentPage, totalPages);
            writeText(pageNumber, document.getPageSize().getWidth()-70, document.getPageSize().getHeight()-30, infoFont, Color.BLACK, 8, 0, 0);
        }
        catch (Exception e) {
            Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
