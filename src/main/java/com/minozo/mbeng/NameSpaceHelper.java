package com.minozo.mbeng;

/**
 * Maps namespace URLs to one-character ids. Unknown or blank: ' ' for an id, "" for a URL.
 */
public interface NameSpaceHelper {
	char defaultId(String name);
	char url2id(String url);
	String id2url(char id);
}
