// Stand-in for the app's back end, for tests and local runs. A small JDK-only HTTP server that answers
// every endpoint of the app's wire format, computing each answer from the data files beside it
// (app.tsv, listings.tsv, menu.tsv) and its in-memory state (sessions, guids, accounts, agent links, leads).
// Run from the repo root: java stubs/server/StubServer.java [port]   (default port 8765, loopback only)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads app.tsv, listings.tsv and menu.tsv once at start into static tables, skipping blank and
 * #-prefixed lines, then serves every path through one handler on a cached thread pool. The
 * handler keeps the first value of a repeated query key, finds the session by jsessionid and picks
 * a method by path; each method returns an XML string that gets an XML declaration prepended,
 * while /image returns a PNG, unknown paths give 404 and any exception gives 500 with its text.
 * Sessions are opened only by /login, /authenticate and /priorityLogin, all through session(),
 * which numbers ids S1, S2 and so on and embeds the brand, config and a menu nested from the order
 * of the menu.tsv rows. A device linked to an agent code by /brandUser gets that agent's brand on
 * later /login, /search and /brokerListing calls, whereas /authenticate always answers with the
 * app's brand. Accounts are guarded by locking the list; sessions, guids, links and leads use
 * concurrent collections.
 */
public class StubServer {
  static final String[] COLOURS = {"headerColor", "headerTextColor", "backgroundColor", "backgroundColor2",
      "textColor", "textColor2", "buttonsColor", "buttonsTextColor", "highlightedColor"};
  static final String PASSWORD_REGX = "^(?=.*[A-Za-z])(?=.*[0-9]).{6,}$", MODIFIED = "1700000000";

  record Brand(String name, String[] colours) {}
  record Agent(String code, String user, String password, String name, Brand brand) {}
  record Account(String first, String last, String email, String userid, String password, String phone) {
    String fullName() { return first + " " + last; }
  }
  record Listing(String id, String street, String city, String state, String country, String cityCode,
      String price, String type, int beds, String wll, String description) {
    String address() { return street + ", " + city + ", " + state; }
  }
  record Session(String device, Account user, Agent agent) {}

  static int port;
  static Brand appBrand;
  static String tos = "";
  static final Map<String, Agent> agents = new LinkedHashMap<>();
  static final List<String[]> config = new ArrayList<>();
  static final Map<String, String> countries = new LinkedHashMap<>();
  static final Map<String, Map<String, String>> cities = new HashMap<>();
  static final List<Listing> listings = new ArrayList<>();
  static List<String[]> menu;
  // Mutable state, shared by the request threads.
  static final List<Account> accounts = new ArrayList<>(); // guarded by itself
  static final Map<String, Session> sessions = new ConcurrentHashMap<>();
  static final Set<String> guids = ConcurrentHashMap.newKeySet(); // guids that have had a session
  static final Map<String, String> links = new ConcurrentHashMap<>(); // device id -> agent code
  static final List<Map<String, String>> leads = new CopyOnWriteArrayList<>();
  static final AtomicInteger lastSession = new AtomicInteger();

  public static void main(String[] args) throws Exception {
    System.setProperty("java.awt.headless", "true");
    port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    Path dir = Paths.get("stubs/server");
    for (String[] f : rows(dir.resolve("app.tsv"))) switch (f[0]) {
      case "app" -> appBrand = brand(f);
      case "agent" -> agents.put(f[1].toUpperCase(), new Agent(f[1], f[2], f[3], f[4], brand(f)));
      case "account" -> accounts.add(new Account(f[1], f[2], f[3], f[4], f[5], f[6]));
      case "config" -> config.add(f);
      case "tos" -> tos = f[1];
      case "country" -> countries.put(f[1], f[2]);
      case "city" -> cities.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]);
      default -> throw new IOException("app.tsv: unknown row " + f[0]);
    }
    for (String[] f : rows(dir.resolve("listings.tsv")))
      listings.add(new Listing(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], Integer.parseInt(f[8]), f[9], f[10]));
    menu = rows(dir.resolve("menu.tsv"));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", StubServer::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    System.out.println("StubServer listening on http://localhost:" + port + "/");
  }

  static List<String[]> rows(Path p) throws IOException {
    List<String[]> r = new ArrayList<>();
    for (String l : Files.readAllLines(p, UTF_8)) if (!l.isBlank() && !l.startsWith("#")) r.add(l.split("\t", -1));
    return r;
  }

  static Brand brand(String[] f) { // the last ten fields: name and the nine colours
    return new Brand(f[f.length - 10], Arrays.copyOfRange(f, f.length - 9, f.length));
  }

  static void handle(HttpExchange x) throws IOException {
    String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery();
    String line = path + (raw == null ? "" : "?" + raw);
    System.out.println(line.length() > 120 ? line.substring(0, 120) + "..." : line);
    Map<String, String> q = new HashMap<>();
    if (raw != null) for (String part : raw.split("&")) {
      int i = part.indexOf('=');
      if (!part.isEmpty()) q.putIfAbsent(dec(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : dec(part.substring(i + 1)));
    }
    int status = 200;
    String type = "text/xml; charset=UTF-8";
    byte[] body;
    try {
      Session s = sessions.get(q.getOrDefault("jsessionid", ""));
      String xml = switch (path) {
        case "/login" -> { Session n = new Session(v(q, "deviceId"), null, null); yield session(n, brandOf(n), guids.add(v(q, "guid")), null); }
        case "/search" -> search(q, s);
        case "/detail" -> detail(v(q, "id"));
        case "/createAccount" -> createAccount(q);
        case "/authenticate" -> authenticate(q, s);
        case "/brandUser" -> brandUser(q, s);
        case "/priorityLogin" -> priorityLogin(q, s);
        case "/officeAgentScreen" -> officeAgents();
        case "/settings" -> settings(v(q, "country").toUpperCase());
        case "/brokerEmail" -> brokerEmail(v(q, "propId"), s);
        case "/brokerListing" -> brokerListing(s);
        case "/trackLead" -> trackLead(q);
        default -> null;
      };
      if (path.equals("/image")) {
        body = image(q);
        type = "image/png";
      } else if (xml == null) {
        status = 404;
        type = "text/plain; charset=UTF-8";
        body = ("Not found: " + path).getBytes(UTF_8);
      } else body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(UTF_8);
    } catch (Exception e) {
      status = 500;
      type = "text/plain; charset=UTF-8";
      body = e.toString().getBytes(UTF_8);
    }
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, body.length);
    try (OutputStream o = x.getResponseBody()) { o.write(body); }
  }

  // ---- helpers ----
  static String dec(String s) {
    try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
  }
  static String enc(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20"); }
  static String v(Map<String, String> q, String k) { return q.getOrDefault(k, "").trim(); }
  static int num(String s, int def) {
    try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
  }
  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  static String attrs(String... kv) { // name/value pairs; null or empty values are left out
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < kv.length; i += 2)
      if (kv[i + 1] != null && !kv[i + 1].isEmpty()) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
    return b.toString();
  }
  static String el(String name, String text, String... kv) { return "<" + name + attrs(kv) + ">" + esc(text) + "</" + name + ">"; }
  static String error(String code, String msg) { return "<response>" + el("error", msg, "code", code) + "</response>"; }
  static String message(String msg) { return "<response>" + el("message", msg) + "</response>"; }
  static String img(String name) { return "http://localhost:" + port + "/image?name=" + enc(name); }

  static Account findAccount(Predicate<Account> p) {
    synchronized (accounts) { return accounts.stream().filter(p).findFirst().orElse(null); }
  }
  static Listing listing(String id) { return listings.stream().filter(l -> l.id.equals(id)).findFirst().orElse(null); }
  static Brand brandOf(Session s) { // the agent linked to the session's device, else the app's
    Agent a = s == null ? null : agents.get(links.getOrDefault(s.device, ""));
    return a == null ? appBrand : a.brand;
  }

  static String brinfo(Brand b) {
    StringBuilder r = new StringBuilder("<brinfo" + attrs("name", b.name));
    for (int i = 0; i < COLOURS.length; i++) r.append(attrs(COLOURS[i], b.colours[i]));
    String image = attrs("url", img(b.name), "height", "120", "width", "480", "lastModified", MODIFIED);
    return r + "><image" + image + "/><masterImage" + image + "/></brinfo>";
  }

  // The session response shared by /login, /authenticate and /priorityLogin: opens a new session.
  static String session(Session s, Brand b, boolean withTos, String msg) {
    String id = "S" + lastSession.incrementAndGet();
    sessions.put(id, s);
    StringBuilder r = new StringBuilder("<response" + attrs("sessionId", id) + ">");
    if (msg != null) r.append(el("message", msg));
    if (withTos) r.append(el("tos", tos));
    r.append(brinfo(b)).append("<appConfig>");
    for (String[] c : config) r.append(el("value", c[2], "name", c[1]));
    r.append("</appConfig><mainMenu><menu>");
    String endOptions = "", endItem = "";
    for (String[] m : menu) switch (m[0]) {
      case "item" -> {
        r.append(endOptions).append(endItem).append("<item").append(attrs("name", m[2], "segment", m[1], "action", m[3]))
            .append("><icon").append(attrs("url", img(m[2]), "lastModified", MODIFIED)).append("/>");
        endOptions = "";
        endItem = "</item>";
        if (m.length > 4) {
          r.append("<refineSettings").append(attrs("title", m[4])).append(">");
          endItem = "</refineSettings></item>";
        }
      }
      case "opt" -> {
        r.append(endOptions).append("<refineOptions").append(attrs("inputType", m[1], "label", m[2], "name", m[3])).append(">");
        endOptions = "</refineOptions>";
      }
      default -> r.append("<refineOption").append(attrs("value", m[2], "label", m[1])).append("/>");
    }
    r.append(endOptions).append(endItem).append("</menu></mainMenu><authenticate><authenticationAction><action")
        .append(attrs("type", "CREATE", "url", "createAccount", "parameters", "source=app", "passwordRegx", PASSWORD_REGX))
        .append("/><action").append(attrs("type", "AUTHENTICATE", "url", "authenticate", "parameters", "source=app"))
        .append("/></authenticationAction></authenticate></response>");
    return r.toString();
  }

  // ---- endpoints ----
  static String search(Map<String, String> q, Session s) {
    String addr = v(q, "address").toLowerCase(), country = v(q, "country"), city = v(q, "city"), types = v(q, "propertyType");
    int minBeds = num(v(q, "minBeds"), 0), page = Math.max(0, num(v(q, "page"), 0)), count = Math.max(0, num(v(q, "count"), 10));
    List<Listing> hits = listings.stream().filter(l -> l.address().toLowerCase().contains(addr)
        && (country.isEmpty() || country.equalsIgnoreCase(l.country))
        && (city.isEmpty() || city.equalsIgnoreCase(l.cityCode))
        && (types.isEmpty() || Arrays.stream(types.split(",")).anyMatch(t -> t.trim().equalsIgnoreCase(l.type)))
        && l.beds >= minBeds).toList();
    StringBuilder r = new StringBuilder("<results" + attrs("total", "" + hits.size(), "page", "" + page) + ">" + brinfo(brandOf(s)));
    long from = (long) page * count;
    for (long i = from; i < Math.min(hits.size(), from + count); i++) r.append(property(hits.get((int) i), false));
    return r + "</results>";
  }

  static String property(Listing l, boolean withDescription) {
    String r = "<property" + attrs("id", l.id, "street", l.street, "city", l.city, "state", l.state, "price", l.price,
        "thumbnailUrl", img(l.id)) + ">";
    if (!l.wll.isEmpty()) r += "<shortIndicators><indicator" + attrs("type", "WLL", "message", l.wll) + "/></shortIndicators>";
    return r + (withDescription ? el("description", l.description) : "") + "</property>";
  }

  static String detail(String id) {
    Listing l = listing(id);
    return l == null ? error("DETAIL", "Listing " + id + " was not found") : property(l, true);
  }

  static String createAccount(Map<String, String> q) {
    String first = v(q, "firstName"), last = v(q, "lastName"), email = v(q, "email"), userid = v(q, "userid");
    String password = q.getOrDefault("password", "");
    for (String k : new String[] {"firstName", "lastName", "email", "password"})
      if (v(q, k).isEmpty()) return error("MISSING", k + " is required");
    synchronized (accounts) {
      for (Account a : accounts) {
        if (a.email.equalsIgnoreCase(email)) return error("TAKEN", "The email " + email + " is already registered");
        if (!userid.isEmpty() && userid.equalsIgnoreCase(a.userid)) return error("TAKEN", "The user ID " + userid + " is already taken");
      }
      if (!password.matches(PASSWORD_REGX))
        return error("PASSWORD", "The password needs at least 6 characters with a letter and a digit");
      accounts.add(new Account(first, last, email, userid, password, v(q, "phone")));
    }
    return message("Account created for " + first + " " + last);
  }

  static String authenticate(Map<String, String> q, Session s) {
    String id = v(q, "email").isEmpty() ? v(q, "userid") : v(q, "email"), password = q.getOrDefault("password", "");
    Account a = findAccount(x -> !id.isEmpty() && (id.equalsIgnoreCase(x.email) || id.equalsIgnoreCase(x.userid))
        && x.password.equals(password));
    if (a == null) return error("AUTH", "The email or user ID and password do not match");
    return session(new Session(s == null ? "" : s.device, a, null), appBrand, false, "Welcome back, " + a.fullName());
  }

  static String brandUser(Map<String, String> q, Session s) {
    String code = v(q, "code"), device = v(q, "deviceId");
    Agent a = agents.get(code.toUpperCase());
    if (a == null) return error("AGENT", "Agent code " + code + " was not found");
    links.put(device.isEmpty() && s != null ? s.device : device, a.code);
    return message("You are now connected with " + a.name + " of " + a.brand.name);
  }

  static String priorityLogin(Map<String, String> q, Session s) throws Exception {
    String salt = q.getOrDefault("salt", ""), user = v(q, "user"), hash = v(q, "password");
    for (Agent a : agents.values()) {
      if (!a.user.equalsIgnoreCase(user)) continue;
      byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + a.password).getBytes(UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : d) hex.append(String.format("%02x", b));
      if (hex.toString().equals(hash))
        return session(new Session(s == null ? "" : s.device, null, a), a.brand, false, "Welcome, " + a.name);
    }
    return error("AUTH", "The user name and password do not match");
  }

  static String officeAgents() {
    StringJoiner j = new StringJoiner(", ");
    for (Agent a : agents.values()) j.add(a.name + " (" + a.code + ")");
    return message(j.toString());
  }

  static String settings(String country) {
    StringBuilder r = new StringBuilder("<settings>").append(option("COUNTRY", countries));
    if (cities.containsKey(country)) r.append(option("CITY", cities.get(country)));
    return r + "</settings>";
  }

  static String option(String name, Map<String, String> entries) {
    StringBuilder r = new StringBuilder("<option" + attrs("name", name) + ">");
    entries.forEach((k, val) -> r.append(el("entry", val, "key", k)));
    return r + "</option>";
  }

  static String email(Session s, String body, String tracking) {
    Account a = s == null ? null : s.user;
    return "<response><email" + attrs("name", a == null ? null : a.fullName(), "phone", a == null ? null : a.phone,
        "replyTo", a == null ? null : a.email, "trackingParams", tracking) + ">" + el("body", body) + "</email></response>";
  }

  static String brokerEmail(String id, Session s) {
    Listing l = listing(id);
    if (l == null) return error("DETAIL", "Listing " + id + " was not found");
    return email(s, "I would like more information about " + l.address() + ".", "leadSource=listing&listingId=" + l.id);
  }

  static String brokerListing(Session s) {
    Brand b = brandOf(s);
    return email(s, "I would like more information about listings from " + b.name + ".", "leadSource=brand&brand=" + enc(b.name));
  }

  static String trackLead(Map<String, String> q) {
    String email = v(q, "email"), phone = v(q, "phone");
    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("LEAD", "A valid email address is required");
    int digits = phone.replaceAll("[^0-9]", "").length();
    if (!phone.isEmpty() && (!phone.matches("[0-9 +\\-.()]+") || digits < 7 || digits > 15))
      return error("LEAD", "The phone number " + phone + " is not valid");
    leads.add(Map.copyOf(q));
    System.out.println("lead " + leads.size() + " recorded for " + email);
    return message("Successful");
  }

  static byte[] image(Map<String, String> q) throws IOException {
    String name = q.getOrDefault("name", "");
    int w = Math.min(2000, Math.max(1, num(v(q, "width"), 200))), h = Math.min(2000, Math.max(1, num(v(q, "height"), 150)));
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    Color bg = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
    g.setColor(bg);
    g.fillRect(0, 0, w, h);
    try { // the name in black or white, whichever contrasts; skipped where no font is available
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setColor(bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114 > 150000 ? Color.BLACK : Color.WHITE);
      Font f = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, h / 3));
      int tw = g.getFontMetrics(f).stringWidth(name);
      if (tw > w * 0.9) f = f.deriveFont(Math.max(1f, f.getSize2D() * w * 0.9f / tw));
      FontMetrics fm = g.getFontMetrics(f);
      g.setFont(f);
      g.drawString(name, (w - fm.stringWidth(name)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
    } catch (Throwable t) { /* colour only */ }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(im, "png", out);
    return out.toByteArray();
  }
}
