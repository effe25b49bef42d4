/*
 * Represents one image inside an illustration, read either from XML attributes or from a row of
 * the Images table. The bitmap comes from an app resource named in src and is cached in bmp until
 * recycle. The two-argument getBmp also resizes it by the scale of the image's transformation
 * within a given structure. build stores a translation by x and y as the image's original
 * transformation, keyed by countAction. getList loads every image under a parent row, attaches its
 * adjustments and builds it against that parent.
 */
package org.brivovo.android.photobar.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.CommonUtils;
import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.DimenUtils;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Image")
public class Image extends Illustratable implements Tagged {

	private final static String TAG = Image.class.getSimpleName();

	public static final FieldValue<Image> TAG_NONE = new FieldValue<Image>("",
			Image.class);

	public static final FieldValue<Image> TAG_PHOTO = new FieldValue<Image>(
			"photo", Image.class);

	public static final FieldValue<Image> TAG_UNDER_PHOTO = new FieldValue<Image>(
			"under_photo", Image.class);

	@ElementList(inline = true, required = false)
	public List<Adjustment> adjustments;

	/**
	 * Cache filled by getBmp(ctx) and emptied by recycle; the two-argument getBmp returns a
	 * separate scaled copy.
	 */
	public Bitmap bmp;

	public Image() {

	}

	/**
	 * Row ID in the Images table. It stays null until load or save sets it; getID unboxes it and
	 * delete skips while it is null.
	 */
	private Long mID;

	@Attribute(required = false)
	public String sid;

	@Attribute(required = false)
	public String tag;

	@Attribute(required = false)
	public String name;

	/**
	 * x and y default to 0 when the attributes are absent and become the translation that build
	 * records.
	 */
	@Attribute(required = false)
	public float x = 0;

	@Attribute(required = false)
	public float y = 0;

	@Attribute
	public float width;

	@Attribute
	public float height;

	/**
	 * Expected as at least three dot-separated parts, with the second naming the resource type and
	 * the third the resource name. For example, "a.raw.b" resolves type raw, name b.
	 */
	@Attribute(required = false)
	public String src = "";

	@Attribute(required = false)
	public String drawTarget = "all";

	/**
	 * Rebuilt on every build call, holding a single entry keyed by countAction().
	 */
	private TreeMap<Integer, Matrix> mTransOrigin;

	public Bitmap getBmp(Context ctx, Structurable context) {

		Bitmap b = getBmp(ctx);
		Bitmap dst = null;

		if (b == null)
			return null;

		// The target size uses only the scale entries of the combined matrix. For example, width
		// 200 with MSCALE_X 1.5 gives 300 pixels.
		Matrix m = getTransformation(context);

		float[] values = new float[9];

		m.getValues(values);

		int targetWidth = Math.round(this.width * values[Matrix.MSCALE_X]);
		int targetHeight = Math.round(this.height * values[Matrix.MSCALE_Y]);

		// A bitmap already at the declared width and height, within 0.0001, is returned as is.
		if ((Math.abs(b.getWidth() - this.width) < .0001)
				&& (Math.abs(b.getHeight() - this.height) < .0001))
			return b;

		// масштабирование если происходит изменение размера объекта
		{
			// inJustDecodeBounds fills only outWidth and outHeight, without allocating pixels, to
			// learn the resource's stored size.
			BitmapFactory.Options bo = new BitmapFactory.Options();
			bo.inJustDecodeBounds = true;

			String[] path = this.src.split("\\.");

			int resId = ctx.getResources().getIdentifier(path[2], path[1],
					ctx.getPackageName());

			InputStream is = ctx.getResources().openRawResource(resId);

			BitmapFactory.decodeStream(is, null, bo);
			Closeables.closeSilently(is);

			Logger.e("opts.outWidth=" + bo.outWidth + " opts.outHeight="
					+ bo.outHeight);

			// When the held bitmap's size differs from the resource's stored size, collection is
			// run and the bitmap is requested again through getBmp(ctx).
			if ((b.getWidth() != bo.outWidth)
					|| (b.getHeight() != bo.outHeight)) {
				System.gc();
				System.runFinalization();

				b = getBmp(ctx);
			}

			// With filter false, scaling uses no bilinear filtering. The cached bmp stays as it
			// was, and a new bitmap is returned.
			dst = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, false);

			System.gc();
			System.runFinalization();

		}

		return dst;
	}

	/**
	 * Returns the cached bitmap if present. Otherwise it resolves src to a resource ID and decodes
	 * it. Any exception, including a src with fewer than three parts, prints the stack trace and
	 * returns null, leaving bmp null so the next call tries again.
	 */
	public Bitmap getBmp(Context ctx) {

		if (bmp == null) {
			try {

				// src: [1] - тип ресурса, [2] - имя ресурса
				String[] path = this.src.split("\\.");
				Logger.d(this.toString());

				Logger.d("srcSplit[2]              " + path[2]);
				Logger.d("srcSplit[1]              " + path[1]);
				Logger.d("context                  " + ctx);
				Logger.d("context.getPackageName() " + ctx.getPackageName());
				
				int resId = ctx.getResources().getIdentifier(path[2],
						path[1], ctx.getPackageName());

				bmp = CommonUtils.getRawBitmap(ctx, resId);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return bmp;
	}

	@Override
	public void build(Structurable parentContext) {
		super.build(parentContext);

		// For example, x 10 and y 20 give a matrix that shifts by 10 and 20.
		Matrix m = new Matrix();
		m.postTranslate(this.x, this.y);

		this.mTransOrigin = new TreeMap<Integer, Matrix>();
		int key = countAction();
		this.mTransOrigin.put(key, m);

		Logger.i(TAG, "count transformation key=" + key + "  m=" + m);
	}

	@Override
	public TreeMap<Integer, Matrix> getOriginalTransformations() {
		return mTransOrigin;
	}

	@Override
	public long getID() {
		return this.mID;
	}

	@Override
	public RectF computeBounds(Structurable context) {

		// Maps the width-by-height rectangle through the image's transformation in the given
		// structure.
		return DimenUtils.computeBoundsForRect(this.width, this.height,
				getTransformation(context));
	}

	/**
	 * Frees the pixels and clears the cache, so the next getBmp(ctx) decodes the resource again.
	 */
	public void recycle() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
			Runtime.getRuntime().runFinalization();
			System.gc();
		}
	}

	@Override
	public String toString() {

		String string = "";

		string = "\t\t\t-> IMAGE: " + super.toString() + "\n";
		string += "\t\t\t\tsid=" + this.sid + "\n";
		string += "\t\t\t\ttag=" + this.tag + "\n";
		string += "\t\t\t\tname=" + this.name + "\n";
		string += "\t\t\t\tx=" + this.x + "\n";
		string += "\t\t\t\ty=" + this.y + "\n";
		string += "\t\t\t\twidth=" + this.width + "\n";
		string += "\t\t\t\theight=" + this.height + "\n";
		string += "\t\t\t\tsrc=" + this.src + "\n";
		string += "\t\t\t\tdrawTarget=" + this.drawTarget + "\n";
		string += "\t\t\t\tadjustment=" + this.adjustments + "\n";

		return string;
	}

	@Override
	public String getTag() {
		return this.tag;
	}

	@Override
	public String getSid() {
		return this.sid;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Получение списка всех объектов Image записанных к элементу element_id
	 * 
	 * @param parentContext
	 *            родительский объект для полученных изображений
	 */
	public static List<Image> getList(Structurable parentContext) {
		long element_id = parentContext.getID();

		List<Image> imageList = null;
		Cursor c = null;
		try {
			c = SQuery
					.newQuery()
					.expr("parent_id", " = ", element_id)
					.select(LabelsDBContract.Images.CONTENT_URI, new String[] {
							"_id", "parent_id" }, "_id ASC");

			while (c.moveToNext()) {

				long id = c.getLong(c.getColumnIndex("_id"));

				Image img = new Image();
				img.load(id);

				if (imageList == null)
					imageList = new ArrayList<Image>();

				img.adjustments = Adjustment.getList(img);
				
				img.build(parentContext);
				
				imageList.add(img);

			}
		} finally {
			Closeables.closeSilently(c);
		}

		return imageList;
	}

	/**
	 * Copies every column of the row into the fields. It returns false and changes nothing when no
	 * row has this ID.
	 */
	@Override
	public boolean load(long ID) {
		Cursor c = null;
		boolean success = false;
		try {
			c = SQuery
					.newQuery()
					.expr("_id", " = ", ID)
					.select(LabelsDBContract.Images.CONTENT_URI,
							ImagesRecord.PROJECTION, "_id ASC");
			if (c.moveToFirst()) {
				ImagesRecord image = ImagesRecord.fromCursor(c);

				this.mID = image.getId();
				this.sid = image.getSid();
				this.tag = image.getTag();
				this.name = image.getName();
				this.x = (float) image.getX();
				this.y = (float) image.getY();
				this.width = (float) image.getWidth();
				this.height = (float) image.getHeight();
				this.src = image.getSrc();
				this.drawTarget = image.getDrawTarget();

				success = true;
			}
		} finally {
			Closeables.closeSilently(c);
		}
		return success;
	}

	@Override
	public long save() {
		Uri uri = (this.mID == null) ? null : LabelsDBContract.Images
				.buildUriWithId(this.mID);

		Uri contentUri = LabelsDBContract.Images.CONTENT_URI;

		// The parent link comes from getParentID(), so the image must already know its parent
		// before saving.
		LabelsDBContract.Images.Builder values = LabelsDBContract.Images
				.newBuilder().setParentId(getParentID()).setSid(this.sid)
				.setTag(this.tag).setName(this.name).setX(this.x)
				.setY(this.y).setWidth(this.width).setHeight(this.height)
				.setSrc(this.src).setDrawTarget(this.drawTarget);


		this.mID = MechanoidUtils.save(this.mID, uri, values, contentUri);

		return this.mID;
	}

	@Override
	public boolean delete(boolean withChild) {
		boolean success = false;
		// Without an ID, no query runs and false is returned. Otherwise the deleted-row count is
		// ignored and deleteChildren decides the result.
		if (mID != null) {
			@SuppressWarnings("unused")
			int affectedRows = SQuery.newQuery().expr("_id", " = ", this.mID.longValue())
					.delete(LabelsDBContract.Images.CONTENT_URI);
			success = deleteChildren(withChild);
		}
		return success;
	}
}
