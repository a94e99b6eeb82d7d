package com.taldania.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document (a decision-model file) into a DOM tree and hands back its root element.
 */
public class XmlParser {

    /**
     * The root element of the XML file with the given path.
     */
    public Element readXmlFile(String fileName) throws LoggedException {
        try {
            return newBuilder().parse(new File(fileName)).getDocumentElement();
        } catch (SAXException e) {
            // Malformed XML and a file that cannot be read give separate messages; both come back
            // as LoggedException.
            throw new LoggedException("XML file " + fileName + " could not be parsed", e);
        } catch (IOException e) {
            throw new LoggedException("XML file " + fileName + " could not be read", e);
        }
    }

    /**
     * The root element of the XML document read from the reader.
     */
    public Element readerToXML(Reader reader) throws LoggedException {
        try {
            Document document = newBuilder().parse(new InputSource(reader));
            return document.getDocumentElement();
        } catch (SAXException e) {
            throw new LoggedException("XML document could not be parsed", e);
        } catch (IOException e) {
            throw new LoggedException("XML document could not be read", e);
        }
    }

    /**
     * A new builder for each document, since a DocumentBuilder may not be used by two threads at
     * once. With the factory's defaults the parser neither validates nor is namespace aware.
     */
    private DocumentBuilder newBuilder() throws LoggedException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new LoggedException("No XML parser available", e);
        }
    }
}
