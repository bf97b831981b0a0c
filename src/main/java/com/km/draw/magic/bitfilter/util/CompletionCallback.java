/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package com.km.draw.magic.bitfilter.util;

public interface CompletionCallback {
	void onComplete();
}
