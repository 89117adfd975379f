/*
 * Renders the single-user selection page as a three-frame frameset. Each request first takes a
 * WFSession bean from session scope and a WFApplication bean from application scope, creating them
 * if they are missing. It then resolves the user's locale, loads the matching message bundles and
 * keeps them in the application's shared object map. The response encoding comes from
 * configuration, with the bundle's value as the default. The page then writes script globals and
 * frame URLs built from the request parameters, each escaped for where it lands.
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

public class userlist_0005fsingle
    extends HttpJspBase
{


    public userlist_0005fsingle( ) {
    }

    private static boolean _jspx_inited = false;

    private static String jsString(String s) {
        if (s == null) return "null";
        StringBuffer sb = new StringBuffer(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * URL-encodes a query value in the given charset, so '&' or '=' in the value cannot split the
     * query: "a b&c" becomes "a+b%26c". A null value becomes the literal text null. An unknown
     * charset name throws UnsupportedEncodingException.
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
            // Any exception from here on is caught below and passed to handlePageException, which
            // sends it to /general/errorpage.jsp. The arguments also ask for a session, an
            // 8192-character buffer and auto-flush.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"/general/errorpage.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n\r\n");

	WFSession wfsession=null;
	boolean _jspx_specialwfsession = false;
	// The lock on the session stops two concurrent requests in one session from each creating and
	// storing a separate WFSession. The first request creates the bean and every later request
	// reuses the stored one.
	synchronized(session) {
	    wfsession = (com.newgen.wfdesktop.session.WFSession) pageContext.getAttribute("wfsession", PageContext.SESSION_SCOPE);
	    if(wfsession == null) {

		    _jspx_specialwfsession = true;
		    try
		    {
		        wfsession = (com.newgen.wfdesktop.session.WFSession)
				    java.beans.Beans.instantiate(
					    getClass().getClassLoader(),
					    "com.newgen.wfdesktop.session.WFSession");
		    }
		    catch (ClassNotFoundException exc) {
		        // Either failure leaves the try block and ends at the error page through the outer
		        // catch.
		        throw new InstantiationException(exc.getMessage());
		    }
		    catch (Exception exc) {
		        throw new ServletException(
					" Cannot create bean of class "
					+ "com.newgen.wfdesktop.session.WFSession", exc);
		    }

		    pageContext.setAttribute("wfsession", wfsession, PageContext.SESSION_SCOPE);

	    }
	}
	out.write("\r\n");

WFApplication wfapplication = null;
boolean _jspx_specialwfapplication = false;
// Same lookup-or-create as the session bean, locked on the servlet context, so one WFApplication
// and its shared object map serve all sessions.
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
        // Ensures a trailing separator, so "/srv/app" becomes "/srv/app/".
        if(!strApplicationPath.endsWith(File.separator))
        {
            strApplicationPath 	= strApplicationPath+File.separator;
        }
        String strEncoding	 	= "";
        // If the session already has a locale, the bundles come straight from the shared cache
        // under keys such as "genRSB_en-us" and the block below is skipped.
        String strLocale	 	= wfsession.getLocale();
        ResourceBundle genRSB 	= (ResourceBundle)(wfapplication.getAppObject().get("genRSB_" + strLocale));  	// general messages
        ResourceBundle errRSB 	= (ResourceBundle)(wfapplication.getAppObject().get("errRSB_" + strLocale));  	// Error codes
        /*---------------------------------------------------------------------
        Page Settings
        ---------------------------------------------------------------------*/
        if(strLocale==null) {
            // Locale comes from the Locale parameter, then Accept-Language, then the configured
            // "Locale" with default "en-us". An empty value or the text "null", in any case,
            // counts as missing. Reading it parses every parameter, so the encoding is set first:
            // the configured one, else that of the default bundle, as the locale is not known yet.
            request.setCharacterEncoding(WFConfiguration.getConfValue("Encoding", ResourceBundle.getBundle("wdgen").getString("Encoding")));
            strLocale = request.getParameter("Locale");
            strLocale = (strLocale==null||strLocale.equalsIgnoreCase("")||strLocale.equalsIgnoreCase("null"))?request.getHeader("Accept-Language"):strLocale;
            strLocale = (strLocale==null||strLocale.equalsIgnoreCase("")||strLocale.equalsIgnoreCase("null"))?WFConfiguration.getConfValue("Locale","en-us"):strLocale;

            Locale userLocale 			= null;
            // Accept-Language can list several languages, so only the text before the first comma
            // is kept: "fr-ca,en" becomes "fr-ca".
            StringTokenizer st 			= new StringTokenizer(strLocale,",");
            if(st.hasMoreTokens()) {
                strLocale 				= st.nextToken();
            }
            // Splits at the first hyphen into language and country: "fr-ca" gives
            // Locale("fr","ca"), and plain "fr" gives a locale with an empty country.
            int i = strLocale.indexOf("-");
            if(i==-1)
                userLocale	= new Locale(strLocale, "");
            else
                userLocale 	= new Locale(strLocale.substring(0, i), strLocale.substring(i + 1));

            // The session stores the shortened text, so later requests use the same cache key and
            // skip this block.
            wfsession.setLocale(strLocale);
            genRSB 			= (ResourceBundle)wfapplication.getAppObject().get("genRSB_" + strLocale);
            errRSB 			= (ResourceBundle)wfapplication.getAppObject().get("errRSB_" + strLocale);

            // Both bundles are loaded and stored together, so a cached general bundle always has
            // its error-code partner. getBundle falls back to the base bundle when no file exists
            // for the locale.
            if(genRSB == null){
                PropertyResourceBundle loadedRsb = (PropertyResourceBundle)ResourceBundle.getBundle("wdgen",userLocale);
                wfapplication.getAppObject().put("genRSB_" + strLocale, loadedRsb);

                loadedRsb = (PropertyResourceBundle)ResourceBundle.getBundle("wderrorCodes",userLocale);
                wfapplication.getAppObject().put("errRSB_" + strLocale, loadedRsb);

                genRSB 			= (ResourceBundle)wfapplication.getAppObject().get("genRSB_" + strLocale);
                errRSB 			= (ResourceBundle)wfapplication.getAppObject().get("errRSB_" + strLocale);
            }
        }

        // A configured "Encoding" value overrides the bundle's "Encoding" entry, which is only the
        // default.
        strEncoding= WFConfiguration.getConfValue("Encoding",genRSB.getString("Encoding"));

        // If the locale block ran, the parameters were already decoded with the earlier encoding
        // and this call no longer changes them. Otherwise it decides how type, val, UserQueueId,
        // Option and UserPref below are decoded.
        request.setCharacterEncoding(strEncoding);
        response.setContentType("text/html;charset="+strEncoding);
        // Three headers cover HTTP/1.1 caches, HTTP/1.0 caches and expiry at time zero, so
        // browsers and proxies keep no copy of the page.
        response.setHeader("Cache-Control","no-store");
        response.setHeader("Pragma","no-cache");
        response.setDateHeader("Expires", 0);

        // ENCODING is written as a script global before the html element, so it exists when the
        // page's scripts run.
        out.write("\r\n<script>\r\n\tvar ENCODING='");
        out.print( strEncoding );
        out.write("';\r\n</script>\r\n");



        out.write("\r\n<html dir=");
        out.print( genRSB.getString("HTML_DIR") );
        out.write(">\r\n<head>\r\n<title>");
        out.print( genRSB.getString("LABEL_USER_SELECTION"));
        out.write("</title>\r\n<meta HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=");
        out.print( strEncoding );
        out.write("\">\r\n<link href=\"/webtop/");
        // The bundle's Path value chooses the locale-specific folder for the stylesheet and the
        // constants script under /webtop/.
        out.print(genRSB.getString("Path"));
        out.write("css/docstyle.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<script language=\"javascript\" src=\"/webtop/");
        out.print(genRSB.getString("Path"));
        out.write("scripts/wdconstants.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/wdgeneral.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/searchdms_userlist.js\"></script>\r\n\r\n</head>\r\n\r\n<script>\r\nvar type = '");
        out.print( jsString(request.getParameter("type")));
        out.write("';\r\nvar val = decode_utf8('");
        // val goes through WFUtility.encode and is placed in the decode_utf8 call that the browser
        // runs.
        out.print( WFUtility.encode(request.getParameter("val")));
        // The rows give the top frame 30%, the middle frame 62% and the close frame the remaining
        // 8%.
        out.write("');\r\nvar loaded=false;\r\n</script>\r\n<frameset frame border=\"0\" frameborder=\"0\" rows=\"30%,62%,*\">\r\n\t<frame name=\"userlist_top\" scrolling=\"no\" noresize  frameborder=\"0\" src=\"userlist_singletop.jsp?UserQueueId=");
        // UserQueueId and Option are URL-encoded in the page encoding; a missing parameter is sent
        // as the text null.
        out.print(urlParam(request.getParameter("UserQueueId"), strEncoding));
        out.write("&Option=");
        out.print(urlParam(request.getParameter("Option"), strEncoding));
        out.write("&UserPref=");
        // UserPref uses WFUtility.encode rather than URL encoding.
        out.print( WFUtility.encode(request.getParameter("UserPref")));
        out.write("\">\r\n\t<frame name=\"MiddleRight\" noresize marginwidth=\"0\" border=\"0\" marginheight=\"0\" src=\"/webtop/html/blank.htm\"  style=\"{overflow-x:visible;}\">\r\n\t<frame name=\"bottom\" scrolling=\"no\" noresize marginwidth=\"0\" border=\"0\" marginheight=\"0\" src=\"userlist_close.jsp\">\r\n</frameset>\r\n</html>");
        } catch (Throwable t) {
            // Clearing the buffer throws away any partly written page, so the error page is not
            // mixed with the frameset HTML.
            if (out != null && out.getBufferSize() != 0)
               out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on both success and failure, returning the page context to the factory.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
