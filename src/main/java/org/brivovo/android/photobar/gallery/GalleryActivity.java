/*
 * Shows saved images in a gallery with delete and share buttons. It also runs Backgroundable work
 * handed over by the shared ImageDataHandler, using an AsyncTask behind a progress overlay that
 * blocks touches. onCreate registers the activity as the handler's listener and waits for the
 * gallery's first layout before building the adapter. onDestroy unregisters it and records a
 * static time that holds back background requests for a short while afterwards.
 */
package org.brivovo.android.photobar.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import org.brivovo.android.photobar.R;

public class GalleryActivity extends Activity implements BackgroundableListener {

    private static final int GET_PICTURE_PATH_REQEST = 1;
    /**
     * This field is static, so a destroyed instance's time is still read by the next instance.
     * Zero means no destroy has happened yet, which lets the first request through.
     */
    private static long LAST_DESTROY_TIME = 0;

    private ImageDataHandler db;
    private ImageAdapter mAdapter;
    private MyGallery mGallery;
    private RelativeLayout mProgressBar;
    /**
     * Kept only so the next request can check whether this task is still running.
     */
    private AsyncTask mBackgroundableTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_main);
        mGallery = (MyGallery) findViewById(R.id.gallery);
        mProgressBar = (RelativeLayout) findViewById(R.id.parent_progressBar);
        db = ImageDataHandler.getInstance(getApplicationContext());
        db.setBackgroundableListener(this);

        final ViewTreeObserver vto = mGallery.getViewTreeObserver();
        // The adapter is built only after the first layout, because ImageAdapter.getView scales
        // thumbnails by the parent's width and height, and both are still zero before layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                mAdapter = new ImageAdapter(GalleryActivity.this);
                mGallery.setAdapter(mAdapter);
                mGallery.refresh();

                if (savedInstanceState != null) {
                    // The default of -1 matches the invalid position the gallery saves when
                    // nothing is selected, so in both cases the selection is left alone.
                    int position = savedInstanceState.getInt("SELECTED_ITEM", -1);
                    if (position > -1) {
                        mGallery.setSelection(position);
                    }
                }
                // Removing the listener after its first call stops a new adapter from being built
                // on every later layout pass. Below API 16, only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    GalleryActivity.this.mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    GalleryActivity.this.mGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared so the handler cannot call back into this destroyed activity.
        db.setBackgroundableListener(null);
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
        LAST_DESTROY_TIME = System.currentTimeMillis();
    }

    /**
     * Recursively detaches each view's background drawable callback, then empties every ViewGroup
     * except AdapterView subclasses, whose removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("SELECTED_ITEM", mGallery.getSelectedItemPosition());
    }

    public void onClickDelete(View v) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_dialog_title)
                .setMessage(R.string.delete_dialog_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter reloads its list before notifying, so the gallery redraws
                        // from the new array and the empty-state text and the buttons are updated.
                        mGallery.deleteSelectedImage();
                        mAdapter.refresh();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void onClickShare(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        if (mGallery.getSelectedImage() != null) {
            // The adapter tags each ImageView with its image string, which is used here as the
            // file path of the shared stream. When nothing is selected, no chooser is shown.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mGallery.getSelectedImage().getTag()));
            startActivity(Intent.createChooser(share, "Share Label"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGallery.setOnItemClickListener(null);
        System.gc();
    }

    @Override
    public void onBackgroundableTask(final Backgroundable backgroundable) {
        // Requests are dropped, not queued, within 1000 ms after any instance is destroyed or
        // while the previous task is running. For example, with a destroy time of 5000 ms, a
        // request at 5600 ms is ignored and one at 6000 ms starts a task.
        if (System.currentTimeMillis() - LAST_DESTROY_TIME >= 1000
                && (mBackgroundableTask == null || mBackgroundableTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mBackgroundableTask = new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Swallow touches while the task runs
                    mProgressBar.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes every touch on the overlay, so the views
                            // beneath get none until onPostExecute clears this listener.
                            return true;
                        }
                    });
                }

                @Override
                protected Object doInBackground(Object... params) {
                    // This call runs on the worker thread, between the onPreExecute and
                    // onPostExecute steps that run on the UI thread.
                    backgroundable.doInBackground();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setOnTouchListener(null);
                }
            }.execute();
        }
    }
}
