package com.minozo.mbeng;

//
// Java methods behind the built-in functions; each rule set registers every public one.
//
class MbengBuiltIns {
	// The part of the node's name after '&' ("title" of "ns2&title")
	public String localname(MbengRuntime runtime, MbengNode node) {
		String name = node.getName();
		return name.substring(name.indexOf('&') + 1);
	}
	// The part of the node's name before '&', or ""
	public String prefix(MbengRuntime runtime, MbengNode node) {
		String name = node.getName();
		int k = name.indexOf('&');
		return k < 0 ? "" : name.substring(0, k);
	}
}
