// Stand-in for the MES framework's MessageUtil (outside code that no registry serves), working on
// JDOM 1 documents with its XPath.
package kr.co.mesframe.util;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class MessageUtil {
	public static Document convertXmlStringToDocument(String xml) throws JDOMException, IOException {
		return new SAXBuilder().build(new StringReader(xml));
	}

	public static String convertDocumentToXmlString(Document doc) {
		return new XMLOutputter().outputString(doc);
	}

	/** The first element at the path, or null. */
	public static Element selectNode(Document doc, String xpath) throws JDOMException {
		return (Element) XPath.selectSingleNode(doc, xpath);
	}

	public static String selectText(Document doc, String xpath) throws JDOMException {
		return XPath.newInstance(xpath).valueOf(doc);
	}

	/** Sets the text of the named child of the element at parentXpath, adding the child where it is absent. */
	public static void setChildText(Document doc, String parentXpath, String childName, String text) throws JDOMException {
		Element parent = selectNode(doc, parentXpath);
		Element child = parent.getChild(childName);
		if (child == null) {
			child = new Element(childName);
			parent.addContent(child);
		}
		child.setText(text);
	}
}
