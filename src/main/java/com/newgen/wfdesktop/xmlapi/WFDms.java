/*
 * Builds XML requests for two calls of the document server and posts them over HTTP. Each value
 * goes through appendTag, which escapes it and leaves out nulls; the request is then handed to
 * execute. execute posts the request to the DMSServerURL setting and returns the server's answer
 * as raw text. For a check-in, the caller first builds the document part with
 * getCheckinCheckoutIndexList and passes that text to CheckInNewVersion, which inserts it as is.
 * No state is shared between calls, and each call opens its own connection.
 */
package com.newgen.wfdesktop.xmlapi;

import com.newgen.wfdesktop.util.WFConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import javax.servlet.http.HttpSession;

/**
 * Calls of the document management server. Requests and answers are XML over HTTP, posted to the
 * address of the DMSServerURL setting; an answer's Status is 0 on success, and anything else comes
 * with an Error text.
 */
public class WFDms {

    // The document part of a check-in request; null arguments are left out.
    public static String getCheckinCheckoutIndexList(String strDocumentIndex, String strISIndex,
            String strVersionComment, String strDocumentName, String strDocumentType,
            String strCreatedByAppName, String strComment) {
        // Tags come out in a fixed order. A null argument drops its tag, while an empty string
        // still gives an empty one: strComment "" gives <Comment></Comment>. The values are
        // already escaped by appendTag, so the returned text is finished XML and must not be
        // escaped again.
        StringBuffer sb = new StringBuffer("<Document>");
        appendTag(sb, "DocumentIndex", strDocumentIndex);
        appendTag(sb, "ISIndex", strISIndex);
        appendTag(sb, "VersionComment", strVersionComment);
        appendTag(sb, "DocumentName", strDocumentName);
        appendTag(sb, "DocumentType", strDocumentType);
        appendTag(sb, "CreatedByAppName", strCreatedByAppName);
        appendTag(sb, "Comment", strComment);
        return sb.append("</Document>").toString();
    }

    // Checks the file in as a new version of the documents of strDocumentList and returns the answer.
    public static String CheckInNewVersion(HttpSession session, String strEngineName, String strSessionId,
            String strCheckInDateTime, String strLimitCount, String strMajorVersion, String strKeepCheckedOut,
            String strDocumentList, String strVolumeIndex, String strFilePath) throws IOException {
        File file = new File(strFilePath);
        StringBuffer sb = new StringBuffer("<CheckInNewVersion_Input><Option>CheckInNewVersion</Option>");
        appendTag(sb, "EngineName", strEngineName);
        appendTag(sb, "SessionId", strSessionId);
        appendTag(sb, "CheckInDateTime", strCheckInDateTime);
        appendTag(sb, "LimitCount", strLimitCount);
        appendTag(sb, "MajorVersion", strMajorVersion);
        appendTag(sb, "KeepCheckedOut", strKeepCheckedOut);
        appendTag(sb, "VolumeIndex", strVolumeIndex);
        // The document list is appended without escaping because it must already be XML, such as
        // the output of getCheckinCheckoutIndexList; escaping it here would turn its tags into
        // text.
        sb.append("<Documents>").append(strDocumentList).append("</Documents>");
        appendTag(sb, "FileName", file.getName());
        // Base64 turns any bytes into ASCII that needs no escaping inside a tag, at a third more
        // length: the 18 bytes of "Invoice 4711, paid" become 24 characters.
        appendTag(sb, "Content", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
        return execute(sb.append("</CheckInNewVersion_Input>").toString());
    }

    // Sets the properties of one document that are not null and returns the answer.
    public static String changeDocumentProperty(HttpSession session, String strEngineName, String strSessionId,
            String strParentFolderIndex, String strDocumentIndex, String strNoOfPages, String strDocumentName,
            String strOwner, String strAccessDateTime, String strCreationDateTime, String strRevisedDateTime,
            String strExpiryDateTime, String strDocumentType, String strCreatedByAppName, String strDocumentSize,
            String strVersionFlag, String strISIndex, String strDocumentLock, String strLockByUser,
            String strCheckoutStatus, String strCheckoutBy, String strComment, String strAuthor,
            String strKeywords, String strEnableLog, String strTextIndexFlag, String strFinalizedFlag,
            String strFinalizedBy, String strFinalizedDateTime, String strDataDefinition, String strOwnerIndex,
            String strAnnotationFlag, String strLinkedDocument) throws IOException {
        // Each argument maps to one tag inside <Document>, and a null argument sends no tag at
        // all, so only the properties given are sent.
        StringBuffer sb = new StringBuffer("<ChangeDocumentProperty_Input><Option>ChangeDocumentProperty</Option>");
        appendTag(sb, "EngineName", strEngineName);
        appendTag(sb, "SessionId", strSessionId);
        sb.append("<Document>");
        appendTag(sb, "ParentFolderIndex", strParentFolderIndex);
        appendTag(sb, "DocumentIndex", strDocumentIndex);
        appendTag(sb, "NoOfPages", strNoOfPages);
        appendTag(sb, "DocumentName", strDocumentName);
        appendTag(sb, "Owner", strOwner);
        appendTag(sb, "AccessDateTime", strAccessDateTime);
        appendTag(sb, "CreationDateTime", strCreationDateTime);
        appendTag(sb, "RevisedDateTime", strRevisedDateTime);
        appendTag(sb, "ExpiryDateTime", strExpiryDateTime);
        appendTag(sb, "DocumentType", strDocumentType);
        appendTag(sb, "CreatedByAppName", strCreatedByAppName);
        appendTag(sb, "DocumentSize", strDocumentSize);
        appendTag(sb, "VersionFlag", strVersionFlag);
        appendTag(sb, "ISIndex", strISIndex);
        appendTag(sb, "DocumentLock", strDocumentLock);
        appendTag(sb, "LockByUser", strLockByUser);
        appendTag(sb, "CheckoutStatus", strCheckoutStatus);
        appendTag(sb, "CheckoutBy", strCheckoutBy);
        appendTag(sb, "Comment", strComment);
        appendTag(sb, "Author", strAuthor);
        appendTag(sb, "Keywords", strKeywords);
        appendTag(sb, "EnableLog", strEnableLog);
        appendTag(sb, "TextIndexFlag", strTextIndexFlag);
        appendTag(sb, "FinalizedFlag", strFinalizedFlag);
        appendTag(sb, "FinalizedBy", strFinalizedBy);
        appendTag(sb, "FinalizedDateTime", strFinalizedDateTime);
        appendTag(sb, "DataDefinition", strDataDefinition);
        appendTag(sb, "OwnerIndex", strOwnerIndex);
        appendTag(sb, "AnnotationFlag", strAnnotationFlag);
        appendTag(sb, "LinkedDocument", strLinkedDocument);
        sb.append("</Document>");
        return execute(sb.append("</ChangeDocumentProperty_Input>").toString());
    }

    /**
     * The ampersand must be replaced first; otherwise the "&lt;" made for '<' would become
     * "&amp;lt;". For example, "a<b&c" gives "a&lt;b&amp;c". Quotes need no escaping in element
     * text.
     */
    private static void appendTag(StringBuffer sb, String strTag, String strValue) {
        if (strValue == null) return;
        sb.append('<').append(strTag).append('>');
        sb.append(strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        sb.append("</").append(strTag).append('>');
    }

    // Posts the request to the document server and returns its answer.
    private static String execute(String strInputXml) throws IOException {
        // The setting comes from the properties loaded once at class load. When it is unset,
        // getConfValue gives null and the URL constructor throws MalformedURLException, an
        // IOException, so nothing is sent.
        HttpURLConnection conn = (HttpURLConnection) new URL(WFConfiguration.getConfValue("DMSServerURL")).openConnection();
        conn.setRequestMethod("POST");
        // Output must be enabled before getOutputStream is called, or that call throws.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        OutputStream os = conn.getOutputStream();
        // The bytes are UTF-8 to match the charset named in the Content-Type header.
        os.write(strInputXml.getBytes("UTF-8"));
        os.close();
        // For an HTTP status of 400 or more, getInputStream throws an IOException. A refused
        // request answered with status 200 instead comes back as ordinary text, with its Status
        // and Error tags left for the caller to read.
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop reads in 8 KB pieces until read returns -1 at the end of the stream. The answer
        // is then decoded as UTF-8 whatever charset the server names.
        for (int n; (n = is.read(buf)) != -1; ) answer.write(buf, 0, n);
        is.close();
        return answer.toString("UTF-8");
    }
}
