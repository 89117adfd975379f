package com.newgen.wfdesktop.xmlapi;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML answer of the server, read by tag name.
 */
public class WFXmlResponse {

    private Document xmlDocument;

    public WFXmlResponse(String strXml) throws ParserConfigurationException, SAXException, IOException {
        xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(strXml)));
    }

    // The text of the first <strTag> element of the answer, or null when it has none.
    public String getVal(String strTag) {
        return WFXmlList.getVal(xmlDocument.getDocumentElement(), strTag);
    }

    // The <strItemTag> elements inside the first <strListTag> element.
    public WFXmlList createList(String strListTag, String strItemTag) {
        NodeList lists = xmlDocument.getElementsByTagName(strListTag);
        if (lists.getLength() == 0) return new WFXmlList(null, strItemTag);
        return new WFXmlList((Element) lists.item(0), strItemTag);
    }
}
