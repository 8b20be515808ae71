package com.minozo.mbeng;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML read as a namespace-aware DOM into a DomDocument and written back as it is, but for the
 * prefixes that addPrefixTranslation sets.
 */
class FormatDom extends FormatXml {
	private LinkedHashMap<String,String> prefixes = new LinkedHashMap<String,String>();

	// On output, elements of the namespace url carry this prefix.
	void addPrefixTranslation(String url, String prefix) {
		prefixes.put(url, prefix);
	}
	@Override
	public void load(MbengDocument doc, File file) throws MbengException {
		((DomDocument) doc).dom = parse(file, false);
	}
	@Override
	public String format(MbengDocument doc) throws MbengException {
		Document dom = (Document) ((DomDocument) doc).dom.cloneNode(true);
		Element top = dom.getDocumentElement();
		NodeList elements = dom.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			String prefix = prefixes.get(element.getNamespaceURI());
			if (prefix != null) {
				dom.renameNode(element, element.getNamespaceURI(), prefix + ":" + element.getLocalName());
			}
		}
		// declared at the top, so that the output stays well-formed
		for (Map.Entry<String,String> p : prefixes.entrySet()) {
			top.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + p.getValue(), p.getKey());
		}
		return serialize(dom, false);
	}
}
