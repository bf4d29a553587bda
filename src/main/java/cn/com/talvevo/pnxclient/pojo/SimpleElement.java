package cn.com.talvevo.pnxclient.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element read by SimpleDOMParser: its tag, attributes, child elements and text.
 */
public class SimpleElement {

	private final String tagName;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final List<SimpleElement> childElements = new ArrayList<SimpleElement>();
	private String text;

	public SimpleElement(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * Returns null when the element has no such attribute.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Object[] getChildElements() {
		return childElements.toArray();
	}

	public void addChildElement(SimpleElement element) {
		childElements.add(element);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
