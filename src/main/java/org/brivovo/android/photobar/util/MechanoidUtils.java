/*
 * Upserts a row through a Mechanoid values builder. When both id and existedUri are given and a
 * query finds that URI, the row with that id is updated. Otherwise a new row is inserted and its
 * id is parsed from the returned URI against entityUri.
 */
package org.brivovo.android.photobar.util;

import android.net.Uri;

import com.robotoworks.mechanoid.db.AbstractValuesBuilder;
import com.robotoworks.mechanoid.db.SQuery;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.data.LabelsDBContentProvider;

public class MechanoidUtils {

	private static final String TAG = MechanoidUtils.class.getSimpleName();

	public static long save(Long id, Uri existedUri, AbstractValuesBuilder builder, Uri entityUri) {
		boolean res = (id != null && existedUri != null) ? SQuery.newQuery().exists(existedUri) : false;
		Logger.i(TAG, existedUri + " exists " + res);
		if (res)
			builder.update(id);
		else {
			Uri uri = builder.insert();
			id = LabelsDBContentProvider.getIdFromUri(uri, entityUri);
		}
		return id;
	}

}
