<%@ page isErrorPage="true" contentType="text/html;charset=UTF-8"
    import="java.util.ResourceBundle,com.newgen.wfdesktop.exception.WFException" %>
<jsp:useBean id="wfsession" class="com.newgen.wfdesktop.session.WFSession" scope="session"/>
<jsp:useBean id="wfapplication" class="com.newgen.wfdesktop.application.WFApplication" scope="application"/>
<%!
    // Escapes text for the page.
    private static String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
%>
<%
    // The page that failed forwards here. A WFException's code is shown with its text from the
    // session's error bundle, where the bundle has one.
    String strCode = null;
    String strCodeText = null;
    if (exception instanceof WFException) {
        strCode = ((WFException) exception).getMainCode();
        ResourceBundle errRSB = (ResourceBundle) wfapplication.getAppObject().get("errRSB_" + wfsession.getLocale());
        if (errRSB != null && strCode != null && errRSB.containsKey(strCode))
            strCodeText = errRSB.getString(strCode);
    }
%>
<html>
<head>
<title>Error</title>
</head>
<body>
<h3>The request could not be completed.</h3>
<% if (strCode != null) { %>
<p>Error <%= escapeHtml(strCode) %><% if (strCodeText != null) { %>: <%= escapeHtml(strCodeText) %><% } %></p>
<% } %>
<p><%= exception == null ? "" : escapeHtml(exception.getMessage()) %></p>
</body>
</html>
