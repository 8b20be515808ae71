/*
 * Presents a W3C DOM tree as an MbengDocument. Each DomNode wraps one Element, and wrappers are
 * made afresh on every lookup, so two wrappers over one element compare equal by element identity.
 * Rule-side names and XML names are swapped one character for one, so "ns2&title" is the tag
 * "ns2:title". FormatDom.load replaces the dom field wholesale, and getRootNode creates the root
 * element the first time it finds none.
 */
package com.minozo.mbeng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * MbengDocument over a DOM document. Node names are qualified XML names with '&', '#' and '@' for
 * ':', '-' and '.', as XmlBeanNode has them.
 */
public class DomDocument implements MbengDocument {
	/**
	 * Package-private so that FormatDom can put a parsed tree here; DomNode methods reach it
	 * through the enclosing instance.
	 */
	Document dom;

	public DomDocument() {
		try {
			dom = FormatXml.newBuilder(false).newDocument();
		} catch (MbengException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One character maps to one, so "a-b.c" becomes "a#b@c" and nameToXml turns it back.
	 */
	static String nameFromXml(String tag) {
		return tag.replace(':', '&').replace('-', '#').replace('.', '@');
	}
	static String nameToXml(String name) {
		return name.replace('&', ':').replace('#', '-').replace('@', '.');
	}

	public MbengNode getRootNode() {
		// An empty document gets a single element "ROOT", as XmlBeanDocument does.
		if (dom.getDocumentElement() == null) {
			dom.appendChild(dom.createElement("ROOT"));
		}
		return new DomNode(dom.getDocumentElement());
	}

	// A new element takes the namespace that its prefix (or none) has at the root.
	public MbengNode newNode(String name, String value, String kind, char actn) {
		String tag = nameToXml(name);
		int k = tag.indexOf(':');
		// Asking for the root may create it. The prefix before ':' (null when there is none, which
		// DOM takes as the default namespace) is looked up on the root element, so "ns2&title"
		// gets whatever URI "ns2" is bound to there.
		String url = ((DomNode) getRootNode()).element.lookupNamespaceURI(k < 0 ? null : tag.substring(0, k));
		DomNode node = new DomNode(dom.createElementNS(url, tag));
		node.setValue(value);
		return node;
	}

	class DomNode implements MbengNode {
		Element element;

		DomNode(Element element) {
			this.element = element;
		}
		private ArrayList<MbengNode> children() {
			ArrayList<MbengNode> list = new ArrayList<MbengNode>();
			// Only element children count; text, comments and other node types are skipped. The
			// list is a fresh snapshot, so changing the element while iterating does not disturb
			// the iterator.
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					list.add(new DomNode((Element) n));
				}
			}
			return list;
		}
		public void appendChild(MbengNode child) {
			element.appendChild(((DomNode) child).element);
		}
		public void insertChild(MbengNode child, MbengNode next_child) {
			element.insertBefore(((DomNode) child).element, ((DomNode) next_child).element);
		}
		public MbengNode findChild(String name) {
			for (MbengNode child : children()) {
				// Compares the translated name, so callers pass "ns2&title" rather than
				// "ns2:title"; the first match in document order wins.
				if (child.getName().equals(name)) {
					return child;
				}
			}
			return null;
		}
		public Iterator<MbengNode> childIterator(boolean backward) {
			ArrayList<MbengNode> list = children();
			if (backward) {
				Collections.reverse(list);
			}
			return list.iterator();
		}
		public Iterator<String> attributeIterator() {
			ArrayList<String> names = new ArrayList<String>();
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attribute names are translated like tags, so they round-trip through
				// getAttribute and setAttribute.
				names.add(nameFromXml(attributes.item(i).getNodeName()));
			}
			return names.iterator();
		}
		public String getAttribute(String attrname) {
			// DOM returns an empty string, not null, for a missing attribute.
			return element.getAttribute(nameToXml(attrname));
		}
		public void setAttribute(String attrname, String attrvalue) {
			element.setAttribute(nameToXml(attrname), attrvalue);
		}
		public MbengDocument getDocument() {
			return DomDocument.this;
		}
		public String defaultChildKind() {
			return "X";
		}
		public String getName() {
			return nameFromXml(element.getTagName());
		}
		public void setName(String name) {
			// Renaming keeps the element's namespace URI; only the qualified name changes.
			dom.renameNode(element, element.getNamespaceURI(), nameToXml(name));
		}
		// As with XmlBeanNode, the kind is the name, and neither kind nor action can be set.
		public String getKind() {
			return getName();
		}
		public void setKind(String kind) {
		}
		public char getAction() {
			return ' ';
		}
		public void setAction(char action) {
		}
		// the element's own text, trimmed
		public String getValue() {
			StringBuilder sb = new StringBuilder();
			// Only direct text and CDATA children count; text inside child elements is not part of
			// this value.
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
					sb.append(n.getNodeValue());
				}
			}
			return sb.toString().trim();
		}
		public void setValue(String value) {
			Node n = element.getFirstChild();
			while (n != null) {
				// The sibling is read before removal, because a removed node no longer has a next
				// sibling.
				Node next = n.getNextSibling();
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
					element.removeChild(n);
				}
				n = next;
			}
			if (value.length() > 0) {
				// New text goes before any child elements; an empty value leaves no text node, so
				// getValue then gives "".
				element.insertBefore(dom.createTextNode(value), element.getFirstChild());
			}
		}
		// Nodes over one element are equal.
		@Override
		public boolean equals(Object obj) {
			return obj instanceof DomNode && ((DomNode) obj).element == element;
		}
		@Override
		public int hashCode() {
			// Hashes the wrapped element, matching equals.
			return element.hashCode();
		}
	}
}
