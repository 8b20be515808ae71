package com.minozo.mbeng;

import java.io.File;

/**
 * Reads a data file into a document and writes a document out.
 */
interface Formatter {
	void load(MbengDocument doc, File file) throws MbengException;
	void format(MbengDocument doc, File file) throws MbengException;
	String format(MbengDocument doc) throws MbengException;
}
