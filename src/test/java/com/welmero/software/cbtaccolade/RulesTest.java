/*
 * Checks two pieces of app logic directly, without going through the sign-in screens. The first
 * builds a PDF score sheet with ResultsReportBuilder from a results JSON. The second runs
 * AppConfig.unzipFile on an archive with one entry whose name climbs out of the app folder.
 */
package com.welmero.software.cbtaccolade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTest {

    /**
     * Row 1 scores 18/30 in TestA and 40/70 in the Exam. Every later row scores only 7/70 in the
     * Exam. Tests not taken read "null", the same form the stub server's LOAD_CBT_RESULTS reply
     * uses.
     */
    static String results(int rows) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= rows; i++) {
            list.put(new JSONObject().put("RegNumber", "R" + i).put("Names", "N")
                    .put("TestA", i == 1 ? "18/30" : "null").put("TestB", "null").put("Exam", i == 1 ? "40/70" : "7/70"));
        }
        return new JSONObject().put("Results", list).toString();
    }

    @Test
    public void scoreSheetTotalsScoresAndBreaksPagesEvery39Rows() throws Exception {
        ResultsReportBuilder builder = new ResultsReportBuilder(app);
        builder.examTitle = builder.examSubject = builder.examSession = "";
        String path = new AppConfig(app).getAppDirectory() + "/sheet.pdf";
        new File(path).getParentFile().mkdirs();

        // 39 rows fit on one page. The 40th row forces a second page, and page 1 then reads
        // "Pages: 1 of 2".
        assertTrue(builder.generateResultsPdf(results(39), path));
        assertEquals(1, new PdfReader(path).getNumberOfPages());
        assertTrue(builder.generateResultsPdf(results(40), path));
        PdfReader reader = new PdfReader(path);
        assertEquals(2, reader.getNumberOfPages());
        String first = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s", "");
        assertTrue(first.contains("Pages:1of2"));
        // Whitespace is stripped, so the columns run together. Row 1 reads 001, R1, N, 18, 0 for
        // the null TestB, 40, and then the total 58 (18+0+40). Row 40 likewise reads 040, R40, N,
        // 0, 0, 7, 7.
        assertTrue(first.contains("001R1N1804058"));
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).replaceAll("\\s", "").contains("040R40N0077"));
    }

    @Test
    public void unzipKeepsEntriesInsideTheAppFolder() throws Exception {
        AppConfig config = new AppConfig(app);
        File folder = new File(config.getAppDirectory());
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "q.zip")))) {
            // If unzipFile wrote entries under their given names, "../escaped.png" would land in
            // the app folder's parent. The test requires that file to be absent while "inside.png"
            // is still extracted.
            for (String name : new String[]{"../escaped.png", "inside.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
                zip.closeEntry();
            }
        }
        assertTrue(config.unzipFile("q.zip"));
        assertTrue(config.hasDownloadedFile("inside.png"));
        assertFalse(new File(folder.getParentFile(), "escaped.png").exists());
    }
}
