/*
 * Turns a JSON results list into a paginated PDF score sheet. A header-only table is built once
 * and copied for each page; rows go into the copy, and every 39 rows the copy is drawn, a new page
 * is started and its header is drawn. The page count is set from the row count before the first
 * header, so headers can show "n of total". examTitle, examSubject and examSession should be set
 * before generateResultsPdf, since each header reads them.
 */
package com.welmero.software.cbtaccolade;

import android.content.Context;
import android.widget.Toast;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsReportBuilder
{
    public String examSubject, examTitle, examSession;
    Context context; private AppConfig helper;

    ResultsReportBuilder(Context context)
    {
        super();
        this.context = context;
        helper = new AppConfig(this.context);
    }

    public Boolean generateResultsPdf(String jsonString, String filePath)
    {
        try
        {
            JSONObject jsonObject;
            PdfReportWriter reportWriter = new PdfReportWriter(this.context);

            if (!reportWriter.createDocument(PageSize.A4, filePath)) return false;
            // Margins are left, right, top, bottom; the left 50 is used below, where tables are
            // drawn at x = 50 − 30 = 20.
            reportWriter.document.setMargins(50, 20, 20, 50);

            String[] header = {"S/NO", "MATRIC. NO", "NAMES", "TEST 1",
                               "TEST 2", "EXAM", "TOTAL"
                              };

            // The widths add to 555 points and are set as absolute widths, which writeSelectedRows
            // needs.
            float[] columnWidth = {35, 100, 200, 55, 55, 55, 55};
            PdfPTable pdfTable= new PdfPTable(columnWidth.length);

            pdfTable.setTotalWidth(columnWidth);
            Font fontFormat = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);

            for (int ix=0; ix<header.length; ix++)
            {
                PdfPCell headerCell = new PdfPCell(new Phrase(header[ix], fontFormat));
                headerCell.setHorizontalAlignment(Element.ALIGN_CENTER); headerCell.setPadding(3);

                headerCell.setBackgroundColor(Color.LIGHT_GRAY);
                pdfTable.addCell(headerCell);
            }

            JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("Results");
            // rowCount is the 1-based number of the row just added, so rowCount % 39 == 0 marks a
            // full page.
            int rowCount = 1, count = jsonArray.length(), rowsPerPage = 39;

            PdfReportWriter.setPageCount(count, rowsPerPage);
            reportWriter.writeHeader(examTitle, examSubject, examSession, false);

            // The copy holds only the header row, so each page's table starts with the column
            // headings.
            PdfPTable pdfTableCopy = new PdfPTable(pdfTable);
            Font contentFont = FontFactory.getFont("Times-Roman", 11, Color.BLACK);

            for (int ix=0; ix<count; ix++)
            {
                jsonObject = jsonArray.getJSONObject(ix);
                pdfTableCopy.addCell(reportWriter.makeCell(helper.padString(String.valueOf(ix+1), 3, '0', true), contentFont,0, Element.ALIGN_CENTER, 1, 3, 0));
                pdfTableCopy.addCell(reportWriter.makeCell(jsonObject.getString("RegNumber"), contentFont,2, Element.ALIGN_CENTER, 1, 3, 0));

                pdfTableCopy.addCell(reportWriter.makeCell(jsonObject.getString("Names"), contentFont,2, Element.ALIGN_LEFT, 1, 3, 0));
                int testA = 0, testB = 0, exam = 0;

                // The text is "null" when a score is missing, and that counts as 0. Otherwise the
                // part before "/" is parsed, so "15/20" gives 15; a non-numeric part throws and
                // ends the report with a toast.
                if (!jsonObject.getString("TestA").equals("null"))
                testA = Integer.parseInt(jsonObject.getString("TestA").split("/")[0]);

                if (!jsonObject.getString("TestB").equals("null"))
                testB = Integer.parseInt(jsonObject.getString("TestB").split("/")[0]);

                if (!jsonObject.getString("Exam").equals("null"))
                exam = Integer.parseInt(jsonObject.getString("Exam").split("/")[0]);

                // Example: "12/20", "15/20" and "40/60" give 12 + 15 + 40 = 67.
                int total = testA + testB + exam;
                pdfTableCopy.addCell(reportWriter.makeCell(String.valueOf(testA),contentFont,0, Element.ALIGN_RIGHT, 1, 3, 0));
                pdfTableCopy.addCell(reportWriter.makeCell(String.valueOf(testB),contentFont,0, Element.ALIGN_RIGHT, 1, 3, 0));
                pdfTableCopy.addCell(reportWriter.makeCell(String.valueOf(exam),contentFont,0, Element.ALIGN_RIGHT, 1, 3, 0));
                pdfTableCopy.addCell(reportWriter.makeCell(String.valueOf(total),contentFont,0, Element.ALIGN_RIGHT, 1, 3, 0));

                // With 80 rows, pages are drawn after rows 39 and 78, and rows 79–80 after the
                // loop: three pages, as counted. When the last row exactly fills a page there is
                // no break here, and the draw after the loop handles it, so no blank page is
                // added.
                if ((rowCount % rowsPerPage == 0) && rowCount != count)
                {
                    int width = -1, padding = 30; float yPosition = 93;
                    // A width of -1 draws through the last row; y 93 from the top places the table
                    // under the header's second rule.
                    pdfTableCopy.writeSelectedRows(0, width, reportWriter.document.leftMargin()-padding, reportWriter.toPdfY(yPosition), reportWriter.contentStream);
                    pdfTableCopy = new PdfPTable(pdfTable);

                    if (rowCount < count) { reportWriter.document.newPage();
                        reportWriter.writeHeader(examTitle, examSubject, examSession, false);
                    }
                } rowCount++;
            }

            int width = -1, padding = 30; float yPosition = 93;
            pdfTableCopy.writeSelectedRows(0, width, reportWriter.document.leftMargin()-padding, reportWriter.toPdfY(yPosition), reportWriter.contentStream);
            reportWriter.document.close(); return true;
        }
        catch (DocumentException docException) { docException.printStackTrace();
        }
        catch (Exception err) {
            Toast.makeText(this.context, err.toString(), Toast.LENGTH_LONG).show();
        }
        // Reached only after an exception: a DocumentException is only printed, and any other
        // exception is shown as a toast.
        return false;
    }
}
