/*
 * Stand-in for the three servers the MIDlet talks to, which cannot be had: the central server
 * (CS: accounts, devices, sessions, friend lists, shares and chunk tickets, search, What's Hot,
 * billing), the chunk proxy (PS: UploadChunk, GetChunk) and the podcast server (MC: categories,
 * channels, subscriptions, RSS, the member's own channel, passwords). JDK HTTP server bound to
 * 127.0.0.1, state kept in memory; run through main, also in ~/.microemulator/mbitserver.state
 * beside the phone's own stores (read at start, written after each request). Requests and replies
 * follow the client's request builders and parsers. The port answers plain HTTP and, since the
 * client only swaps http for https, TLS too: each connection goes to an internal HTTP or HTTPS
 * server by its first byte. The HTTPS server's self-signed certificate for 127.0.0.1
 * (mbitserver.p12) and the clients' trust store holding only that certificate (truststore.p12) were
 * made in this folder with
 *   keytool -genkeypair -alias mbitserver -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1 -ext san=ip:127.0.0.1 -storetype PKCS12 -keystore mbitserver.p12 -storepass mbitserver
 *   keytool -exportcert -rfc -alias mbitserver -keystore mbitserver.p12 -storepass mbitserver | keytool -importcert -noprompt -alias mbitserver -storetype PKCS12 -keystore truststore.p12 -storepass mbitserver
 * A client trusts it with -Djavax.net.ssl.trustStore=stubs/mbitserver/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=mbitserver. Start: java mbitserver.MBitServer PORT [DATAFILE
 * [VERSION YYYYMMDD]] (podcast catalogue, default podcasts.txt beside this file; the current client
 * release named at login, default none), or MBitServer.start(0) in-process. The JAD then carries
 *   MBitCSServletURL=http://127.0.0.1:PORT/cs/
 *   MBitPSServletURL=http://127.0.0.1:PORT/ps/
 *   MCastServletURL=http://127.0.0.1:PORT/mc/
 */
package mbitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MBitServer implements HttpHandler, Serializable {
    static final Charset ISO = Charset.forName("ISO-8859-1"), UTF8 = Charset.forName("UTF-8");
    static final List<String> NO_SESSION = Arrays.asList("login", "relogin", "createUser", "addDevice", "reset", "logout");

    /** An application error: answered with HTTP 200 and this code in the reply of the server asked. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }
    static class Account implements Serializable { long id, channel = -1; String user, pass, first, last, email, msisdn, sip; boolean paid, monthly; }
    static class Device implements Serializable { long id, session; String uid, cls, name; Account owner; Set<Chunk> pending = new LinkedHashSet<>(); }
    static class Group implements Serializable { long id; Account owner; String name, desc; List<Account> members = new ArrayList<>(); }
    static class Share implements Serializable {
        long id, fileId, group, size; Account owner; Device dev; String title, desc, name, type, sum; boolean active = true;
        List<Chunk> chunks = new ArrayList<>(); Map<Device, Set<Chunk>> got = new HashMap<>(); Set<Device> done = new HashSet<>();
    }
    static class Chunk implements Serializable { long id; Share share; String sum; byte[] data; }
    static class Ticket implements Serializable { long id; int code; Device dev, src; Chunk chunk; }
    static class Category implements Serializable { long id, parent; String name; }
    static class Channel implements Serializable { long id, cat; String title, desc, lang, copy, image; Account owner; Set<Account> subs = new LinkedHashSet<>(); }
    static class Item implements Serializable { long id; Channel ch; String title, desc, name, type, stream; byte[] data; }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<Long, Device> sessions = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Share> shares = new LinkedHashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<Long, Ticket> tickets = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final Map<Long, Channel> channels = new LinkedHashMap<>();
    private final Map<Long, Item> items = new LinkedHashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private long seq = 1000, membersCategory, releaseDate;
    private String releaseVersion = "";
    private transient HttpServer http;
    private transient HttpsServer https;
    private transient ServerSocket front;
    private transient File state;

    MBitServer(BufferedReader data) throws IOException {
        for (String line; (line = data.readLine()) != null; ) {
            String[] f = line.split("\\|");
            if (f[0].equals("category")) {
                Category c = new Category();
                c.id = Long.parseLong(f[1]);
                c.parent = Long.parseLong(f[2]);
                c.name = f[3];
                categories.add(c);
            } else if (f[0].equals("channel"))
                channel(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3], f[4], f[5], f[6], null).image = f.length > 7 ? f[7] : null;
            else if (f[0].equals("item")) {
                Item i = new Item();
                i.id = ++seq;
                i.ch = channels.get(Long.parseLong(f[1]));
                i.title = f[2];
                i.desc = f[3];
                i.type = f[4];
                i.stream = f[5];
                i.name = f[5].substring(f[5].lastIndexOf('/') + 1);
                i.data = new byte[0];
                items.put(i.id, i);
            }
            else if (f[0].equals("members"))
                membersCategory = Long.parseLong(f[1]);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the default podcast catalogue, its state in memory. */
    public static MBitServer start(int port) throws IOException { return catalogue(null).listen(port); }

    private static MBitServer catalogue(String dataFile) throws IOException {
        InputStream in = dataFile != null ? new FileInputStream(dataFile) : resource("podcasts.txt");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF8))) {
            return new MBitServer(r);
        }
    }

    private MBitServer listen(int port) throws IOException {
        InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(any, 0);
        https = HttpsServer.create(any, 0);
        try (InputStream keys = resource("mbitserver.p12")) {
            KeyStore k = KeyStore.getInstance("PKCS12");
            k.load(keys, "mbitserver".toCharArray());
            KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            f.init(k, "mbitserver".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(f.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (HttpServer h : new HttpServer[] {http, https}) {
            h.createContext("/", this);
            h.start();
        }
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    for (;;) {
                        final Socket c = front.accept();
                        new Thread() {
                            public void run() { relay(c); }
                        }.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }.start();
        return this;
    }

    /** A connection to the public port goes byte for byte to the HTTPS server when it opens with a TLS handshake record (0x16), else to the HTTP one. */
    private void relay(Socket c) {
        try (final Socket in = c; final Socket out = new Socket()) {
            int first = in.getInputStream().read();
            out.connect((first == 0x16 ? https : http).getAddress());
            out.getOutputStream().write(first);
            new Thread() {
                public void run() { pump(in, out); }
            }.start();
            pump(out, in);
        } catch (IOException e) {
            // closed at either end
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            byte[] b = new byte[8192];
            for (int n; (n = from.getInputStream().read(b)) > 0; )
                to.getOutputStream().write(b, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // closed at the other end
        }
    }

    public int getPort() { return front.getLocalPort(); }

    public void stop() throws IOException {
        front.close();
        http.stop(0);
        https.stop(0);
    }

    /** Billing hook for tests: whether this account's next payment goes through. */
    public synchronized void setPaid(String username, boolean paid) { accounts.get(username).paid = paid; }

    /** The last mail sent to this account (ResetPassword's new password), or null. */
    public synchronized String lastMail(String username) { return mails.get(username); }

    /** "maker/model" as registered for this device id, or null when it is not registered. */
    public synchronized String deviceName(String uid) { return devices.containsKey(uid) ? devices.get(uid).name : null; }

    /** The latest client release, named in every login answer (sversion, rdate: yyyymmdd). */
    public synchronized void setRelease(String version, long date) { releaseVersion = version; releaseDate = date; }

    public static void main(String[] args) throws Exception {
        File state = new File(System.getProperty("user.home"), ".microemulator/mbitserver.state");
        MBitServer s;
        if (state.exists())
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(state))) {
                s = (MBitServer) in.readObject();
            }
        else
            s = catalogue(args.length > 1 ? args[1] : null);
        s.state = state;
        s.setRelease(args.length > 3 ? args[2] : "", args.length > 3 ? Long.parseLong(args[3]) : 0);
        s.listen(Integer.parseInt(args[0]));
        String base = "http://127.0.0.1:" + s.getPort() + "/";
        System.out.println("MBitCSServletURL: " + base + "cs/\nMBitPSServletURL: " + base + "ps/\nMCastServletURL: " + base + "mc/");
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        byte[] out = route(x);
        if (x.getResponseHeaders().containsKey("Location"))
            x.sendResponseHeaders(302, -1);
        else if (out == null)
            x.sendResponseHeaders(404, -1);
        else {
            x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        }
        x.close();
        if (state != null)
            try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(state))) {
                o.writeObject(this);
            }
    }

    // Routes on the last path segment whatever the prefix, since the client asks for
    // "{CS}../updateProfile.do" and "{MC}/pwi/..." as they are.
    private byte[] route(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath(), op = path.substring(path.lastIndexOf('/') + 1);
        String type = x.getRequestHeaders().getFirst("Content-Type"), host = x.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1:" + getPort();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = x.getRequestBody().read(b)) > 0; )
            buf.write(b, 0, n);
        byte[] body = buf.toByteArray();
        Map<String, String> q = new HashMap<>();
        params(x.getRequestURI().getRawQuery(), q);
        String meta = null;
        Map<String, String[]> parts = null;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // share.do: the metadata file follows "meta=" unencoded
            String s = new String(body, ISO);
            int m = s.indexOf("meta=");
            if (m >= 0) {
                meta = new String(body, m + 5, body.length - m - 5, Charset.defaultCharset());
                s = s.substring(0, m);
            }
            params(s, q);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parts = multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
            for (Map.Entry<String, String[]> e : parts.entrySet())
                q.put(e.getKey(), new String(e.getValue()[1].getBytes(ISO), Charset.defaultCharset()));
        }
        // PasswordService percent-encodes its values as UTF-8
        if (op.equals("ChangePassword.do") || op.equals("ResetPassword.do") || op.equals("AuthenticateUser.do"))
            for (Map.Entry<String, String> e : q.entrySet())
                e.setValue(new String(e.getValue().getBytes(ISO), UTF8));
        String mc = "http://" + host + "/mc/";
        try {
            // an enclosure is fetched through a redirect to its file, as podcast hosts serve them
            Matcher get = Pattern.compile("/get/(\\d+)/").matcher(path);
            if (get.find() && items.containsKey(Long.parseLong(get.group(1)))) {
                x.getResponseHeaders().set("Location", path.replace("/get/", "/content/"));
                return new byte[0];
            }
            Matcher content = Pattern.compile("/content/(\\d+)/").matcher(path);
            if (content.find()) {
                Item i = items.get(Long.parseLong(content.group(1)));
                return i == null ? null : i.data;
            }
            if (path.matches(".*/img/[^/]+"))
                return file(op);
            if (path.matches(".*/ch/\\d+")) {
                Channel c = channels.get(Long.parseLong(op));
                return c == null ? null : rss(c, mc).getBytes(ISO);
            }
            if (op.equals("GetChunk")) {
                Chunk c = chunks.get(lng(q.get("ChunkId")));
                return c == null ? null : c.data;
            }
            if (op.equals("UploadChunk")) {
                Chunk c = chunks.get(lng(q.get("ChunkId")));
                byte[] data = parts != null && parts.containsKey("ChunkBody") ? parts.get("ChunkBody")[1].getBytes(ISO) : body;
                if (c == null)
                    throw new Fail(40034, "Unknown chunk");
                if (!md5(data).equalsIgnoreCase(c.sum))
                    throw new Fail(40003, "Checksum mismatch");
                c.data = data;
                return ps(20000, "Chunk " + c.id + " stored").getBytes(ISO);
            }
            if (op.equals("updateProfile.do")) {
                // billing: answered by a plain number
                Account a = accounts.get(p(q, "username"));
                String r = a == null ? "901" : a.monthly ? "101" : a.paid ? "100" : "9001";
                if (r.equals("100"))
                    a.monthly = true;
                return r.getBytes(ISO);
            }
            if (path.contains("/pwi/"))
                return mc(op, q, parts, mc).getBytes(ISO);
            if (op.endsWith(".do"))
                return cs(p(q, "method"), q, meta, x.getRemoteAddress().getAddress().getHostAddress(), host).getBytes(ISO);
            return null;
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(40003, "Invalid request: " + e);
            String m = f.getMessage();
            return (path.contains("/pwi/") ? env(f.code, m, "") : op.equals("UploadChunk") ? ps(f.code, m) : simple(f.code, m)).getBytes(ISO);
        }
    }

    // ---- CS: access.do, share.do, friend.do, reportMgmt.do ----

    private String cs(String m, Map<String, String> q, String meta, String ip, String host) {
        Device me = sessions.get(lng(q.get("sessionId")));
        if (me == null && !NO_SESSION.contains(m))
            throw new Fail(2000, "Session expired");
        Account a = me != null ? me.owner : accounts.get(p(q, "username"));
        Device d = devices.get(p(q, "deviceUid"));
        Share s;
        Group g;
        StringBuilder b = new StringBuilder("<response>" + t("code", 1000) + t("message", "ok"));
        switch (m) {
        case "createUser":
            String msisdn = p(q, "msisdn");
            if (a != null)
                throw new Fail(2004, "Username already taken");
            boolean used = false;
            for (Account o : accounts.values())
                used |= !msisdn.isEmpty() && o.msisdn.equals(msisdn);
            if (d != null || used)
                throw new Fail(2006, "Mobile number or device already in use");
            a = new Account();
            a.id = ++seq;
            a.user = p(q, "username");
            a.pass = p(q, "password");
            a.first = p(q, "firstName");
            a.last = p(q, "lastName");
            a.email = p(q, "emailAddress");
            a.msisdn = msisdn;
            a.sip = p(q, "sipAddress");
            accounts.put(a.user, a);
            device(a, q);
            return simple(1000, "Account created");
        case "logout":
            if (me != null)
                sessions.remove(me.session);
            return simple(1000, "Logged out");
        case "login": case "relogin": case "addDevice": case "reset":
            if (a == null)
                throw new Fail(2002, "Invalid username");
            if (!a.pass.equals(p(q, "password")))
                throw new Fail(2003, "Wrong password");
            if (d != null && d.owner != a)
                throw new Fail(m.equals("addDevice") ? 2007 : 2006, "Device id already in use");
            if (m.equals("addDevice")) {
                if (d == null)
                    device(a, q);
                return simple(1000, "Device added");
            }
            if (d == null)
                throw new Fail(2006, "Device not registered");
            if (m.equals("reset")) {
                sessions.remove(d.session);
                d.pending.clear();
                for (Iterator<Ticket> i = tickets.values().iterator(); i.hasNext();)
                    if (i.next().dev == d)
                        i.remove();
                return simple(1000, "Device reset");
            }
            if (m.equals("login") || !sessions.containsKey(d.session)) {
                sessions.remove(d.session);
                sessions.put(d.session = ++seq, d);
            }
            b.setLength(0);
            b.append("<response>" + t("code", 1000) + t("message", "Welcome " + a.user) + "<session>" + t("id", d.session)
                    + "</session>" + t("ipAddress", ip) + t("sversion", releaseVersion) + t("rdate", releaseDate) + "<getFromProxy>");
            for (Ticket k : tickets.values())
                if (k.dev == d && k.code == 1003 && k.chunk.data != null)
                    b.append(chunk(k.chunk));
            b.append("</getFromProxy><putToProxy>");
            for (Chunk c : d.pending)
                b.append(chunk(c));
            return b + "</putToProxy></response>";
        case "share":
            s = new Share();
            s.id = ++seq;
            s.fileId = ++seq;
            s.owner = a;
            s.dev = me;
            if ("true".equals(q.get("friend")))
                s.group = mine(q.get("groupId"), a).id;
            s.name = tag(meta, "name");
            s.type = tag(meta, "type");
            s.size = Long.parseLong(tag(meta, "size").trim());
            s.sum = hex(Base64.getDecoder().decode(tag(meta, "checksum").trim()));
            s.title = tag(meta, "title");
            s.desc = tag(meta, "description");
            Matcher sums = Pattern.compile("<checksum>(.*?)</checksum>", Pattern.DOTALL).matcher(meta.substring(meta.indexOf("<chunks>")));
            while (sums.find()) {
                Chunk c = new Chunk();
                c.id = ++seq;
                c.share = s;
                c.sum = hex(Base64.getDecoder().decode(sums.group(1).trim())); // Base64 in the metadata, hex MD5 for the downloader
                s.chunks.add(c);
                chunks.put(c.id, c);
            }
            s.got.put(me, new HashSet<>(s.chunks));
            if ("false".equals(q.get("onlineShare")))
                me.pending.addAll(s.chunks); // offline share: all chunks go to the proxy
            shares.put(s.id, s);
            return share(s);
        case "getShare":
            if ((s = visible(lng(q.get("shareId")), a)) == null)
                throw new Fail(3009, "Share not available");
            return share(s);
        case "getChunksShare":
            s = shares.get(lng(q.get("shareId")));
            if (s == null || !s.active)
                throw new Fail(3007, "Share removed");
            if (visible(s.id, a) == null)
                throw new Fail(3008, "Share not visible to you");
            return tickets(b, me, s.chunks);
        case "getChunks":
            List<Chunk> l = new ArrayList<>();
            for (String id : p(q, "chunkIds").split(",")) {
                Chunk c = chunks.get(lng(id));
                if (c != null && visible(c.share.id, a) != null)
                    l.add(c);
            }
            return tickets(b, me, l);
        case "getChunk":
            Chunk c = chunks.get(lng(q.get("chunkId")));
            if (c == null || visible(c.share.id, a) == null)
                throw new Fail(3007, "Share removed");
            Ticket k = ticket(me, c);
            return "<response>" + t("code", k.code) + t("message", k.code == 1002 ? "via proxy" : k.code == 1003 ? "waiting for source" : "no source")
                    + "<ticket>" + t("id", k.id) + "<device>" + t("id", k.src == null ? -1 : k.src.id) + t("deviceClass", k.src == null ? "" : k.src.cls)
                    + t("address", k.src == null ? "" : address(k.src.owner)) + "</device></ticket></response>";
        case "notifyChunk":
            k = tickets.get(lng(q.get("ticketId")));
            if (k == null || k.dev != me)
                throw new Fail(3005, "Unknown ticket");
            tickets.remove(k.id);
            if ("0".equals(q.get("status")))
                got(me, k.chunk.share, Collections.singleton(k.chunk));
            return simple(1000, "ok");
        case "notifyCache":
            c = chunks.get(lng(q.get("chunkId")));
            if (c != null && c.data != null && "0".equals(q.get("status")))
                for (Device o : devices.values())
                    o.pending.remove(c);
            return simple(1000, "ok");
        case "notifyDownload":
            if ((s = shares.get(lng(q.get("shareId")))) == null)
                throw new Fail(3009, "Share not available");
            got(me, s, s.chunks);
            return simple(1000, "Download recorded");
        case "unshare":
            if ((s = shares.get(lng(q.get("shareId")))) != null)
                drop(me, s);
            return simple(1000, "ok");
        case "removeShare":
            if ((s = shares.get(lng(q.get("shareId")))) == null)
                throw new Fail(3009, "Share not available");
            if (s.owner != a)
                throw new Fail(3006, "Not the owner of the share");
            s.active = false;
            for (Device o : devices.values())
                drop(o, s);
            return simple(1000, "Share removed");
        case "advancedSearch": case "advancedSearchByUsername":
            g = "true".equals(q.get("friend")) ? mine(q.get("groupId"), a) : null;
            String[] keys = p(q, "keys").trim().toLowerCase().split("\\s+");
            List<Share> found = new ArrayList<>();
            for (Share o : shares.values()) {
                String text = (o.title + " " + o.desc + " " + o.name).toLowerCase();
                boolean match = visible(o.id, a) != null && o.type.startsWith(p(q, "type"))
                        && (m.equals("advancedSearch") ? g == null || o.group == g.id || g.members.contains(o.owner) : o.owner.user.equals(p(q, "username")));
                for (String key : keys)
                    match &= text.contains(key);
                if (match)
                    found.add(o);
            }
            int size = (int) lng(q.get("pageSize")), from = ((int) lng(q.get("pageNo")) - 1) * size;
            return results(b, found, from, from + size, host);
        case "whatsHot":
            found = new ArrayList<>();
            for (Share o : shares.values())
                if (!o.done.isEmpty() && visible(o.id, a) != null)
                    found.add(o);
            Collections.sort(found, new Comparator<Share>() {
                public int compare(Share x, Share y) { return y.done.size() - x.done.size(); }
            });
            return results(b, found, 0, 20, host);
        case "listFriendList":
            for (Group o : groups.values())
                if (o.owner == a)
                    b.append(group(o));
            return b + "</response>";
        case "addFriendList":
            g = new Group();
            g.id = ++seq;
            g.owner = a;
            g.name = p(q, "name");
            g.desc = p(q, "description");
            groups.put(g.id, g);
            return b + group(g) + "</response>";
        case "updateFriendList":
            g = mine(q.get("listId"), a);
            g.name = p(q, "name");
            g.desc = p(q, "description");
            return simple(1000, "Friend list updated");
        case "removeFriendList":
            groups.remove(mine(q.get("listId"), a).id);
            return simple(1000, "Friend list removed");
        case "addMember": case "addMemberBySipAddress":
            g = mine(q.get("listId"), a);
            String v = p(q, m.equals("addMember") ? "username" : "sipAddress");
            Account f = null;
            for (Account o : accounts.values())
                if (m.equals("addMember") ? o.user.equals(v) : v.equals(o.sip) || v.equals(o.msisdn))
                    f = o;
            if (f == null)
                throw new Fail(7001, "User not found");
            if (g.members.contains(f))
                throw new Fail(7004, "Already in the friend list");
            g.members.add(f);
            return b + user(f) + "</response>";
        case "removeMember":
            if (!mine(q.get("listId"), a).members.remove(accounts.get(p(q, "username"))))
                throw new Fail(7005, "Not in the friend list");
            return simple(1000, "Friend removed");
        }
        throw new Fail(40001, "Invalid method " + m);
    }

    private void device(Account a, Map<String, String> q) {
        Device d = new Device();
        d.id = ++seq;
        d.uid = p(q, "deviceUid");
        d.cls = p(q, "deviceClass");
        d.name = p(q, "deviceManufacturer") + "/" + p(q, "deviceModel");
        d.owner = a;
        devices.put(d.uid, d);
    }

    private Group mine(String id, Account a) {
        Group g = groups.get(lng(id));
        if (g == null || g.owner != a)
            throw new Fail(7002, "Friend list not found");
        return g;
    }

    private Share visible(long id, Account a) {
        Share s = shares.get(id);
        Group g = s == null ? null : groups.get(s.group);
        return s != null && s.active && (s.group == 0 || s.owner == a || g != null && g.members.contains(a)) ? s : null;
    }

    /** Records chunks a device now holds; a device holding them all is a source and counts as a download. */
    private void got(Device d, Share s, Collection<Chunk> cs) {
        Set<Chunk> held = s.got.get(d);
        if (held == null)
            s.got.put(d, held = new HashSet<>());
        held.addAll(cs);
        if (held.size() == s.chunks.size() && d != s.dev)
            s.done.add(d);
    }

    private void drop(Device d, Share s) {
        s.got.remove(d);
        for (Iterator<Chunk> i = d.pending.iterator(); i.hasNext();)
            if (i.next().share == s)
                i.remove();
        for (Iterator<Ticket> i = tickets.values().iterator(); i.hasNext();) {
            Ticket k = i.next();
            if (k.dev == d && k.chunk.share == s)
                i.remove();
        }
    }

    /** The ticket of a device for a chunk: 1002 cached on the proxy, 1003 a source will upload it, 3010 no source. */
    private Ticket ticket(Device me, Chunk c) {
        Ticket k = null;
        for (Ticket o : tickets.values())
            if (o.dev == me && o.chunk == c)
                k = o;
        if (k == null) {
            k = new Ticket();
            k.id = ++seq;
            k.dev = me;
            k.chunk = c;
            tickets.put(k.id, k);
        }
        k.src = c.data != null ? c.share.dev : null;
        if (c.data == null)
            for (Map.Entry<Device, Set<Chunk>> e : c.share.got.entrySet()) {
                Device o = e.getKey();
                if (o != me && sessions.containsKey(o.session) && e.getValue().size() == c.share.chunks.size() && (k.src == null || o == c.share.dev))
                    k.src = o;
            }
        k.code = c.data != null ? 1002 : k.src != null ? 1003 : 3010;
        if (k.code == 1003)
            k.src.pending.add(c);
        return k;
    }

    private String tickets(StringBuilder b, Device me, List<Chunk> l) {
        for (Chunk c : l)
            if (!c.share.got.getOrDefault(me, Collections.<Chunk>emptySet()).contains(c)) {
                Ticket k = ticket(me, c);
                // no source, no ticket: the client asks again (getChunks) for chunks left at -1
                b.append("<getChunksResponse>" + t("cid", c.id) + t("c", k.code) + "<ticket>" + t("id", k.code == 3010 ? -1 : k.id) + "</ticket><device>"
                        + t("id", k.src == null ? -1 : k.src.id) + "</device></getChunksResponse>");
            }
        return b + "</response>";
    }

    private static String share(Share s) {
        StringBuilder b = new StringBuilder("<response>" + t("code", 1000) + t("message", "ok") + "<mbit><share>" + t("id", s.id) + t("title", s.title)
                + t("description", s.desc) + "</share><file>" + t("id", s.fileId) + t("name", s.name) + t("type", s.type) + t("size", s.size) + t("checksum", s.sum));
        for (Chunk c : s.chunks)
            b.append(chunk(c));
        return b + "</file></mbit></response>";
    }

    private static String chunk(Chunk c) { return "<chunk>" + t("id", c.id) + t("checksum", c.sum) + "</chunk>"; }

    // The client always shows the last entry as an advertisement.
    private static String results(StringBuilder b, List<Share> l, int from, int to, String host) {
        b.append(t("totalSize", l.size()));
        for (int i = Math.max(from, 0); i < Math.min(to, l.size()); i++) {
            Share s = l.get(i);
            b.append("<share>" + t("id", s.id) + t("title", s.title) + t("description", s.desc) + "<file>" + t("id", s.fileId) + t("name", s.name)
                    + t("type", s.type) + t("size", s.size) + t("downloaderSize", s.done.size()) + t("seedSize", s.got.size()) + "</file></share>");
        }
        return b + "<adv>" + t("desc", l.size() + " shared files found") + t("url", "http://" + host + "/") + "</adv></response>";
    }

    private static String group(Group g) {
        StringBuilder b = new StringBuilder("<friendList className=\"com.n2n.mbit.group.PrivateGroup\">" + t("id", g.id) + t("name", g.name) + t("description", g.desc));
        for (Account a : g.members)
            b.append(user(a));
        return b + "</friendList>";
    }

    private static String user(Account a) {
        return "<user>" + t("id", a.id) + t("username", a.user) + t("firstName", a.first) + t("lastName", a.last) + t("address", address(a)) + "</user>";
    }

    private static String address(Account a) { return a.sip.isEmpty() ? a.msisdn : a.sip; }

    private static String simple(int code, String message) { return "<response>" + t("code", code) + t("message", message) + "</response>"; }

    private static String ps(int code, String caption) {
        return "<UploadChunkResponse>" + t("ProcessCode", code) + t("ProcessCaption", caption) + "</UploadChunkResponse>";
    }

    // ---- MC: pwi/*.do ----

    private String mc(String op, Map<String, String> q, Map<String, String[]> parts, String base) {
        Account a;
        Channel c = channels.get(lng(q.get("ChannelId")));
        List<Channel> l = new ArrayList<>();
        switch (op) {
        case "GetCategoryTree.do":
            return env(20000, "", category(0, "Root") + "\n");
        case "GetChannelsByCategoryId.do":
            long cat = lng(q.get("CategoryId"));
            boolean known = false;
            for (Category o : categories)
                known |= o.id == cat;
            if (!known)
                throw new Fail(40031, "Category not found");
            for (Channel o : channels.values())
                if (o.cat == cat)
                    l.add(o);
            int size = Math.max(1, (int) lng(q.get("PageSize"))), page = Math.max(1, (int) lng(q.get("PageNo")));
            int pages = Math.max(1, (l.size() + size - 1) / size);
            return env(20000, "", channelList(l.subList(Math.min((page - 1) * size, l.size()), Math.min(page * size, l.size())),
                    " PageNo=\"" + page + "\" PageSize=\"" + size + "\" TotalPageNo=\"" + pages + "\"", base));
        case "GetNewChannels.do":
            l.addAll(channels.values());
            Collections.reverse(l);
            return env(20000, "", channelList(l.subList(0, Math.min(20, l.size())), "", base));
        case "ResetPassword.do":
            if ((a = accounts.get(p(q, "Username"))) == null)
                throw new Fail(40101, "Username not found");
            SecureRandom r = new SecureRandom();
            StringBuilder pw = new StringBuilder();
            while (pw.length() < 8)
                pw.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(r.nextInt(32)));
            a.pass = pw.toString();
            mails.put(a.user, "To: " + a.email + "\nYour new password is " + pw);
            System.out.println("[MBitServer] mail " + mails.get(a.user));
            return env(20000, "", "");
        case "ChangePassword.do":
            q.put("Password", p(q, "CurrentPassword"));
            auth(q).pass = p(q, "NewPassword");
            return env(20000, "", "");
        }
        a = auth(q);
        switch (op) {
        case "AuthenticateUser.do":
            if (!channels.containsKey(a.channel) && "true".equals(q.get("AutoCreateChannel")))
                a.channel = channel(++seq, membersCategory, a.user + "'s channel", "Files published by " + a.user, "en", a.user, a).id;
            return env(20000, "", t("ChannelId", a.channel) + "\n");
        case "GetSubscribedChannelsByUsername.do":
            for (Channel o : channels.values())
                if (o.subs.contains(a))
                    l.add(o);
            return env(20000, "", channelList(l, "", base));
        case "RemoveItem.do":
            Item i = items.get(lng(q.get("ItemId")));
            if (i == null)
                throw new Fail(40036, "Item not found");
            if (i.ch.owner != a)
                throw new Fail(40037, "Not the owner of the channel");
            items.remove(i.id);
            return env(20000, "", "");
        }
        if (c == null)
            throw new Fail(40033, "Channel not found");
        switch (op) {
        case "SubscribeToChannel.do":
            if (!c.subs.add(a))
                throw new Fail(40038, "Already subscribed to " + c.title);
            return env(20000, "", "");
        case "UnsubscribeFromChannel.do":
            if (!c.subs.remove(a))
                throw new Fail(40039, "Not subscribed to " + c.title);
            return env(20000, "", "");
        case "GetChannelRssForSubscriber.do":
            return env(20000, "", t("HasSubscribed", c.subs.contains(a)) + "\n" + t("Result", rss(c, base)) + "\n");
        case "AddItem.do":
            if (c.owner != a)
                throw new Fail(40037, "Not the owner of the channel");
            String[] file = parts.get("ItmFile");
            Item i = new Item();
            i.id = ++seq;
            i.ch = c;
            i.name = find(file[0], "filename=\"([^\"]*)\"").replaceAll(".*/", "");
            i.type = find(file[0], "Content-Type: (\\S+)");
            i.title = p(q, "ItmTitle").isEmpty() ? i.name : p(q, "ItmTitle");
            i.desc = p(q, "ItmDescription");
            i.data = file[1].getBytes(ISO);
            items.put(i.id, i);
            sms(c);
            return env(20000, "", t("ItemId", i.id) + "\n");
        }
        throw new Fail(40001, "Invalid method " + op);
    }

    private Account auth(Map<String, String> q) {
        Account a = accounts.get(p(q, "Username"));
        if (a == null)
            throw new Fail(40101, "Username not found");
        if (!a.pass.equals(p(q, "Password")))
            throw new Fail(40102, "Password error");
        return a;
    }

    private Channel channel(long id, long cat, String title, String desc, String lang, String copy, Account owner) {
        Channel c = new Channel();
        c.id = id;
        c.cat = cat;
        c.title = title;
        c.desc = desc;
        c.lang = lang;
        c.copy = copy;
        c.owner = owner;
        channels.put(id, c);
        seq = Math.max(seq, id);
        return c;
    }

    /** Tells each subscriber of the channel, by the SMS stand-in's loopback, that it has a new item. */
    private void sms(Channel c) {
        byte[] text = ("sms://" + c.owner.msisdn + "\n" + c.id).getBytes(UTF8);
        int port = Integer.getInteger("sms.loopback.base", 40000) + 7500;
        try (DatagramSocket s = new DatagramSocket()) {
            for (int n = 0; n < c.subs.size(); n++)
                s.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            System.out.println("[MBitServer] sms: " + e);
        }
    }

    // CategoryParser counts events: one tag a line, one newline between tags.
    private String category(long id, String name) {
        StringBuilder kids = new StringBuilder();
        for (Category c : categories)
            if (c.parent == id)
                kids.append(category(c.id, c.name)).append('\n');
        long n = 0;
        for (Channel c : channels.values())
            if (c.cat == id)
                n++;
        return "<category>\n" + t("id", id) + "\n" + t("name", name) + "\n" + t("isleaf", id != 0 && kids.length() == 0) + "\n"
                + t("numofchannels", n) + "\n<childcategory>\n" + kids + "</childcategory>\n</category>";
    }

    private static String channelList(List<Channel> l, String attributes, String base) {
        StringBuilder b = new StringBuilder("<ChannelList" + attributes + ">\n");
        for (Channel c : l)
            b.append("<Channel>\n" + t("id", c.id) + "\n" + t("title", c.title) + "\n" + t("link", base + "ch/" + c.id) + "\n" + t("description", c.desc)
                    + "\n" + t("language", c.lang) + "\n" + t("copyright", c.copy) + "\n</Channel>\n");
        return b + "</ChannelList>\n";
    }

    /** A channel image named in the catalogue, found as the catalogue is: beside this class, else in stubs/mbitserver/. */
    private byte[] file(String name) throws IOException {
        boolean known = false;
        for (Channel c : channels.values())
            known |= name.equals(c.image);
        if (!known)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream i = resource(name)) {
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; )
                out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** A file kept beside this class: a resource, else in stubs/mbitserver/ from the project root. */
    private static InputStream resource(String name) throws IOException {
        InputStream in = MBitServer.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream("stubs/mbitserver/" + name);
    }

    private String rss(Channel c, String base) {
        StringBuilder b = new StringBuilder("<rss version=\"2.0\"><channel>" + t("title", c.title) + t("link", base + "ch/" + c.id)
                + t("description", c.desc) + "<image><url>" + base + "img/" + esc(c.image == null ? "noImage.gif" : c.image) + "</url></image>");
        for (Item i : items.values())
            if (i.ch == c) {
                String url = esc(base + "content/" + i.id + "/" + i.name);
                b.append("<item>" + t("title", i.title) + t("description", i.desc) + "<link>" + url + "</link><enclosure url=\"" + esc(base + "get/" + i.id + "/" + i.name) + "\" length=\""
                        + i.data.length + "\" type=\"" + esc(i.type) + "\"/><source url=\"" + esc(i.stream == null ? base + "ch/" + c.id : i.stream) + "\">" + esc(c.title) + "</source></item>");
            }
        return b + "</channel></rss>";
    }

    private static String env(int code, String error, String value) {
        return "<?xml version=\"1.0\"?>\n<Response>\n" + t("ResponseCode", code) + "\n" + t("ErrorMessage", error) + "\n<ResponseValue>\n" + value
                + "</ResponseValue>\n</Response>\n";
    }

    // ---- helpers ----

    private static String t(String tag, Object value) { return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">"; }

    /** XML text in ASCII: markup escaped, other characters as character references. */
    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : c > 126 ? "&#" + (int) c + ";" : String.valueOf(c));
        return b.toString();
    }

    private static String p(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }

    private static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String tag(String xml, String tag) {
        return find(xml, "<" + tag + ">(.*?)</" + tag + ">").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
        return m.find() ? m.group(1) : "";
    }

    /** Query or form fields, percent-decoded as ISO-8859-1 ('+' stays '+'); a repeated name joins its values with ','. */
    private static void params(String raw, Map<String, String> q) {
        if (raw != null)
            for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    String k = dec(e < 0 ? kv : kv.substring(0, e), ISO), v = e < 0 ? "" : dec(kv.substring(e + 1), ISO);
                    q.put(k, q.containsKey(k) ? q.get(k) + "," + v : v);
                }
            }
    }

    private static String dec(String s, Charset cs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && s.substring(i + 1, Math.min(i + 3, s.length())).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                b.write(s.charAt(i)); // a raw character stands for its low byte, as the client's encoder does
        }
        return new String(b.toByteArray(), cs);
    }

    /** Parts of a multipart body by field name: {part headers, content as ISO-8859-1 text}. */
    private static Map<String, String[]> multipart(byte[] body, String delimiter) {
        Map<String, String[]> parts = new HashMap<>();
        for (String part : new String(body, ISO).split(Pattern.quote(delimiter))) {
            int h = part.indexOf("\r\n\r\n");
            String name = find(part, "name=\"([^\"]*)\"");
            if (h >= 0 && !name.isEmpty())
                parts.put(name, new String[] {part.substring(0, h), part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())});
        }
        return parts;
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] d) {
        StringBuilder b = new StringBuilder();
        for (byte x : d)
            b.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return b.toString();
    }
}
