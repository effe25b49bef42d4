/*
 * Re-exports the generated BuildConfig.DEBUG flag as the constant AppBuild.DEBUG.
 */
package org.brivovo.android.photobar;

public class AppBuild
{
	public final static boolean DEBUG =BuildConfig.DEBUG; 
}
