package jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The exception frames, the user-selection and worklist framesets and the custom data form,
 * served at /webtop.
 */
public class PagesTest {

    private final WebtopClient client;

    public PagesTest() throws Exception {
        client = new WebtopClient();
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void exceptionTopShowsLogoOnlyWithLogoYes() throws Exception {
        String page = client.get("/exception_top.jsp?Logo=yes");
        assertEquals(200, client.status);
        assertTrue(page.contains("<img src=\"/webtop/en-us/images/logo.gif\" title=\"Workflow Desktop\""));
        assertTrue(page.contains("class=\"EWSubHeader\">&nbsp; Exceptions</td>"));

        page = client.get("/exception_top.jsp?Logo=no");
        assertFalse(page.contains("logo.gif"));
        assertTrue(page.contains("class=\"EWGreyHeader\">&nbsp; Exceptions</td>"));
    }

    @Test
    public void exceptionHistoryWritesOneRowPerEntryOrSortList() throws Exception {
        String page = client.get("/exception_history.jsp?HistoryCount=3&SubScript=1");
        assertTrue(page.contains("<title>Exception History</title>"));
        assertTrue(page.contains("var n = '1';"));
        assertTrue(page.contains("decode_utf8('DD%2FMM%2FYYYY')"));
        assertEquals(3, count(page, "<b>By:   </b>"));
        assertEquals(3, count(page, "<b>On:   </b>"));
        assertEquals(3, count(page, "<i>Comments</i>"));
        assertTrue(page.contains("history_list[2].comments"));
        assertFalse(page.contains("history_list[3]"));

        page = client.get("/exception_history.jsp?HistoryCount=3&SubScript=-2");
        assertTrue(page.contains("sortList()"));
        assertFalse(page.contains("By:"));
    }

    @Test
    public void failureShowsErrorPage() throws Exception {
        String page = client.get("/exception_history.jsp?SubScript=1");
        assertEquals(500, client.status);
        assertTrue(page.contains("The request could not be completed."));
        assertTrue(page.contains("Cannot parse null string"));
        assertFalse(page.contains("history_list"));
    }

    @Test
    public void userListPassesSelectionOn() throws Exception {
        String page = client.get("/userlist_single.jsp?type=U'1&val=J%C3%BCrgen%20M&UserQueueId=7&Option=2&UserPref=a%20b");
        assertTrue(page.contains("<title>User Selection</title>"));
        assertTrue(page.contains("var type = 'U\\u00271';"));
        assertTrue(page.contains("var val = decode_utf8('J%C3%BCrgen%20M');"));
        assertTrue(page.contains("src=\"userlist_singletop.jsp?UserQueueId=7&Option=2&UserPref=a%20b\""));
    }

    @Test
    public void userListReadsPostedFormInPageEncodingOnFirstRequest() throws Exception {
        String page = client.post("/userlist_single.jsp", "val=J%C3%BCrgen");
        assertTrue(page.contains("var val = decode_utf8('J%C3%BCrgen');"));
    }

    @Test
    public void worklistRowsFollowBrowser() throws Exception {
        String page = client.get("/worklist_frameset.jsp", "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0)");
        assertTrue(page.contains("rows=\"55,*,22,1\""));
        assertTrue(page.contains("decode_utf8('All')"));
        assertTrue(page.contains("src=\"workitem_center.jsp?Flag=Y&rid="));
        assertTrue(page.contains("src=\"workitem_top.jsp?ActivityListCallFlag=N&amp;QueueAssociation=2&amp;rid="));

        page = client.get("/worklist_frameset.jsp", "User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0");
        assertTrue(page.contains("rows=\"18%,74%,7%,1%\""));
    }

    @Test
    public void worklistFromRDPassesQueryOn() throws Exception {
        String page = client.get("/worklist_frameset.jsp?CalledFrom=RD&ProcessDefId=12&WorkStageId=4");
        assertTrue(page.contains("src=\"workitem_center.jsp?Flag=Y&CalledFrom=RD&amp;ProcessDefId=12&amp;WorkStageId=4&amp;rid="));
        assertTrue(page.contains("src=\"workitem_top.jsp?ActivityListCallFlag=N&amp;QueueAssociation=2&amp;CalledFrom=RD"
            + "&amp;QueueProcessDefId=12&amp;QueueActivityId=4&amp;QueueUserId=null&amp;rid="));
    }

    @Test
    public void customFormAfterAnotherPageOfItsSession() throws Exception {
        client.get("/exception_top.jsp?Logo=no");
        String page = client.get("/custom.jsp?FormViewFlag=N");
        assertEquals(200, client.status);
        assertTrue(page.contains("<link href=\"/webtop/en-us/css/docstyle.css\""));
        assertTrue(page.contains("var formviewFlag=\"N\";"));
        assertTrue(page.contains("var sDateFormat = decode_utf8('DD%2FMM%2FYYYY');"));

        page = client.get("/custom.jsp");
        assertTrue(page.contains("var formviewFlag=\"S\";"));
    }

    @Test
    public void localeComesFromAcceptLanguageAndStaysWithSession() throws Exception {
        String page = client.get("/exception_top.jsp?Logo=no", "Accept-Language", "fr-FR,fr;q=0.8");
        assertTrue(page.contains("&nbsp; Exceptions (fr)</td>"));
        assertTrue(page.contains("<html dir=ltr>"));

        page = client.get("/exception_top.jsp?Logo=no", "Accept-Language", "en-US");
        assertTrue(page.contains("&nbsp; Exceptions (fr)</td>"));
        assertTrue(new WebtopClient().get("/exception_top.jsp?Logo=no", "Accept-Language", "en-US")
            .contains("&nbsp; Exceptions</td>"));
    }
}
