// Stand-in for the document management server that checkinprocess.jsp checks documents in to
// through WFDms. It answers only the two calls that WFDms makes, CheckInNewVersion and
// ChangeDocumentProperty, as XML over HTTP, and holds in memory the documents seeded from
// documents.csv beside it, with the content last checked in.
// Start it from the project's root: java stubs/dms/DmsServer.java [port]
// The port is 8081 by default, that of DMSServerURL in wdconfig.properties.
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DmsServer {

    // the documents by DocumentIndex, each a map of its properties by tag
    private static final Map<String, Map<String, String>> documents = new HashMap<>();
    private static final Map<String, byte[]> contents = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        List<String> lines = Files.readAllLines(Paths.get("stubs/dms/documents.csv"), StandardCharsets.UTF_8);
        String[] tags = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> document = new LinkedHashMap<>();
            for (int i = 0; i < tags.length; i++) document.put(tags[i], values[i]);
            documents.put(document.get("DocumentIndex"), document);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/dms", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
                answer = answer(request).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                answer = output("Request", "<Status>-1</Status><Error>" + escape(e.toString()) + "</Error>")
                    .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Document server stand-in at http://localhost:" + port + "/dms");
    }

    private static synchronized String answer(Element request) {
        String option = text(request, "Option");
        if (!"CheckInNewVersion".equals(option) && !"ChangeDocumentProperty".equals(option))
            return output("Request", "<Status>-1</Status><Error>Unknown option " + escape(option) + "</Error>");
        Element sent = (Element) request.getElementsByTagName("Document").item(0);
        String index = sent == null ? null : text(sent, "DocumentIndex");
        Map<String, String> document = documents.get(index);
        if (document == null)
            return output(option, "<Status>-1</Status><Error>No document " + escape(index) + "</Error>");
        // every property sent is kept, the comment among them
        for (Node n = sent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !n.getNodeName().equals("DocumentIndex"))
                document.put(n.getNodeName(), n.getTextContent());
        }
        if (option.equals("ChangeDocumentProperty"))
            return output(option, "<Status>0</Status>" + properties(document));

        byte[] content = Base64.getDecoder().decode(text(request, "Content"));
        contents.put(index, content);
        String fileName = text(request, "FileName");
        String[] version = document.get("DocumentVersionNo").split("\\.");
        document.put("DocumentVersionNo", version[0] + "." + (Integer.parseInt(version[1]) + 1));
        document.put("VersionFlag", "Y");
        document.put("DocumentSize", String.valueOf(content.length));
        document.put("DocumentType", fileName.substring(fileName.lastIndexOf('.') + 1));
        document.put("AccessDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        document.put("CheckoutStatus", "N");
        document.put("CheckoutBy", "");
        return output(option, "<Status>0</Status><Documents>" + properties(document)
            + "</Documents><FailedDocuments></FailedDocuments>");
    }

    private static String properties(Map<String, String> document) {
        StringBuilder sb = new StringBuilder("<Document>");
        for (Map.Entry<String, String> e : document.entrySet())
            sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        return sb.append("</Document>").toString();
    }

    private static String output(String option, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + option + "_Output><Option>" + option + "</Option>"
            + body + "</" + option + "_Output>";
    }

    private static String text(Element parent, String tag) {
        Node n = parent.getElementsByTagName(tag).item(0);
        return n == null ? null : n.getTextContent();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
