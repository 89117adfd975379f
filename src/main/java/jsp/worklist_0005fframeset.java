/*
 * Renders the work-item frameset page. It sets up the session and application beans, the locale,
 * the cached message bundles and the no-cache response encoding in the same way as the
 * user-selection page. It then chooses frame heights from the User-Agent and builds query strings
 * for the top and center frames. Requests with CalledFrom=RD forward the incoming query and add
 * process, activity and user identifiers. It writes script globals holding the initial queue and
 * process selection, then a four-frame frameset whose src attributes are HTML-escaped.
 */
package jsp;

import com.newgen.wfdesktop.application.WFApplication;
import com.newgen.wfdesktop.session.WFSession;
import com.newgen.wfdesktop.util.WFConfiguration;
import com.newgen.wfdesktop.util.WFUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

public class worklist_0005fframeset
    extends HttpJspBase
{


    public worklist_0005fframeset( ) {
    }

    private static boolean _jspx_inited = false;

    /**
     * Escapes text for a double-quoted HTML attribute by replacing & < > " and ' with entities,
     * one character at a time, so an '&' that was already escaped is never escaped again. For
     * example a"b becomes a&quot;b. A null input gives the literal text null.
     */
    private static String htmlAttr(String s) {
        if (s == null) return "null";
        StringBuffer sb = new StringBuffer(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * URL-encodes a query value in the given charset; null becomes the literal text null, and an
     * unknown charset throws UnsupportedEncodingException.
     */
    private static String urlParam(String s, String enc) throws UnsupportedEncodingException {
        return s == null ? "null" : URLEncoder.encode(s, enc);
    }

    public final void _jspx_init()
	throws org.apache.jasper.runtime.JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        String value = null;
        try {

	    if (_jspx_inited == false) {
	        synchronized (this) {
		    if (_jspx_inited == false) {
		        _jspx_init();
		        _jspx_inited = true;
		    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Any exception below goes to /general/errorpage.jsp through the outer catch. The page
            // uses a session and an 8192-character auto-flushing buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"/general/errorpage.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n\r\n");


WFSession wfsession = null;
boolean _jspx_specialwfsession = false;
// The lock on the session makes the first request create the WFSession and every later request in
// that session reuse it.
synchronized(session) {
wfsession = (com.newgen.wfdesktop.session.WFSession) pageContext.getAttribute("wfsession", PageContext.SESSION_SCOPE);
if (wfsession == null){
    _jspx_specialwfsession = true;
    try {
        wfsession = (com.newgen.wfdesktop.session.WFSession) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.session.WFSession");
    }
    catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
    }
    catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.session.WFSession", exc);
    }
    pageContext.setAttribute("wfsession", wfsession, PageContext.SESSION_SCOPE);
}
}
out.write("\r\n");

WFApplication wfapplication = null;
boolean _jspx_specialwfapplication = false;
// The lock on the context keeps one WFApplication, and so one shared bundle cache, for all
// sessions.
synchronized (application) {
wfapplication = (com.newgen.wfdesktop.application.WFApplication) pageContext.getAttribute("wfapplication", PageContext.APPLICATION_SCOPE);
if (wfapplication == null){
    _jspx_specialwfapplication = true;
    try {
        wfapplication = (com.newgen.wfdesktop.application.WFApplication) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.application.WFApplication");
    }
    catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
    }
    catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.application.WFApplication", exc);
    }
    pageContext.setAttribute("wfapplication", wfapplication, PageContext.APPLICATION_SCOPE);
}
}
out.write("\r\n\r\n");



/*---------------------------------------------------------------------
Global Variable Decalration
---------------------------------------------------------------------*/

String strApplicationPath 	= pageContext.getServletContext().getRealPath("/");
if(!strApplicationPath.endsWith(File.separator))
{
	strApplicationPath 	= strApplicationPath+File.separator;
}
String strEncoding	 	= "";
// With a locale already in the session the bundles are read from the cache under "genRSB_<locale>"
// and "errRSB_<locale>", and the block below is skipped.
String strLocale	 	= wfsession.getLocale();
ResourceBundle genRSB 	= (ResourceBundle)(wfapplication.getAppObject().get("genRSB_" + strLocale));  	// general messages
ResourceBundle errRSB 	= (ResourceBundle)(wfapplication.getAppObject().get("errRSB_" + strLocale));  	// Error codes
/*---------------------------------------------------------------------
Page Settings
---------------------------------------------------------------------*/
if(strLocale==null) {
	strLocale = request.getParameter("Locale");
	strLocale = (strLocale==null||strLocale.equalsIgnoreCase("")||strLocale.equalsIgnoreCase("null"))?request.getHeader("Accept-Language"):strLocale;
	strLocale = (strLocale==null||strLocale.equalsIgnoreCase("")||strLocale.equalsIgnoreCase("null"))?WFConfiguration.getConfValue("Locale","en-us"):strLocale;

	Locale userLocale 			= null;
	// Keeps only the first comma-separated entry, so "de-at,en" becomes "de-at", and then splits
	// it at the first hyphen into Locale("de","at").
	StringTokenizer st 			= new StringTokenizer(strLocale,",");
	if(st.hasMoreTokens()) {
		strLocale 				= st.nextToken();
	}
	int i = strLocale.indexOf("-");
	if(i==-1)
		userLocale	= new Locale(strLocale, "");
	else
		userLocale 	= new Locale(strLocale.substring(0, i), strLocale.substring(i + 1));

	// The session keeps this text, so later requests take the cached path above.
	wfsession.setLocale(strLocale);
	genRSB 			= (ResourceBundle)wfapplication.getAppObject().get("genRSB_" + strLocale);
	errRSB 			= (ResourceBundle)wfapplication.getAppObject().get("errRSB_" + strLocale);

	// Both bundles are loaded and cached together when the general one is missing. getBundle falls
	// back to the base bundle for unknown locales.
	if(genRSB == null){
		PropertyResourceBundle loadedRsb = (PropertyResourceBundle)ResourceBundle.getBundle("wdgen",userLocale);
		wfapplication.getAppObject().put("genRSB_" + strLocale, loadedRsb);

		loadedRsb = (PropertyResourceBundle)ResourceBundle.getBundle("wderrorCodes",userLocale);
		wfapplication.getAppObject().put("errRSB_" + strLocale, loadedRsb);

		genRSB 			= (ResourceBundle)wfapplication.getAppObject().get("genRSB_" + strLocale);
		errRSB 			= (ResourceBundle)wfapplication.getAppObject().get("errRSB_" + strLocale);
	}
}

// Configuration overrides the bundle's "Encoding" entry, and the chosen value also sets the
// request and response charsets below.
strEncoding= WFConfiguration.getConfValue("Encoding",genRSB.getString("Encoding"));

request.setCharacterEncoding(strEncoding);
response.setContentType("text/html;charset="+strEncoding);
response.setHeader("Cache-Control","no-store");
response.setHeader("Pragma","no-cache");
response.setDateHeader("Expires", 0);

out.write("\r\n<script>\r\n\tvar ENCODING='");
out.print( strEncoding );
out.write("';\r\n</script>\r\n");
out.write("\r\n");

String framePercentage = "";

// IE gets fixed heights for the top and bottom frames, other browsers get percentages
String userAgent = request.getHeader("User-Agent");
// The IE rows are 55 and 22 with a 1-unit last row, and the center frame takes the rest. The
// percentages add up to 100 (18+74+7+1).
if (userAgent != null && userAgent.indexOf("MSIE") != -1)
	framePercentage = "55,*,22,1";
else
	framePercentage = "18%,74%,7%,1%";



// Both frame URLs end with rid set to the value of WFUtility.MakeUniqueNumber().
String queryString = "rid=" + WFUtility.MakeUniqueNumber();
String topQueryString = "ActivityListCallFlag=N&QueueAssociation=2";

// The constant is on the left, so a missing CalledFrom gives false and no exception.
if("RD".equalsIgnoreCase(request.getParameter("CalledFrom"))){
	// No '&' is added here, so the result of getQueryString joins "rid=" directly.
	queryString = WFUtility.getQueryString(request) + queryString;

	topQueryString = topQueryString + "&CalledFrom=RD";
	// ProcessDefId and WorkStageId are renamed for the top frame and URL-encoded in the page
	// encoding; a missing one is sent as the text null.
	topQueryString = topQueryString + "&QueueProcessDefId=" + urlParam(request.getParameter("ProcessDefId"), strEncoding);
	topQueryString = topQueryString + "&QueueActivityId=" + urlParam(request.getParameter("WorkStageId"), strEncoding);
	// The session's user index is added as it is, without encoding.
	topQueryString = topQueryString + "&QueueUserId=" + wfsession.getUserIndex();
}

// Runs on both paths, so the top frame always gets its own rid.
topQueryString = topQueryString + "&rid=" + WFUtility.MakeUniqueNumber();



out.write("\r\n<html dir=");
out.print( genRSB.getString("HTML_DIR") );
out.write(">\r\n<head>\r\n");

String strHeaders = "";
String strDataType = "";



out.write("\r\n<title>");
out.print( genRSB.getString("TITLE_GENERAL"));
out.write("</title>\r\n<meta HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=");
out.print( strEncoding );
out.write("\">");
// The process name starts as the bundle's GEN_ALL text, passed through WFUtility.encode and given
// to decode_utf8 in the browser. strActivityName copies it, and both identifiers start at '-1'.
out.write("\r\n<script language=\"javascript\" src=\"/webtop/scripts/wdgeneral.js\"></script>\r\n<script>\r\n\tvar controlString = \"00000000\";\r\n\tvar SelQueueType = 'My Queue';\r\n\tvar SelQueueName = \"\";\r\n\tvar SelQueueId = \"0\";\r\n\tvar SelQueueReassignStatus = \"\";\r\n\tvar SelQueueFilter = \"\";\r\n\tvar strHtml = \"\";\r\n\tvar strProcessName = decode_utf8('");
out.print( WFUtility.encode(genRSB.getString("GEN_ALL")));
out.write("');\r\n\tvar strProcessDefId = '-1';\r\n\tvar strActivityName = strProcessName;\r\n\tvar strActivityId = '-1';\r\n\r\n\t// Variables added for WCL_5.0.1_235\r\n\tvar strPrevBatch = 'false';\r\n\tvar strNextBatch = 'false';\r\n\tvar isTopLoaded = 'false';\r\n\tvar isbottomloaded='false';\r\n</script>\r\n</head>\r\n\r\n<frameset framespacing=\"0\" border=\"false\" frameborder=\"0\" rows=\"");
out.print(framePercentage);
out.write("\">\r\n\t");
out.write("\r\n  <frame name=\"wi_top\" src=\"workitem_top.jsp?");
// Escaping keeps the query inside the src attribute. "ActivityListCallFlag=N&QueueAssociation=2"
// is written with &amp;, which the browser reads back as '&'.
out.print(htmlAttr(topQueryString));
out.write("\" target=\"bottom\" scrolling=\"no\">\r\n  <frame name=\"wi_center\" src=\"workitem_center.jsp?Flag=Y&");
// The center frame always gets Flag=Y, followed by the escaped query string.
out.print(htmlAttr(queryString));
out.write("\" target=\"main\" scrolling=\"auto\">\r\n\t");
out.write("\r\n    <frame name=\"wi_bottom\" src=\"/webtop/");
// The bottom frame's page comes from the locale-specific Path folder.
out.print(genRSB.getString("Path"));
out.write("html/main/workitem_bottom.html\" scrolling=\"no\" noresize>\r\n    <frame name=\"wi_savereport\" src=\"/webtop/html/blank.htm\" scrolling=\"no\" noresize>\r\n</frameset>\r\n</html>");

		} catch (Throwable t) {
			// Buffered output is discarded before the error page is shown, so no partial frameset
			// reaches the browser.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		} finally {
			// Always returns the page context to the factory, whether the page succeeded or
			// failed.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
