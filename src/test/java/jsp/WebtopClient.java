/*
 * Starts embedded Tomcat serving src/main/webapp at /webtop, once per JVM on a free port, and
 * sends it requests. Each instance keeps the session cookie it is given, so two instances act as
 * two separate browser sessions. get and both post methods open a connection through open, which
 * adds the cookie, write their request, and then call read. read records the status and any new
 * cookie before returning the body.
 */
package jsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;

/**
 * Serves src/main/webapp at /webtop in embedded Tomcat, started once for all tests, and asks for
 * its pages as one browser session does, keeping the session cookie.
 */
class WebtopClient {

    /**
     * Zero means Tomcat has not been started yet; the field is shared by all instances and guarded
     * by the class lock.
     */
    private static int port;
    private String cookie;
    int status;

    WebtopClient() throws Exception {
        // The lock makes concurrent constructors start Tomcat only once.
        synchronized (WebtopClient.class) {
            if (port == 0) {
                Tomcat tomcat = new Tomcat();
                // Tomcat's working files go under target/tomcat, relative to the working
                // directory.
                tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
                // Port 0 lets the system choose a free port; the real port is read back after
                // start.
                tomcat.setPort(0);
                // This call creates the default HTTP connector, which must exist before start for
                // Tomcat to listen at all.
                tomcat.getConnector();
                tomcat.addWebapp("/webtop", new File("src/main/webapp").getAbsolutePath());
                tomcat.start();
                port = tomcat.getConnector().getLocalPort();
            }
        }
    }

    // GETs the page; headers are given as name, value, name, value ...
    String get(String path, String... headers) throws IOException {
        HttpURLConnection conn = open(path);
        // Headers come in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) conn.setRequestProperty(headers[i], headers[i + 1]);
        return read(conn);
    }

    // POSTs multipart/form-data with the fields (name, value, ...) and one file.
    String post(String path, String fileName, byte[] content, String... fields) throws IOException {
        HttpURLConnection conn = open(path);
        // The boundary uses the time in nanoseconds so it is unlikely to occur in the content; the
        // content is not checked for it.
        String boundary = "----webtop" + System.nanoTime();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The file part is always sent, even with an empty file name or empty content, which the
        // tests of missing files rely on.
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
            .append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            // The closing boundary ends in "--", which marks the end of the multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    // POSTs the form fields, already URL-encoded, as application/x-www-form-urlencoded.
    String post(String path, String form) throws IOException {
        HttpURLConnection conn = open(path);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            // The form must already be URL-encoded. Any character that is not ASCII would become
            // '?' under US_ASCII.
            out.write(form.getBytes(StandardCharsets.US_ASCII));
        }
        return read(conn);
    }

    private HttpURLConnection open(String path) throws IOException {
        // path must begin with '/', as in "/custom.jsp".
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/webtop" + path).openConnection();
        // From the second request on, the saved cookie keeps the same server session.
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        return conn;
    }

    private String read(HttpURLConnection conn) throws IOException {
        status = conn.getResponseCode();
        // getHeaderField gives only the last Set-Cookie value, and only its part before the first
        // ';' is kept: "JSESSIONID=AB12; Path=/webtop; HttpOnly" gives "JSESSIONID=AB12".
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For a status of 400 or more, getInputStream throws, so the error page is read from
        // getErrorStream instead.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
        }
        // The body is decoded as UTF-8 whatever charset the page declares.
        return body.toString("UTF-8");
    }
}
