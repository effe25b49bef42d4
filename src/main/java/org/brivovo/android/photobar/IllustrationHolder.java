/*
 * Declares accessors for an element, its illustration and the view invalidator used with them.
 */
package org.brivovo.android.photobar;

import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.Illustration;

	public interface IllustrationHolder {
	  Element getElement();

	  Illustration getIllustration();

	  ViewInvalidator getInvalitator();
	}
