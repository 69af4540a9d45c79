/*
 * Stand-in for the Aliyun OSS service (the cloud can't be had): a small local HTTP server that
 * answers what the OSS client sends with an IP endpoint, path-style (/bucket/key): PUT stores an
 * object, GET reads one (404 NoSuchKey when missing), DELETE removes one, GET /bucket?prefix=
 * lists the keys under a prefix as ListBucketResult XML. Objects are files under root/bucket/key.
 * Signatures are not checked.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class OssServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;

    private OssServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oss-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static OssServer start(int port, File root) {
        try {
            OssServer oss = new OssServer(port, root);
            oss.server.start();
            return oss;
        } catch (IOException e) {
            throw new IllegalStateException("OSS server could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("OSS " + ex.getRequestMethod() + " " + ex.getRequestURI());
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            File bucketDir = new File(root, bucket);
            File file = new File(bucketDir, key);
            String method = ex.getRequestMethod();
            if (bucket.isEmpty() || key.contains("..")) {
                error(ex, 400, "InvalidArgument", "bad bucket or key: " + path);
            } else if (key.isEmpty() && "GET".equals(method)) {
                // Only the prefix parameter is used here. OSS also honours marker, max-keys and
                // delimiter: it pages its listing and groups keys under CommonPrefixes. This
                // server lists every matching key in one answer and reports IsTruncated as false.
                list(ex, bucket, bucketDir, query(ex.getRequestURI().getRawQuery()).getOrDefault("prefix", ""));
            } else if (key.isEmpty()) {
                // OSS creates a bucket on PUT and deletes it on DELETE. Here any method other than
                // GET on a bucket is refused with 405.
                error(ex, 405, "MethodNotAllowed", method + " on a bucket");
            } else if ("PUT".equals(method)) {
                file.getParentFile().mkdirs();
                try (InputStream in = ex.getRequestBody()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5(file) + "\"");
                send(ex, 200, new byte[0], null);
            } else if ("GET".equals(method)) {
                if (file.isFile()) {
                    // An object always comes back whole, as application/octet-stream. OSS returns
                    // the Content-Type given at upload and honours Range requests.
                    send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                } else {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                }
            } else if ("DELETE".equals(method)) {
                file.delete();
                ex.sendResponseHeaders(204, -1);
            } else {
                error(ex, 405, "MethodNotAllowed", method + " on an object");
            }
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, String bucket, File bucketDir, String prefix) throws IOException {
        List<String[]> objects = new ArrayList<>();
        // A bucket with no directory lists as empty here, where OSS answers 404 NoSuchBucket.
        if (bucketDir.isDirectory()) {
            Path base = bucketDir.toPath();
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(Files::isRegularFile).forEach(p -> {
                    String key = base.relativize(p).toString().replace(File.separatorChar, '/');
                    if (key.startsWith(prefix)) {
                        objects.add(new String[]{key, String.valueOf(p.toFile().length())});
                    }
                });
            }
        }
        Collections.sort(objects, (a, b) -> a[0].compareTo(b[0]));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>")
                .append("<Name>").append(escape(bucket)).append("</Name>")
                .append("<Prefix>").append(escape(prefix)).append("</Prefix>")
                .append("<Marker></Marker><MaxKeys>").append(Math.max(objects.size(), 100)).append("</MaxKeys>")
                .append("<IsTruncated>false</IsTruncated>");
        for (String[] o : objects) {
            xml.append("<Contents><Key>").append(escape(o[0])).append("</Key><Size>").append(o[1])
                    .append("</Size><StorageClass>Standard</StorageClass></Contents>");
        }
        xml.append("</ListBucketResult>");
        send(ex, 200, xml.toString().getBytes(StandardCharsets.UTF_8), "application/xml");
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message><RequestId>local</RequestId><HostId>127.0.0.1</HostId></Error>";
        send(ex, status, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", "local");
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
