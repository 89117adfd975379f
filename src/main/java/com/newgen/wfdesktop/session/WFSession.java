package com.newgen.wfdesktop.session;

import java.io.Serializable;

/**
 * Session-scope bean of the desktop: the locale of the session, which the first page of the
 * session sets, and the data of the signed-in user. Signing in belongs to the rest of the desktop,
 * which fills the user's data; until then it is null.
 */
public class WFSession implements Serializable {

    private String strLocale;
    private String strUserName;
    private String strUserPassword;
    private String strUserIndex;
    private String strSessionId;
    private String strDMSSessionId;
    private String strEngineName;
    private String strVolumeId;

    public WFSession() {
    }

    public String getLocale() {
        return strLocale;
    }

    public void setLocale(String strLocale) {
        this.strLocale = strLocale;
    }

    public String getUserName() {
        return strUserName;
    }

    public String getUserPassword() {
        return strUserPassword;
    }

    public String getUserIndex() {
        return strUserIndex;
    }

    public String getSessionId() {
        return strSessionId;
    }

    public String getDMSSessionId() {
        return strDMSSessionId;
    }

    public String getEngineName() {
        return strEngineName;
    }

    public String getVolumeId() {
        return strVolumeId;
    }
}
