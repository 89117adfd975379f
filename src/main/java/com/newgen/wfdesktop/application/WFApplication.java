package com.newgen.wfdesktop.application;

import java.util.Hashtable;

/**
 * Application-scope bean of the desktop. Its app object is the one map of the application in
 * which the pages cache their resource bundles, under "genRSB_<locale>" and "errRSB_<locale>".
 */
public class WFApplication {

    private static Hashtable appObject = new Hashtable();

    public WFApplication() {
    }

    public Hashtable getAppObject() {
        return appObject;
    }
}
