/*
 * Holds a formatted log message together with an optional Throwable and the argument array.
 * NULL_TUPLE carries a null message, and getMessage returns only the text.
 */
package com.oplus.postmanservice.plugin.manager;

class FormattingTuple {

	public static FormattingTuple NULL_TUPLE = new FormattingTuple(null);
	public String message;
	public Throwable throwable;
	public Object[] argArray;

	public FormattingTuple(String message) {
		this(message, null, null);
	}

	public FormattingTuple(String message, Object[] argArray, Throwable throwable) {
		this.message = message;
		this.throwable = throwable;
		this.argArray = argArray;
	}

	public String getMessage() {
		return message;
	}

}
