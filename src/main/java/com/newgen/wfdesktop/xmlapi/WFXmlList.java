package com.newgen.wfdesktop.xmlapi;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The items of one list in an XML answer, walked with reInitialize, hasMoreElements, getVal and
 * skip.
 */
public class WFXmlList {

    private ArrayList items = new ArrayList();
    private int current = 0;

    WFXmlList(Element list, String strItemTag) {
        if (list == null) return;
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(strItemTag)) items.add(n);
        }
    }

    public void reInitialize() {
        current = 0;
    }

    public boolean hasMoreElements() {
        return current < items.size();
    }

    // The text of the first <strTag> element inside the current item, or null when it has none.
    public String getVal(String strTag) {
        return getVal((Element) items.get(current), strTag);
    }

    public void skip() {
        current++;
    }

    static String getVal(Element parent, String strTag) {
        Node n = parent.getElementsByTagName(strTag).item(0);
        return n == null ? null : n.getTextContent();
    }
}
