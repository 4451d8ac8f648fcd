/*
 * OssServer: a stand-in for Alibaba Cloud OSS (object storage), for tests and for the start command of the app
 * against local servers. It lists a bucket by prefix, stores uploads, and serves objects by signed URL, from a
 * folder of sample files, stubs/server/oss/<bucket>/<key> under the working directory (the repo root). Uploads
 * go to a fresh temp directory (never the repo), are listed and served like samples, readable by tests through
 * object(), and deleted by stop().
 *
 * It answers what the app's SDK (oss-android-sdk 2.9.21, signature V1) sends to an IP endpoint, path-style:
 * ListObjects (GET /<bucket>?prefix=&max-keys=..., all keys under the prefix, recursively), PutObject (PUT
 * /<bucket>/<key>) and GET/HEAD of an object, each signed with the key pair in stubs/server/data/oss.properties
 * by an "Authorization: OSS <id>:<signature>" header or as a signed URL (Expires, OSSAccessKeyId, Signature).
 * A bad signature gets 403 SignatureDoesNotMatch as from OSS; setFailing(true) makes every request answer 500.
 *
 * Limits: the JDK server capitalizes header names ("Etag", "X-oss-hash-crc64ecma") and the SDK reads them by
 * exact or lower-case name only, so PutObjectResult's ETag, request id and server CRC are null and the SDK skips
 * (does not fail) its CRC-64 check: compare uploads by object(). On a device the endpoint must be an IP (10.0.2.2
 * from the emulator), else the SDK takes the host for a custom domain and leaves the bucket out of the path.
 * Non-ASCII sample names need a UTF-8 JVM (sun.jnu.encoding, e.g. LANG=C.UTF-8).
 *
 * Run: java -cp <test-classes> stubs.OssServer [port]   (default port 8791; prints the endpoint)
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OssServer {
    public static final Path SAMPLES = Path.of("stubs/server/oss");
    public static final Path KEYS = Path.of("stubs/server/data/oss.properties");
    public static final int DEFAULT_PORT = 8791;

    /** Query parameters that belong to the signed resource (the SDK's SignParameters list). */
    private static final Set<String> SUB_RESOURCES = Set.of("acl", "uploads", "location", "cors", "logging",
            "website", "referer", "lifecycle", "delete", "append", "uploadId", "partNumber", "security-token",
            "position", "response-cache-control", "response-content-disposition", "response-content-encoding",
            "response-content-language", "response-content-type", "response-expires", "x-oss-process",
            "sequential", "symlink", "restore", "tagging", "objectMeta", "bucketInfo");
    private static final Map<String, String> TYPES = Map.of("flv", "video/x-flv", "mp4", "video/mp4",
            "m3u8", "application/x-mpegURL", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "gif", "image/gif", "webp", "image/webp", "txt", "text/plain", "json", "application/json");
    private static final DateTimeFormatter RFC822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO8601 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String OWNER = "<Owner><ID>1000000000000000</ID><DisplayName>owner</DisplayName></Owner>";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final String accessKeyId, accessKeySecret;
    private volatile boolean failing;

    private OssServer(int port) throws IOException {
        Properties keys = new Properties();
        try (Reader r = Files.newBufferedReader(KEYS, StandardCharsets.UTF_8)) {
            keys.load(r);
        }
        accessKeyId = keys.getProperty("accessKeyId", "").trim();
        accessKeySecret = keys.getProperty("accessKeySecret", "").trim();
        if (accessKeyId.isEmpty() || accessKeySecret.isEmpty()) {
            throw new IllegalStateException(KEYS.toAbsolutePath() + " must set accessKeyId and accessKeySecret");
        }
        uploads = Files.createTempDirectory("oss-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static OssServer start(int port) {
        try {
            return new OssServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the OSS stand-in on 127.0.0.1:" + port, e);
        }
    }

    /** The OSS endpoint for the app: "http://127.0.0.1:<port>". */
    public String endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops the server and deletes the uploads. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { // best-effort cleanup of a temp directory
        }
    }

    /** While on, every request answers 500 InternalError (the SDK retries as configured, then fails). */
    public void setFailing(boolean on) {
        failing = on;
    }

    /** The bytes a GET of bucket/key answers (an upload, else a sample file), or null if there is none. */
    public byte[] object(String bucket, String key) {
        try {
            Path p = find(bucket, key);
            return p == null ? null : Files.readAllBytes(p);
        } catch (IOException | OssError e) {
            return null;
        }
    }

    /** The keys uploaded to the bucket since start, sorted. */
    public List<String> uploadedKeys(String bucket) {
        try {
            return new ArrayList<>(walk(uploads.resolve(bucket), new TreeMap<>()).keySet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            String requestId = String.format("%08X%016X", random.nextInt(), random.nextLong());
            Headers out = ex.getResponseHeaders();
            out.set("Server", "AliyunOSS");
            out.set("Date", RFC822.format(Instant.now()));
            out.set("x-oss-request-id", requestId);
            try {
                if (failing) throw new OssError(500, "InternalError", "We encountered an internal error. Please try again.");
                String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                int slash = path.indexOf('/', 1);
                String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
                String key = slash < 0 ? "" : path.substring(slash + 1);
                if (!bucket.matches("[a-z0-9][a-z0-9-]{1,61}[a-z0-9]")) {
                    throw new OssError(400, "InvalidBucketName", "The specified bucket is not valid.");
                }
                authorize(ex, "/" + bucket + "/" + key, query); // a bucket's resource is "/<bucket>/"
                if (method.equals("GET") && key.isEmpty()) list(ex, bucket, query);
                else if ((method.equals("GET") || method.equals("HEAD")) && !key.isEmpty()) get(ex, bucket, key);
                else if (method.equals("PUT") && !key.isEmpty()) put(ex, bucket, key);
                else throw new OssError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            } catch (OssError e) {
                error(ex, e, requestId);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                error(ex, new OssError(500, "InternalError", String.valueOf(e)), requestId);
            }
        }
    }

    /** Checks the V1 signature of the Authorization header or of a signed URL: base64 HMAC-SHA1(secret, VERB\n
     *  Content-MD5\nContent-Type\nDate-or-Expires\n[x-oss-name:value\n...]/bucket/key[?sub-resources]). */
    private void authorize(HttpExchange ex, String resource, Map<String, String> query) throws OssError {
        Headers in = ex.getRequestHeaders();
        String id, signature, date;
        if (query.containsKey("Signature")) {
            id = query.get("OSSAccessKeyId");
            signature = query.get("Signature");
            date = query.getOrDefault("Expires", "");
            if (!date.matches("\\d{1,18}")) throw new OssError(403, "AccessDenied", "Invalid Expires: " + date);
            if (Long.parseLong(date) < Instant.now().getEpochSecond()) {
                throw new OssError(403, "AccessDenied", "Request has expired.");
            }
        } else {
            String auth = in.getFirst("Authorization");
            int colon = auth == null ? -1 : auth.indexOf(':');
            if (colon < 0 || !auth.startsWith("OSS ")) {
                throw new OssError(403, "AccessDenied", "Missing or unsupported Authorization header.");
            }
            id = auth.substring(4, colon).trim();
            signature = auth.substring(colon + 1).trim();
            date = in.getFirst("Date");
        }
        if (!accessKeyId.equals(id)) {
            throw new OssError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
        }
        StringBuilder toSign = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String v : new String[] {in.getFirst("Content-MD5"), in.getFirst("Content-Type"), date}) {
            toSign.append(v == null ? "" : v.trim()).append('\n');
        }
        in.keySet().stream().map(n -> n.toLowerCase(Locale.ROOT)).filter(n -> n.startsWith("x-oss-")).sorted()
                .forEach(n -> toSign.append(n).append(':').append(in.getFirst(n).trim()).append('\n'));
        toSign.append(resource);
        char sep = '?';
        for (Map.Entry<String, String> p : query.entrySet()) { // a TreeMap: sorted by name
            if (!SUB_RESOURCES.contains(p.getKey())) continue;
            toSign.append(sep).append(p.getKey()).append(p.getValue().isBlank() ? "" : "=" + p.getValue());
            sep = '&';
        }
        byte[] mac = digest(toSign.toString().getBytes(StandardCharsets.UTF_8), accessKeySecret);
        byte[] expected = Base64.getEncoder().encode(mac);
        if (signature == null || !MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8))) {
            throw new OssError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match"
                    + " the signature you provided. Check your key and signing method.", toSign.toString());
        }
    }

    /** ListBucketResult of the keys after marker that start with prefix, in key order (grouped if a delimiter). */
    private void list(HttpExchange ex, String bucket, Map<String, String> q) throws IOException, OssError {
        String prefix = q.getOrDefault("prefix", ""), marker = q.getOrDefault("marker", "");
        String delimiter = q.getOrDefault("delimiter", ""), maxParam = q.getOrDefault("max-keys", "100");
        int maxKeys = maxParam.matches("\\d{1,4}") ? Integer.parseInt(maxParam) : -1, count = 0;
        if (maxKeys < 0 || maxKeys > 1000) throw new OssError(400, "InvalidArgument", "max-keys must be between 0 and 1000.");
        boolean truncated = false;
        var objects = walk(uploads.resolve(bucket), walk(SAMPLES.resolve(bucket), new TreeMap<>()));
        StringBuilder items = new StringBuilder();
        String lastPrefix = null, next = null;
        for (Map.Entry<String, Path> e : objects.tailMap(marker, false).entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(prefix)) continue;
            int d = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = d < 0 ? null : key.substring(0, d + delimiter.length());
            if (common != null && (common.equals(lastPrefix) || common.compareTo(marker) <= 0)) continue;
            if (count++ == maxKeys) {
                truncated = true;
                break;
            }
            if (common != null) {
                lastPrefix = next = common;
                items.append("<CommonPrefixes><Prefix>").append(xml(common)).append("</Prefix></CommonPrefixes>\n");
            } else {
                next = key;
                byte[] data = Files.readAllBytes(e.getValue());
                items.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                        .append(ISO8601.format(Files.getLastModifiedTime(e.getValue()).toInstant()))
                        .append("</LastModified><ETag>").append(xml(etag(data)))
                        .append("</ETag><Type>Normal</Type><Size>").append(data.length)
                        .append("</Size><StorageClass>Standard</StorageClass>").append(OWNER).append("</Contents>\n");
            }
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>\n<Name>" + bucket + "</Name>\n"
                + "<Prefix>" + xml(prefix) + "</Prefix>\n<Marker>" + xml(marker) + "</Marker>\n"
                + "<MaxKeys>" + maxKeys + "</MaxKeys>\n<Delimiter>" + xml(delimiter) + "</Delimiter>\n"
                + "<IsTruncated>" + truncated + "</IsTruncated>\n"
                + (truncated && next != null ? "<NextMarker>" + xml(next) + "</NextMarker>\n" : "")
                + items + "</ListBucketResult>\n";
        send(ex, 200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String bucket, String key) throws IOException, OssError {
        Path file = find(bucket, key);
        if (file == null) throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        byte[] data = Files.readAllBytes(file);
        Headers out = objectHeaders(ex, data);
        out.set("Last-Modified", RFC822.format(Files.getLastModifiedTime(file).toInstant()));
        out.set("x-oss-object-type", "Normal");
        out.set("x-oss-storage-class", "Standard");
        String extension = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(ex, 200, TYPES.getOrDefault(extension, "application/octet-stream"), data);
    }

    private void put(HttpExchange ex, String bucket, String key) throws IOException, OssError {
        Path target = resolve(uploads, bucket, key);
        byte[] data = ex.getRequestBody().readAllBytes();
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5"); // the SDK sends none; checked if given
        if (md5 != null && !md5.trim().equals(Base64.getEncoder().encodeToString(digest(data, null)))) {
            throw new OssError(400, "InvalidDigest", "The Content-MD5 you specified was invalid.");
        }
        Files.createDirectories(target.getParent());
        Files.write(target, data);
        objectHeaders(ex, data);
        send(ex, 200, null, new byte[0]);
    }

    private static Headers objectHeaders(HttpExchange ex, byte[] data) {
        Headers out = ex.getResponseHeaders();
        out.set("ETag", etag(data));
        out.set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        return out;
    }

    /** An uploaded object, else a sample file, else null. */
    private Path find(String bucket, String key) throws OssError {
        for (Path base : List.of(uploads, SAMPLES)) {
            Path p = resolve(base, bucket, key);
            if (Files.isRegularFile(p)) return p;
        }
        return null;
    }

    private static Path resolve(Path base, String bucket, String key) throws OssError {
        Path dir = base.resolve(bucket).normalize(), p = dir.resolve(key).normalize();
        if (!p.startsWith(dir) || p.equals(dir)) {
            throw new OssError(400, "InvalidObjectName", "The specified object is not valid.");
        }
        return p;
    }

    /** Adds every file under dir, keyed by its "/"-separated path relative to dir (later calls win). */
    private static TreeMap<String, Path> walk(Path dir, TreeMap<String, Path> into) throws IOException {
        if (!Files.isDirectory(dir)) return into;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).forEach(p -> into.put(dir.relativize(p).toString().replace('\\', '/'), p));
        }
        return into;
    }

    /** OSS's x-oss-hash-crc64ecma: CRC-64/ECMA-182 reflected (CRC-64/XZ: poly 0xC96C5795D7870F42, init/xorout ~0). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    /** As OSS: the quoted upper-case hex MD5 of the content. */
    private static String etag(byte[] data) {
        return "\"" + HexFormat.of().withUpperCase().formatHex(digest(data, null)) + "\"";
    }

    /** The MD5 of data, or with a key its HMAC-SHA1. */
    private static byte[] digest(byte[] data, String hmacKey) {
        try {
            if (hmacKey == null) return MessageDigest.getInstance("MD5").digest(data);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decoded query parameters, sorted by name (the SDK encodes spaces as %20 and "+" as %2B). */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static void error(HttpExchange ex, OssError e, String requestId) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + e.code + "</Code>\n"
                + "  <Message>" + xml(e.getMessage()) + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n"
                + "  <HostId>127.0.0.1</HostId>\n"
                + (e.stringToSign == null ? "" : "  <StringToSign>" + xml(e.stringToSign) + "</StringToSign>\n")
                + "</Error>\n";
        send(ex, e.status, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    /** An OSS error answer: HTTP status, OSS error code and message (and the string to sign, for 403s). */
    private static final class OssError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code, stringToSign;
        OssError(int status, String code, String message, String... stringToSign) {
            super(message, null, false, false);
            this.status = status;
            this.code = code;
            this.stringToSign = stringToSign.length > 0 ? stringToSign[0] : null;
        }
    }

    public static void main(String[] args) {
        OssServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("OSS stand-in running at " + server.endpoint()); // runs until killed
    }
}
