/*
 * Tests the check-in page against a separate DmsServer process. The process is launched once for
 * the class on the port of DMSServerURL, polled until it accepts connections, and destroyed after
 * the last test. Each test posts a multipart form to checkinprocess.jsp through its own
 * WebtopClient and searches the page for script lines. The server keeps its documents for the
 * whole class, so each document number is checked in by only one test; this keeps the asserted
 * version numbers independent of test order.
 */
package jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newgen.wfdesktop.util.WFConfiguration;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Check-in of a new document version through checkinprocess.jsp, against the document server
 * stand-in started as the README starts it, on the port of the configured DMSServerURL.
 */
public class CheckinProcessTest {

    private static Process dmsServer;
    private final WebtopClient client;

    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh client, which
     * has its own cookie and therefore its own session.
     */
    public CheckinProcessTest() throws Exception {
        client = new WebtopClient();
    }

    @BeforeClass
    public static void startDmsServer() throws Exception {
        // The port must be written in DMSServerURL, since getPort gives -1 when the URL has none.
        int port = new URL(WFConfiguration.getConfValue("DMSServerURL")).getPort();
        // This runs the stub's source file with the running JVM's java launcher. The path is
        // relative, so the tests must run from the project root; inheritIO puts the server's
        // output in the test log.
        dmsServer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "stubs/dms/DmsServer.java", String.valueOf(port)).inheritIO().start();
        // Each attempt that fails sleeps 100 ms. The last error is rethrown at once if the process
        // has died, or on attempt 301, after about 30 s of sleeping.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (java.io.IOException e) {
                if (i == 300 || !dmsServer.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopDmsServer() {
        // destroy asks the process to end and does not wait for it.
        dmsServer.destroy();
    }

    /**
     * Only the document number, file name and content vary between tests; DocName, ISIndex,
     * VersionComments and AttachmentIndex are the same in every request.
     */
    private String checkIn(String docId, String fileName, String content) throws Exception {
        return client.post("/checkinprocess.jsp", fileName, content.getBytes(StandardCharsets.UTF_8),
            "DocId", docId, "DocName", "Invoice", "ISIndex", "26#1", "VersionComments", "second pass",
            "AttachmentIndex", "3");
    }

    @Test
    public void checkInRaisesVersionEachTime() throws Exception {
        // The expected type is the text after the file name's last dot ("txt"). The expected
        // comment is the text before its first dot ("scan").
        String page = checkIn("102", "scan.notes.txt", "Invoice 4711, paid");
        assertEquals(200, client.status);
        assertTrue(page.contains("var attachmentIndex=\"3\";"));
        assertTrue(page.contains("var index=\"102\";"));
        assertTrue(page.contains("var isindex=\"26#1\";"));
        assertTrue(page.contains("var version_no=\"1.1\";"));
        assertTrue(page.contains("var document_type=\"txt\";"));
        assertTrue(page.contains("var checkout_status=\"N\";"));
        assertTrue(page.contains("var comment = \"scan\";"));
        assertTrue(page.contains("refreshRightTopCombo('102', findDocType('Invoice'))"));
        assertTrue(page.contains("window.top.close();"));

        // A second check-in of the same document must raise the minor version by one, from 1.1 to
        // 1.2, because the server keeps its state between requests.
        page = checkIn("102", "reply.doc", "second");
        assertTrue(page.contains("var version_no=\"1.2\";"));
        assertTrue(page.contains("var document_type=\"doc\";"));
        assertTrue(page.contains("var comment = \"reply\";"));
    }

    @Test
    public void quotedDocumentNameStaysOneScriptString() throws Exception {
        String page = checkIn("104", "reply.txt", "text");
        // The Java literal means the page must hold var name="Letter \"urgent\""; with the quotes
        // backslash-escaped. The name differs from the posted DocName "Invoice".
        assertTrue(page.contains("var name=\"Letter \\\"urgent\\\"\";"));
    }

    @Test
    public void missingOrEmptyFileGivesAlert() throws Exception {
        // An empty file name gives the not-found alert, and an empty file with a name gives a
        // message naming it. Neither case may reach the check-in output, which holds version_no.
        String page = checkIn("103", "", "");
        assertTrue(page.contains("alert(ALERT_FILE_NOT_FOUND);"));
        assertFalse(page.contains("version_no"));

        page = checkIn("103", "blank.txt", "");
        assertTrue(page.contains("msg = msg.replace(a,'blank.txt');"));
        assertFalse(page.contains("version_no"));
    }

    @Test
    public void failedCheckInShowsErrorPage() throws Exception {
        // The server does not know document 999 and answers with Status -1. The page must then
        // fail with 500 and show that error code and text.
        String page = checkIn("999", "notes.txt", "text");
        assertEquals(500, client.status);
        assertTrue(page.contains("<p>Error -1</p>"));
        assertTrue(page.contains("No document 999"));

        // A plain GET carries no multipart body, which must give upload error 4016.
        page = client.get("/checkinprocess.jsp");
        assertEquals(500, client.status);
        assertTrue(page.contains("Error 4016: The file could not be uploaded."));
        assertTrue(page.contains("multipart/form-data"));
    }
}
