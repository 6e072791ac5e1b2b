// Stand-in for the app's web server, which is not here: processor.php (form posts, reqID picks the
// request), process_uploads.php (the questions spreadsheet), the questions archives under data/,
// the score sheets under uploads/ and the students' photos under passport/Reg. It keeps its data in
// memory, seeded from stubs/server/data/seed.json, and answers every request from that data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CbtServer {

    static final File DATA = new File("stubs/server/data");
    static final String[] QUESTION_KEYS = {"Questions", "OptionA", "OptionB", "OptionC", "OptionD", "Answer", "Image"};
    /** The server's key and self-signed certificate; the pom's argLine has the phone trust it. */
    static final File KEYSTORE = new File("target/cbt-server.p12");
    static HttpsServer server;
    /** Made once: restarts reuse it, so the security providers are moved aside only once. */
    static SSLContext tlsContext;
    static JsonObject db;
    static final Map<String, byte[]> uploads = new HashMap<>();
    /** The paths asked for since the last start, as a web server's access log keeps them. */
    public static final List<String> requests = new ArrayList<>();

    /** Starts the server on port 443 (HTTPS), or puts the data of a running one back to the seed. */
    public static synchronized void start() throws IOException, GeneralSecurityException, InterruptedException {
        try (FileReader reader = new FileReader(new File(DATA, "seed.json"))) {
            db = new JsonParser().parse(reader).getAsJsonObject();
        }
        uploads.clear();
        requests.clear();
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(443), 0);
            if (tlsContext == null) {
                tlsContext = tls();
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tlsContext));
            server.createContext("/", CbtServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** TLS with the key in KEYSTORE, which keytool makes for both server names the first time. */
    static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        char[] password = "changeit".toCharArray();
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cbt-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=cbt-server.example", "-ext", "SAN=dns:cbt-server.example,dns:school-portal.example",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(), "-storepass", new String(password))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        // The JDK's TLS sets up its named curves once, from the first security provider; the phone's
        // Conscrypt, which Robolectric puts first, can't describe all of them.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            context.createSSLEngine().getSession();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        synchronized (CbtServer.class) {
            requests.add(path);
            try {
                reply = route(exchange, path, body);
            } catch (RuntimeException ex) {
                reply = text("ERR: " + ex);
            }
        }
        // One request per connection, as the app's host answers.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    static byte[] route(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.equals("/CBTmobile/processor.php")) {
            return text(process(formFields(new String(body, StandardCharsets.UTF_8))));
        } else if (path.equals("/CBTmobile/process_uploads.php")) {
            return text(upload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (path.startsWith("/CBTmobile/data/")) {
            return archive(path.substring(16));
        } else if (path.startsWith("/CBTmobile/uploads/")) {
            return uploads.get(path.substring(19));
        } else if (path.startsWith("/passport/Reg/")) {
            JsonObject student = first(rows("Students", "RegNumber", path.substring(14).replace(".png", "")));
            return student == null ? null : Files.readAllBytes(new File(DATA, str(student, "Photo")).toPath());
        }
        return null;
    }

    static String process(Map<String, String> p) {
        String reqID = p.getOrDefault("reqID", "");
        JsonObject settings = db.getAsJsonObject("Settings");
        JsonObject schedule = first(rows("Schedules", "SubjCode", p.get("SubjCode"), "Category", p.get("Category")));
        List<JsonObject> students = rows("Students", "CosCode", p.get("CosCode"), "ProgCode", p.get("ProgCode"),
                "Mode", p.get("Mode"), "Level", p.get("Level"));
        switch (reqID) {
            case "CHECK_SERVER":
                return "OK";
            case "ADMIN_LOGIN": {
                JsonObject admin = first(rows("Admins", "AdminID", p.get("UserID").toUpperCase(), "Password", p.get("Password")));
                if (admin == null) {
                    return "Invalid User ID or Password!";
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("RegNumber", str(admin, "AdminID"));
                reply.addProperty("Semester", str(settings, "Semester"));
                reply.addProperty("Session", str(settings, "Session"));
                reply.add("Biodata", array(pick(admin, "AdminID", "Names")));
                reply.add("Courses", db.get("Courses"));
                reply.add("Programmes", db.get("Programmes"));
                return reply.toString();
            }
            case "STUDENT_LOGIN":
                return studentLogin(p, settings);
            case "CHECK_ATTENDANCE":
                return rows("Attendance", "RegNumber", p.get("RegNumber"), "SubjCode", p.get("SubjCode"),
                        "Category", p.get("Category")).isEmpty() ? "NOT_FOUND" : "OK";
            case "SUBMIT_RESULT":
                return submitResult(p);
            case "LOAD_SETTINGS":
                return "{\"Settings\":" + array(settings) + "}";
            case "SAVE_SETTINGS":
                for (String key : new String[]{"LockLogin", "AllowRegistration", "AttendanceFromRegistration",
                        "UpdateAvailable", "Session", "Semester"}) {
                    settings.addProperty(key, p.get(key));
                }
                return "OK";
            case "LOAD_SCHEDULE":
                return "{\"Schedules\":" + (schedule == null ? new JsonArray() : array(schedule)) + "}";
            case "SAVE_SCHEDULE": {
                String adminID = p.get("AdminID").toUpperCase();
                if (schedule != null && !str(schedule, "AdminID").equals(adminID)) {
                    return "NOT_OK";
                }
                if (schedule == null) {
                    schedule = new JsonObject();
                    db.getAsJsonArray("Schedules").add(schedule);
                }
                String[][] fields = {{"SubjCode", "SubjCode"}, {"Category", "Category"}, {"Programme", "ProgList"},
                        {"SubjName", "SubjName"}, {"NoQuestions", "NoQuestions"}, {"OverallScore", "OverallScore"},
                        {"ExamDate", "ExamDate"}, {"TimeBegin", "BeginTime"}, {"TimeEnd", "EndTime"},
                        {"Duration", "Duration"}, {"QFilename", "QFilename"}};
                for (String[] field : fields) {
                    schedule.addProperty(field[0], p.get(field[1]));
                }
                schedule.addProperty("AdminID", adminID);
                return "OK";
            }
            case "LOAD_ATTENDANCE": {
                if (schedule == null) {
                    return "ERR: No schedule for these parameters.";
                }
                JsonArray classList = new JsonArray();
                JsonArray attendance = new JsonArray();
                for (JsonObject student : students) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Names", str(student, "RegNumber") + " - " + str(student, "Names"));
                    classList.add(row);
                    for (JsonObject present : rows("Attendance", "SubjCode", p.get("SubjCode"), "Category",
                            p.get("Category"), "RegNumber", str(student, "RegNumber"))) {
                        attendance.add(pick(present, "RegNumber"));
                    }
                }
                return "{\"ClassList\":" + classList + ",\"Attendance\":" + attendance + "}";
            }
            case "SAVE_ATTENDANCE": {
                if (schedule == null) {
                    return "ERR: No schedule for these parameters.";
                }
                for (JsonObject student : students) {
                    remove("Attendance", "SubjCode", p.get("SubjCode"), "Category", p.get("Category"),
                            "RegNumber", str(student, "RegNumber"));
                }
                // TheList reads 'A1','B2', or '' when nobody is present, as an SQL IN list takes it.
                Matcher quoted = Pattern.compile("'([^']*)'").matcher(p.get("TheList"));
                while (quoted.find()) {
                    String regNumber = quoted.group(1);
                    if (!rows("Students", "RegNumber", regNumber).isEmpty()) {
                        JsonObject row = new JsonObject();
                        row.addProperty("SubjCode", p.get("SubjCode"));
                        row.addProperty("Category", p.get("Category"));
                        row.addProperty("RegNumber", regNumber);
                        db.getAsJsonArray("Attendance").add(row);
                    }
                }
                return "OK";
            }
            case "LOAD_TUTORIAL": {
                List<JsonObject> questions = rows("Questions", "SubjCode", p.get("SubjCode"), "Category", p.get("Category"));
                if (schedule == null || questions.isEmpty()) {
                    return "NOT_FOUND";
                }
                JsonArray list = new JsonArray();
                for (JsonObject question : questions) {
                    JsonObject row = pick(question, QUESTION_KEYS);
                    row.addProperty("Filename", str(schedule, "QFilename"));
                    list.add(row);
                }
                return "{\"Questions\":" + list + "}";
            }
            case "LOAD_CBT_RESULTS":
                return results(p, students);
            case "ASSIGN_EXAMPIN": {
                if (students.isEmpty()) {
                    return "NOT_OK";
                }
                Random random = new Random();
                for (JsonObject student : students) {
                    String pin = p.get("PIN").trim().isEmpty() ? String.valueOf(10000 + random.nextInt(90000)) : p.get("PIN").trim();
                    remove("Pins", "RegNumber", str(student, "RegNumber"));
                    JsonObject row = pick(student, "RegNumber");
                    row.addProperty("PIN", pin);
                    db.getAsJsonArray("Pins").add(row);
                }
                return "OK: " + students.size() + " PIN(s) assigned";
            }
            case "CANCEL_RESULTS":
                if (schedule == null) {
                    return "NOT_FOUND";
                }
                remove("Results", "SubjCode", p.get("SubjCode"), "Category", p.get("Category"));
                return "OK";
            case "RESET_RESULT":
                return remove("Results", "RegNumber", p.get("RegNumber"), "SubjCode", p.get("SubjCode"),
                        "Category", p.get("Category")) ? "OK" : "NOT_FOUND";
            case "UNLOCK_ACCOUNT": {
                JsonObject student = first(rows("Students", "RegNumber", p.get("RegNumber")));
                if (student == null) {
                    return "NOT_FOUND";
                }
                student.addProperty("Locked", "F");
                return "OK";
            }
            default:
                return "NOT_OK";
        }
    }

    /**
     * A PIN belongs to the student; the test is the schedule of the student's course that names the
     * student's programme, the one created last where there are several. The practice course needs
     * no PIN. With LockLogin set, a signed-in account stays locked until an administrator unlocks it.
     */
    static String studentLogin(Map<String, String> p, JsonObject settings) {
        JsonObject student = first(rows("Students", "RegNumber", p.get("UserID").toUpperCase()));
        if (student == null) {
            return "Invalid Matric. No or PIN!";
        }
        String regNumber = str(student, "RegNumber");
        JsonObject schedule;
        if (p.get("SubjCode").equals("XXX 101")) {
            schedule = first(rows("Schedules", "SubjCode", "XXX 101"));
        } else {
            if (rows("Pins", "RegNumber", regNumber, "PIN", p.get("Password")).isEmpty()) {
                return "Invalid Matric. No or PIN!";
            }
            schedule = null;
            for (JsonObject row : rows("Schedules")) {
                if (str(row, "SubjCode").startsWith(str(student, "CosCode"))
                        && Arrays.asList(str(row, "Programme").split("[^A-Za-z0-9]+")).contains(str(student, "ProgCode"))) {
                    schedule = row;
                }
            }
        }
        if (schedule == null) {
            return "No test is scheduled for you.";
        }
        if (str(settings, "LockLogin").equals("T")) {
            if (str(student, "Locked").equals("T")) {
                return "Your account is locked. Please contact the Invigilator.";
            }
            student.addProperty("Locked", "T");
        }
        String subjCode = str(schedule, "SubjCode");
        String category = str(schedule, "Category");
        JsonObject result = first(rows("Results", "RegNumber", regNumber, "SubjCode", subjCode, "Category", category));
        JsonObject reply = pick(schedule, "SubjCode", "Category", "Duration");
        reply.addProperty("RegNumber", regNumber);
        reply.addProperty("Semester", str(settings, "Semester"));
        reply.addProperty("Session", str(settings, "Session"));
        reply.addProperty("QuestionsFile", str(schedule, "QFilename"));
        reply.addProperty("ImgName", "/" + regNumber + ".png");
        reply.addProperty("EnableAdMob", str(settings, "EnableAdMob"));
        reply.addProperty("Score", result == null ? "" : "Score: " + str(result, "Score"));
        reply.add("Biodata", array(pick(student, "RegNumber", "Names", "ProgCode", "Level", "Mode")));
        JsonArray questions = new JsonArray();
        for (JsonObject question : rows("Questions", "SubjCode", subjCode, "Category", category)) {
            questions.add(pick(question, QUESTION_KEYS));
        }
        reply.add("Questions", questions);
        return reply.toString();
    }

    /** Marks the chosen options against the answers and scales the count to the test's overall score. */
    static String submitResult(Map<String, String> p) {
        JsonObject data;
        try {
            data = new JsonParser().parse(p.get("jsonData")).getAsJsonObject();
        } catch (RuntimeException ex) {
            return "ERR: Bad CBT data.";
        }
        String regNumber = str(data, "RegNumber");
        JsonObject schedule = first(rows("Schedules", "SubjCode", str(data, "SubjCode"), "Category", str(data, "Category")));
        if (schedule == null || rows("Students", "RegNumber", regNumber).isEmpty()) {
            return "ERR: Unknown student or test.";
        }
        String[] options = p.get("Options").split(",", -1);
        String[] answers = p.get("Answers").split(",", -1);
        int correct = 0;
        for (int i = 0; i < options.length && i < answers.length; i++) {
            if (!options[i].isEmpty() && options[i].equals(answers[i])) {
                correct++;
            }
        }
        int overall = Integer.parseInt(str(schedule, "OverallScore"));
        String score = Math.round((float) correct * overall / options.length) + "/" + overall;
        remove("Results", "RegNumber", regNumber, "SubjCode", str(schedule, "SubjCode"), "Category", str(schedule, "Category"));
        JsonObject row = pick(schedule, "SubjCode", "Category");
        row.addProperty("RegNumber", regNumber);
        row.addProperty("Score", score);
        db.getAsJsonArray("Results").add(row);
        return "Score: " + score;
    }

    /** One row per student of the class; a test not taken reads "null". ToExcel also writes the sheet. */
    static String results(Map<String, String> p, List<JsonObject> students) {
        String[][] columns = {{"TestA", "1st Test"}, {"TestB", "2nd Test"}, {"Exam", "Exam"}};
        JsonArray list = new JsonArray();
        boolean any = false;
        for (JsonObject student : students) {
            JsonObject row = pick(student, "RegNumber", "Names");
            for (String[] column : columns) {
                JsonObject result = first(rows("Results", "RegNumber", str(student, "RegNumber"),
                        "SubjCode", p.get("SubjCode"), "Category", column[1]));
                any |= result != null;
                row.addProperty(column[0], result == null ? "null" : str(result, "Score"));
            }
            list.add(row);
        }
        if (!any) {
            return "NOT_FOUND";
        }
        if ("T".equals(p.get("ToExcel"))) {
            try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                Sheet sheet = workbook.createSheet(p.get("SubjCode"));
                String[] header = {"RegNumber", "Names", "TestA", "TestB", "Exam"};
                for (int r = 0; r <= list.size(); r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < header.length; c++) {
                        row.createCell(c).setCellValue(r == 0 ? header[c] : str(list.get(r - 1).getAsJsonObject(), header[c]));
                    }
                }
                workbook.write(out);
                uploads.put(p.get("AdminID") + ".xlsx", out.toByteArray());
            } catch (IOException ex) {
                return "NOT_OK";
            }
        }
        return "{\"Results\":" + list + "}";
    }

    /** Reads the questions from the first sheet, whose first row names the columns. */
    static String upload(String contentType, byte[] body) {
        Map<String, String> p = new HashMap<>();
        byte[] file = null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.contains("name=\"")) {
                continue;
            }
            String headers = part.substring(0, split);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String[] categories = p.get("Category").split(" & ");
        for (String category : categories) {
            if (rows("Schedules", "SubjCode", p.get("SubjCode"), "Category", category).isEmpty()) {
                return "DO_SCHEDULE";
            }
        }
        List<JsonObject> questions = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            Row header = sheet.getRow(0);
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                JsonObject question = new JsonObject();
                for (int c = 0; c < header.getLastCellNum(); c++) {
                    question.addProperty(formatter.formatCellValue(header.getCell(c)), formatter.formatCellValue(row.getCell(c)));
                }
                questions.add(pick(question, QUESTION_KEYS));
            }
        } catch (Exception ex) {
            return "UPLOAD_FAILED";
        }
        if (questions.isEmpty()) {
            return "UPLOAD_FAILED";
        }
        for (String category : categories) {
            remove("Questions", "SubjCode", p.get("SubjCode"), "Category", category);
            for (JsonObject question : questions) {
                JsonObject row = pick(question, QUESTION_KEYS);
                row.addProperty("SubjCode", p.get("SubjCode"));
                row.addProperty("Category", category);
                db.getAsJsonArray("Questions").add(row);
            }
        }
        return questions.size() + " question(s) uploaded successfully.";
    }

    /** The questions archive of the test that names it: the images its questions show. */
    static byte[] archive(String name) throws IOException {
        JsonObject schedule = first(rows("Schedules", "QFilename", name));
        if (schedule == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (JsonObject question : rows("Questions", "SubjCode", str(schedule, "SubjCode"), "Category", str(schedule, "Category"))) {
                File image = new File(DATA, str(question, "Image"));
                if (!str(question, "Image").isEmpty() && image.isFile()) {
                    zip.putNextEntry(new ZipEntry(image.getName()));
                    zip.write(Files.readAllBytes(image.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    static Map<String, String> formFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The rows of a table whose fields equal the given key and value pairs. */
    static List<JsonObject> rows(String table, String... pairs) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : db.getAsJsonArray(table)) {
            JsonObject row = element.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= str(row, pairs[i]).equals(pairs[i + 1]);
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    static boolean remove(String table, String... pairs) {
        List<JsonObject> found = rows(table, pairs);
        for (JsonObject row : found) {
            db.getAsJsonArray(table).remove(row);
        }
        return !found.isEmpty();
    }

    static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.addProperty(key, str(row, key));
        }
        return copy;
    }

    static JsonArray array(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    static String str(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : "";
    }

    static byte[] text(String reply) {
        return reply.getBytes(StandardCharsets.UTF_8);
    }
}
