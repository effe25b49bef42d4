/*
 * Concrete open helper that only passes the context to its generated base.
 */
package org.brivovo.android.photobar.data;

import android.content.Context;

public class LabelsDBOpenHelper extends AbstractLabelsDBOpenHelper 
{
    public LabelsDBOpenHelper(Context context) 
    {
		super(context);
    }
}
