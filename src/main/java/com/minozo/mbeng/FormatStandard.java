/*
 * Reads and writes the indented line format. load keeps in parents the latest node at each depth,
 * so each line attaches to the node one level up, and a level-0 line fills the document's existing
 * root instead of making a new node. format walks the tree depth first and writes the same layout
 * back as UTF-8.
 */
package com.minozo.mbeng;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Service order in standard format, one node a line: two spaces of indent a level, the one-letter
 * kind, the action, a space, the name, a space and the value, as "  C  TN 555-1234".
 */
class FormatStandard implements Formatter {
	public void load(MbengDocument doc, File file) throws MbengException {
		ArrayList<MbengNode> parents = new ArrayList<MbengNode>();
		int number = 0;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// number is 1-based and counts blank lines too, so error locations match the file.
				number++;
				if (line.trim().length() == 0) {
					continue;
				}
				int indent = 0;
				while (line.charAt(indent) == ' ') {
					indent++;
				}
				// Odd indents round down: three spaces give level 1.
				int level = indent / 2;
				// A line may go at most one level deeper than the line before, and it needs room
				// for the kind, the action and the separating space. A second level-0 line refills
				// the same root.
				if (line.length() < indent + 3 || level > parents.size()) {
					throw new MbengException(file.getPath() + ":" + number, "bad line: " + line);
				}
				String kind = line.substring(indent, indent + 1);
				char actn = line.charAt(indent + 1);
				// For "  C  TN 555-1234": indent 2, kind "C", action ' ', rest "TN 555-1234", so
				// the name is "TN" and the value "555-1234". A name with no space after it gets
				// the value "".
				String rest = line.substring(indent + 3);
				int k = rest.indexOf(' ');
				String name = k < 0 ? rest : rest.substring(0, k);
				String value = k < 0 ? "" : rest.substring(k + 1);
				MbengNode node;
				if (level == 0) {
					node = doc.getRootNode();
					node.setName(name);
					node.setKind(kind);
					node.setAction(actn);
					node.setValue(value);
				} else {
					node = doc.newNode(name, value, kind, actn);
					parents.get(level - 1).appendChild(node);
				}
				// Drops deeper ancestors so that this node becomes the parent for the next level.
				while (parents.size() > level) {
					parents.remove(level);
				}
				parents.add(node);
			}
		} catch (IOException e) {
			throw new MbengException(file.getPath(), "cannot read: " + e.getMessage());
		}
	}
	public void format(MbengDocument doc, File file) throws MbengException {
		FormatXml.write(file, format(doc));
	}
	public String format(MbengDocument doc) {
		StringBuilder sb = new StringBuilder();
		format(sb, doc.getRootNode(), "");
		return sb.toString();
	}
	private void format(StringBuilder sb, MbengNode node, String indent) {
		// Only the first character of the kind is written.
		sb.append(indent).append(node.getKind().charAt(0)).append(node.getAction()).append(' ')
			.append(node.getName()).append(' ').append(node.getValue()).append('\n');
		Iterator<MbengNode> children = node.childIterator(false);
		while (children.hasNext()) {
			format(sb, children.next(), indent + "  ");
		}
	}
}
