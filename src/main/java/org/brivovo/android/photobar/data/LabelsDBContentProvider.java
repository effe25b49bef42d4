/*
 * Static helpers on top of the generated provider base: parsing a row id out of a URI, checking
 * and fetching an illustration by tag, and storing a whole illustration tree.
 * insertIllustration_XML walks that tree top-down through illustration, elements and layers, then
 * each layer's images with their adjustments, text-on-path items with their points, and
 * text-in-rect items. Each node is built from its parent and then saved, and any child list that
 * is null is skipped.
 */
package org.brivovo.android.photobar.data;

import android.net.Uri;

import org.brivovo.android.photobar.Logger;

public class LabelsDBContentProvider extends AbstractLabelsDBContentProvider
{
	//**************************
	// Helper methods
	//**************************

	private static final String TAG = LabelsDBContentProvider.class.getCanonicalName();

	/**
	 * Removes the content URI string plus one slash, so the content URI followed by "/42" gives
	 * 42; any leftover text that is not a plain number makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static long getIdFromUri(Uri uriID, Uri contentUri)
	{
		return Long.parseLong(uriID.toString().replace(contentUri.toString() + "/", ""));
	}

	/**
	 * Checks the database for this tag
	 * @param tag Illustration Tag
	 * @return result of Illustration.checkDataBase for this tag
	 */
	public static boolean check(String tag)
	{
		return Illustration.checkDataBase(tag);
	}

	public static Illustration getIllustration_XML(String tag)
	{
		Illustration illustration = Illustration.get(tag);

		return illustration != null ? illustration : null;
	}

	/**
	 * buildVersion gets a null first argument and the given version before the illustration's
	 * first save.
	 */
	public static void insertIllustration_XML(Illustration illustration, int buildVersion)
	{
		//Add illustration
		illustration.buildVersion(null, buildVersion);
		illustration.save();

		//Add element(s)
		if (illustration.elements == null)
			return;

		// Each child is built from its parent only after that parent's save, so every parent is
		// already stored before children are linked to it.
		for (Element element : illustration.elements)
		{
			element.build(illustration);
			element.save();

			//Add layer(s)
			if (element.layers == null)
				continue;

			for (Layer layer : element.layers)
			{
				layer.build(element);
				layer.save();

				//Add image(s)
				if (layer.images != null)
				{
					for (Image image : layer.images)
					{
						image.build(layer);
						image.save();

						//Add adjustments(s)
						if (image.adjustments != null)
						{
							for (Adjustment adjust : image.adjustments)
							{
								adjust.build(image);
								adjust.save();
							}
						}
					}
				}

				//Add textonpath(s)
				if (layer.tops != null)
				{
					for (TextOnPath textOnPath : layer.tops)
					{
						textOnPath.build(layer);
						textOnPath.save();

						if (textOnPath.points != null)
						{
							// Points are built with their list index i, which records their order
							// along the path; an entry of any other type is logged and not saved.
							for (int i = 0; i < textOnPath.points.size(); i++)
							{
								if (textOnPath.points.get(i) instanceof MoveTo)
								{
									MoveTo TempMoveTo = (MoveTo) textOnPath.points.get(i);
									TempMoveTo.build(textOnPath, i);
									TempMoveTo.save();
								} else if (textOnPath.points.get(i) instanceof LineTo)
								{
									LineTo TempLineTo = (LineTo) textOnPath.points.get(i);
									TempLineTo.build(textOnPath, i);
									TempLineTo.save();
								} else if (textOnPath.points.get(i) instanceof CubicTo)
								{
									CubicTo TempCubicTo = (CubicTo) textOnPath.points.get(i);
									TempCubicTo.build(textOnPath, i);
									TempCubicTo.save();
								} else
								{
									Logger.d("textOnPath.points.get(i) is not PointMoveTo_XML nor PointLineTo_XML nor PointCubicTo_XML");
								}
							}
						} else
						{
							Logger.d("textOnPath.points == null");
						}
					}
				}

				//Add TextInRect(s)
				if (layer.tirs != null)
				{
					for (TextInRect tir : layer.tirs)
					{
						tir.build(layer);
						tir.save();
					}
				}
			}
		}

	}
}
