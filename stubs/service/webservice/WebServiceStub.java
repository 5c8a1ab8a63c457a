// Stand-in for the sugar factories' web service (service1.svc), used by the app's runs and tests.
package webservice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement of the factories' WCF service. It listens on 127.0.0.1 and is
 * reached as an HTTP proxy: {@code GET http://host/service1.svc/Method/args} (any host), and
 * {@code CONNECT host:443} followed by TLS for the https calls.
 */
public final class WebServiceStub {

    private static final String PART = "AKSAmity@@@@@@@@@@Software";
    private static final String NODATA = "nodata";
    private static final String KACHA_HEAD = "<ArrayOfstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\""
            + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
    private static final String KACHA_NONE = KACHA_HEAD + "<string>#S$25|Data Does Not Exists!#E$</string></ArrayOfstring>";
    private static final String[] ROW_TYPES = {"Early", "General", "Rejected"};

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu", Locale.ENGLISH)
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter MON = DateTimeFormatter.ofPattern("dd/MMM/uuuu", Locale.ENGLISH);
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss", Locale.ENGLISH)
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuuMMdd", Locale.ENGLISH)
            .withResolverStyle(ResolverStyle.STRICT);

    private final Map<String, String> data = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> growerVersions = new ConcurrentHashMap<>();
    private final Object lock = new Object();
    private int epoch = 1;
    private int complaintSeq;

    private final ServerSocket server;
    private final Path messageLog;
    private volatile boolean running = true;

    private WebServiceStub(Map<String, String> initial) throws IOException {
        data.putAll(initial);
        complaintSeq = parseInt(data.get("complaint.next"), 1);
        messageLog = Files.createTempFile("webservice-messages", ".log");
        messageLog.toFile().deleteOnExit();
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread acceptor = new Thread(this::acceptLoop, "webservice-stub-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ------------------------------------------------------------------ public API

    public static WebServiceStub start() throws Exception {
        return new WebServiceStub(loadData());
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public void useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.trustingFactory());
    }

    public void set(String key, String value) {
        if (key == null) {
            return;
        }
        synchronized (lock) {
            if (value == null) {
                data.remove(key);
            } else {
                data.put(key, value);
            }
            if (key.equals("complaint.next")) {
                complaintSeq = parseInt(value, complaintSeq);
            }
            String grower = growerOfKey(key);
            if (grower != null) {
                growerVersions.merge(grower, 1, Integer::sum);
            } else if (!key.startsWith("version.") && !key.startsWith("complaint.") && !key.startsWith("grievance.")
                    && !key.startsWith("district")) {
                epoch++;
            }
        }
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public Path messageLog() {
        return messageLog;
    }

    // ------------------------------------------------------------------ data

    private static Map<String, String> loadData() throws IOException {
        InputStream in = WebServiceStub.class.getResourceAsStream("/webservice/data.txt");
        if (in == null) {
            throw new IOException("/webservice/data.txt is not on the classpath");
        }
        Map<String, String> map = new ConcurrentHashMap<>();
        String text;
        try (InputStream stream = in) {
            text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String raw : text.split("\r?\n")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            map.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip());
        }
        return map;
    }

    private String get(String key) {
        String v = data.get(key);
        return v == null ? "" : v;
    }

    private String get(String key, String fallback) {
        String v = data.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : get(key).split(",")) {
            if (!s.strip().isEmpty()) {
                out.add(s.strip());
            }
        }
        return out;
    }

    private List<String[]> records(String key) {
        List<String[]> out = new ArrayList<>();
        for (String r : get(key).split(";")) {
            if (r.strip().isEmpty()) {
                continue;
            }
            String[] f = r.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].strip();
            }
            out.add(f);
        }
        return out;
    }

    private static String field(String[] r, int i) {
        return i < r.length ? r[i] : "";
    }

    private static String growerOfKey(String key) {
        if (!key.startsWith("grower.")) {
            return null;
        }
        String[] p = key.split("\\.");
        return p.length >= 4 ? p[1] + "." + p[2] + "." + p[3] : null;
    }

    private boolean factoryExists(String f) {
        return data.containsKey("factory." + f + ".name");
    }

    private boolean villageExists(String f, String v) {
        return factoryExists(f) && list("factory." + f + ".villages").contains(v);
    }

    private boolean growerExists(String f, String v, String g) {
        return villageExists(f, v) && list("village." + f + "." + v + ".growers").contains(g)
                && data.containsKey(gk(f, v, g) + "name");
    }

    private static String gk(String f, String v, String g) {
        return "grower." + f + "." + v + "." + g + ".";
    }

    private String districtOf(String f) {
        for (String d : list("districts")) {
            if (list("district." + d + ".factories").contains(f)) {
                return d;
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ clock and season

    private LocalDateTime now() {
        // A non-empty "now" key fixes the service clock, read as date and time or as a date at
        // midnight. Otherwise the machine clock is used, in whole seconds.
        String pinned = data.get("now");
        if (pinned != null && !pinned.isEmpty()) {
            try {
                return LocalDateTime.parse(pinned, STAMP);
            } catch (DateTimeParseException e) {
                return LocalDate.parse(pinned, DMY).atStartOfDay();
            }
        }
        return LocalDateTime.now().withNano(0);
    }

    private LocalDate today() {
        return now().toLocalDate();
    }

    private int season() {
        String pinned = data.get("season");
        if (pinned != null && !pinned.isEmpty()) {
            return Integer.parseInt(pinned.strip());
        }
        LocalDate d = today();
        return d.getMonthValue() >= 10 ? d.getYear() : d.getYear() - 1;
    }

    private boolean isSeason(String s) {
        return String.valueOf(season()).equals(s.strip());
    }

    private static String seasonLabel(int first) {
        return first + "-" + String.format("%02d", (first + 1) % 100);
    }

    private LocalDate date(String spec) {
        String s = spec.strip();
        if (s.isEmpty()) {
            return null;
        }
        if (s.equals("d")) {
            return today();
        }
        if (s.startsWith("d+") || s.startsWith("d-")) {
            int n = Integer.parseInt(s.substring(2).strip());
            return s.charAt(1) == '+' ? today().plusDays(n) : today().minusDays(n);
        }
        return LocalDate.parse(s, DMY);
    }

    private String mon(String spec) {
        LocalDate d = date(spec);
        return d == null ? "" : d.format(MON);
    }

    // ------------------------------------------------------------------ numbers

    private static double num(String s) {
        try {
            return Double.parseDouble(s.strip());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.strip());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String f2(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static String f3(double d) {
        return String.format(Locale.ROOT, "%.3f", d);
    }

    private static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    // ------------------------------------------------------------------ dispatch

    private Response dispatch(String target) {
        String path = target;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        // Any path ending in .pdf gets the same blank one-page PDF, whatever file it names.
        if (path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            return new Response(200, "application/pdf", blankPdf());
        }
        String marker = "/service1.svc/";
        int at = path.toLowerCase(Locale.ROOT).indexOf(marker);
        if (at < 0) {
            return Response.text(404, "Endpoint not found.");
        }
        String[] raw = path.substring(at + marker.length()).split("/", -1);
        String method = decode(raw[0]).strip();
        String[] a = new String[raw.length - 1];
        for (int i = 1; i < raw.length; i++) {
            a[i - 1] = decode(raw[i]);
        }
        String m = method.toLowerCase(Locale.ROOT);
        Integer factoryArg = FACTORY_ARG.get(m);
        if (factoryArg != null && get("factory." + arg(a, factoryArg) + ".online", "true").equalsIgnoreCase("false")) {
            return wrap("106"); // the factory's own database can't be reached
        }
        switch (m) {
            case "precalenadrdata":
                return new Response(200, "text/xml; charset=utf-8", preCalendarData(a).getBytes(StandardCharsets.UTF_8));
            case "version_details1": return wrap(versionDetails(a));
            case "getfactoryexpirydate1": return wrap(factoryExpiryDate(a));
            case "fill_district": return wrap(fillDistrict());
            case "fill_factory1": return wrap(fillFactory(a, false));
            case "fill_factory_hindi1": return wrap(fillFactory(a, true));
            case "getfactorypaymentstatus1": return wrap(factoryPaymentStatus(a));
            case "fill_village": return wrap(fillVillage(a, false));
            case "fill_village_hindi": return wrap(fillVillage(a, true));
            case "fill_grower": return wrap(fillGrower(a, false));
            case "fill_grower_hindi": return wrap(fillGrower(a, true));
            case "fill_center": return wrap(fillCenter(a, false));
            case "fill_center_hindi": return wrap(fillCenter(a, true));
            case "fetchgrowerdata4": return wrap(fetchGrowerData(a));
            case "fetchbasicquota": return wrap(fetchBasicQuota(a));
            case "fetchlastyrsupply": return wrap(fetchLastYearSupply(a));
            case "fill_complaint": return wrap(fillComplaint(a));
            case "file_complaint": return wrap(fileComplaint(a));
            case "hayal_reval": return wrap(hayalReval(a));
            case "contactfeedback_log": return wrap(contactFeedbackLog(a));
            default:
                return Response.text(404, "Endpoint not found.");
        }
    }

    /** Where each method takes the factory code among its arguments. */
    private static final Map<String, Integer> FACTORY_ARG = Map.ofEntries(
            Map.entry("getfactoryexpirydate1", 0), Map.entry("getfactorypaymentstatus1", 0),
            Map.entry("fill_village", 0), Map.entry("fill_village_hindi", 0), Map.entry("fill_grower", 0),
            Map.entry("fill_grower_hindi", 0), Map.entry("fill_center", 0), Map.entry("fill_center_hindi", 0),
            Map.entry("fetchgrowerdata4", 1), Map.entry("fetchbasicquota", 1), Map.entry("fetchlastyrsupply", 1),
            Map.entry("precalenadrdata", 1), Map.entry("fill_complaint", 0), Map.entry("file_complaint", 3),
            Map.entry("hayal_reval", 0), Map.entry("contactfeedback_log", 0));

    private static Response wrap(String text) {
        String body = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + text + "</string>";
        return new Response(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String arg(String[] a, int i) {
        return i < a.length && a[i] != null ? a[i].strip() : "";
    }

    // ------------------------------------------------------------------ version and factories

    private String versionDetails(String[] a) {
        BigInteger sent = digits(arg(a, 0));
        BigInteger latest = digits(get("version.latest").replace(".", ""));
        String verdict = sent.compareTo(latest) < 0 ? "UPDATE AVAILABLE" : "NO UPDATE AVAILABLE";
        LocalDateTime now = now();
        String[] f = {
                verdict,
                get("version.refresh_hours", "6"),
                "0",
                get("version.ads_interval", "30"),
                "0",
                get("version.max_growers", "5"),
                get("version.latest"),
                get("version.ads_datetime"),
                now.format(DMY) + "@" + now.format(HMS),
                get("version.manual_url"),
                get("version.manual_version", "1"),
                get("version.service_interval", "15"),
                get("version.timeout_ms", "30000"),
                get("version.dash_time", "3"),
                get("version.update_date"),
                get("version.update_time"),
                get("version.ads", "0"),
                get("version.ads_msg"),
                get("version.ads_msg_hi"),
        };
        return String.join("#", f);
    }

    private static BigInteger digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? BigInteger.ZERO : new BigInteger(d);
    }

    private String factoryExpiryDate(String[] a) {
        String f = arg(a, 0);
        if (!factoryExists(f)) {
            return NODATA;
        }
        String p = "factory." + f + ".";
        return String.join("@@", get(p + "email"), get(p + "message"), get(p + "qr", "0"), get(p + "name"),
                get(p + "ticket_days", "3"), get(p + "xbond", "0"), get(p + "app_allow"));
    }

    private String fillDistrict() {
        List<String> rows = new ArrayList<>();
        for (String d : list("districts")) {
            rows.add(d + "|" + get("district." + d + ".name"));
        }
        return rows.isEmpty() ? NODATA : String.join("#", rows);
    }

    private String fillFactory(String[] a, boolean hindi) {
        String d = arg(a, 0);
        List<String> rows = new ArrayList<>();
        for (String f : list("district." + d + ".factories")) {
            if (!factoryExists(f)) {
                continue;
            }
            String p = "factory." + f + ".";
            rows.add(f + "|" + get(p + (hindi ? "hname" : "name")) + "!" + get(p + "colour", "black"));
        }
        return rows.isEmpty() ? NODATA : String.join("#", rows);
    }

    private String factoryPaymentStatus(String[] a) {
        String f = arg(a, 0);
        if (!factoryExists(f)) {
            return NODATA;
        }
        String p = "factory." + f + ".";
        if (!get(p + "paid", "true").equalsIgnoreCase("true")) {
            return "false";
        }
        return String.join("@@", "true", get(p + "email"), get(p + "app_allow") + " 23:59", get(p + "message"), "0",
                get(p + "ticket_days", "3"), get(p + "qr", "0"), get(p + "xbond", "0"));
    }

    // ------------------------------------------------------------------ villages, growers, centres

    private String fillVillage(String[] a, boolean hindi) {
        String f = arg(a, 0);
        if (!factoryExists(f) || !isSeason(arg(a, 3))) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        for (String v : list("factory." + f + ".villages")) {
            rows.add(v + "|" + get("village." + f + "." + v + (hindi ? ".hname" : ".name")));
        }
        return rows.isEmpty() ? NODATA : String.join("#", rows);
    }

    private String fillGrower(String[] a, boolean hindi) {
        String f = arg(a, 0);
        String v = arg(a, 3);
        if (!villageExists(f, v) || !isSeason(arg(a, 4))) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        for (String g : list("village." + f + "." + v + ".growers")) {
            if (!growerExists(f, v, g)) {
                continue;
            }
            String p = gk(f, v, g);
            String name = get(p + (hindi ? "hname" : "name"));
            String father = get(p + (hindi ? "hfather" : "father"));
            rows.add(name + "$" + g + "$" + father + "$" + father + "$" + v);
        }
        return rows.isEmpty() ? NODATA : String.join("#", rows);
    }

    private String fillCenter(String[] a, boolean hindi) {
        String f = arg(a, 0);
        String society = arg(a, 1);
        if (!factoryExists(f) || !isSeason(arg(a, 2))) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        for (String c : list("factory." + f + ".centres")) {
            String p = "centre." + f + "." + c + ".";
            if (society.isEmpty() || society.equals("0") || society.equals(get(p + "society"))) {
                rows.add(c + "|" + get(p + (hindi ? "hname" : "name")));
            }
        }
        return rows.isEmpty() ? NODATA : String.join("#", rows);
    }

    // ------------------------------------------------------------------ FetchGrowerData4

    private String fetchGrowerData(String[] a) {
        String season = arg(a, 0);
        String f = arg(a, 1);
        String v = arg(a, 2);
        String g = arg(a, 3);
        if (!growerExists(f, v, g) || !isSeason(season)) {
            return NODATA;
        }
        synchronized (lock) {
            return growerData(f, v, g, updateCode(f + "." + v + "." + g));
        }
    }

    private String updateCode(String id) {
        return String.valueOf(epoch * 1000 + growerVersions.getOrDefault(id, 0));
    }

    private String growerData(String f, String v, String g, String updateCode) {
        String p = gk(f, v, g);
        LocalDateTime now = now();
        List<String> parts = new ArrayList<>();
        parts.add(profile(f, v, g));
        parts.add((records(p + "plots").isEmpty() ? "0" : "1") + "@" + now.format(DMY) + "@" + now.format(HMS));
        parts.add(survey(f, v, g));
        parts.add(calendar(p + "cal"));
        if (f.equals("22") || f.equals("33")) {
            parts.add(calendar(p + "cal1"));
            parts.add(calendar(p + "cal2"));
        }
        List<String[]> tickets = records(p + "tickets");
        parts.add(tickets(tickets, t -> true));
        parts.add(tickets(tickets, this::isNextDue));
        parts.add(receipts(records(p + "receipts"), "stop", false));
        parts.add(sms(p));
        parts.add(paymentInfo(p));
        parts.add(paymentDetails(p));
        parts.add(paymentLoan(p));
        parts.add(updateCode);
        return String.join(PART, parts);
    }

    private String profile(String f, String v, String g) {
        String p = gk(f, v, g);
        String centre = get(p + "centre");
        String centreName = centre.isEmpty() ? "" : get("centre." + f + "." + centre + ".name", centre);
        return String.join("#",
                get(p + "name"), get(p + "father"), get(p + "hname"), get(p + "hfather"),
                get("village." + f + "." + v + ".name"), get("village." + f + "." + v + ".hname"),
                get("factory." + f + ".name"), get("state.name"), get("state.hname"),
                centreName, get(p + "mobile"), get(p + "bank"), get(p + "account"),
                f3(caneArea(f, v, g)));
    }

    private static double plotArea(String[] plot) {
        double a = num(field(plot, 3));
        double b = num(field(plot, 4));
        double c = num(field(plot, 5));
        double d = num(field(plot, 6));
        return Math.round(((a + c) / 2.0) * ((b + d) / 2.0) / 10.0) / 1000.0;
    }

    private double caneArea(String f, String v, String g) {
        double total = 0;
        for (String[] plot : records(gk(f, v, g) + "plots")) {
            total += plotArea(plot);
        }
        return Math.round(total * 1000.0) / 1000.0;
    }

    private String survey(String f, String v, String g) {
        List<String[]> plots = records(gk(f, v, g) + "plots");
        if (plots.isEmpty()) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        int sno = 1;
        for (String[] plot : plots) {
            String village = field(plot, 1).isEmpty() ? v : field(plot, 1);
            rows.add(String.join("#", String.valueOf(sno++), field(plot, 0),
                    get("village." + f + "." + village + ".name", village),
                    get("village." + f + "." + village + ".hname", village),
                    field(plot, 2), field(plot, 3), field(plot, 4), field(plot, 5), field(plot, 6),
                    f3(plotArea(plot))));
        }
        return String.join("##", rows);
    }

    private String calendar(String prefix) {
        String display = calendarRows(get(prefix + ".display"));
        String additional = calendarRows(get(prefix + ".additional"));
        return (display.isEmpty() ? NODATA : display) + "@@@AKS" + (additional.isEmpty() ? NODATA : additional);
    }

    private static String calendarRows(String spec) {
        List<String> rows = new ArrayList<>();
        int serial = 1;
        for (String row : spec.split(";")) {
            if (row.strip().isEmpty()) {
                continue;
            }
            String[] given = row.split(",", -1);
            List<String> cells = new ArrayList<>();
            int total = 0;
            for (int i = 0; i < 15; i++) {
                String cell = i < given.length ? given[i].strip() : "0";
                if (cell.isEmpty()) {
                    cell = "0";
                }
                String count = cell.replaceAll("[^0-9]", "");
                total += count.isEmpty() ? 0 : Integer.parseInt(count);
                cells.add(cell);
            }
            rows.add(serial + "#" + ROW_TYPES[(serial - 1) % 3] + "#" + String.join("#", cells) + "#" + total);
            serial++;
        }
        return String.join("-", rows);
    }

    private boolean isNextDue(String[] t) {
        LocalDate dispatch = date(field(t, 3));
        return field(t, 5).equals("0") && !field(t, 6).equals("6") && dispatch != null && dispatch.getYear() > 1900
                && !dispatch.isBefore(today());
    }

    private String tickets(List<String[]> tickets, Predicate<String[]> which) {
        List<String[]> chosen = new ArrayList<>();
        for (String[] t : tickets) {
            if (which.test(t)) {
                chosen.add(t);
            }
        }
        if (chosen.isEmpty()) {
            return NODATA;
        }
        List<String> out = new ArrayList<>();
        for (String[] t : chosen) {
            String mode = field(t, 8);
            out.add(String.join("#", field(t, 0), field(t, 1), mon(field(t, 2)), mon(field(t, 3)), field(t, 4),
                    get("mode." + mode + ".hname", mode), field(t, 5), field(t, 6), "0", field(t, 7),
                    get("mode." + mode + ".name", mode)));
        }
        return String.join("aks#stop", out);
    }

    private static final class Receipt {
        String no, date, category, mode, weighbridge, shift, ticket, sheet;
        double gross, tare, joona, net, rate, amount, loan;
    }

    private List<Receipt> parseReceipts(List<String[]> recs) {
        List<Receipt> out = new ArrayList<>();
        for (String[] r : recs) {
            Receipt x = new Receipt();
            x.no = field(r, 0);
            x.date = mon(field(r, 1));
            x.gross = num(field(r, 2));
            x.tare = num(field(r, 3));
            x.joona = num(field(r, 4));
            x.category = field(r, 5);
            x.mode = field(r, 6);
            x.weighbridge = field(r, 7);
            x.shift = field(r, 8);
            x.ticket = field(r, 9);
            x.sheet = field(r, 10);
            x.loan = num(field(r, 11));
            x.net = round2(x.gross - x.tare - x.joona);
            x.rate = num(get("price." + x.category, "0"));
            x.amount = round2(x.net * x.rate);
            out.add(x);
        }
        return out;
    }

    private String receipts(List<String[]> recs, String separator, boolean terminate) {
        List<Receipt> receipts = parseReceipts(recs);
        if (receipts.isEmpty()) {
            return terminate ? "" : NODATA;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < receipts.size(); i++) {
            Receipt x = receipts.get(i);
            String line = String.join("#", x.no, f2(x.amount), x.date, f2(x.gross), f2(x.tare), f2(x.joona),
                    f2(x.net), x.category, f2(x.rate), "0", get("mode." + x.mode + ".name", x.mode), "0",
                    get("weighbridge." + x.weighbridge + ".hname", x.weighbridge),
                    get("weighbridge." + x.weighbridge + ".name", x.weighbridge), x.shift, x.ticket);
            sb.append(line);
            if (terminate || i < receipts.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    private String sms(String p) {
        List<String> rows = new ArrayList<>();
        for (String[] s : records(p + "sms")) {
            rows.add(mon(field(s, 0)) + "#" + field(s, 1));
        }
        return rows.isEmpty() ? NODATA : String.join("@@@@@", rows);
    }

    private String paymentInfo(String p) {
        List<String[]> sheets = records(p + "sheets");
        if (sheets.isEmpty()) {
            return NODATA;
        }
        List<Receipt> receipts = parseReceipts(records(p + "receipts"));
        String bank = get(p + "bank", "Bank");
        List<String> rows = new ArrayList<>();
        double total = 0;
        int count = 0;
        for (String[] s : sheets) {
            double paid = 0;
            int n = 0;
            for (Receipt r : receipts) {
                if (r.sheet.equals(field(s, 0))) {
                    paid += round2(r.amount - r.loan);
                    n++;
                }
            }
            total += paid;
            count += n;
            rows.add(String.join("#", field(s, 0), mon(field(s, 1)), bank, String.valueOf(n), f2(paid)));
        }
        rows.add(String.join("#", "Total", today().format(MON), bank, String.valueOf(count), f2(total)));
        return String.join("#-", rows);
    }

    private String paymentDetails(String p) {
        List<Receipt> paid = new ArrayList<>();
        for (Receipt r : parseReceipts(records(p + "receipts"))) {
            if (!r.sheet.isEmpty()) {
                paid.add(r);
            }
        }
        if (paid.isEmpty()) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        double net = 0, amount = 0, loan = 0, total = 0;
        for (Receipt r : paid) {
            double toPay = round2(r.amount - r.loan);
            rows.add(String.join("#", r.no, r.date, f2(r.net), f2(r.rate), r.category, f2(r.amount), f2(r.loan),
                    "0.00", f2(toPay), r.sheet));
            net += r.net;
            amount += r.amount;
            loan += r.loan;
            total += toPay;
        }
        rows.add(String.join("#", "Total", today().format(MON), f2(net), "0", "Total", f2(amount), f2(loan), "0.00",
                f2(total), "Total"));
        return String.join("@@@@@", rows);
    }

    private String paymentLoan(String p) {
        List<String[]> loans = records(p + "loans");
        if (loans.isEmpty()) {
            return NODATA;
        }
        List<String> rows = new ArrayList<>();
        double amount = 0, deducted = 0;
        for (String[] l : loans) {
            rows.add(String.join("#", field(l, 0), mon(field(l, 1)), f2(num(field(l, 2))), f2(num(field(l, 3)))));
            amount += num(field(l, 2));
            deducted += num(field(l, 3));
        }
        rows.add(String.join("#", "Total", today().format(MON), f2(amount), f2(deducted)));
        return String.join("@@@@@", rows);
    }

    // ------------------------------------------------------------------ quota, kacha calendar, last year

    private double[] supplyHistory(String p) {
        double[] q = new double[5];
        List<String> given = list(p + "supply");
        for (int i = 0; i < 5 && i < given.size(); i++) {
            q[i] = num(given.get(i));
        }
        return q;
    }

    private static double[] averages(double[] q) {
        double avg2 = round2((q[0] + q[1]) / 2.0);
        double avg3 = round2((q[0] + q[1] + q[2]) / 3.0);
        double avg5 = round2((q[0] + q[1] + q[2] + q[3] + q[4]) / 5.0);
        return new double[]{avg2, avg3, avg5, Math.max(avg3, avg5)};
    }

    private String fetchBasicQuota(String[] a) {
        String season = arg(a, 0);
        String f = arg(a, 1);
        String v = arg(a, 2);
        String g = arg(a, 3);
        if (!growerExists(f, v, g) || !isSeason(season)) {
            return NODATA;
        }
        String p = gk(f, v, g);
        double[] q = supplyHistory(p);
        int s = season();
        List<String> history = new ArrayList<>();
        for (int back = 5; back >= 1; back--) {
            history.add(seasonLabel(s - back));
            history.add(f2(q[back - 1]));
        }
        double[] avg = averages(q);
        return String.join(PART, String.join("#", history), f2(avg[0]), f2(avg[1]), f2(avg[2]), f2(avg[3]),
                f2(num(get(p + "waris", "0"))));
    }

    private String preCalendarData(String[] a) {
        String f = arg(a, 1);
        String v = arg(a, 2);
        String g = arg(a, 3);
        if (!growerExists(f, v, g)) {
            return KACHA_NONE;
        }
        String p = gk(f, v, g);
        String[] k = get(p + "kacha").split("\\|", -1);
        if (k.length < 8) {
            return KACHA_NONE;
        }
        double[] q = supplyHistory(p);
        double[] avg = averages(q);
        double yieldPerHa = num(k[3]);
        double standard = num(k[6]);
        double[] area = new double[9];
        String[] given = k[7].split(",");
        for (int i = 0; i < 9 && i < given.length; i++) {
            area[i] = num(given[i]);
        }
        // Area_1..Area_9 are ER, EP, GR, GP, EA, GA, RR, RP, RA
        int[] order = {0, 2, 3, 5, 1, 4, 6, 8, 7};
        List<String> d = new ArrayList<>();
        String aadhaar = get(p + "aadhaar");
        String masked = aadhaar.length() > 4
                ? "X".repeat(aadhaar.length() - 4) + aadhaar.substring(aadhaar.length() - 4) : aadhaar;
        d.add(get(p + "account"));
        d.add(f2(q[4]));
        d.add(get(p + "ugc", "0"));
        d.add(get(p + "bank"));
        d.add(f2(q[3]));
        d.add(k[0]);
        d.add(get(p + "branch"));
        d.add(f2(q[2]));
        d.add(get(p + "father"));
        d.add(f2(q[1]));
        d.add(k[1]);
        d.add(f2(q[0]));
        d.add(k[2]);
        d.add(f2(yieldPerHa));
        d.add(k[4]);
        d.add(k[5]);
        d.add(f2(avg[0]));
        d.add(get(p + "mobile"));
        d.add(masked);
        d.add(f3(caneArea(f, v, g)));
        d.add(f2(avg[3]));
        d.add(f2(avg[1]));
        d.add(f2(avg[2]));
        double totalArea = 0;
        for (double x : area) {
            d.add(f3(x));
            totalArea += x;
        }
        d.add(f3(totalArea));
        double[] eff = new double[9];
        double[] yield = new double[9];
        double[] y85 = new double[9];
        double[] bond = new double[9];
        long[] purchies = new long[9];
        double tEff = 0, tYield = 0, tY85 = 0, tBond = 0;
        long tPur = 0;
        for (int i = 0; i < 9; i++) {
            eff[i] = area[order[i]];
            yield[i] = round2(eff[i] * yieldPerHa);
            y85[i] = round2(yield[i] * 0.85);
            bond[i] = y85[i];
            purchies[i] = standard > 0 ? Math.round(bond[i] / standard) : 0;
            tEff += eff[i];
            tYield += yield[i];
            tY85 += y85[i];
            tBond += bond[i];
            tPur += purchies[i];
        }
        for (double x : eff) {
            d.add(f3(x));
        }
        d.add(f3(tEff));
        for (double x : yield) {
            d.add(f2(x));
        }
        d.add(f2(tYield));
        for (double x : y85) {
            d.add(f2(x));
        }
        d.add(f2(tY85));
        for (double x : bond) {
            d.add(f2(x));
        }
        d.add(f2(tBond));
        for (long x : purchies) {
            d.add(String.valueOf(x));
        }
        d.add(String.valueOf(tPur));
        d.add(String.valueOf(tPur));
        d.add(k[6].isEmpty() ? "0" : k[6]);
        List<String> clean = new ArrayList<>();
        for (String s : d) {
            clean.add(s.replace("|", " ").replace("<", " ").replace(">", " "));
        }
        return KACHA_HEAD + "<string>#S$#@$</string><string>|" + String.join("|", clean) + "|#@$#E$</string></ArrayOfstring>";
    }

    private String fetchLastYearSupply(String[] a) {
        String season = arg(a, 0);
        String f = arg(a, 1);
        String v = arg(a, 2);
        String g = arg(a, 3);
        if (!growerExists(f, v, g) || !isSeason(season)) {
            return NODATA;
        }
        return "AKSAmity@@@@@@@@@@ServiceStart" + receipts(records(gk(f, v, g) + "lastyear"), "aksstop", true) + PART;
    }

    // ------------------------------------------------------------------ grievances, re-validation, messages

    private List<String[]> subTypes() {
        List<String[]> out = new ArrayList<>();
        for (String[] t : records("grievance.types")) {
            out.addAll(records("grievance." + field(t, 0) + ".subtypes"));
        }
        return out;
    }

    private String fillComplaint(String[] a) {
        String f = arg(a, 0);
        String v = arg(a, 1);
        String g = arg(a, 2);
        if (!growerExists(f, v, g)) {
            return NODATA;
        }
        List<String> parts = new ArrayList<>();
        parts.add(get(gk(f, v, g) + "ugc", "0"));
        for (String[] t : records("grievance.types")) {
            parts.add(field(t, 0) + "|" + field(t, 1));
            List<String> subs = new ArrayList<>();
            for (String[] s : records("grievance." + field(t, 0) + ".subtypes")) {
                subs.add(field(s, 0) + "|" + field(s, 1) + "|" + (field(s, 2).isEmpty() ? "0" : field(s, 2)));
            }
            parts.add(String.join("#", subs));
        }
        return String.join("@", parts);
    }

    private String verificationProblem(String p, String verify, String last4) {
        String number;
        String what;
        if (verify.equals("1")) {
            number = get(p + "account");
            what = "bank account";
        } else if (verify.equals("2")) {
            number = get(p + "aadhaar");
            what = "Aadhaar";
        } else {
            return "Verify with the last 4 digits of your bank account or Aadhaar";
        }
        if (last4.length() != 4 || number.length() < 4 || !number.endsWith(last4)) {
            return "The last 4 digits do not match your " + what + " number";
        }
        return null;
    }

    private String fileComplaint(String[] a) {
        String verify = arg(a, 0);
        String last4 = arg(a, 1);
        String subtype = arg(a, 2);
        String f = arg(a, 3);
        String v = arg(a, 4);
        String g = arg(a, 5);
        StringBuilder text = new StringBuilder();
        for (int i = 6; i < a.length; i++) {
            if (i > 6) {
                text.append('/');
            }
            text.append(a[i]);
        }
        String description = clean(text.toString());
        if (!growerExists(f, v, g)) {
            return "0|Grower not found";
        }
        String[] sub = null;
        for (String[] s : subTypes()) {
            if (field(s, 0).equals(subtype)) {
                sub = s;
            }
        }
        if (sub == null) {
            return "0|Please select a valid grievance sub type";
        }
        String p = gk(f, v, g);
        boolean needsVerification = field(sub, 2).equals("1");
        if (needsVerification || !(verify.isEmpty() || verify.equals("0"))) {
            String problem = verificationProblem(p, verify, last4);
            if (problem != null) {
                return "0|" + problem;
            }
        }
        if (description.isEmpty()) {
            return "0|Please enter the grievance description";
        }
        String number;
        synchronized (lock) {
            number = String.valueOf(complaintSeq++);
            data.put("complaint.next", String.valueOf(complaintSeq));
        }
        String village = get("village." + f + "." + v + ".name");
        String district = get("district." + districtOf(f) + ".name");
        String details = field(sub, 1) + ": " + description;
        appendLog("File_COMPLAINT number=" + number + " factory=" + f + " village=" + v + " grower=" + g
                + " subtype=" + subtype + " (" + field(sub, 1) + ") verify=" + verify,
                "text: " + description);
        return "1|" + String.join("#", "Registered", number, details,
                get("factory." + f + ".officer.to", "General Manager Cane"), get("factory." + f + ".name"),
                get("factory." + f + ".officer.cc", "Zonal Officer"),
                get("village." + f + "." + v + ".zone", village),
                get("factory." + f + ".officer.cc2", "District Cane Officer"), district);
    }

    private static String clean(String s) {
        return s.replaceAll("[\\r\\n]+", " ").replace("#", " ").replace("|", " ").replace("<", " ")
                .replace(">", " ").strip();
    }

    private String hayalReval(String[] a) {
        String f = arg(a, 0);
        String ticket = arg(a, 1);
        String when = arg(a, 2);
        String v = arg(a, 3);
        String g = arg(a, 4);
        String verify = arg(a, 5);
        String last4 = arg(a, 6);
        if (!growerExists(f, v, g)) {
            return "0#Grower not found";
        }
        String p = gk(f, v, g);
        String problem = verificationProblem(p, verify, last4);
        if (problem != null) {
            return "0#" + problem;
        }
        LocalDate newDate;
        try {
            newDate = LocalDate.parse(when, YMD);
        } catch (DateTimeParseException e) {
            return "0#Please select a valid date";
        }
        if (newDate.isBefore(today())) {
            return "0#The new dispatch date cannot be in the past";
        }
        synchronized (lock) {
            List<String[]> tickets = records(p + "tickets");
            String[] found = null;
            for (String[] t : tickets) {
                if (field(t, 0).equals(ticket)) {
                    found = t;
                }
            }
            if (found == null) {
                return "0#Supply ticket " + ticket + " is not issued to this grower";
            }
            LocalDate dispatch = date(field(found, 3));
            if (field(found, 5).equals("5")) {
                return "250#Supply ticket " + ticket + " is already weighed";
            }
            if (field(found, 5).equals("6") || field(found, 6).equals("6")) {
                return "250#Supply ticket " + ticket + " is cancelled";
            }
            if (dispatch == null || dispatch.getYear() <= 1900) {
                return "250#Supply ticket " + ticket + " has no dispatch date yet";
            }
            found[3] = newDate.format(DMY);
            List<String> rows = new ArrayList<>();
            for (String[] t : tickets) {
                rows.add(String.join("|", t));
            }
            set(p + "tickets", String.join(";", rows));
        }
        return "1#Supply ticket " + ticket + " is re-validated till " + newDate.format(MON);
    }

    private String contactFeedbackLog(String[] a) {
        if (a.length < 9) {
            return "103";
        }
        int n = a.length;
        StringBuilder message = new StringBuilder();
        for (int i = 6; i <= n - 3; i++) {
            if (i > 6) {
                message.append('/');
            }
            message.append(a[i]);
        }
        String from = a[3].replace("@@", ".").strip();
        String to = a[n - 1].replace("@@", ".").strip();
        String subject = a[5].replace("@@", " ").strip();
        String text = message.toString().replace("@@", " ").replaceAll("[\\r\\n]+", " ").strip();
        appendLog("ContactFeedback_Log type=" + a[n - 2].strip() + " factory=" + a[0].strip() + " village="
                        + a[1].strip() + " grower=" + a[2].strip(),
                "from: " + from, "mobile: " + a[4].strip(), "to: " + to, "subject: " + subject, "message: " + text);
        return "TRUE";
    }

    private void appendLog(String... lines) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(now().format(STAMP)).append("] ").append(lines[0]).append('\n');
        for (int i = 1; i < lines.length; i++) {
            sb.append("  ").append(lines[i]).append('\n');
        }
        sb.append('\n');
        synchronized (messageLog) {
            try {
                Files.write(messageLog, sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ------------------------------------------------------------------ user manual

    private static byte[] blankPdf() {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << >> >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append('\n').append("0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------------ HTTP and proxy plumbing

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> handle(socket), "webservice-stub-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            skipHeaders(in);
            String[] parts = line.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if (method.equalsIgnoreCase("CONNECT")) {
                requests.add("CONNECT " + target);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                int colon = target.lastIndexOf(':');
                String host = colon > 0 ? target.substring(0, colon) : target;
                int port = colon > 0 ? parseInt(target.substring(colon + 1), 443) : 443;
                SSLSocket ssl = (SSLSocket) Tls.serverContext().getSocketFactory().createSocket(s, host, port, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                try (SSLSocket tunnel = ssl) {
                    InputStream tin = new BufferedInputStream(tunnel.getInputStream());
                    String inner = readLine(tin);
                    if (inner == null || inner.isEmpty()) {
                        return;
                    }
                    skipHeaders(tin);
                    String[] ip = inner.split(" ");
                    String innerTarget = ip.length > 1 ? ip[1] : "/";
                    if (innerTarget.startsWith("/")) {
                        innerTarget = "https://" + host + (port == 443 ? "" : ":" + port) + innerTarget;
                    }
                    requests.add(ip[0] + " " + innerTarget);
                    answer(tunnel.getOutputStream(), ip[0], innerTarget);
                }
            } else {
                requests.add(method + " " + target);
                answer(s.getOutputStream(), method, target);
            }
        } catch (Exception e) {
            // a broken connection only ends that connection
        }
    }

    private void answer(OutputStream out, String method, String target) throws IOException {
        Response r;
        if (!method.equalsIgnoreCase("GET")) {
            r = Response.text(405, "Method not allowed.");
        } else {
            try {
                r = dispatch(target);
            } catch (RuntimeException e) {
                r = Response.text(500, "The server encountered an error processing the request.");
            }
        }
        String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : r.status == 405
                ? "Method Not Allowed" : "Internal Server Error";
        String head = "HTTP/1.1 " + r.status + " " + reason + "\r\n"
                + "Content-Type: " + r.type + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        byte[] bytes = buf.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static void skipHeaders(InputStream in) throws IOException {
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            // headers are not needed
        }
    }

    /** Percent-decodes one path segment as UTF-8; a "+" stays a "+". */
    private static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    // ------------------------------------------------------------------ TLS for the https hosts

    private static final class Tls {
        private static final char[] PASSWORD = "changeit".toCharArray();
        private static KeyStore keyStore;
        private static Certificate certificate;

        /** Built on each use, so that it follows the security providers installed at that time. */
        static SSLContext serverContext() {
            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys(), PASSWORD);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                return context;
            } catch (Exception e) {
                throw new IllegalStateException("cannot set up TLS", e);
            }
        }

        static SSLSocketFactory trustingFactory() {
            try {
                keys();
                KeyStore trust = pkcs12();
                trust.load(null, null);
                trust.setCertificateEntry("api.example", certificate);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                return context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException("cannot set up TLS", e);
            }
        }

        /** The key pair for CN api.example and the https hosts as SANs, made once per run with the JDK's keytool in a temp dir. */
        private static synchronized KeyStore keys() throws Exception {
            if (keyStore != null) {
                return keyStore;
            }
            Path dir = Files.createTempDirectory("webservice-tls");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(dir)));
            Path file = dir.resolve("api-example.p12");
            Path keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
            String tool = Files.isExecutable(keytool) ? keytool.toString() : "keytool";
            Process p = new ProcessBuilder(tool, "-genkeypair", "-noprompt",
                    "-alias", "api.example", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:service.example,dns:mobileapp.service.example,"
                            + "dns:mobileapp.feedback-service.example,dns:mobileapp.sugarservice.example",
                    "-keystore", file.toString(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = p.getInputStream().readAllBytes();
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IllegalStateException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
            KeyStore ks = pkcs12();
            try (InputStream in = Files.newInputStream(file)) {
                ks.load(in, PASSWORD);
            }
            certificate = ks.getCertificate("api.example");
            keyStore = ks;
            return ks;
        }

        private static KeyStore pkcs12() throws Exception {
            try {
                return KeyStore.getInstance("PKCS12", "SUN");
            } catch (Exception e) {
                return KeyStore.getInstance("PKCS12");
            }
        }

        private static void deleteTree(Path dir) {
            try (var walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                    try {
                        Files.deleteIfExists(path);
                    } catch (IOException ignored) {
                        // best effort at exit
                    }
                });
            } catch (IOException ignored) {
                // best effort at exit
            }
        }
    }
}
