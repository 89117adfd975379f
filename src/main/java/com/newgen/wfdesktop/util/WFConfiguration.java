package com.newgen.wfdesktop.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The desktop's settings, read once from wdconfig.properties on the class path.
 */
public class WFConfiguration {

    private static final Properties confProperties = new Properties();

    static {
        InputStream in = WFConfiguration.class.getClassLoader().getResourceAsStream("wdconfig.properties");
        try {
            if (in != null) {
                confProperties.load(in);
                in.close();
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    // The value of the setting, or null when it is not set.
    public static String getConfValue(String strKey) {
        return confProperties.getProperty(strKey);
    }

    // The value of the setting, or strDefault when it is not set.
    public static String getConfValue(String strKey, String strDefault) {
        return confProperties.getProperty(strKey, strDefault);
    }
}
