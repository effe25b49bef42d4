package org.brivovo.android.photobar.data;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Set;
import java.util.TreeMap;

import org.brivovo.android.photobar.Logger;

/**
 * A structure node that can be drawn. It combines its own transformations with those of its
 * parents, keyed by action count.
 */
public abstract class Illustratable extends StructurableOrdered {

    private static final String TAG = Illustratable.class.getSimpleName();

    /**
     * The translation and other transformations added after loading.
     * These are moves and other transformations applied without saving to this illustratable.
     */
    private TreeMap<Integer, Matrix> mTransAdd = new TreeMap<Integer, Matrix>();

    /**
     * The original translation and other transformations for the object
     */
    public abstract TreeMap<Integer, Matrix> getOriginalTransformations();

    /**
     * Combines the transformations of this illustratable and of its parents up to the given context.
     */
    public Matrix getTransformation(Structurable context) {
        // Keys are action counts. When two levels share a key, the level visited later replaces
        // the earlier matrix.
        TreeMap<Integer, Matrix> transformations = new TreeMap<Integer, Matrix>();

        Structurable r = this;

        /*
        addTransformations() adds transformations to transformations map
        starting from it's origins: TransOrig & TransAdd
         */
        addTransformations(r, transformations);

        /** iterate over parents, collecting transformations */
        while (r != context) {
            r = r.getParent();
            addTransformations(r, transformations);
        }

        /** Construct result matrix: TRANSFORMATION to be used for this */
        Matrix matrix = new Matrix();
        // for the above transformations, apply all of them
        for (Matrix m : transformations.values()) {
            if (this instanceof Image) {
                Logger.i(TAG, "2 Image_XML matrix " + m);
            }
            // Matrices are applied in ascending key order. For example, translate(10,0) at key 1
            // and then scale 2 at key 2 map (1,0) to (11,0) and then to (22,0).
            matrix.postConcat(m);
        }
        return matrix;
    } // close getTransformation()

    private void addTransformations(Structurable r, TreeMap<Integer, Matrix> transformations) {
        if (r instanceof Illustratable) {
            Illustratable il = (Illustratable) r;
            /* Add transformations to map in proper insertion order */
            TreeMap<Integer, Matrix> transOrigin = il.getOriginalTransformations();
            if (null != transOrigin) {
                // Origin matrices go in first, so an added matrix with the same key replaces the
                // origin one.
                for (int key : transOrigin.keySet()) {
                    transformations.put(key, transOrigin.get(key));
                }
            }
            // add or replace transformations
            TreeMap<Integer, Matrix> transAdd = il.mTransAdd;
            for (int key : transAdd.keySet()) {
                transformations.put(key, transAdd.get(key));
            }
        }
    }

    @Override
    public void build(Structurable parent) {
        super.build(parent);
    }

    /**
     * The matrix is held in memory only. resetTransformations discards it.
     */
    public void addTransformation(Matrix m) {
        int key = countAction();
        mTransAdd.put(key, m);
    }

    public void resetTransformations() {
        mTransAdd.clear();
    }

    /**
     * Descends only through children that are Illustratable. Other children and their subtrees are
     * skipped.
     */
    public void resetTransformationsRecursevely() {
        resetTransformations();
        Set<Structurable> children = getChildren();
        if (null != children) {
            for (Structurable child : children) {
                if (child instanceof Illustratable) {
                    Illustratable ill = (Illustratable) child;
                    ill.resetTransformationsRecursevely();
                }
            }
        }
    }

    /**
     * Compute RectF bounds given Structurable context
     */

    public RectF computeBounds(Structurable context) {
        // Needs at least one Illustratable child. With none, the bounds stay null and fail when
        // unboxed into RectF.
        Float left = null, top = null, right = null, bottom= null;
        Set<Structurable> children = getChildren();
        for (Structurable c : children) {
            if (c instanceof Illustratable) {
                Illustratable child = (Illustratable) c;
                RectF childBounds = child.computeBounds(context);
                Logger.i(child.getClass().getSimpleName() + " childBounds.left "+childBounds.left);
                // Takes the minimum of left/top and the maximum of right/bottom. For example,
                // (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10).
                if (null == left || left > childBounds.left) left = childBounds.left;
                if (null == top || top > childBounds.top) top = childBounds.top;
                if (null == right || right < childBounds.right) right = childBounds.right;
                if (null == bottom || bottom < childBounds.bottom) bottom = childBounds.bottom;
            }
        }
        return new RectF(left, top, right, bottom);
    }

    public static final String TARGET_PREVIEW = "preview";
    public static final String TARGET_RESULT = "result";
    public static final String TARGET_ALL = "all";
}
