/*
 * Keeps a whole document in plain Java objects. The root exists from construction, named "ROOT"
 * with kind "X" and a blank action. newNode makes nodes that belong to the document but stay
 * outside the tree until a parent appends or inserts them. Nodes use Object identity for equality,
 * which indexOf relies on in insertChild.
 */
package com.minozo.mbeng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * An in-memory document; it has a root node from the start.
 */
public class MbengDocumentClass implements MbengDocument {
	private MbengNodeClass root = new MbengNodeClass(this, "ROOT", "", "X", ' ');

	public MbengNode getRootNode() {
		return root;
	}
	public MbengNode newNode(String name, String value, String kind, char actn) {
		return new MbengNodeClass(this, name, value, kind, actn);
	}

	/**
	 * A node with name, value, kind, action (' ' when none), attributes in their order and
	 * children.
	 */
	static class MbengNodeClass implements MbengNode {
		private MbengDocument document;
		private String name;
		private String value;
		private String kind;
		private char action;
		private LinkedHashMap<String,String> attributes = new LinkedHashMap<String,String>();
		/**
		 * Package-private and kept in order. appendChild does not remove a node from any other
		 * parent's list.
		 */
		ArrayList<MbengNode> children = new ArrayList<MbengNode>();

		MbengNodeClass(MbengDocument document, String name, String value, String kind, char action) {
			this.document = document;
			this.name = name;
			this.value = value;
			this.kind = kind;
			this.action = action;
		}
		public void appendChild(MbengNode child) {
			children.add(child);
		}
		public void insertChild(MbengNode child, MbengNode next_child) {
			// next_child must already be a child; otherwise indexOf gives -1 and ArrayList.add
			// throws IndexOutOfBoundsException.
			children.add(children.indexOf(next_child), child);
		}
		public MbengNode findChild(String name) {
			for (MbengNode child : children) {
				if (child.getName().equals(name)) {
					return child;
				}
			}
			return null;
		}
		public Iterator<MbengNode> childIterator(boolean backward) {
			// A copy, so callers may add or insert children while iterating.
			ArrayList<MbengNode> list = new ArrayList<MbengNode>(children);
			if (backward) {
				Collections.reverse(list);
			}
			return list.iterator();
		}
		public Iterator<String> attributeIterator() {
			// Keys come in insertion order, and setAttribute on an existing name keeps its place.
			return new ArrayList<String>(attributes.keySet()).iterator();
		}
		public String getAttribute(String attrname) {
			// null for a missing attribute, unlike DomDocument's "".
			return attributes.get(attrname);
		}
		public void setAttribute(String attrname, String attrvalue) {
			attributes.put(attrname, attrvalue);
		}
		public MbengDocument getDocument() {
			return document;
		}
		public String defaultChildKind() {
			return "X";
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getKind() {
			return kind;
		}
		public void setKind(String kind) {
			this.kind = kind;
		}
		public char getAction() {
			return action;
		}
		public void setAction(char action) {
			this.action = action;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
}
