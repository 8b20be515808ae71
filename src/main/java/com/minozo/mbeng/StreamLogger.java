/*
 * Writes each log line with println to a print stream that is either passed in or opened on a file
 * name, with ownfile recording which.
 */
package com.minozo.mbeng;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Logs to a stream; close closes only a file it opened itself.
 */
public class StreamLogger implements Logger {
	private PrintStream out;
	private boolean ownfile;

	public StreamLogger(PrintStream out) {
		this.out = out;
		this.ownfile = false;
	}
	public StreamLogger(String filename) throws FileNotFoundException {
		// FileOutputStream truncates an existing file and throws FileNotFoundException when the
		// file cannot be created.
		this.out = new PrintStream(new FileOutputStream(filename));
		this.ownfile = true;
	}
	public void logline(String line) {
		out.println(line);
	}
	public void close() {
		if (ownfile) {
			out.close();
		} else {
			out.flush();
		}
	}
}
