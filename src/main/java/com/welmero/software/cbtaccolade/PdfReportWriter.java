package com.welmero.software.cbtaccolade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import c.b.b.L;
import c.b.b.M;
import c.b.b.e_2;
import c.b.b.k_2;
import c.b.b.q;
import c.b.b.u;
import c.b.b.f.Qa;
import c.b.b.f.aa;
import c.b.b.f.c_2;
import c.b.b.f.xb;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Builds a PDF page by page: document setup, centred header text, ruled lines, logo and page
 * numbering.
 */
public class PdfReportWriter
{
    public k_2 document;
    public aa contentStream; public xb pdfWriter;

    Context context;
    private AppConfig helper;
    /**
     * Static, so page counts are shared by every writer; setPageCount must run before the first
     * writeHeader of each report.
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
     * Returns null when the drawable is not a BitmapDrawable or compression fails.
     */
    private u drawableToImage(Drawable d)
    {
        try
        {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            return u.a(stream.toByteArray());
        }
        catch (Exception err) { return null; }
    }

    /**
     * Ceiling division, for example 80 rows at 39 per page gives 2 full pages plus 1, so 3. With
     * zero rows totalPages keeps its previous value.
     */
    public static void setPageCount(int rowCount, int rowsPerPage)
    {
        currentPage = 0;
        if (rowCount == 0) return;
        totalPages = rowCount/rowsPerPage;

        if (rowCount%rowsPerPage != 0) totalPages++;
    }

    /**
     * Callers measure from the top of the page, while PDF coordinates grow upward from the bottom.
     */
    public float toPdfY(float top) {
        float pageHeight = document.f().t();
        return(pageHeight - top);
    }

    public Qa makeCell(String content, q font, int textCase, int alignment, int border, float padding, int indentation)
    {
        // 1 gives lower case, 2 upper case, any other value leaves the text unchanged.
        switch (textCase)
        {
            case 1: content = content.toLowerCase();
                    break;
            case 2: content = content.toUpperCase();
        }

        L chunk = new L(content, font);
        Qa pdfCell = new Qa(chunk);
        pdfCell.m(padding); pdfCell.e(alignment);

        // Only 0 changes the border; any other value keeps the cell default.
        if (border == 0) pdfCell.b(0);
        if (indentation > 0) pdfCell.d(indentation);

        return pdfCell;
    }

    public Boolean createDocument(M pageDimension, String fileName)
    {
        document = new k_2(pageDimension);
        try
        {
            pdfWriter = xb.a(document, new FileOutputStream(fileName));
            document.d("CBT Accolade Result");
            document.c("CBT Accolade Results");
            document.a("Jane Doe");
            document.b("Example Software Ltd");
            document.a();
            contentStream = pdfWriter.n();
        }
        catch (Exception err) {
            Toast.makeText(this.context, err.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void writeText(String textContent, float xCoordinates, float yCoordinates, c_2 font, e_2 alignment, float textSize, int textCase, float leading)
    {
        switch (textCase)
        {
            case 1: textContent = textContent.toLowerCase();
                    break;

            case 2: textContent = textContent.toUpperCase();
        }

        // An x of 0 means centre the text: (page width minus text width) divided by 2.
        if (xCoordinates == 0) xCoordinates = ((document.f().B()) - (font.a(textContent, textSize)))/2;
        yCoordinates = toPdfY(yCoordinates); contentStream.a();

        contentStream.a(alignment);
        contentStream.a(font, textSize);
        contentStream.a(0, textContent, xCoordinates, yCoordinates, 0);
        contentStream.k();
    }

    public void writeHeader(String examTitle, String subjectName, String sessionText, Boolean showSubject)
    {
        try
        {
            String pageNumber, currentTime;
            c_2 titleFont = c_2.a("Times-Roman", "Cp1252", false);
            writeText(schoolName, 0, 30, titleFont, e_2.e, 13, 0, 0);
            writeText(schoolAddress, 0, 45, titleFont, e_2.e, 13, 0, 0);

            writeText(examTitle, 0, 60, titleFont, e_2.e, 12, 0, 0);
            writeText(subjectName, 0, 75, titleFont, e_2.e, 12, 0, 0);
            writeText(sessionText, 0, 90, titleFont, e_2.e, 12, 0, 0);

            contentStream.e(0.8f); contentStream.c(20, toPdfY(78));
            contentStream.a(document.f().B() - 20, toPdfY(78));

            contentStream.e(0.8f); contentStream.c(20, toPdfY(93));
            contentStream.a(document.f().B() - 20, toPdfY(93));
            contentStream.Q();

            Drawable drawable = context.getResources().getDrawable(R.drawable.logo);
            u logo = drawableToImage(drawable);

            logo.d(30, toPdfY(75)); logo.a(50,50);
            logo.k(13); contentStream.a(logo);

            c_2 infoFont = c_2.a("Times-Roman", "Cp1252", false);
            currentTime = String.format("Date Printed: %1$s", (new Date()).toString());
            writeText(currentTime, 30, document.f().t()-30, infoFont, e_2.e, 8, 0, 0);

            // Increments currentPage on every header, so it must be called exactly once per page.
            pageNumber = String.format((totalPages == 0) ? "Pages: %1$d" : "Pages: %1$d of %2$d", ++currentPage, totalPages);
            writeText(pageNumber, document.f().B()-70, document.f().t()-30, infoFont, e_2.e, 8, 0, 0);
        }
        catch (Exception e) {
            Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
