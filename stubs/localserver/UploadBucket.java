package localserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

/**
 * Working replacement for the avatar upload bucket (stand-in; not the real storage service): a TLS
 * socket server that takes a browser-style multipart POST, checks its upload policy, stores the
 * file under its key and answers, keeping the connection open when the request asks for it; a GET
 * of a stored key serves the file.
 */
public final class UploadBucket {

    private final ServerSocket _serverSocket;
    private final File _folder;
    private final Predicate<Map<String, String>> _policyCheck;

    UploadBucket(SSLContext sslContext, File folder, Predicate<Map<String, String>> policyCheck) throws IOException {
        _folder = folder;
        _policyCheck = policyCheck;
        _serverSocket = sslContext.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        }, "upload-bucket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The bucket's address, host and port: what the app's upload setting takes.
     */
    public String getUrl() {
        return "https://localhost:" + _serverSocket.getLocalPort();
    }

    void close() throws IOException {
        _serverSocket.close();
    }

    private void acceptConnections() {
        while (!_serverSocket.isClosed()) {
            try {
                final Socket socket = _serverSocket.accept();
                Thread connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveConnection(socket);
                    }
                }, "upload-bucket-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // the bucket was closed
            }
        }
    }

    /**
     * Serves one connection's requests until the client closes it, a request does not ask to keep
     * it alive, or it stays idle for a minute, as a web server does.
     */
    private void serveConnection(Socket socket) {
        try (Socket open = socket) {
            open.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(open.getInputStream());
            while (serve(in, open.getOutputStream())) {
                // the client asked to keep the connection for its next request
            }
        } catch (IOException e) {
            // a broken or idle connection ends only that connection
        }
    }

    /**
     * Answers one request; returns whether its Connection header asked to keep the connection
     * alive. A connection closed before a request is not answered.
     */
    private boolean serve(InputStream in, OutputStream out) throws IOException {
        String firstLine = readLine(in);
        if (firstLine.isEmpty()) {
            return false;
        }
        String[] requestLine = firstLine.split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        // Header lines may end in a bare LF, as the app writes them.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        boolean keepAlive = "keep-alive".equalsIgnoreCase(headers.get("connection"));
        String path = requestLine.length > 1 ? requestLine[1] : "/";
        if ("GET".equals(requestLine[0])) {
            File file = new File(_folder, path.substring(1));
            if (path.contains("..") || !file.isFile()) {
                respond(out, "404 Not Found", "text/plain", "no such key".getBytes(StandardCharsets.US_ASCII), keepAlive);
            } else {
                respond(out, "200 OK", "image/jpeg", Files.readAllBytes(file.toPath()), keepAlive);
            }
        } else if ("POST".equals(requestLine[0]) && headers.containsKey("content-length")) {
            byte[] body = in.readNBytes(Integer.parseInt(headers.get("content-length")));
            String contentType = headers.getOrDefault("content-type", "");
            Map<String, String> fields = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            String key = fields.get("key");
            if (key == null || fields.get("file") == null || key.contains("..") || !_policyCheck.test(fields)) {
                respond(out, "403 Forbidden", "text/plain", "upload refused".getBytes(StandardCharsets.US_ASCII), keepAlive);
            } else {
                File file = new File(_folder, key);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
                respond(out, "204 No Content", "text/plain", new byte[0], keepAlive);
            }
        } else {
            respond(out, "400 Bad Request", "text/plain", new byte[0], keepAlive);
        }
        return keepAlive;
    }

    /**
     * Form fields by name; the file part's bytes are kept one char per byte.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            line.write(b);
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void respond(OutputStream out, String status, String contentType, byte[] body, boolean keepAlive) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
