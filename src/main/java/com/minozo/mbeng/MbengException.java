package com.minozo.mbeng;

/**
 * Exception from running the rule engine.
 */
public class MbengException extends Exception {
	static final long serialVersionUID = 1L;
	MbengSyntaxElement where;
	String tag;
	
	MbengException(MbengSyntaxElement where, String message) {
		super(message);
		this.where = where;
		this.tag = null;
	}

	/**
	 * Create an exception tagged with its source.
	 * @param tag custom tag to identify exception source
	 * @param message exception message
	 */
	public MbengException(String tag, String message) {
		super(message);
		this.where = null;
		this.tag = tag;
	}

	/**
	 * Create an exception with a custom description
	 * and another exception.
	 * @param message Mbeng exception message
	 * @param cause original exception
	 */
	public MbengException(String message, Throwable cause) {
		super(message, cause);
		this.tag = null;
	}
 
	/**
	 * Prefixes the message with the syntax location if one is set, otherwise with the tag. The
	 * cause constructor sets neither, so its message stays bare.
	 */
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		if (where != null) {
			msg = where.getLocation() + ": " + msg;
		} else if (tag != null) {
			msg = tag + ": " + msg;
		}
		return msg;
	}
}
