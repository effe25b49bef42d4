/*
 * Supplies the gallery with one view per image string from the shared ImageDataHandler, drawing
 * each thumbnail scaled to fit the gallery and centered. Each time the list loads, in the
 * constructor and in refresh, it switches between the gallery and a no-images text, and it enables
 * the delete and share buttons only when the list is non-empty. When a thumbnail is missing, its
 * entry is deleted from the handler and the list is reloaded.
 */
package org.brivovo.android.photobar.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivovo.android.photobar.R;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mImages;
    private Activity mActivity;
    private TextView mNoImagesText;
    private Gallery mGallery;
    private Button mButtonSend;
    private Button mButtonDelete;
    private ImageDataHandler db;

    public ImageAdapter(Activity activity) {
        mActivity = activity;
        db = ImageDataHandler.getInstance(mActivity.getApplicationContext());
        mImages = db.getImages();
        mContext = mActivity.getApplicationContext();
        // The views are looked up from the activity, so the activity's content view must already
        // be set before construction.
        mGallery = (Gallery) mActivity.findViewById(R.id.gallery);
        mNoImagesText = (TextView) mActivity.findViewById(R.id.no_labels_text);
        mButtonDelete = (Button) mActivity.findViewById(R.id.buttonDelete);
        mButtonSend = (Button) mActivity.findViewById(R.id.buttonShare);
        checkImagesCount();
    }

    public void refresh() {
        mImages = db.getImages();
        checkImagesCount();
    }

    private void checkImagesCount() {
        if (mImages.length > 0) {
            mNoImagesText.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
            mButtonDelete.setEnabled(true);
            mButtonSend.setEnabled(true);
        } else {
            mNoImagesText.setVisibility(View.VISIBLE);
            mGallery.setVisibility(View.GONE);
            mButtonDelete.setEnabled(false);
            mButtonSend.setEnabled(false);
        }
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Both the item and its id are just the position, and the image string itself comes from
        // getImage.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (mImages != null) {
            Bitmap bmp = db.getThumbnail(mImages[position]);
            // With no thumbnail, the entry is deleted, the list is reloaded and observers are
            // notified, and this call returns an empty placeholder View.
            if (bmp == null) {
                db.deleteAttr(mImages[position]);
                refresh();
                notifyDataSetChanged();
                view = new View(mContext);
            } else {
                ImageView imageView = new ImageView(mContext);
                view = imageView;
                Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageBitmap(bmp);
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Fit the bitmap into the parent and center it
                float scale = (float) width / (float) parent.getWidth();
                // Dividing by the larger of the two ratios makes both sides fit. For example, an
                // 800x600 bitmap in a 400x400 parent gives ratios 2 and 1.5, so scale is 0.5,
                // which yields a 400x300 image shifted down by (400-300)/2 = 50. A 200x100 bitmap
                // in the same parent is enlarged by 2 to 400x200, with a y offset of 100.
                float scaleH = (float) height / (float) parent.getHeight();
                float n = Math.max(scale, scaleH);
                scale = 1 / n;
                Matrix savedMatrix = new Matrix();
                // The nine values fill the matrix row by row: x scale and x offset, y scale and y
                // offset, then the identity bottom row.
                savedMatrix.setValues(new float[]{scale, 0, (parent.getWidth() - width * scale) / 2, 0, scale, (parent.getHeight() - height * scale) / 2, 0, 0, 1});
                imageView.setImageMatrix(savedMatrix);
                // The tag holds the image string, which the activity's share button reads back.
                imageView.setTag(mImages[position]);
            }
        } else {
            view = null;
        }
        return view;
    }

    String getImage(int position) {
        // position must lie between 0 and getCount() minus one, or the array access throws.
        return mImages[position];
    }
}
