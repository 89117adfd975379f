/*
 * Handles a multipart upload that checks new versions of documents back into a document store,
 * then writes HTML and script that update the opener window's attachment list and close the popup.
 * Each request first fetches or creates the per-session and per-application beans, then resolves
 * the locale, resource bundles and page encoding. It then parses the upload into a fresh
 * timestamped temp directory and checks in each uploaded file in turn. Each check-in is followed
 * by a property update carrying the original file name. Any thrown error clears the buffered
 * output and goes to the page's error page.
 */
package jsp;

import com.newgen.wfdesktop.application.WFApplication;
import com.newgen.wfdesktop.exception.WFException;
import com.newgen.wfdesktop.session.WFSession;
import com.newgen.wfdesktop.util.WFConfiguration;
import com.newgen.wfdesktop.util.WFUtility;
import com.newgen.wfdesktop.xmlapi.WFDms;
import com.newgen.wfdesktop.xmlapi.WFXmlList;
import com.newgen.wfdesktop.xmlapi.WFXmlResponse;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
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
import org.apache.jasper.runtime.JspException;

public class checkinprocess extends HttpJspBase {

    /**
     * Static one-time init flag, read without the lock first and set under the lock in _jspService
     * so _jspx_init runs once.
     */
    private static boolean jspxInited = false;
    public final void _jspx_init() throws JspException {
    }

    // escapes text for use inside a JavaScript string literal on the page
    private static String jsEscape(String s) {
        if (s == null) return null;
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C").replace(">", "\\x3E");
    }

    public void _jspService(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {

        JspFactory jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
		String value = null;

        try {
            if (!jspxInited) {
                synchronized (this) {
                    if (!jspxInited) {
                        _jspx_init();
                        jspxInited = true;
                    }
                }
            }
            jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Registers /general/errorpage.jsp as the error page; the catch block at the end
            // forwards any Throwable there through handlePageException.
            pageContext = jspxFactory.getPageContext(this, request, response,
                        "/general/errorpage.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n\r\n");

        WFSession wfsession = null;
boolean specialWfsession=false;
// Locking on the session means concurrent requests from one user create at most one session bean.
// A new bean is stored back in session scope so later pages reuse it.
synchronized(session)
{wfsession = (com.newgen.wfdesktop.session.WFSession) pageContext.getAttribute("wfsession", PageContext.SESSION_SCOPE);
if (wfsession == null){
	specialWfsession=true;
	try {
		wfsession = (com.newgen.wfdesktop.session.WFSession) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.session.WFSession");
	} catch (ClassNotFoundException exc) {
		throw new InstantiationException(exc.getMessage());
	} catch (Exception exc) {
		throw new javax.servlet.ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.session.WFSession", exc);
	}
	pageContext.setAttribute("wfsession", wfsession, PageContext.SESSION_SCOPE);
}
	}
 out.write("\r\n");
WFApplication wfapplication = null;
boolean specialWfapplication=false;
// Uses the same fetch-or-create pattern at application scope. The application bean's object map
// caches resource bundles by locale for all sessions.
synchronized(application)
{wfapplication = (com.newgen.wfdesktop.application.WFApplication) pageContext.getAttribute("wfapplication", PageContext.APPLICATION_SCOPE);
if (wfapplication == null){
	specialWfapplication=true;
	try {
		wfapplication = (com.newgen.wfdesktop.application.WFApplication) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.newgen.wfdesktop.application.WFApplication");
	} catch (ClassNotFoundException exc) {
		throw new InstantiationException(exc.getMessage());
	} catch (Exception exc) {
		throw new javax.servlet.ServletException(" Cannot create bean of class " + "com.newgen.wfdesktop.application.WFApplication", exc);
	}
	pageContext.setAttribute("wfapplication", wfapplication, PageContext.APPLICATION_SCOPE);
}
	}
 out.write("\r\n\r\n");
				// getRealPath gives the web root on disk; a trailing separator is appended when
				// missing.
				String strApplicationPath = pageContext.getServletContext().getRealPath("/");	
				//if the ending char is not '/' add it to the strApplicationPath
				if(!strApplicationPath.endsWith(File.separator)) 
				strApplicationPath = strApplicationPath + File.separator;	
				String strEncoding = "";
				String strLocale = wfsession.getLocale();                                       
				ResourceBundle genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale);
				ResourceBundle errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale);
				// Runs only when the session has no locale yet. It then tries the Locale request
				// parameter, then the Accept-Language header, then the configured default "en-us".
				// Empty strings and the literal text "null" count as absent at each step.
				if(strLocale == null)
				{               
						//get the Locale from the request, if not found get locale from http accept header
                    strLocale = request.getParameter("Locale");                     
                    strLocale = ((strLocale != null && !strLocale.equalsIgnoreCase("") && !strLocale.equalsIgnoreCase("null")) ? strLocale : request.getHeader("Accept-Language"));
                    strLocale = (strLocale != null && !strLocale.equalsIgnoreCase("") && !strLocale.equalsIgnoreCase("null")) ? strLocale : WFConfiguration.getConfValue("Locale","en-us");                                 
                    
                    Locale userLocale = null;
                    // A header value such as "en-US,en;q=0.9" keeps only its first comma token,
                    // "en-US". That splits at the hyphen into Locale("en","US"), while "fr" alone
                    // gives Locale("fr",""). The unsplit text is what the session stores and the
                    // cache keys use.
                    StringTokenizer st = new StringTokenizer(strLocale,",");
                    if(st.hasMoreTokens()) //always get the first token as the locale
                            strLocale = st.nextToken();
                    int i=strLocale.indexOf("-");
                    if(i ==-1)
                            userLocale = new Locale(strLocale,"");
                    else {
                            userLocale = new Locale(strLocale.substring(0,i),strLocale.substring(i+1));                                     
                    }                                       
                    wfsession.setLocale(strLocale); 
                    
                    genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale);
                    errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale);
                    
                    // On a cache miss for this locale, both the general and error-code bundles are
                    // loaded and put into the application map. They are then read back, so both
                    // variables hold the cached instances.
                    if(genRSB==null){
                            PropertyResourceBundle genRSB1 =(PropertyResourceBundle) ResourceBundle.getBundle("wdgen", userLocale);
							wfapplication.getAppObject().put("genRSB_"+strLocale,genRSB1);
                            
                            PropertyResourceBundle errRSB1 =(PropertyResourceBundle) ResourceBundle.getBundle("wderrorCodes",userLocale);
							wfapplication.getAppObject().put("errRSB_"+strLocale,errRSB1);
                            
                            genRSB = (ResourceBundle)wfapplication.getAppObject().get("genRSB_"+strLocale);
                            errRSB = (ResourceBundle)wfapplication.getAppObject().get("errRSB_"+strLocale);
                    }                                       
				}
				// The configured Encoding wins over the bundle's value. It must be set on the
				// request before any parameter is read, and the multipart parser is given the same
				// encoding.
				strEncoding = WFConfiguration.getConfValue("Encoding",genRSB.getString("Encoding"));
				request.setCharacterEncoding(strEncoding);      
				response.setContentType("text/html;charset="+strEncoding);      
				// These three headers keep browsers and proxies from caching the result page.
				response.setHeader("Cache-Control","no-store"); 
				response.setHeader("Pragma","no-cache"); 
				response.setDateHeader ("Expires", 0);


            // Exposes the chosen encoding to page scripts as the JavaScript variable ENCODING.
            out.write("\r\n<script>\r\n\tvar ENCODING='");
            out.print(strEncoding);
            out.write("';\r\n</script>\r\n");
            out.write("\r\n<html dir=");
            out.print(genRSB.getString("HTML_DIR"));
            out.write(">\r\n<head>\r\n<script language=\"javascript\" src=\"/webtop/");
            out.print(genRSB.getString("Path"));
            out.write("scripts/wdconstants.js\"></script>\r\n<script language=\"javascript\" src=\"/webtop/scripts/workitem_view.js\"></script>\r\n</head>\r\n");
            out.write("\r\n");

				String curDir = System.getProperty("user.dir");
				String tmpPath = WFConfiguration.getConfValue("TmpDir", "wdtemp");


				// The upload directory is the working directory, the TmpDir setting (default
				// "wdtemp"), the locale and a millisecond timestamp, for example
				// <cwd>/wdtemp/en-us/<millis>.
				String path = curDir + File.separator + tmpPath + File.separator  + strLocale + File.separator + System.currentTimeMillis();


				File tempBase = new File(curDir + File.separator + tmpPath);
				File tempDir = new File(path);
				// Canonical paths resolve segments such as "..", so a locale value holding them
				// cannot place the directory outside the temp base. The appended separator also
				// stops a sibling like "wdtemp2" from passing the prefix test.
				if(!tempDir.getCanonicalPath().startsWith(tempBase.getCanonicalPath() + File.separator))
					throw new WFException("4013","","",genRSB.getString("UNABLE_TO_CREATE_DIRECTORY")+path,"","checking_process.process");
				String option="";                               
				// mkdirs returns false if the directory already exists, so two requests with the
				// same locale in the same millisecond make the second one fail here.
				boolean success = tempDir.mkdirs();
				if(!success)	throw new WFException("4013","","",genRSB.getString("UNABLE_TO_CREATE_DIRECTORY")+path,"","checking_process.process");
				MultipartRequest multiReq = null;
				try                        
				{                               
					// The parser writes uploaded files into tempDir and rejects a request body
					// over 41,943,040 bytes. Its failure message text decides which error code is
					// thrown: "(Filename too long)" gives 4014, "exceeds limit of" gives 4015, and
					// anything else gives 4016 with the message attached.
					multiReq = new MultipartRequest(request, tempDir.getAbsolutePath(), 40*1024*1024, strEncoding);  // 40MB
				} catch (Exception e) {                       
                		String exceptionMessage = e.getMessage();
                        if(exceptionMessage.indexOf("(Filename too long)")>-1    )
                          throw new WFException("4014", "", "", "", "", "checkin Document");
                      else if(exceptionMessage.indexOf("exceeds limit of") >-1    )
                          throw new WFException("4015", "", "", "", "", "checkin Document");
                 	  else
                      	 throw new WFException("4016", "", "", "", "", e.getMessage(), "CheckIn Document");
				}
				String docId=multiReq.getParameter("DocId");
				String fileParamName="";
				String docName="";
				Enumeration en = multiReq.getFileNames();
				File f = null;
				boolean bool = false;
				long len = 0;
				int noOfFilesUploaded = 0;
				String ext = null;
				// Each file field in the upload is handled independently. A missing, empty or
				// oversized file produces a browser alert and skips to the next field, but a
				// failed check-in throws and ends the whole request.
				while ( en.hasMoreElements() ) {
                	fileParamName = (String)en.nextElement();
					docName=multiReq.getParameter("DocName");
                    // The original client file name, cut at its first dot, becomes the comment
                    // written onto the checked-in document. For example, "report.v2.pdf" gives
                    // "report".
                    String Comments = multiReq.getOriginalFileName(fileParamName);
					if (Comments != null && Comments.indexOf(".") > -1)
						Comments = Comments.substring(0, Comments.indexOf("."));					
                    // A getFile failure is only printed, so f keeps its value from the previous
                    // pass or stays null. f.delete() in the rejection branches below removes the
                    // rejected upload from the temp directory.
                    try{
					f = multiReq.getFile(fileParamName);
					}catch(Exception e){e.printStackTrace();}
					len = 0;

					if(f == null)
                    {
                        // There is No File specified
                        out.write("\r\n\t<script>\r\n\talert(ALERT_FILE_NOT_FOUND);\r\n\t</script>\r\n\t");
	                    continue;
                    }

					else if(f.length() <= 0)
                    {
                    	// File size should be greater than zero.
						f.delete();
                        // The page script builds the message by replacing the "<filename>"
                        // placeholder in ALERT_FILE_NOT_EXIST with the escaped server-side file
                        // name.
                        out.write("\r\n\t<script>\r\n\tvar a = new RegExp('<filename>');\r\n\tvar msg = ALERT_FILE_NOT_EXIST;\r\n\t  msg = msg.replace(a,'");
                        out.print(jsEscape(f.getName()));
                        out.write("');\r\n\talert(msg);\r\n\t</script>\r\n\t");
	                    continue;
                    }

					len = f.length();
					// Each file has a 10,485,760-byte limit, smaller than the 40 MB request limit,
					// so one request can carry several files that each pass.
					if(len > 10*1024*1024)
                    {
                    	// File Size exceeds the specified limit.
						f.delete();
                        out.write("\r\n\t <script>\r\n\t alert(ALERT_LENGTH_EXCEEDED_MAX);\r\n\t </script>\r\n\t");
	                    continue;
                    }

					noOfFilesUploaded++;
                    // Takes the text after the last dot, so "a.pdf" gives "pdf" and a name without
                    // a dot gives the whole name.
                    ext = f.getName().substring(f.getName().lastIndexOf(".")+1);

					String strVolumeIndex=wfsession.getVolumeId();

                    String ISIndex=multiReq.getParameter("ISIndex");
					
					String versionComment = multiReq.getParameter("VersionComments");
					
					// The document list combines the DocId, ISIndex and VersionComments form
					// fields. It is passed with the session's engine name, session id, volume id
					// and the uploaded file's path to create the new version.
					String documentList = WFDms.getCheckinCheckoutIndexList(docId, ISIndex, versionComment,null, null, null, null);   
					String strCheckInNewVersion = WFDms.CheckInNewVersion(session, wfsession.getEngineName(),wfsession.getSessionId(), WFUtility.getCurrentDateTime(), "1000", "N", "N", documentList,strVolumeIndex, f.getAbsolutePath());   

					WFXmlResponse CheckInNewVersion = new WFXmlResponse(strCheckInNewVersion);
						
					// A non-numeric Status throws NumberFormatException, which reaches the outer
					// catch and the error page just as the explicit WFException does.
					int nWorkitemMainCode = Integer.parseInt(CheckInNewVersion.getVal("Status"));
					if(nWorkitemMainCode!=0 )//checkin failed
					{
						f.delete();
						throw new WFException(CheckInNewVersion.getVal("Status"),"","","",CheckInNewVersion.getVal("Error"),"checkinprocess.jsp");
					}
					WFXmlResponse changeDocProp=null;
					// Every document the check-in reports as successful gets a property update
					// that passes the original file name stem as its comment. The DMS session id
					// is used here rather than the session id used for check-in. Any non-zero
					// status deletes the upload and throws.
					WFXmlList successList = CheckInNewVersion.createList("Documents", "Document");
					successList.reInitialize();                           
					while(successList.hasMoreElements()){
						 // Only the positional arguments filled from the list entry and Comments
						 // are set; all others are passed as null.
						 String retXml = WFDms.changeDocumentProperty(session, wfsession.getEngineName(), wfsession.getDMSSessionId(),  null,  successList.getVal("DocumentIndex"),  successList.getVal("NoOfPages"),  successList.getVal("DocumentName"),  null,  successList.getVal("AccessDateTime"),  null,  null,  null,  successList.getVal("DocumentType"),  null,  successList.getVal("DocumentSize"),  null,  successList.getVal("ISIndex"),  null,  null,  null,  null,  Comments,  null,  null,  null,  null,  null,  null,  null,  null,  null,  null, null);
						 	changeDocProp = new WFXmlResponse(retXml);
	                        int nWorkitemMainCode1 = Integer.parseInt(changeDocProp.getVal("Status"));
								if(nWorkitemMainCode1!=0)
								{
									f.delete();
	                                throw new WFException(nWorkitemMainCode1 +"","","","",changeDocProp.getVal("Error"),"Copy Documents");                                     
								}
	                            // Each pass ends with skip() to move to the next list entry.
	                            successList.skip();
					}

					//populate the object directly and write the script as follows                  
					out.write("\r\n\t<script>\r\n\r\n\t\tvar wi_object = window.top.wi_object;\r\n\t\tvar attachmentIndex=\"");
					// The script updates the entry at AttachmentIndex in
					// window.top.wi_object.attachment_list with the new version's values. Each
					// server value is wrapped in double quotes after jsEscape, and the page's
					// annotation_flag is filled from the response's Status.
					out.print(jsEscape(multiReq.getParameter("AttachmentIndex")));
					out.write("\";\r\n\t\tvar attachementList = wi_object.attachment_list;\r\n\t\twi_object.attachment_list[attachmentIndex].checkoutstatus='N';\r\n\r\n\t\tvar index=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("DocumentIndex")));
					out.write("\";\r\n\t\tvar name=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("DocumentName")));
					out.write("\";\r\n\t\tvar isindex=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("ISIndex")));
					out.write("\";\r\n\t\tvar no_of_pages=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("NoOfPages")));
					out.write("\";\r\n\t\tvar annotation_flag=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("Status")));
					out.write("\";\r\n\t\tvar document_type=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("DocumentType")));
					out.write("\";\r\n\t\tvar created_by_appname=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("CreatedByAppName")));
					out.write("\";\r\n\t\tvar created_time=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("CreationDateTime")));
					out.write("\";\r\n\t\tvar version_flag=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("VersionFlag")));
					out.write("\";\r\n\t\tvar version_no=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("DocumentVersionNo")));
					out.write("\";\r\n\t\tvar checkout_status=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("CheckoutStatus")));
					out.write("\";\r\n\t\tvar checkout_by=\"");
					out.print(jsEscape(CheckInNewVersion.getVal("CheckoutBy")));
					out.write("\";\r\n\t\tvar comment = \"");
					out.print(jsEscape(changeDocProp.getVal("Comment")));
					// In the generated script, a trailing '#' is removed from isindex, so "12#3#"
					// becomes "12#3". viewflag takes the single character after "ViewFlag=" in the
					// opener's URL, found at offset +9, the length of that text.
					out.write("\";\r\n\r\n\r\n\t\tattachementList[attachmentIndex].index=index;\r\n\t\tattachementList[attachmentIndex].name=name;\r\n\t\tattachementList[attachmentIndex].isindex=(isindex.charAt(isindex.length-1) == '#') ? isindex.substring(0,isindex.length-1) : isindex;\r\n\t\tattachementList[attachmentIndex].no_of_pages=no_of_pages;\r\n\t\tattachementList[attachmentIndex].document_type=document_type;\r\n\t\tattachementList[attachmentIndex].comment=comment;\r\n\t\tattachementList[attachmentIndex].created_by_appname=created_by_appname;\r\n\t\tattachementList[attachmentIndex].created_time=new Date(Date.parse(created_time));\r\n\t\tattachementList[attachmentIndex].version_flag=(version_flag==null)?'':version_flag;\r\n\t\tattachementList[attachmentIndex].versionno=(version_no==null)?'1.0':version_no;\r\n\t\tattachementList[attachmentIndex].checkoutstatus=(checkout_status==null)?'':checkout_status;\r\n\t\tattachementList[attachmentIndex].checkoutby=(checkout_by==null)? '':checkout_by;\r\n\r\n\r\n\t\tvar url = new String(window.top.opener.url);\r\n\t\tvar viewflag = url.substring(url.indexOf('ViewFlag=')+9,url.indexOf('ViewFlag=')+10);\r\n\r\n\t\t");
					// When the document-types window is open, its doctypes_center frame is
					// reloaded with a unique rid parameter if its form has no doctype field.
					// Otherwise its combo is refreshed with the DocId and the doc type found from
					// DocName.
					out.write("// Made changes for WCL_5.0.1_297                  \r\n\t\tif(wi_object.wi_view_win.documenttypesWin!=null && !wi_object.wi_view_win.documenttypesWin.closed)\r\n\t\t{\r\n\t\t\tif(typeof wi_object.wi_view_win.documenttypesWin.frames[\"doctypes_center\"].document.forms[0].doctype == 'undefined')\r\n\t\t\t\twi_object.wi_view_win.documenttypesWin.frames[\"doctypes_center\"].location = wi_object.wi_view_win.documenttypesWin.frames[\"doctypes_center\"].url+'&rid='+MakeUniqueNumber();\r\n\t\t\telse\r\n\t\t\t\twi_object.wi_view_win.documenttypesWin.frames[\"doctypes_center\"].refreshRightTopCombo('");	
					out.print(jsEscape(docId));
					out.write("', findDocType('");
					out.print(jsEscape(docName));
					out.write("'));\r\n\t\t}\r\n\t\t</script>\r\n\t");                            


					// handling for failed documents for check in
					WFXmlList list = CheckInNewVersion.createList("FailedDocuments", "FailedDocument");
					list.reInitialize();
	                while (list.hasMoreElements()){
	                    nWorkitemMainCode = Integer.parseInt(list.getVal("Status"));
						if (nWorkitemMainCode != 0 )
						{
							f.delete();
			 				throw new WFException(list.getVal("Status"),"","","",list.getVal("Error"),"checkinprocess.jsp");       
						}
	                    list.skip();
					}
					// Deleting each processed file leaves the temp directory empty, since
					// File.delete on a directory succeeds only when it is empty.
					f.delete();
				}
				tempDir.delete();
			
            out.write("\r\n");
            // Closes the upload popup once all files have been handled.
            out.write("\r\n<script>window.top.close();</script>\r\n</html>");
        } catch (Throwable t) {
            // Clearing the buffer drops any partial HTML or script before the error page is
            // rendered.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Returns the page context to the factory whether the request succeeded or failed.
            if (jspxFactory != null) jspxFactory.releasePageContext(pageContext);
        }
    }
    
}
