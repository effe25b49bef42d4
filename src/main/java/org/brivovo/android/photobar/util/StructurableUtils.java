/*
 * Searches a Structurable tree for children by tag or by sid, recursing depth-first through
 * getChildren below the given root, which itself is never tested. A match needs the child's
 * runtime class to equal the FieldValue's type exactly, so subclasses do not match, and its tag or
 * sid to equal the FieldValue's string.
 */
package org.brivovo.android.photobar.util;

import java.util.ArrayList;
import java.util.List;

import org.brivovo.android.photobar.data.FieldValue;
import org.brivovo.android.photobar.data.Structurable;
import org.brivovo.android.photobar.data.Tagged;

public class StructurableUtils
{
	private final static String TAG =StructurableUtils.class.getSimpleName();
	public static <T> List<T> findStructurableListByTag(Structurable structurable, FieldValue<T> tag) {
		List<T> result = new ArrayList<T>();
		collectStructurableListByTag(result, structurable, tag);
		return result;
	}

	private static <T> void collectStructurableListByTag(List<T> result, Structurable structurable, FieldValue<T> tag) {
		for (Structurable child : structurable.getChildren()) {
			if (child instanceof Tagged) {
				Tagged tagged = (Tagged) child;
				// tag.getString() is the receiver here, so a child with a null tag just fails to
				// match.
				if (tagged.getClass().equals(tag.getType()) && tag.getString().equals(tagged.getTag()))
					result.add((T) child);
			}
			collectStructurableListByTag(result, child, tag);
		}
	}

	public static <T> List<T> findStructurableListBySid(Structurable structurable, FieldValue<T> tag) {
		List<T> result = new ArrayList<T>();
		collectStructurableListBySid(result, structurable, tag);
		return result;
	}

	private static <T> void collectStructurableListBySid(List<T> result, Structurable structurable, FieldValue<T> tag) {
		for (Structurable child : structurable.getChildren()) {
			if (child.getClass().equals(tag.getType()) && tag.getString().equals(child.getSid()))
				result.add((T) child);
			collectStructurableListBySid(result, child, tag);
		}
	}

	public static <T> List<T> findStructurableListByPushText(Structurable structurable, FieldValue<T> fieldValue) {
		List<T> result = new ArrayList<T>();
		String[] splittedValue = fieldValue.getString().split("\\|");
		String sidPrefix = "@sid/";
		String tagPrefix = "@tag/";
		for (String v : splittedValue) {
			if (v.startsWith(sidPrefix)) {
				FieldValue<T> sidField = new FieldValue<T>(v.replace(sidPrefix, ""), fieldValue.getType());
				List<T> listBySid = findStructurableListBySid(structurable, sidField);
				result.addAll(listBySid);
			}
			if (v.startsWith(tagPrefix)) {
				FieldValue<T> tagField = new FieldValue<T>(v.replace(tagPrefix, ""), fieldValue.getType());
				List<T> listByTag = findStructurableListByTag(structurable, tagField);
				result.addAll(listByTag);
			}

		}
		return result;
	}

	/**
	 * Returns the first match in pre-order: a matching child wins before its own subtree is
	 * searched, and the loop stops at the first non-null result from a subtree. Returns null when
	 * nothing matches.
	 */
	public static <T> T findStructurableByTag(Structurable structurable, FieldValue<T> tag) {
		T result = null;
		for (Structurable child : structurable.getChildren()) {
			if (child instanceof Tagged) {
				Tagged tagged = (Tagged) child;
				if (tagged.getClass().equals(tag.getType()) && tag.getString().equals(tagged.getTag())) {
					result = (T) child;
					break;
				}
			}
			result = findStructurableByTag(child, tag);
			if (result != null)
				break;
		}
		return result;
	}

	/**
	 * True when any given FieldValue has exactly this type and a string equal to tag; false when
	 * no values are passed.
	 */
	public static <T> boolean matchTags(String tag, Class<T> type, FieldValue<T>... fieldValues) {
		boolean result = false;
		for (FieldValue<T> fv : fieldValues) {
			if (type.equals(fv.getType()) && fv.getString().equals(tag)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
