/*
 * Serves an HTML page whose embedded script builds a table row for each attribute of a
 * browser-side wi_object and writes the rows into the page. Each request first finds or creates a
 * WFSession bean in the HTTP session and a WFApplication bean in the servlet context. The session
 * supplies the locale, which picks the resource bundles held by the application bean, and a bundle
 * supplies the resource path and default encoding. The request's FormViewFlag chooses where the
 * script looks for wi_object, and any Throwable is sent to the configured error page.
 */
package jsp;

import com.newgen.wfdesktop.application.WFApplication;
import com.newgen.wfdesktop.session.WFSession;
import com.newgen.wfdesktop.util.WFConfiguration;
import com.newgen.wfdesktop.util.WFUtility;

import java.beans.Beans;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class custom extends org.apache.jasper.runtime.HttpJspBase {
    private static boolean inited=false;
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        // A null text fails at text.length(), and the outer handler then sends that failure to the
        // error page. For example, a"b<c becomes a\"b\x3cc, so a value holding </script> cannot
        // close the script element it is printed into.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {
        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        String value = null;
        try {
            
            // The outer check skips the lock once init has run, and the inner check stops a thread
            // that waited on the lock from running _jspx_init a second time.
            if (!inited) {
                synchronized(this) {
                    if (!inited) {
                        _jspx_init();
                        inited = true;
                    }
                }
            }
            factory = JspFactory.getDefaultFactory();
            // This ISO-8859-1 type only holds until the configured encoding is known further down.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments name /general/errorpage.jsp as the error page used by
            // handlePageException below, ask for a session, and give an 8192-byte buffer that
            // flushes itself when full.
            pageContext=factory.getPageContext(this,request,response,"/general/errorpage.jsp",true,8192,true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\r\n");

            out.write("\r\n\r\n");
            WFSession wfsession = null;
            boolean wfsessionCreated = false;
            // Locking on the session makes concurrent requests from one session share a single
            // WFSession instead of each storing its own.
            synchronized (session) {
                wfsession = (WFSession) pageContext.getAttribute("wfsession", PageContext.SESSION_SCOPE);
                if (wfsession == null){
                    wfsessionCreated = true;
                    try {
                        wfsession = (WFSession) Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.session.WFSession");
                    } catch (ClassNotFoundException exc) {
                        // This checked exception reaches the outer Throwable handler, so the
                        // failure is shown on the error page.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.session.WFSession", exc);
                    }
                    pageContext.setAttribute("wfsession", wfsession, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\r\n");
            WFApplication wfapplication = null;
            boolean wfapplicationCreated = false;
            // The lock is on the servlet context because the WFApplication bean is shared by every
            // session.
            synchronized (application) {
                wfapplication = (WFApplication) pageContext.getAttribute("wfapplication", PageContext.APPLICATION_SCOPE);
                if (wfapplication == null){
                    wfapplicationCreated = true;
                    try {
                        wfapplication = (WFApplication) Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.application.WFApplication");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.application.WFApplication", exc);
                    }
                    pageContext.setAttribute("wfapplication", wfapplication, PageContext.APPLICATION_SCOPE);
                }
            }
            out.write("\r\n\r\n");

            String strLocale   = wfsession.getLocale();

        	// Bundles are keyed by locale, so a locale of en looks up genRSB_en. If no bundle is
        	// stored under that key, genRSB is null and the getString call below throws.
        	ResourceBundle genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale);
        	ResourceBundle errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale);

        	String strEncoding = "";
        	// The Encoding entry of the locale's bundle is passed together with the Encoding key,
        	// and the result drives both request decoding and the response type.
        	strEncoding = WFConfiguration.getConfValue("Encoding",genRSB.getString("Encoding"));
        	// This runs before getParameter below, so FormViewFlag is decoded with the configured
        	// encoding.
        	request.setCharacterEncoding(strEncoding);
    		response.setContentType("text/html;charset="+strEncoding);
    		response.setHeader("Cache-Control", "no-store");  // tells browser not to cache
    		response.setHeader("Pragma", "no-cache");         // for HTTP 1.0 compatibility
    		response.setDateHeader("Expires", 0);             // specifies that the content is immediately stale

    		String strFormViewFlag = request.getParameter("FormViewFlag");
    		// With no FormViewFlag the value S is used, which the script treats like any flag
    		// other than P or N and reads wi_object from window.top.
    		if(strFormViewFlag==null)  strFormViewFlag = "S";

    		String strUserName = wfsession.getUserName();
    		String strUserPassword = wfsession.getUserPassword();
    		String strSessionId = wfsession.getSessionId();
    		String strEngineName = wfsession.getEngineName();

            out.write("\r\n<html dir=ltr>\r\n<head>\r\n<title>Data</title>\r\n<meta HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=UTF-8\">\r\n<link href=\"/webtop/");
            // The bundle's Path entry is printed as is between /webtop/ and css/, so it must end
            // with a slash to form a valid stylesheet URL.
            out.print( genRSB.getString("Path" ));

            out.write("css/docstyle.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</head>\r\n\r\n<body topmargin=\"0\" leftmargin=\"0\" onload=\"isFrameLoaded = true; return false;\">\r\n<form name=\"dataform\">\r\n\r\n<table border=\"0\" width=\"70%\" align=\"center\" >\r\n<script src=\"/webtop/");
            out.print(genRSB.getString("Path" ));
            out.write("scripts/wdconstants.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/date.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/wdgeneral.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/wdsysconstants.js\"></script>\r\n<script language=javascript src=\"/webtop/scripts/validation.js\"></script>\r\n<script>\r\n\tvar isFrameLoaded = false;\r\n\tvar formviewFlag=\"");
            // The flag comes from the request, so it is escaped before being placed inside the
            // double-quoted script string.
            out.print(escapeJs(strFormViewFlag));
            // In the script, P reads wi_object from the dialog arguments, N reads it from the top
            // window of the opener, and any other flag reads it from this window's top.
            out.write("\";\r\n\tif (formviewFlag == \"P\")\r\n\t\tvar wi_object= window.dialogArguments; \r\n\telse if (formviewFlag == \"N\")\r\n\t\tvar wi_object=  window.opener.top.wi_object;\r\n\telse\r\n\t\tvar wi_object= window.top.wi_object;\r\n\r\n\tvar sDateFormat = decode_utf8('");
            // The date format is written inside single quotes and decoded by the page's
            // decode_utf8 before it labels date fields and is passed to DBToLocal.
            out.print(WFUtility.encode(WFConfiguration.getConfValue("DateFormat")));
            // The script skips undefined attributes and those scoped as DATA_TYPE_SYS_OBJECTS. It
            // shows a plain value when the view is READ_MODE or the attribute is read-only, and
            // otherwise an input box. Quotes in the value become &#39; and &quot; so the value
            // cannot end the single-quoted value attribute. Date values are changed by DBToLocal
            // in both cases.
            out.write("');\r\n\tvar attrib_list = wi_object.attribute_list;\r\n\t\r\n\tvar formText=\"\";\r\n\tvar i=0;\r\n\tvar val,x;\r\n\tfor ( i  in attrib_list)\r\n\t{\r\n\t\tif(typeof attrib_list[i]=='undefined');\r\n\t\telse if (attrib_list[i].scope != DATA_TYPE_SYS_OBJECTS)\r\n\t\t{\r\n\t\t\tformText +=\"<tr>\";\r\n\t\t\tformText +=\"<td width=40% class=EWLabel1>\";\r\n\t\t\tformText += i;\r\n\t\t\r\n\t\t\tif (attrib_list[i].type == NG_VAR_DATE)\r\n\t\t\t\tformText +=\"&nbsp;&nbsp;(\"+sDateFormat + \")\";\r\n\r\n\t\t\tformText +=\"</td>\";\r\n\t\t\tformText +=\"<td width=20% class=EWLabel3 align=left>&nbsp;</td>\";\r\n\t\t\tformText +=\"<td width=40% class=EWLabel3 align=\"+LEFT+\">\";\r\n\r\n\t\t\tif (( wi_object.view_mode== READ_MODE) || (attrib_list[i].rw == DATA_ATTRIB_READ_ONLY ))\r\n\t\t\t{\r\n\t\t\t\tif (attrib_list[i].type == NG_VAR_DATE)\r\n\t\t\t\t\tformText += DBToLocal(attrib_list[i].value,sDateFormat);\r\n\t\t\t\telse\r\n\t\t\t\t\tformText += attrib_list[i].value;\r\n\t\t\t}\r\n\t\t\telse\r\n\t\t\t{\r\n\t\t\t\tx = replace(attrib_list[i].value,\"'\",\"&#39;\");\r\n\t\t\t\tx = replace(x,'\"','&quot;');\r\n\t\t\t\tif (attrib_list[i].type == NG_VAR_DATE)\r\n\t\t\t\t\tformText += \"<input type=text name='\"+i+\"' value='\"+DBToLocal(x,sDateFormat)+\"'>\";\r\n\t\t\t\telse\r\n\t\t\t\t\tformText += \"<input type=text name='\"+i+\"' value='\"+x+\"'>\";\r\n\t\t\t}\r\n\r\n\t\t\tformText +=\"</td>\";\r\n\t\t\tformText +=\"</tr>\";\r\n\t\t}\r\n\t}\r\n\r\n\t//var formText = \"<tr><td width=40% class=EWLabel1>ProcessInstanceName</td><td width=20% class=EWLabel3 align=left>&nbsp;</td><td width=40% class=EWLabel3 align=Left><input type=text name='WorkItemName' value='\" + attrib_list[\"WorkItemName\"].value +\"'></td></tr><tr><td width=40% class=EWLabel1>CreatedDateTime&nbsp;&nbsp;(DD/MM/YYYY)</td><td width=20% class=EWLabel3 align=left>&nbsp;</td><td width=40% class=EWLabel3 align=Left><input type=text name='CreatedDateTime' value='\"+DBToLocal(attrib_list[\"CreatedDateTime\"].value,sDateFormat)+\"'></td></tr>\";\r\n\t//formText+=\"<tr><td width=40% class=EWLabel1>CreatedByName&nbsp;&nbsp;</td><td width=20% class=EWLabel3 align=left>&nbsp;</td><td width=40% class=EWLabel3 align=Left><input type=text name='CreatedByName' value='\"+attrib_list[\"CreatedByName\"].value+\"'></td></tr>\";\r\n\t//formText+=\"<tr><td width=40% class=EWLabel1>ProcessInstanceState&nbsp;&nbsp;</td><td width=20% class=EWLabel3 align=left>&nbsp;</td><td width=40% class=EWLabel3 align=Left><input type=text name='ProcessInstanceState' value='\"+attrib_list[\"ProcessInstanceState\"].value+\"'></td></tr>\";\r\n\t//formText+=\"<tr><td width=40% class=EWLabel1>ActivityName&nbsp;&nbsp;</td><td width=20% class=EWLabel3 align=left>&nbsp;</td><td width=40% class=EWLabel3 align=Left><input type=text name='ActivityName' value='\"+attrib_list[\"ActivityName\"].value+\"'></td></tr>\";\r\n\tdocument.write(formText);\r\n</script>\r\n</table>\r\n</form>\r\n</body>\r\n\r\n</html>\r\n\r\n");
        	
			}  
		catch(Throwable t) {
			// Clearing the buffer drops any page output already held, so it does not come before
			// the error page content. Output that has already been flushed cannot be cleared.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			// The page context is released on every path, including after an exception, and only
			// when the factory was obtained.
			if (factory != null)
				factory.releasePageContext(pageContext);
		}
    }
}
