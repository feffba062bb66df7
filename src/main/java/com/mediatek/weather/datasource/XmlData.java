package com.mediatek.weather.datasource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Data over an XML document. An object is an element; its keys are the names of its child
 * elements. As in JsonData, a name that is missing throws DataException.
 */
public class XmlData implements Data {

    private final Element element;

    /**
     * The root element of the stream is the object.
     * @param inputStream the XML content
     * @throws DataException when inputStream is null or the content can not be parsed
     */
    public XmlData(InputStream inputStream) throws DataException {
        if (inputStream == null) {
            throw new DataException("input argment = null");
        }
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(inputStream).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new DataException(e);
        } catch (SAXException e) {
            throw new DataException(e);
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    XmlData(Element element) {
        this.element = element;
    }

    /**
     * Every child element named name, in document order.
     */
    private List children(String name) {
        List list = new ArrayList();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                list.add(node);
            }
        }
        return list;
    }

    private Element child(String name) throws DataException {
        List list = children(name);
        if (list.isEmpty()) {
            throw new DataException("no element " + name + " in " + element.getNodeName());
        }
        return (Element) list.get(0);
    }

    /**
     * Descends through the first child element of each name in paths.
     */
    @Override
    public Data selectObject(List paths) throws DataException {
        XmlData data = this;
        for (Object path : paths) {
            data = new XmlData(data.child((String) path));
        }
        return data;
    }

    @Override
    public List getObjectList(String name) throws DataException {
        List datas = new ArrayList();
        for (Object node : children(name)) {
            datas.add(new XmlData((Element) node));
        }
        if (datas.isEmpty()) {
            throw new DataException("no element " + name + " in " + element.getNodeName());
        }
        return datas;
    }

    /**
     * The text of the first child element named key.
     */
    @Override
    public String getString(String key) throws DataException {
        return child(key).getTextContent().trim();
    }
}
