package com.newgen.wfdesktop.exception;

/**
 * A failure of the desktop with its error code, which the error page looks up in wderrorCodes.
 * The texts between the code and the source that are not empty make up the message.
 */
public class WFException extends Exception {

    private String strMainCode;

    public WFException(String strMainCode, String strSubCode, String strTypeOfError, String strSubject,
            String strDescription, String strSource) {
        this(strMainCode, strSubCode, strTypeOfError, strSubject, strDescription, "", strSource);
    }

    public WFException(String strMainCode, String strSubCode, String strTypeOfError, String strSubject,
            String strDescription, String strInfo, String strSource) {
        super(join(new String[] {strSubCode, strTypeOfError, strSubject, strDescription, strInfo}));
        this.strMainCode = strMainCode;
    }

    private static String join(String[] texts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null || texts[i].length() == 0) continue;
            if (sb.length() > 0) sb.append(" ");
            sb.append(texts[i]);
        }
        return sb.toString();
    }

    public String getMainCode() {
        return strMainCode;
    }
}
