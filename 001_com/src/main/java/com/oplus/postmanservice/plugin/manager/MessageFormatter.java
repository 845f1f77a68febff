package com.oplus.postmanservice.plugin.manager;

/**
 * Fills each "{}" of a log format with the next argument, in order. A "{}" without an argument is
 * kept as it is; a last argument that is a Throwable and has no "{}" left becomes the tuple's
 * throwable.
 */
final class MessageFormatter {
	private static final String ANCHOR = "{}";

	private MessageFormatter() {
	}

	public static FormattingTuple format(String format, Object arg) {
		return arrayFormat(format, new Object[] {arg});
	}

	public static FormattingTuple format(String format, Object arg1, Object arg2) {
		return arrayFormat(format, new Object[] {arg1, arg2});
	}

	public static FormattingTuple arrayFormat(String format, Object[] argArray) {
		if (format == null) {
			return FormattingTuple.NULL_TUPLE;
		}
		if (argArray == null) {
			return new FormattingTuple(format);
		}
		StringBuilder builder = new StringBuilder(format.length() + 50);
		int start = 0;
		int used = 0;
		while (used < argArray.length) {
			int anchor = format.indexOf(ANCHOR, start);
			if (anchor < 0) {
				break;
			}
			builder.append(format, start, anchor).append(argArray[used]);
			start = anchor + ANCHOR.length();
			used++;
		}
		builder.append(format.substring(start));
		Throwable throwable = null;
		if (used < argArray.length && argArray[argArray.length - 1] instanceof Throwable) {
			throwable = (Throwable) argArray[argArray.length - 1];
		}
		return new FormattingTuple(builder.toString(), argArray, throwable);
	}
}
