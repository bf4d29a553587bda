package cn.com.talvevo.pnxclient.util;

import cn.com.talvevo.pnxclient.pojo.SimpleElement;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML document into a tree of SimpleElement.
 */
public class SimpleDOMParser {

	/**
	 * Returns the root element, or null when the input holds no element.
	 */
	public SimpleElement parse(Reader reader) throws IOException {
		Element root;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			root = builder.parse(new InputSource(reader)).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		return root == null ? null : convert(root);
	}

	private SimpleElement convert(Element node) {
		SimpleElement element = new SimpleElement(node.getTagName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			element.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				element.addChildElement(convert((Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE
					|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		element.setText(text.toString().trim());
		return element;
	}
}
