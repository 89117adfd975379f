/*
 * Renders the history panel for one exception of a work item as an HTML page. Each request runs
 * one-time init, then gets a page context that routes failures to the error page. It then fetches
 * or creates the session-scoped WFSession and application-scoped WFApplication beans, resolves the
 * locale and its resource bundles, and sets the encoding and no-cache headers. The server writes
 * only labels, the row count and the exception index. The browser fills each row by reading
 * window.parent.wi_object_New, so the page works only inside a frame whose parent holds that
 * object.
 */
package jsp;

import com.newgen.wfdesktop.application.WFApplication;
import com.newgen.wfdesktop.session.WFSession;
import com.newgen.wfdesktop.util.WFConfiguration;
import com.newgen.wfdesktop.util.WFUtility;

import java.io.File;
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
import org.apache.jasper.runtime.JspException;

public class exception_0005fhistory extends HttpJspBase {

/**
 * Becomes true after _jspx_init has run, so the init body runs once per loaded class rather than
 * once per request.
 */
private static boolean _jspx_inited = false;

/**
 * Empty one-time init hook, called from _jspService under the lock on this instance.
 */
public final void _jspx_init()
    throws JspException
{
}

public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    WFSession wfsession = null;
    boolean isSpecial_wfsession = false;
    WFApplication wfapplication = null;
    boolean isSpecial_wfapplication = false;
    JspWriter out = null;
    Object page = this;
    String checkValue = null;


    try {
        // The flag is tested again inside the lock so that two first requests arriving together do
        // not both run _jspx_init.
        if (_jspx_inited == false) {
            synchronized (this) {
                if (_jspx_inited == false) {
                    _jspx_init();
                    _jspx_inited = true;
                }
            }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        // Provisional content type; it is replaced once the configured encoding is known further
        // down.
        response.setContentType("text/html;charset=ISO-8859-1");
        // Sets the error page to /general/errorpage.jsp, enables the session, uses an 8192-byte
        // buffer and turns on auto-flush; exceptions later reach handlePageException, which uses
        // that error page.
        pageContext = _jspxFactory.getPageContext(this, request, response,
			"/general/errorpage.jsp", true, 8192, true);
       	application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();

	// To instantiate WFSession

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n\r\n");

	// Locking the session means concurrent requests from one user create at most one WFSession for
	// it.
	synchronized (session) {
		wfsession = (WFSession) pageContext.getAttribute("wfsession", PageContext.SESSION_SCOPE);
		if (wfsession == null){
			isSpecial_wfsession = true;
			try{
				wfsession = (WFSession) java.beans.Beans.instantiate((this.getClass()).getClassLoader(), "com.newgen.wfdesktop.session.WFSession");
				}
			catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
                }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class com.newgen.wfdesktop.session.WFSession", exc);
			}
			pageContext.setAttribute("wfsession", wfsession, PageContext.SESSION_SCOPE);
		}
	}

      out.write("\r\n");

	//To instantiate WFApplication 

	synchronized (application) {
		wfapplication = (WFApplication) pageContext.getAttribute("wfapplication", PageContext.APPLICATION_SCOPE);
		if (wfapplication == null){
			isSpecial_wfapplication = true;
			try{
				wfapplication = (WFApplication) java.beans.Beans.instantiate((this.getClass()).getClassLoader(), "com.newgen.wfdesktop.application.WFApplication");
				}
			catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
                }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class com.newgen.wfdesktop.application.WFApplication", exc);
				}
			pageContext.setAttribute("wfapplication", wfapplication, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write("\r\n\r\n");

	String strApplicationPath=pageContext.getServletContext().getRealPath("/");

	// Appends the separator when it is missing, e.g. /srv/app becomes /srv/app/.
	if (!strApplicationPath.endsWith( File.separator))
		strApplicationPath  = strApplicationPath + File.separator ;


	//Initialize the appropriate Resource Bundles to appropriate Locale
	String strEncoding = "";


	// Bundles are cached in the application map under keys such as genRSB_en-US; a null session
	// locale produces the key genRSB_null.
	String strLocale = wfsession.getLocale();
	ResourceBundle genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale); 
	ResourceBundle errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale); 

	// Runs only while the session has no locale: the Locale parameter is tried first, then the
	// Accept-Language header, then the configured default en-us; the text "null" counts as absent.
	if (strLocale == null) {

		strLocale = request.getParameter("Locale");
		if (strLocale == null || strLocale.equalsIgnoreCase("") || strLocale.equalsIgnoreCase("null"))
			strLocale=request.getHeader("Accept-Language");
		if (strLocale == null || strLocale.equalsIgnoreCase("") || strLocale.equalsIgnoreCase("null"))
			strLocale = WFConfiguration.getConfValue("Locale", "en-us");

		java.util.Locale userLocale = null;
		// Keeps the first comma-separated entry, e.g. Accept-Language "en-US,en;q=0.9" becomes
		// "en-US".
		StringTokenizer st = new StringTokenizer(strLocale, ",");
		if(st.hasMoreTokens())
			strLocale = st.nextToken();
  
		// Splits at the first dash: "en-US" becomes Locale("en","US"), and "fr" becomes
		// Locale("fr","").
		int i = strLocale.indexOf("-");
		if(i==-1)
			 userLocale = new java.util.Locale(strLocale, "");
		else
			userLocale = new java.util.Locale(strLocale.substring(0, i), strLocale.substring(i + 1));
	

		// Storing the locale in the session lets later requests skip this block and go straight to
		// the cached bundles.
		wfsession.setLocale(strLocale);
		genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale); 
		errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale); 

		// On a cache miss the wdgen and wderrorCodes bundles are loaded and put in the shared map.
		// The casts need properties-backed bundles. When the session already has a locale, this
		// load is skipped, so genRSB stays null unless an earlier request cached it.
		if (genRSB == null) {

			PropertyResourceBundle genRSB1 = (PropertyResourceBundle)ResourceBundle.getBundle("wdgen", userLocale);
			wfapplication.getAppObject().put("genRSB_"+strLocale,genRSB1);
			PropertyResourceBundle errRSB1 = (PropertyResourceBundle)ResourceBundle.getBundle("wderrorCodes",userLocale);
			wfapplication.getAppObject().put("errRSB_"+strLocale,errRSB1);
			genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale); 
			errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale);			

		}

	}


	// A configured Encoding value overrides the Encoding entry from the bundle.
	strEncoding = WFConfiguration.getConfValue("Encoding", genRSB.getString("Encoding"));
	request.setCharacterEncoding (strEncoding);

	response.setContentType ("text/html;charset="+strEncoding);

	// no-store, no-cache and an Expires date of 0 (the epoch) together stop browsers and proxies
	// from reusing this page.
	response.setHeader("Cache-Control","no-store");
	response.setHeader("Pragma","no-cache");
	response.setDateHeader ("Expires", 0);

      out.write("\r\n<script>\r\n\tvar ENCODING='");
      out.print(strEncoding);
      out.write("';\r\n</script>\r\n");
      out.write("\r\n<html dir=");
      out.print(genRSB.getString("HTML_DIR"));
      out.write(">\r\n<head>\r\n<title>");
      out.print(genRSB.getString("TITLE_HISTORY_EXCEPTION"));
      out.write("</title>\r\n<link href=\"/webtop/");
      out.print(genRSB.getString("Path"));
      out.write("css/docstyle.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<meta HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=");
      out.print(strEncoding);
      out.write("\">\r\n<script language=\"javascript\" src=\"/webtop/");
      out.print(genRSB.getString("Path"));
      out.write("scripts/wdconstants.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/workitem.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/date.js\"></script>\r\n<script language=\"javascript\" src=\"/webtop/scripts/wdgeneral.js\"></script>\r\n<script language=\"javascript\" src=\"/webtop/scripts/exception.js\"></script>\r\n");

	// Both parameters must be integers; a missing or non-numeric value throws
	// NumberFormatException, which goes to the error page. SubScript becomes the client-side index
	// n into exception_list.
	int nCount=Integer.parseInt( request.getParameter("HistoryCount"));
	int n = Integer.parseInt( request.getParameter("SubScript") );

      out.write("\r\n<script>\r\n\tvar n = '");
      out.print(n);
      out.write("';\r\n\tvar sDateFormat = decode_utf8('");
      // The date format is encoded on the server and passed to decode_utf8 in the browser.
      out.print(WFUtility.encode( WFConfiguration.getConfValue("DateFormat") ) );
      out.write("');\r\n</script>\r\n</head>\r\n\r\n<body>\r\n<table  border=\"0\">\r\n");

	// SubScript -2 writes no rows; the page only calls sortList() in the browser.
	if(n != -2)
	{
		// Writes one six-row block per history entry, i from 0 to HistoryCount-1; a count of 0 or
		// less writes an empty table.
		for(int i=0; i<nCount; i++)
			{

      out.write("\r\n\t<tr>\r\n\t\t<td  class=\"EWLabel1\"><script>\r\n\t\tvar action = window.parent.wi_object_New.exception_list[n].history_list[");
      out.print(i);
      // Action code "9" shows the RAISED text; any other code shows CLEARED.
      out.write("].action;\r\n\t\tif(action==\"9\")\r\n\t\t\tdocument.write(RAISED);\r\n\t\telse\r\n\t\t\tdocument.write(CLEARED);\r\n\t\t</script>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr><td class=\"EWLabel3\"><b>");
      out.print(genRSB.getString("LABEL_EXCEPTION_BY"));
      out.write("   </b><script>document.write(window.parent.wi_object_New.exception_list[n].history_list[");
      out.print(i);
      out.write("].user_name);</script></td></tr>  \r\n\t<tr><td  class=\"EWLabel3\"><b>");
      out.print(genRSB.getString("LABEL_EXCEPTION_AT"));
      out.write("   </b><script>document.write(window.parent.wi_object_New.exception_list[n].history_list[");
      out.print(i);
      out.write("].activity_name);</script></td></tr>\r\n\t<tr><td class=\"EWLabel3\"><b>");
      out.print(genRSB.getString("LABEL_EXCEPTION_ON"));
      // DBToLocal converts the stored timestamp into the configured display format.
      out.write("   </b><script>document.write(DBToLocal(window.parent.wi_object_New.exception_list[n].history_list[");
      out.print(i);
      out.write("].action_date_time,sDateFormat));</script></td></tr>\r\n\t<tr><td  class=\"EWLabel3\"><u><b><i>");
      out.print(genRSB.getString("LABEL_EXCEPTION_COMMENTS"));
      out.write("</i></b></u></td></tr>\r\n\t<tr><td  class=\"EWLabel3\"><script>document.write(window.parent.wi_object_New.exception_list[n].history_list[");
      out.print(i);
      out.write("].comments);</script></td></tr>\r\n\t");

			}		
	}
	else
	{

      out.write("\t\r\n<script>\r\n\tsortList()\r\n</script>\r\n");

	}


      out.write("  \r\n</table>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
        // Discards partially buffered HTML so the error page is not appended to half a table.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Runs on success and on failure, returning the page context to the factory.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
