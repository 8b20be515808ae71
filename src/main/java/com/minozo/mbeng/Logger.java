package com.minozo.mbeng;

/**
 * Where the engine writes its log, one line at a time.
 */
public interface Logger {
	void logline(String line);
	void close();
}
