package com.newgen.wfdesktop.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class WFUtility {

    private static long lastUniqueNumber = 0;

    /**
     * URL-encodes the text in UTF-8 for query strings and for decode_utf8 in the browser. A space
     * becomes %20, which both read alike. Null becomes empty text.
     */
    public static String encode(String str) {
        if (str == null) return "";
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // A number not given before, used to keep browsers from serving a frame from their cache.
    public static synchronized long MakeUniqueNumber() {
        lastUniqueNumber = Math.max(System.currentTimeMillis(), lastUniqueNumber + 1);
        return lastUniqueNumber;
    }

    // The incoming query string followed by '&', or empty text when there is none.
    public static String getQueryString(HttpServletRequest request) {
        String strQuery = request.getQueryString();
        if (strQuery == null || strQuery.length() == 0) return "";
        return strQuery + "&";
    }
}
