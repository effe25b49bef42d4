/*
 * Stand-in for Mechanoid's Closeables (no registry serves Mechanoid): closes a cursor or stream
 * and ignores null and close errors.
 */
package com.robotoworks.mechanoid.util;

import java.io.Closeable;

public class Closeables {
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}
}
