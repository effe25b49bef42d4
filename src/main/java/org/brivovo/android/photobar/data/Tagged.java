/*
 * Contract for objects that expose a string tag.
 */
package org.brivovo.android.photobar.data;

public interface Tagged 
{
    String getTag();
    
}
