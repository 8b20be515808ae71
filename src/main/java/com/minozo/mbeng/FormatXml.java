/*
 * Maps XML elements to document nodes and back, under settings given before use. load parses the
 * file, fills the existing root from the top element and recurses, making each child node with
 * doc.newNode. format builds a fresh DOM from the root down and serializes it indented. The static
 * helpers newBuilder, parse, serialize and write are shared with DomDocument, FormatDom and
 * FormatStandard. tagFromXml and tagToXml are hooks for subclasses; here they pass names through.
 */
package com.minozo.mbeng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * General XML: an element is a node, its tag the name (or the kind, with setTagAsType), chosen
 * attributes the kind, name and action, other attributes kept, its own text the value.
 */
class FormatXml implements Formatter {
	/**
	 * Each attribute name is null when unset, and that part of the node then comes from the tag or
	 * a default.
	 */
	private String typeAttribute;
	private String actionAttribute;
	private String nameAttribute;
	private boolean tagAsType;
	private boolean validating;

	// Return element name from XML
	protected String tagFromXml(String tag) {
		return tag;
	}
	// Return XML tag from element name.
	protected String tagToXml(String tag) {
		return tag;
	}
	void setTypeAttribute(String attr) {
		typeAttribute = attr;
	}
	void setActionAttribute(String attr) {
		actionAttribute = attr;
	}
	void setNameAttribute(String attr) {
		nameAttribute = attr;
	}
	void setTagAsType(boolean tagAsType) {
		this.tagAsType = tagAsType;
	}
	// Validate against the XSD that the file names.
	void setValidating(boolean validating) {
		this.validating = validating;
	}

	static DocumentBuilder newBuilder(boolean validating) throws MbengException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			if (validating) {
				factory.setValidating(true);
				// This JAXP property makes validation use W3C XML Schema rather than a DTD.
				factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
						XMLConstants.W3C_XML_SCHEMA_NS_URI);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors refuse the file, rather than being printed
			builder.setErrorHandler(new ErrorHandler() {
				// Warnings are ignored; errors and fatal errors are rethrown so that parse fails.
				public void warning(SAXParseException e) {
				}
				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}
				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			return builder;
		} catch (Exception e) {
			throw new MbengException("Cannot make an XML parser", e);
		}
	}
	static Document parse(File file, boolean validating) throws MbengException {
		try {
			return newBuilder(validating).parse(file);
		} catch (Exception e) {
			// Read, parse and validation failures all become one MbengException tagged with the
			// file path.
			throw new MbengException(file.getPath(), e.getMessage());
		}
	}
	static String serialize(Document dom, boolean indent) throws MbengException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// the declaration is written here, so that the root starts on a line of its own
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			if (indent) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				// The JDK's built-in transformer honours this property: two spaces a level.
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(dom), new StreamResult(out));
			// The declaration is followed by a newline, so the root element starts on its own
			// line.
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + out.toString();
		} catch (Exception e) {
			throw new MbengException("Cannot write XML", e);
		}
	}
	static void write(File file, String content) throws MbengException {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Always UTF-8, matching the declaration that serialize writes.
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new MbengException(file.getPath(), "cannot write: " + e.getMessage());
		}
	}

	// Fills the document's existing root from the file.
	public void load(MbengDocument doc, File file) throws MbengException {
		load(doc, null, parse(file, validating).getDocumentElement());
	}
	private void load(MbengDocument doc, MbengNode parent, Element element) {
		String tag = tagFromXml(element.getTagName());
		// With tagAsType the raw tag is the name and the translated tag is the kind. Otherwise the
		// translated tag is the name, and the kind waits for an attribute or the parent's default.
		String name = tagAsType ? element.getTagName() : tag;
		String kind = tagAsType ? tag : null;
		char actn = ' ';
		if (nameAttribute != null && element.hasAttribute(nameAttribute)) {
			name = element.getAttribute(nameAttribute);
		}
		if (typeAttribute != null && element.hasAttribute(typeAttribute)) {
			kind = element.getAttribute(typeAttribute);
		}
		// getAttribute gives "" for a missing attribute, so the length test covers absence too;
		// only the first character is used.
		if (actionAttribute != null && element.getAttribute(actionAttribute).length() > 0) {
			actn = element.getAttribute(actionAttribute).charAt(0);
		}
		MbengNode node;
		// The top element fills the root the document already has. The name is always overwritten,
		// the kind and action only when found.
		if (parent == null) {
			node = doc.getRootNode();
			node.setName(name);
			if (kind != null) {
				node.setKind(kind);
			}
			if (actn != ' ') {
				node.setAction(actn);
			}
		} else {
			node = doc.newNode(name, "", kind != null ? kind : parent.defaultChildKind(), actn);
			parent.appendChild(node);
		}
		StringBuilder value = new StringBuilder();
		// The value joins only direct text and CDATA and is trimmed after the children are loaded:
		// <a> x <b/> y </a> gives "x  y".
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				load(doc, node, (Element) n);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(n.getNodeValue());
			}
		}
		node.setValue(value.toString().trim());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attr = ((Attr) attributes.item(i)).getName();
			// The configured attributes are not copied. With nameAttribute "id", <item id="x1"
			// color="red">abc</item> becomes a node named "x1" with value "abc" and attribute
			// color=red.
			if (!attr.equals(nameAttribute) && !attr.equals(typeAttribute) && !attr.equals(actionAttribute)) {
				node.setAttribute(attr, attributes.item(i).getNodeValue());
			}
		}
	}

	public void format(MbengDocument doc, File file) throws MbengException {
		write(file, format(doc));
	}
	public String format(MbengDocument doc) throws MbengException {
		Document dom = newBuilder(false).newDocument();
		dom.appendChild(format(dom, doc.getRootNode()));
		return serialize(dom, true);
	}
	private Element format(Document dom, MbengNode node) {
		// Under tagAsType the tag comes from the kind, and it passes through tagToXml. Elements
		// are made without a namespace.
		Element element = dom.createElement(tagToXml(tagAsType ? node.getKind() : node.getName()));
		if (nameAttribute != null) {
			// Name and type attributes are written whenever configured, the action only when it is
			// not blank, matching load, which reads a missing action as ' '.
			element.setAttribute(nameAttribute, node.getName());
		}
		if (typeAttribute != null) {
			element.setAttribute(typeAttribute, node.getKind());
		}
		if (actionAttribute != null && node.getAction() != ' ') {
			element.setAttribute(actionAttribute, String.valueOf(node.getAction()));
		}
		Iterator<String> attrs = node.attributeIterator();
		while (attrs.hasNext()) {
			String attr = attrs.next();
			element.setAttribute(attr, node.getAttribute(attr));
		}
		if (node.getValue().length() > 0) {
			// Text goes before the child elements.
			element.appendChild(dom.createTextNode(node.getValue()));
		}
		Iterator<MbengNode> children = node.childIterator(false);
		while (children.hasNext()) {
			element.appendChild(format(dom, children.next()));
		}
		return element;
	}
}
