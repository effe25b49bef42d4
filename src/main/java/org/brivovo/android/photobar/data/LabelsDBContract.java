/*
 * Defines the content-provider contract for a labels database of ten tables, each a nested class
 * that joins a package-private column-name interface with BaseColumns. Every table class builds
 * its content URI under one shared authority, publishes its list and item MIME types, and offers
 * unfiltered and filtered deletes, an id URI helper and a fluent values builder. The authority is
 * looked up once during class initialization, and BASE_CONTENT_URI built from it is the root of
 * every table URI. A static block then gathers each table URI with its set of view URIs into
 * REFERENCING_VIEWS; all those sets are empty here. Deletes and builders go through Mechanoid's
 * global content resolver and application context, and deleteAll clears the ten tables one after
 * another.
 */
package org.brivovo.android.photobar.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.db.AbstractValuesBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contract class for interacting with the labels database content provider.
 */
public class LabelsDBContract {

	/**
	 * Private so the contract is never instantiated; every member is static and reached through
	 * this class or its nested table classes.
	 */
	private LabelsDBContract() {
		
	}

	public static final String CONTENT_AUTHORITY = initAuthority();
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	/**
	 * Maps each table's content URI to the set of view URIs registered for it; filled by the
	 * static block further down and then wrapped as unmodifiable, so a put on the map throws
	 * UnsupportedOperationException.
	 */
	static Map<Uri, Set<Uri>> REFERENCING_VIEWS;

	
	/**
	 * Column names for the adjustments table; kept package-private, so callers reach them through
	 * Adjustments, which also inherits _ID and _COUNT from BaseColumns.
	 */
	interface AdjustmentsColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		/**
		 * Written as a String by Builder.setPredefined, while ENABLED below is written as a
		 * boolean.
		 */
		String PREDEFINED = "predefined";
        
		String ENABLED = "enabled";
    }
    
	/**
	 * Table class for adjustments, bundling its URI, MIME types, delete helpers and values
	 * builder; every other table class below repeats this shape with its own path segment and
	 * columns.
	 */
	public static class Adjustments implements AdjustmentsColumns, BaseColumns
	{
		/**
		 * Built from BASE_CONTENT_URI when the class initializes; the same URI is handed to every
		 * Builder and to both delete overloads, so changing the path here retargets all of them.
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("adjustments").build();
		
        /**
         * Views that read from this table, exposed through REFERENCING_VIEWS; the block below adds
         * none, so the set is empty.
         */
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			// Wrapping happens after all adds, so a view URI has to be put into l_views before
			// this line; afterwards any add throws UnsupportedOperationException.
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		/**
		 * MIME type for a cursor over many rows, following Android's vnd.android.cursor.dir
		 * prefix; ITEM_CONTENT_TYPE below is the single-row form with the vnd.android.cursor.item
		 * prefix.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.adjustments";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.adjustments";
		
		/**
		 * Deletes with null selection and null arguments, so no filter reaches the provider, and
		 * returns the row count the resolver reports; deleteAll relies on this overload.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		/**
		 * Filtered delete: selection is a WHERE clause without the keyword, and its ? placeholders
		 * are bound in order from selectionArgs, e.g. ("tag = ?", new String[] {"x"}) deletes the
		 * rows whose tag is x.
		 */
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        /**
         * Appends the id's decimal text as a final path segment, e.g. 42 gives CONTENT_URI
         * followed by "/42"; no range check is made, so 0 or -5 yield "/0" or "/-5".
         */
        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		/**
		 * Only way to get a Builder, since its constructor is private; each call returns a new
		 * builder with its own values.
		 */
		public static Builder newBuilder()
		{
			return new Builder();
		}

		/**
		 * Each setter stores one column value in the inherited mValues under the matching
		 * column-name constant and returns this, so calls chain, e.g.
		 * newBuilder().setTag("a").setEnabled(true).
		 */
		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Binds the builder to Mechanoid's application context and to this table's
                // CONTENT_URI, so its values are aimed only at the adjustments table.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			/**
			 * Stored as a long; nothing here checks that a row with that id exists.
			 */
			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setPredefined(String value)
			{
				mValues.put(PREDEFINED, value);
				return this;
			}
			
			/**
			 * Stored as a boolean value rather than a string, unlike setPredefined above.
			 */
			public Builder setEnabled(boolean value)
			{
				mValues.put(ENABLED, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for the elements table: x and y coordinates, an icon and a description on top of the
	 * sid, parent_id, tag and name set that most tables share.
	 */
	interface ElementsColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String X = "x";
        
		String Y = "y";
        
		String ICON = "icon";
        
		String DESCRIPTION = "description";
    }
    
	/**
	 * Same layout as Adjustments for the "elements" path; its builder takes X and Y as doubles.
	 */
	public static class Elements implements ElementsColumns, BaseColumns
	{
		/**
		 * Path segment "elements"; e.g. buildUriWithId(7) gives this URI followed by "/7".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("elements").build();
		
        /**
         * Left empty by the block below, so REFERENCING_VIEWS maps elements to no views.
         */
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.elements";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.elements";
		
		/**
		 * Unfiltered delete of the elements table, returning the resolver's count of removed rows.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		/**
		 * Same selection rules as Adjustments.delete(String, String[]), applied to the elements
		 * URI.
		 */
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the elements URI, so values from this builder never reach another table.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setX(double value)
			{
				mValues.put(X, value);
				return this;
			}
			
			public Builder setY(double value)
			{
				mValues.put(Y, value);
				return this;
			}
			
			public Builder setIcon(String value)
			{
				mValues.put(ICON, value);
				return this;
			}
			
			public Builder setDescription(String value)
			{
				mValues.put(DESCRIPTION, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for illustrations, the only table in this contract without a parent_id column; it
	 * carries version, pcm, width, height and title instead.
	 */
	interface IllustrationsColumns
	{        
		String SID = "sid";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String VERSION = "version";
        
		String PCM = "pcm";
         
		String WIDTH = "width";
        
		String HEIGHT = "height";
        
		String TITLE = "title";
        
		String ICON = "icon";
		/**
		 * Описание.
		 */
		String DESCRIPTION = "description";
    }
    
	/**
	 * Table class for the "illustrations" path; because its column set lacks parent_id, its
	 * builder has no setParentId.
	 */
	public static class Illustrations implements IllustrationsColumns, BaseColumns
	{
		/**
		 * Path segment "illustrations"; buildUriWithId appends the row id after it.
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("illustrations").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			// No views are added, so the set published through REFERENCING_VIEWS is empty.
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.illustrations";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.illustrations";
		
		/**
		 * Unfiltered delete over the illustrations URI, returning the removed row count.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the illustrations URI.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			/**
			 * Stored as a long, while pcm, width and height below are stored as doubles.
			 */
			public Builder setVersion(long value)
			{
				mValues.put(VERSION, value);
				return this;
			}
			
			public Builder setPcm(double value)
			{
				mValues.put(PCM, value);
				return this;
			}
			
			public Builder setWidth(double value)
			{
				mValues.put(WIDTH, value);
				return this;
			}
			
			public Builder setHeight(double value)
			{
				mValues.put(HEIGHT, value);
				return this;
			}
			
			public Builder setTitle(String value)
			{
				mValues.put(TITLE, value);
				return this;
			}
			
			public Builder setIcon(String value)
			{
				mValues.put(ICON, value);
				return this;
			}
			
			public Builder setDescription(String value)
			{
				mValues.put(DESCRIPTION, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for images: placement as x, y, width and height plus filter, src and drawTarget
	 * strings.
	 */
	interface ImagesColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String X = "x";
        
		String Y = "y";
        
		String WIDTH = "width";
        
		String HEIGHT = "height";
        
		String FILTER = "filter";
        
		String SRC = "src";
        
		/**
		 * Column strings are stored exactly as written, so this camel-case "drawTarget" and the
		 * snake-case "parent_id" must match the names the provider's tables use.
		 */
		String DRAW_TARGET = "drawTarget";
    }
    
	/**
	 * Table class for the "images" path, with the same helpers as Adjustments.
	 */
	public static class Images implements ImagesColumns, BaseColumns
	{
		/**
		 * Path segment "images"; e.g. buildUriWithId(3) gives this URI followed by "/3".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("images").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			// Left empty, so REFERENCING_VIEWS maps images to no views.
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.images";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.images";
		
		/**
		 * Unfiltered delete of the images table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the images URI.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setX(double value)
			{
				mValues.put(X, value);
				return this;
			}
			
			public Builder setY(double value)
			{
				mValues.put(Y, value);
				return this;
			}
			
			public Builder setWidth(double value)
			{
				mValues.put(WIDTH, value);
				return this;
			}
			
			public Builder setHeight(double value)
			{
				mValues.put(HEIGHT, value);
				return this;
			}
			
			public Builder setFilter(String value)
			{
				mValues.put(FILTER, value);
				return this;
			}
			
			public Builder setSrc(String value)
			{
				mValues.put(SRC, value);
				return this;
			}
			
			public Builder setDrawTarget(String value)
			{
				mValues.put(DRAW_TARGET, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for layers: only the four shared columns, making this the smallest column set
	 * besides the BaseColumns ones.
	 */
	interface LayersColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
    }
    
	/**
	 * Table class for the "layers" path; its builder has just the four shared setters.
	 */
	public static class Layers implements LayersColumns, BaseColumns
	{
		/**
		 * Path segment "layers".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("layers").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.layers";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.layers";
		
		/**
		 * Unfiltered delete of the layers table, returning the removed row count.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for points_cubic_to rows: a position followed by three x/y pairs, x1/y1 through
	 * x3/y3.
	 */
	interface PointsCubicToColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		/**
		 * Written as a long by setPosition, unlike the coordinates, which are doubles.
		 */
		String POSITION = "position";
        
		String X1 = "x1";
        
		String Y1 = "y1";
        
		String X2 = "x2";
        
		String Y2 = "y2";
        
		String X3 = "x3";
        
		String Y3 = "y3";
    }
    
	/**
	 * Table class for the "points_cubic_to" path; the segment and MIME types use the snake-case
	 * table name.
	 */
	public static class PointsCubicTo implements PointsCubicToColumns, BaseColumns
	{
		/**
		 * Path segment "points_cubic_to"; e.g. buildUriWithId(12) gives this URI followed by
		 * "/12".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("points_cubic_to").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.points_cubic_to";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.points_cubic_to";
		
		/**
		 * Unfiltered delete of the points_cubic_to table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the points_cubic_to URI.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setPosition(long value)
			{
				mValues.put(POSITION, value);
				return this;
			}
			
			public Builder setX1(double value)
			{
				mValues.put(X1, value);
				return this;
			}
			
			public Builder setY1(double value)
			{
				mValues.put(Y1, value);
				return this;
			}
			
			public Builder setX2(double value)
			{
				mValues.put(X2, value);
				return this;
			}
			
			public Builder setY2(double value)
			{
				mValues.put(Y2, value);
				return this;
			}
			
			public Builder setX3(double value)
			{
				mValues.put(X3, value);
				return this;
			}
			
			public Builder setY3(double value)
			{
				mValues.put(Y3, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for points_line_to: a position and one x/y pair, the same names PointsMoveToColumns
	 * uses.
	 */
	interface PointsLineToColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String POSITION = "position";
        
		String X = "x";
        
		String Y = "y";
    }
    
	/**
	 * Table class for the "points_line_to" path; it differs from PointsMoveTo only in path segment
	 * and MIME types.
	 */
	public static class PointsLineTo implements PointsLineToColumns, BaseColumns
	{
		/**
		 * Path segment "points_line_to".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("points_line_to").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.points_line_to";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.points_line_to";
		
		/**
		 * Unfiltered delete of the points_line_to table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setPosition(long value)
			{
				mValues.put(POSITION, value);
				return this;
			}
			
			public Builder setX(double value)
			{
				mValues.put(X, value);
				return this;
			}
			
			public Builder setY(double value)
			{
				mValues.put(Y, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for points_move_to, identical to the line-to set: position plus x and y.
	 */
	interface PointsMoveToColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String POSITION = "position";
        
		String X = "x";
        
		String Y = "y";
    }
    
	/**
	 * Table class for the "points_move_to" path.
	 */
	public static class PointsMoveTo implements PointsMoveToColumns, BaseColumns
	{
		/**
		 * Path segment "points_move_to".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("points_move_to").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.points_move_to";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.points_move_to";
		
		/**
		 * Unfiltered delete of the points_move_to table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setPosition(long value)
			{
				mValues.put(POSITION, value);
				return this;
			}
			
			public Builder setX(double value)
			{
				mValues.put(X, value);
				return this;
			}
			
			public Builder setY(double value)
			{
				mValues.put(Y, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for texts_in_rect: the text, its rectangle, scaling, colour, font, alignment and
	 * drawing options.
	 */
	interface TextsInRectColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		/**
		 * The constant and its column string both keep the leading underscore, and the builder
		 * method for it is set_text.
		 */
		String _TEXT = "_text";
        
		String X = "x";
        
		String Y = "y";
        
		String WIDTH = "width";
        
		String HEIGHT = "height";
        
		String SCALE = "scale";
        
		String COLOR = "color";
        
		/**
		 * Two separate columns: fontSize is written as a String by setFontSize, while fSize below
		 * is written as a double by setFSize.
		 */
		String FONT_SIZE = "fontSize";
        
		String F_SIZE = "fSize";
        
		String TYPEFACE = "typeface";
        
		String ALIGNMENT = "alignment";
        
		String FILL_RECT = "fillRect";
        
		String DRAW_TARGET = "drawTarget";
        
		String PUSH_TEXT = "pushText";
    }
    
	/**
	 * Table class for the "texts_in_rect" path, with the same helpers as Adjustments.
	 */
	public static class TextsInRect implements TextsInRectColumns, BaseColumns
	{
		/**
		 * Path segment "texts_in_rect".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("texts_in_rect").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.texts_in_rect";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.texts_in_rect";
		
		/**
		 * Unfiltered delete of the texts_in_rect table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the texts_in_rect URI.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder set_text(String value)
			{
				mValues.put(_TEXT, value);
				return this;
			}
			
			public Builder setX(double value)
			{
				mValues.put(X, value);
				return this;
			}
			
			public Builder setY(double value)
			{
				mValues.put(Y, value);
				return this;
			}
			
			public Builder setWidth(double value)
			{
				mValues.put(WIDTH, value);
				return this;
			}
			
			public Builder setHeight(double value)
			{
				mValues.put(HEIGHT, value);
				return this;
			}
			
			public Builder setScale(double value)
			{
				mValues.put(SCALE, value);
				return this;
			}
			
			public Builder setColor(String value)
			{
				mValues.put(COLOR, value);
				return this;
			}
			
			public Builder setFontSize(String value)
			{
				mValues.put(FONT_SIZE, value);
				return this;
			}
			
			public Builder setFSize(double value)
			{
				mValues.put(F_SIZE, value);
				return this;
			}
			
			public Builder setTypeface(String value)
			{
				mValues.put(TYPEFACE, value);
				return this;
			}
			
			public Builder setAlignment(String value)
			{
				mValues.put(ALIGNMENT, value);
				return this;
			}
			
			public Builder setFillRect(String value)
			{
				mValues.put(FILL_RECT, value);
				return this;
			}
			
			public Builder setDrawTarget(String value)
			{
				mValues.put(DRAW_TARGET, value);
				return this;
			}
			
			public Builder setPushText(String value)
			{
				mValues.put(PUSH_TEXT, value);
				return this;
			}
		}
	}
    
	/**
	 * Columns for texts_on_path, the largest set here: text options, alignment, font sizing limits
	 * and stroke settings.
	 */
	interface TextsOnPathColumns
	{        
		String SID = "sid";
        
		String PARENT_ID = "parent_id";
        
		String TAG = "tag";
        
		String NAME = "name";
        
		String MODIFY_TEXT = "modifyText";
        
		String _TEXT = "_text";
        
		String SCALE = "scale";
        
		String TYPEFACE = "typeface";
        
		String COLOR = "color";
        
		String SCALE_FONT_X = "scaleFontX";
        
		String ALIGN_HORIZONTAL = "alignHorizontal";
        
		String ALIGN_VERTICAL = "alignVertical";
        
		/**
		 * Written as a double by setMaxFillPathCapacity, like maxFontSize and the numeric stroke
		 * columns.
		 */
		String MAX_FILL_PATH_CAPACITY = "maxFillPathCapacity";
        
		String FONT_SIZE = "fontSize";
        
		String F_SIZE = "fSize";
        
		String MAX_FONT_SIZE = "maxFontSize";
        
		String STROKE_STYLE = "strokeStyle";
        
		String STROKE_MITER = "strokeMiter";
        
		String STROKE_WIDTH = "strokeWidth";
        
		String STROKE_JOIN = "strokeJoin";
        
		String DRAW_TARGET = "drawTarget";
        
		String PUSH_TEXT = "pushText";
    }
    
	/**
	 * Table class for the "texts_on_path" path, with the same helpers as Adjustments.
	 */
	public static class TextsOnPath implements TextsOnPathColumns, BaseColumns
	{
		/**
		 * Path segment "texts_on_path"; e.g. buildUriWithId(5) gives this URI followed by "/5".
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("texts_on_path").build();
		
        static final Set<Uri> VIEW_URIS;
		static
		{
			Set<Uri> l_views = new HashSet<Uri>();
			VIEW_URIS = Collections.unmodifiableSet(l_views);
		}
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.labelsdb.texts_on_path";

		public static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.item/vnd.labelsdb.texts_on_path";
		
		/**
		 * Unfiltered delete of the texts_on_path table.
		 */
		public static int delete()
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, null, null);
		}
		
		public static int delete(String selection, String[] selectionArgs)
		{
			return Mechanoid.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
		}

        public static Uri buildUriWithId(long _id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build();
        }

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static class Builder extends AbstractValuesBuilder
		{
            private Builder() {
                // Targets the texts_on_path URI.
                super(Mechanoid.getApplicationContext(), CONTENT_URI);
            }

			public Builder setSid(String value)
			{
				mValues.put(SID, value);
				return this;
			}

			public Builder setParentId(long value)
			{
				mValues.put(PARENT_ID, value);
				return this;
			}

			public Builder setTag(String value)
			{
				mValues.put(TAG, value);
				return this;
			}

			public Builder setName(String value)
			{
				mValues.put(NAME, value);
				return this;
			}
			
			public Builder setModifyText(String value)
			{
				mValues.put(MODIFY_TEXT, value);
				return this;
			}
			
			public Builder set_text(String value)
			{
				mValues.put(_TEXT, value);
				return this;
			}
			
			public Builder setScale(double value)
			{
				mValues.put(SCALE, value);
				return this;
			}
			
			public Builder setTypeface(String value)
			{
				mValues.put(TYPEFACE, value);
				return this;
			}
			
			public Builder setColor(String value)
			{
				mValues.put(COLOR, value);
				return this;
			}
			
			public Builder setScaleFontX(double value)
			{
				mValues.put(SCALE_FONT_X, value);
				return this;
			}
			
			public Builder setAlignHorizontal(String value)
			{
				mValues.put(ALIGN_HORIZONTAL, value);
				return this;
			}
			
			public Builder setAlignVertical(String value)
			{
				mValues.put(ALIGN_VERTICAL, value);
				return this;
			}
			
			public Builder setMaxFillPathCapacity(double value)
			{
				mValues.put(MAX_FILL_PATH_CAPACITY, value);
				return this;
			}
			
			public Builder setFontSize(String value)
			{
				mValues.put(FONT_SIZE, value);
				return this;
			}
			
			public Builder setFSize(double value)
			{
				mValues.put(F_SIZE, value);
				return this;
			}
			
			public Builder setMaxFontSize(double value)
			{
				mValues.put(MAX_FONT_SIZE, value);
				return this;
			}
			
			public Builder setStrokeStyle(String value)
			{
				mValues.put(STROKE_STYLE, value);
				return this;
			}
			
			public Builder setStrokeMiter(double value)
			{
				mValues.put(STROKE_MITER, value);
				return this;
			}
			
			public Builder setStrokeWidth(double value)
			{
				mValues.put(STROKE_WIDTH, value);
				return this;
			}
			
			public Builder setStrokeJoin(String value)
			{
				mValues.put(STROKE_JOIN, value);
				return this;
			}
			
			public Builder setDrawTarget(String value)
			{
				mValues.put(DRAW_TARGET, value);
				return this;
			}
			
			public Builder setPushText(String value)
			{
				mValues.put(PUSH_TEXT, value);
				return this;
			}
		}
	}
    
    /**
     * Returns the default authority unless a class with the given name loads through this class's
     * loader and exposes a CONTENT_AUTHORITY field; only the four caught exception types leave the
     * default silently in place, and any other exception is not caught here.
     */
    private static String initAuthority()
    {
        // Fallback kept when the lookup below fails.
        String l_authority = "org.brivovo.android.photobar.data.labelsdb";
        try
        {
            // getDeclaredField finds only a field declared by that class itself, get(null) reads
            // it as a static field, and toString turns whatever object it holds into the authority
            // string.
            l_authority = LabelsDBContract.class.getClassLoader().loadClass("org.brivovo.android.photobar.data.LabelsDBContentProviderAuthority").getDeclaredField("CONTENT_AUTHORITY").get(null).toString();
        }
        catch (ClassNotFoundException e)
        {
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        return l_authority;
    }
    
    /**
     * Runs after the static fields above, in textual order, so when this class initializes first,
     * BASE_CONTENT_URI is ready before each nested class it touches builds its CONTENT_URI and
     * VIEW_URIS.
     */
    static
    {
		// Ten entries, one per table, keyed by content URI; the map is wrapped only after every
		// put, so entries go in here and nowhere else.
		Map<Uri, Set<Uri>> l_referencingViews = new HashMap<Uri, Set<Uri>>();
		l_referencingViews.put(Adjustments.CONTENT_URI, Adjustments.VIEW_URIS);
		l_referencingViews.put(Elements.CONTENT_URI, Elements.VIEW_URIS);
		l_referencingViews.put(Illustrations.CONTENT_URI, Illustrations.VIEW_URIS);
		l_referencingViews.put(Images.CONTENT_URI, Images.VIEW_URIS);
		l_referencingViews.put(Layers.CONTENT_URI, Layers.VIEW_URIS);
		l_referencingViews.put(PointsCubicTo.CONTENT_URI, PointsCubicTo.VIEW_URIS);
		l_referencingViews.put(PointsLineTo.CONTENT_URI, PointsLineTo.VIEW_URIS);
		l_referencingViews.put(PointsMoveTo.CONTENT_URI, PointsMoveTo.VIEW_URIS);
		l_referencingViews.put(TextsInRect.CONTENT_URI, TextsInRect.VIEW_URIS);
		l_referencingViews.put(TextsOnPath.CONTENT_URI, TextsOnPath.VIEW_URIS);
		REFERENCING_VIEWS = Collections.unmodifiableMap(l_referencingViews);
    }

    /**
     * Clears all ten tables with unfiltered deletes in a fixed order and discards the returned
     * counts; nothing here groups the calls, so an exception from one delete skips the tables
     * after it and keeps the earlier deletions.
     */
    public static void deleteAll()
    {
		Adjustments.delete();
		Elements.delete();
		Illustrations.delete();
		Images.delete();
		Layers.delete();
		PointsCubicTo.delete();
		PointsLineTo.delete();
		PointsMoveTo.delete();
		TextsInRect.delete();
		TextsOnPath.delete();
    }
}
