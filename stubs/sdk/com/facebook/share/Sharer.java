/*
 * Stand-in for the Facebook SDK interface com.facebook.share.Sharer, whose Result is what a
 * successful share reports to FacebookCallback.onSuccess. It exists because the Facebook SDK is
 * not usable here: its artifacts resolve only one by one, and its share and login classes need
 * libraries that are not served.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {
	}
}
