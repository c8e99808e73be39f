/*
 * Stand-in for the OSS storage service (it can't be had here): a small local HTTP server that the
 * real OSS Android SDK talks to, serving only what AliyunOSSModule asks for. A bucket is a folder
 * under the root folder. A put stores the object's bytes under <root>/<bucket>/<key> and answers
 * its ETag and a request id; a get of ?bucketInfo answers the bucket's info; whatever it cannot
 * serve (a bucket it lacks, any other request) gets the service's error XML.
 * By hand: java -cp target/classes ossserver.OssServer <root folder> [port]
 */
package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class OssServer implements AutoCloseable {
    private final Path root;
    private final HttpServer server;

    /** Serves root on 127.0.0.1; port 0 takes a free one. */
    public OssServer(Path root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to give the SDK. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("OSS stand-in at " + server.endpoint() + " serving " + args[0]);
    }

    /**
     * Signed and unsigned requests are handled alike here, since the Authorization header is never
     * read, whereas OSS rejects a request to a private bucket whose signature is missing or does
     * not match.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        try (InputStream body = exchange.getRequestBody()) {
            // Path style: /<bucket>/<key>; virtual-host style: <bucket>.<endpoint host>/<key>.
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String bucket;
            String key;
            if (host != null && !host.startsWith("127.0.0.1") && host.contains(".")) {
                bucket = host.substring(0, host.indexOf('.'));
                key = path;
            } else {
                int slash = path.indexOf('/');
                bucket = slash < 0 ? path : path.substring(0, slash);
                key = slash < 0 ? "" : path.substring(slash + 1);
            }
            Path bucketDir = root.resolve(bucket).normalize();
            String query = exchange.getRequestURI().getRawQuery();
            if (bucket.isEmpty() || !bucketDir.startsWith(root) || !Files.isDirectory(bucketDir)) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId, bucket);
            } else if ("PUT".equals(exchange.getRequestMethod()) && !key.isEmpty() && query == null) {
                Path object = bucketDir.resolve(key).normalize();
                if (!object.startsWith(bucketDir)) {
                    error(exchange, 400, "InvalidObjectName", "The object name is not valid.", requestId, bucket);
                    return;
                }
                // The body is stored as sent: a Content-MD5 header is not compared with the bytes,
                // whereas OSS refuses a put whose body does not match that header.
                byte[] bytes = body.readAllBytes();
                Files.createDirectories(object.getParent());
                Files.write(object, bytes);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && key.isEmpty() && "bucketInfo".equals(query)) {
                send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BucketInfo><Bucket>"
                    + "<CreationDate>" + Files.getLastModifiedTime(bucketDir) + "</CreationDate>"
                    + "<ExtranetEndpoint>127.0.0.1</ExtranetEndpoint><IntranetEndpoint>127.0.0.1</IntranetEndpoint>"
                    + "<Location>local</Location><Name>" + bucket + "</Name>"
                    + "<Owner><DisplayName>local</DisplayName><ID>local</ID></Owner>"
                    + "<AccessControlList><Grant>private</Grant></AccessControlList>"
                    + "<StorageClass>Standard</StorageClass></Bucket></BucketInfo>");
            } else {
                error(exchange, 501, "NotImplemented", "The stand-in does not serve this request.", requestId, bucket);
            }
        } finally {
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String requestId, String bucket)
            throws IOException {
        send(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code>"
            + "<Message>" + message + "</Message><RequestId>" + requestId + "</RequestId>"
            + "<HostId>127.0.0.1</HostId><BucketName>" + bucket + "</BucketName></Error>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
