/*
 * Shows a picture picked from the gallery inside the photo frames of a label, lets the user pan
 * each frame's copy, and renders the framed results at full photo size. On resume, a LabelIterator
 * is asked for the label at the current index, and its onLabel callback is accepted only for the
 * latest request id while the activity is in front. ProcessPictureAsyncTask then decodes the
 * picture, downsampling it to fit the heap, filters and rotates it into the shared mBmp, and wires
 * each preview view to a PhotoTouchListener before building the pager and tabs. The apply action
 * draws mBmp through each listener's matrix into a full-size bitmap and hands the pixels to the
 * label.
 */
package org.brivovo.android.photobar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.brivovo.android.photobar.Label_XML.ElementFragment;
import org.brivovo.android.photobar.codec.Codec_NV21_ARGB8888;
import org.brivovo.android.photobar.codec.Filter_ARGB8888;
import org.brivovo.android.photobar.data.Adjustment;
import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.Illustration;
import org.brivovo.android.photobar.view.LabelViewPager;

public class PictureFromGalleryActivity extends ActionBarActivity implements
        IllustrationHolder, LabelIterator.LabelIteratorListener,
        ViewPositioner.Listener {


    private static final String TAG = PictureFromGalleryActivity.class.getSimpleName();

    private TextView mTryIt;
    private TextView mTryItTop;
    private TextView mTryItBottom;

    private FrameLayout mTextsFragmentHolder;

    private DisplayMetrics mDisplayMetrics;

    private View mProgressView;
    private View mPreviewHider;

    private ViewGroup mRootView;

    private Handler mUIHandler;

    private LabelViewPager mPager;
    private RelativeLayout mUnderPictureLayout;

    private View mDispatcherView;

    private Uri mPictureUri;

    private LabelIterator mLabelIterator;
    private ProcessPictureAsyncTask mProcessPictureTask;
    /**
     * Id returned by the latest LabelIterator request; onLabel drops any response whose id
     * differs, so an older request answered late cannot replace the current label.
     */
    private int mLabelRequestId;
    private int mLabelIndex;
    /**
     * Set in onResume and cleared in onPause, so a label delivered while paused is ignored and no
     * picture task starts then.
     */
    private boolean isFront;
    /**
     * When true, onPause recycles the label and bitmap; it is set true in onCreate, in onResume
     * and before apply renders.
     */
    private boolean restore;

    private ViewPositioner mViewPositioner;
    private int mTryItAnimationDelta;
    private TranslateAnimation mTryUpAnimation;
    private TranslateAnimation mTryDownAnimation;

    /**
     * Actions currently switched on; offActions consults this first, so while the texts panel is
     * open the next menu tap goes to it rather than to the tapped item.
     */
    private Set<MenuItemOnOfAction> mSwitchedOnActions = new HashSet<MenuItemOnOfAction>();
    /**
     * Filled in onCreateOptionsMenu, so setActionsEnabled needs the menu to have been created
     * first.
     */
    private Set<MenuItem> mMenuItems;

    /**
     * Toggles the texts panel: on() attaches a new TextsFragment to the holder and marks the menu
     * item as pressed, and off() detaches it and restores the icon.
     */
    private MenuItemOnOfAction mActionText = new MenuItemOnOfAction()
    {

        MenuItem mItem;
        TextsFragment mFragment = new TextsFragment();

        @Override
        public void on(MenuItem item)
        {
            // The item is kept so that on() and off() can change its icon later.
            mItem = item;
            on();
        }

        @Override
        public void on()
        {
            Logger.d(TAG + " MenuItemOnOfAction", " on()");

            // A new fragment is made on each switch-on because off() removes the previous one from
            // the manager.
            mFragment = new TextsFragment();

            getSupportFragmentManager().beginTransaction().replace(mTextsFragmentHolder.getId(), mFragment).commit();

            mTextsFragmentHolder.setVisibility(View.VISIBLE);

            mItem.setIcon(R.drawable.button_title_pressed);

            // Runs the replace at once, so the fragment is attached before this action is listed
            // as switched on.
            getSupportFragmentManager().executePendingTransactions();
            mSwitchedOnActions.add(this);
        }


        @Override
        public void off()
        {
            Logger.d(TAG + " MenuItemOnOfAction", " off()");
            // mFragment is set when this action is created, so the check passes on the first off()
            // as well.
            if(null != mFragment)
            {
                getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                mTextsFragmentHolder.setVisibility(View.INVISIBLE);
                mItem.setIcon(R.drawable.button_title);
                mSwitchedOnActions.remove(this);
            }
        }
    };

    /**
     * Renders each framed photo at full resolution in the background and passes the pixels to the
     * label; the menu stays disabled afterwards, since only ProcessPictureAsyncTask's
     * onPostExecute turns it back on.
     */
    private MenuItemAction mActionApply = new MenuItemAction()
    {
        @Override
        public void act(MenuItem item)
        {
            setActionsEnabled(false);
            new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected void onPreExecute()
                {
                    Logger.e("", "mButtonApply onClick");
                    // The pager's pages are dropped before rendering, and onPause will recycle the
                    // label and bitmap because restore is set here.
                    mPager.removeAllViews();
                    mProgressView.setVisibility(View.VISIBLE);
                    enableControls(false);
                    restore = true;
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                    System.gc();
                    Runtime.getRuntime().runFinalization();
                    // The filter is the same one onPostExecute used, so every fragment here has a
                    // touch listener stored under its structurable name.
                    List<ElementFragment> photoFragments = getPhotoFragments();
                    int fragmentsCount = photoFragments.size();
                    int[][] pixelsList = new int[fragmentsCount][];
                    String[] structurableNames = new String[fragmentsCount];
                    int[] drawnWidthList = new int[fragmentsCount];
                    int[] drawnHeightList = new int[fragmentsCount];

                    for (int i = 0; i < fragmentsCount; i++)
                    {
                        ElementFragment fragment = photoFragments.get(i);
                        String structurableName = fragment.getPreviewStructurable().getName();
                        // A copy, so scaling it for output does not change the matrix the touch
                        // listener and preview keep using.
                        Matrix m = new Matrix(mPhotoTouchListeners.get(structurableName).getMatrix());
                        Bitmap alteredBitmap = Bitmap.createBitmap(
                                fragment.getPhotoWidth(), fragment.getPhotoHeight(),
                                Config.ARGB_8888);
                        // The listener's matrix maps mBmp into preview-frame display pixels; this
                        // scales it to photo pixels, e.g. a 360-wide frame for a 1080-wide photo
                        // gives 3.0.
                        m.postScale(fragment.getPhotoWidth() * 1.0f / fragment.getPreviewFrameDisplayWidth(),
                                fragment.getPhotoHeight() * 1.0f / fragment.getPreviewFrameDisplayHeight());
                        Canvas canvas = new Canvas(alteredBitmap);
                        Paint paint = new Paint();
                        canvas.drawBitmap(mBmp, m, paint);

                        structurableNames[i] = structurableName;
                        drawnWidthList[i] = alteredBitmap.getWidth();
                        drawnHeightList[i] = alteredBitmap.getHeight();

                        // One ARGB int per pixel, read row by row with the bitmap width as stride.
                        pixelsList[i] = new int[drawnWidthList[i] * drawnHeightList[i]];
                        alteredBitmap.getPixels(pixelsList[i], 0, drawnWidthList[i], 0, 0,
                                drawnWidthList[i], drawnHeightList[i]);
                        // Recycled before the next fragment, so only one full-size bitmap is held
                        // at a time besides the pixel arrays.
                        alteredBitmap.recycle();
                        Logger.d(TAG + " BUFFER", " heights[" + i + "]=" + drawnHeightList[i]);
                    }

                    System.gc();
                    Runtime.getRuntime().runFinalization();
                    // The arrays are index-aligned: entry i of names, widths, heights and pixels
                    // describe the same fragment.
                    mLabel.takePicture(fragmentsCount, pixelsList, structurableNames, drawnWidthList, drawnHeightList, -1);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    mProgressView.setVisibility(View.GONE);
                }


            }.execute();
        }
    };

    private MenuItemAction mActionNext = new MenuItemAction()
    {
        @Override
        public void act(MenuItem item)
        {
            // The new id makes onLabel accept only this response; the menu stays disabled until
            // the new label's picture has been processed.
            mLabelRequestId = mLabelIterator.requestNext();
            setActionsEnabled(false);
        }
    };

    private MenuItemAction mActionPrevious = new MenuItemAction()
    {
        @Override
        public void act(MenuItem item)
        {
            mLabelRequestId = mLabelIterator.requestPrev();
            setActionsEnabled(false);
        }
    };


    private Label mLabel;
    private Element mElement;
    private ViewInvalidator mInvalidator;

    private List<ElementFragment> mFragments;
    /**
     * Keyed by structurable name and created once, so a frame with the same name on a later label
     * starts from the previous listener.
     */
    private Map<String, PhotoTouchListener> mPhotoTouchListeners;
    /**
     * The filtered, rotated picture shared by the preview views, the apply renderer and onPause,
     * which recycles it.
     */
    private Bitmap mBmp;

    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        Logger.e(TAG, "ON onCreate ++++++++++++++++++++++++++++++++++");
        super.onCreate(savedInstanceState);

        mUIHandler = new Handler(getMainLooper());

        // Fullscreen is set here and again shortly after each resume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (ViewGroup) factory.inflate(R.layout.picture_from_gallery_activity_main, null);

        setContentView(mRootView);

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        mPictureUri = getIntent().getData();
        Logger.e("Image uri=" + mPictureUri);
        // This activity is the iterator's listener, receiving onStartFile, onStartQuery and
        // onLabel.
        mLabelIterator = new LabelIterator(this, mDisplayMetrics, null, 0, this, Label.PREVIEW_STATIC);

        mProgressView = findViewById(R.id.progressView);
        mPreviewHider = findViewById(R.id.previewHider);

        mTextsFragmentHolder = (FrameLayout) findViewById(R.id.texts_list_holder);
        mTryItTop = (TextView) findViewById(R.id.try_it_top);
        mTryItBottom = (TextView) findViewById(R.id.try_it_bottom);
        mTryIt = mTryItTop;
        Resources res = getResources();
        mTryItAnimationDelta = res.getDimensionPixelOffset(R.dimen.try_arrow_jumping);

        // Moves the view up by the jump delta over 300 ms; a repeat count of 1 plays it twice.
        mTryUpAnimation = new TranslateAnimation(0, 0, 0, -mTryItAnimationDelta);
        mTryUpAnimation.setRepeatCount(1);
        mTryUpAnimation.setDuration(300L);


        mTryDownAnimation = new TranslateAnimation(0, 0, -mTryItAnimationDelta, 0);
        mTryDownAnimation.setRepeatCount(1);
        mTryDownAnimation.setDuration(300L);

        restore = true;
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        // Reports through onTry and onTextsHolder on each global layout, since it is registered on
        // the decor view's tree observer.
        mViewPositioner =
                new ViewPositioner(
                        this,
                        this,
                        mDisplayMetrics,
                        R.id.action_apply,
                        mTryItTop, mTryItBottom,
                        mTryItAnimationDelta,
                        R.id.action_text, mTextsFragmentHolder
                );


        viewTreeObserver.addOnGlobalLayoutListener(mViewPositioner);

        mActionBar = getSupportActionBar();
        Logger.d(TAG + "mActionBar", "mActionBar = " + mActionBar);
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        mPager = (LabelViewPager) findViewById(R.id.pager);
        // Keeps three pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(3);

        mDispatcherView = findViewById(R.id.dispatchTouchView);
        // Routes touches from the overlay view either to the pager or to the current page's photo
        // listener; setupTouchDispatcher sets the active area and listener per page.
        mTouchDispather = new LabelViewPager.TouchDispatcher(mDispatcherView, mPager, 0.15f);
        mPhotoTouchListeners = new HashMap<String, PhotoTouchListener>();
    }



    @Override
    public void onTry(TextView tryView)
    {
        Logger.d(TAG, "onTry " + tryView);
        mTryIt = tryView;
    }

    @Override
    public void onTextsHolder(FrameLayout textsHolderView)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.picture_activity_actions, menu);

        // Every item of the inflated menu is kept, so setActionsEnabled covers all of them.
        mMenuItems = new HashSet<MenuItem>();
        for(int ii = 0; ii < menu.size(); ++ii)
            mMenuItems.add(menu.getItem(ii));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only fragments with a preview view hold a photo; the rest are left out.
     */
    private List<ElementFragment> getPhotoFragments()
    {
        List<ElementFragment> fragments = new ArrayList<ElementFragment>();
        for (ElementFragment fragment : mLabel.getFragments())
        {
            if (null != fragment.getPreviewView())
            {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    /**
     * Hands the selection to one switched-on action, if any, and returns true so the caller skips
     * the tapped item's own action.
     */
    private boolean offActions(MenuItem item)
    {
        boolean result = false;
        Iterator<MenuItemOnOfAction> it = mSwitchedOnActions.iterator();
        if (it.hasNext())
        {
            MenuItemOnOfAction action = it.next();
            action.act(item);
            result = true;
        }

        return result;
    }

    private void setActionsEnabled(boolean enabled)
    {
        for(MenuItem item : mMenuItems)
            item.setEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = true;

        // While an action is switched on, a tap on any item goes to that action and the tapped
        // item's own action does not run.
        if(!offActions(item))
            switch(item.getItemId())
            {
                case R.id.action_apply:
                    mActionApply.act(item);
                    break;
                case R.id.action_next:
                    mActionNext.act(item);
                    break;
                case R.id.action_previous:
                    mActionPrevious.act(item);
                    break;
                case R.id.action_text:
                    mActionText.act(item);
                    break;
                default:

                result = super.onOptionsItemSelected(item);
            }

        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.d(TAG, "onResume()");

        // A label recycled in onPause, or never loaded, is requested again at the index last
        // delivered, which is 0 at first.
        if (null == mLabel || mLabel.isRecycled())
        {
            mLabelRequestId = mLabelIterator.request(mLabelIndex);
        }

        // Fullscreen is applied again after 1500 ms.
        mRootView.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                },
                1500);

        restore = true;
        isFront = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mPager.removeAllViews();

        // Blocks the UI thread until a running picture task finishes, so the label is not
        // requested again while mBmp is being built; if the wait fails, no new request is made.
        if (null != mProcessPictureTask)
        {
            try
            {
                mProcessPictureTask.get();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
                return;
            }
            catch (CancellationException e)
            {
                e.printStackTrace();
                return;
            }
        }

        // Display metrics change with orientation, so the iterator gets the new ones before the
        // current label is requested again.
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mLabelIterator.setDisplayMetrics(mDisplayMetrics);
        mLabelRequestId = mLabelIterator.requestCurrent();
    }

    private void enableControls(boolean enable)
    {
    }

    @Override
    protected void onPause()
    {
        Logger.e(TAG, "onPause()");
        // Cleared before anything else, so a label arriving during or after pause is dropped by
        // onLabel.
        isFront = false;
        super.onPause();

        // Cancelled with interruption allowed; the bitmap it may be building is recycled below.
        if (null != mProcessPictureTask)
            mProcessPictureTask.cancel(true);

        // The label and bitmap are released here, so onResume finds mLabel null and requests it
        // again.
        if (restore)
        {
            if (null != mLabel)
            {
                mLabel.recycle();
                mLabel = null;
            }

            if (null != mBmp)
            {
                mBmp.recycle();
                mBmp = null;
                System.gc();
                Runtime.getRuntime().runFinalization();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.pictureFromGalleryRoot));
        System.gc();
    }

    /**
     * Walks the view tree depth-first, detaching background drawables and removing children;
     * AdapterView is skipped because its removeAllViews throws.
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AdapterView))
                ((ViewGroup) view).removeAllViews();
        }
    }


    @Override
    public Element getElement()
    {
        return mElement;
    }

    @Override
    public Illustration getIllustration()
    {
        // Needs a label to have been delivered; mLabel is null before the first onLabel and after
        // onPause.
        return mLabel.getIllustration();
    }

    @Override
    public ViewInvalidator getInvalitator()
    {
        return mInvalidator;
    }

    @Override
    public Handler getHandler()
    {
        return mUIHandler;
    }

    /**
     * A new file hides the preview and shows progress; a query only hides the preview.
     */
    @Override
    public void onStartFile()
    {
        mProgressView.setVisibility(View.VISIBLE);
        mPreviewHider.setVisibility(View.VISIBLE);
        enableControls(false);
    }

    @Override
    public void onStartQuery()
    {
        mPreviewHider.setVisibility(View.VISIBLE);
        enableControls(false);
    }

    @Override
    public void onLabel(Label label, int requestId, int index, int cameraRotation)
    {
        Logger.d(TAG, "onLabel");
        // Stale or background deliveries are dropped, e.g. when next is tapped twice only the
        // second request's label is kept.
        if (!isFront || requestId != mLabelRequestId)
            return;
        mLabel = label;
        mLabelIndex = index;

        mFragments = mLabel.getFragments();

        // The picture is decoded again for each label because onPreExecute recycles any earlier
        // mBmp.
        mProcessPictureTask = new ProcessPictureAsyncTask();
        mProcessPictureTask.execute(mFragments);

        mProgressView.setVisibility(View.GONE);
        enableControls(true);
    }


    private void setupViewPager(Label label)
    {

        LabelPagerAdapter adapter = new LabelPagerAdapter(getSupportFragmentManager(), label);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
        // The pager is shifted by the label's left margin before its adapter is set.
        p.leftMargin = label.getLeftMargin();

        mPager.setLayoutParams(p);
        mPager.setAdapter(adapter);

        // The first page is shown initially, so the holder's element, invalidator and touch target
        // start at fragment 0.
        mElement = mFragments.get(0).getElement();
        mInvalidator = mFragments.get(0).getViewInvalidator();
        setupTouchDispatcher(0);

        // Page positions index mFragments directly, so the adapter's pages are taken to follow
        // that list's order.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                mActionBar.setSelectedNavigationItem(position);
                mElement = mFragments.get(position).getElement();
                mInvalidator = mFragments.get(position).getViewInvalidator();
                // A null item is passed because the page change comes from a swipe or tab, not
                // from a menu tap.
                offActions(null);
                setupTouchDispatcher(position);
            }
        });

        mActionBar.removeAllTabs();
        // One tab per page; selecting a tab moves the pager, and a page change selects the tab,
        // keeping the two in step.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(adapter.getPageTitle(i))
                    .setTabListener(new ActionBar.TabListener()
                    {

                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
                        {

                        }

                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
                        {
                            mPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
                        {
                        }
                    }));
        }
    }


    /**
     * Limits the dispatcher to the current page's photo frame, or clears the area when the page
     * has no frame, and attaches that frame's listener; it always returns true.
     */
    private boolean setupTouchDispatcher(int currentPage)
    {
        Rect photoRect = mFragments.get(currentPage).getPreviewFrameDisplayRect();
        if (photoRect != null)
        {
            mTouchDispather.setChildActiveArea(photoRect.left, photoRect.top, photoRect.right, photoRect.bottom);
        }
        else
        {
            mTouchDispather.clearChildActiveArea();
        }

        // Pages without a structurable keep whatever listener the dispatcher had.
        if (null != mFragments.get(currentPage).getPreviewStructurable())
        {
            String name = mFragments.get(currentPage).getPreviewStructurable().getName();
            mTouchDispather.setPhotoTouchListener(mPhotoTouchListeners.get(name));
        }

        return true;
    }

    private LabelViewPager.TouchDispatcher mTouchDispather;

    /**
     * Decodes mPictureUri into mBmp at a heap-fitting size, filters and rotates it, then binds it
     * to every preview view and builds the pager.
     */
    private class ProcessPictureAsyncTask extends
            AsyncTask<List<ElementFragment>, Void, Void>
    {

        /**
         * Power-of-two subsampling factor; it persists across OutOfMemoryError retries and only
         * grows.
         */
        private int mInSampleSize;
        /**
         * Counts attempts, including retries; at most four decodes are tried.
         */
        private int mDoBackgroundCount;
        /**
         * Set when decoding produced no bitmap, so onPostExecute reports failure.
         */
        private Exception mException;

        @Override
        protected void onCancelled(Void result)
        {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        /**
         * Any earlier picture is freed before the new decode, and the counters are reset, since
         * the retries reuse them.
         */
        @Override
        protected void onPreExecute()
        {
            if (null != mBmp)
            {
                mBmp.recycle();
                mBmp = null;
            }
            System.gc();
            Runtime.getRuntime().runFinalization();
            super.onPreExecute();

            mProgressView.setVisibility(View.VISIBLE);
            enableControls(false);
            mDoBackgroundCount = 0;
            mInSampleSize = 1;
            mException = null;
        }

        @Override
        protected Void doInBackground(List<ElementFragment>... params)
        {

            // Picks the fragment with the largest display width plus camera height among those
            // with a preview; on a tie the first one stays. Its adjustment chooses the filter.
            ElementFragment mainFragment = null;
            for (ElementFragment fragment : mLabel.getFragments())
            {
                if (null != fragment.getPreviewView())
                {
                    if (null != mainFragment)
                    {
                        if (fragment.getPreviewFrameDisplayWidth() + fragment.getPreviewFrameCameraHeight() > mainFragment.getPreviewFrameDisplayWidth() + mainFragment.getPreviewFrameCameraHeight())
                        {
                            mainFragment = fragment;
                        }
                    }
                    else
                    {
                        mainFragment = fragment;
                    }
                }
            }
            Adjustment adjustment = mainFragment.getPhotoAdjustment();

            try
            {
                // Incremented on each entry, including the recursive retry below.
                ++mDoBackgroundCount;
                Logger.e("1 mDoBackgroundCount = " + mDoBackgroundCount);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only pass: it reads the size without allocating pixels.
                opts.inJustDecodeBounds = true;
                try
                {
                    InputStream boundsStream = getContentResolver().openInputStream(mPictureUri);
                    BitmapFactory.decodeStream(boundsStream, null, opts);
                    Closeables.closeSilently(boundsStream);
                }
                catch (FileNotFoundException e)
                {
                }

                Logger.e("opts.outWidth="
                        + opts.outWidth
                        + " opts.outHeight="
                        + opts.outHeight);

                // A missing file or undecodable stream leaves the size below 1; mBmp was cleared
                // in onPreExecute, so onPostExecute reports the picture as unusable.
                if (opts.outWidth < 1 || opts.outHeight < 1)
                {
                    Logger.d("ProcessPictureAsyncTask", "return null 1");
                    return null;
                }

                // Heap that can still be grown: the limit minus what the heap currently spans.
                long availableMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
                // ARGB_8888 takes 4 bytes per pixel, and the estimate reserves 2.5 times that; a
                // 4000 by 3000 picture gives 120,000,000.
                long bitmapMemory = (long)(opts.outWidth * opts.outHeight * 4 * 2.5);

                Logger.e("availableMemory="
                        + availableMemory +
                        " bitmapMemory="
                        + bitmapMemory);

                // Downsample until the estimated bitmap size fits into the free heap
                BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                decodeOpts.inSampleSize = mInSampleSize;
                // Each pass doubles the sample size, which quarters the estimate. With 40,000,000
                // bytes free and a 120,000,000 estimate, one pass gives inSampleSize 2 and
                // 30,000,000, which fits.
                while (availableMemory < bitmapMemory)
                {
                    mInSampleSize *= 2;
                    decodeOpts.inSampleSize = mInSampleSize;
                    bitmapMemory = bitmapMemory / 4;
                }

                Logger.e("" + String.valueOf(mPictureUri));
                Logger.e("opts.inSampleSize="
                        + decodeOpts.inSampleSize);

                try
                {
                    int[] bmpArray = null;
                    InputStream pictureStream = getContentResolver().openInputStream(mPictureUri);
                    Bitmap bmp;
                    try
                    {
                        bmp = BitmapFactory.decodeStream(pictureStream, null, decodeOpts);
                    }
                    finally
                    {
                        Closeables.closeSilently(pictureStream);
                    }
                    // decodeStream returns null for data it cannot decode, so these calls throw
                    // NullPointerException, which is caught below.
                    int w = bmp.getWidth();
                    int h = bmp.getHeight();
                    bmpArray = new int[w*h];
                    bmp.getPixels(bmpArray, 0, w, 0, 0, w, h);

                    Logger.e("MEMORY 1 =" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));
                    // The bitmap is recycled before filtering, so only the int array holds the
                    // picture while the filter runs.
                    bmp.recycle();
                    System.gc();
                    Runtime.getRuntime().runFinalization();
                    Logger.e("MEMORY 2 =" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));

                    long tm = System.currentTimeMillis();
                    // Filters the pixel array in place; the filter id is looked up from the main
                    // fragment's predefined adjustment name.
                    Filter_ARGB8888.native_filterARGB8888(bmpArray, Codec_NV21_ARGB8888.getFilterIdByName(adjustment.predefined));
                    Logger.d(TAG, "native filter time " + (System.currentTimeMillis() - tm));
                    mBmp = Bitmap.createBitmap(bmpArray, w, h, Config.ARGB_8888);
                    Logger.e("MEMORY 3 =" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    mException = e;
                    return null;
                }
                System.gc();
                Runtime.getRuntime().runFinalization();
                int imgRotation = -1;

                try
                {
                    // The MediaStore orientation in degrees is read only when the query returns
                    // exactly one row; otherwise the picture stays as decoded.
                    Cursor cursor = getApplicationContext().getContentResolver().query(mPictureUri,
                            new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                            null, null, null);

                    if (cursor.getCount() == 1)
                    {
                        cursor.moveToFirst();
                        imgRotation = cursor.getInt(0);
                    }
                    cursor.close();

                    if (imgRotation > 0)
                    {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(imgRotation);
                        // Rotates by creating a new bitmap with filtering on, so a 90 or 270
                        // degree turn swaps width and height.
                        mBmp = Bitmap.createBitmap(mBmp,0,0,mBmp.getWidth(),mBmp.getHeight(),matrix,true);
                    }


                }

                catch (Exception e)
                {}

                System.gc();
                Runtime.getRuntime().runFinalization();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                // Retry with a coarser sample size a limited number of times
                if (mDoBackgroundCount < 4)
                {
                    if (null != mBmp)
                    {
                        mBmp.recycle();
                        mBmp = null;
                    }
                    System.gc();
                    Runtime.getRuntime().runFinalization();
                    // Each retry starts from the doubled factor, and the sizing loop can double it
                    // again against the full-resolution estimate.
                    mInSampleSize *= 2;
                    return doInBackground(params);
                }
                else
                {
                    // After the last attempt fails, the null bitmap makes onPostExecute report the
                    // picture as unusable.
                    mBmp = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Turns the menu back on after the next, previous and apply actions turned it off.
            setActionsEnabled(true);

            mProgressView.setVisibility(View.GONE);

            // A picture that could not be decoded is reported and the activity closes, as the
            // previews, listeners and pager that apply needs are set up only for a decoded one.
            if (null == mBmp || null != mException)
            {
                Toast.makeText(PictureFromGalleryActivity.this, R.string.can_not_use_this_picture, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            enableControls(true);

            // Each photo frame gets the shared bitmap in its ImageView and a touch listener stored
            // under its structurable name.
            for (ElementFragment fragment : mLabel.getFragments())
            {
                if (null != fragment.getPreviewView())
                {
                    ImageView v = (ImageView) fragment.getPreviewView();
                    v.setImageBitmap(mBmp);

                    float dW = fragment.getPreviewFrameDisplayWidth();
                    float dH = fragment.getPreviewFrameDisplayHeight();

                    // The larger ratio makes the picture cover the frame, e.g. a 300 by 400 frame
                    // and a 1200 by 900 picture give max(0.25, 0.444) = 0.444, so the picture is
                    // 533 by 400 and offsetX is about -117.
                    float scale = Math.max(dW / mBmp.getWidth(), dH / mBmp.getHeight());
                    // The view starts at the frame's corner, so these centre the picture in it.
                    float offsetX = -(mBmp.getWidth() * scale - dW) / 2.0f;
                    float offsetY = -(mBmp.getHeight() * scale - dH) / 2.0f;

                    String name = fragment.getPreviewStructurable().getName();
                    PhotoTouchListener currentlistener = mPhotoTouchListeners.get(name);
                    PhotoTouchListener newListener;
                    if (null != currentlistener)
                    {
                        // A listener already stored under this name is the base for the new one,
                        // so a frame keeps what was set for its earlier label; the centring
                        // translate is applied only for a frame seen for the first time.
                        newListener = new PhotoTouchListener(currentlistener, scale, dW, v);
                    }
                    else
                    {
                        newListener = new PhotoTouchListener(scale, dW, v);
                        newListener.getMatrix().postTranslate(offsetX, offsetY);
                        v.setImageMatrix(newListener.getMatrix());
                    }

                    // Replaces any older listener, so apply and the touch dispatcher use the one
                    // bound to the current view.
                    mPhotoTouchListeners.put(name, newListener);
                    v.setOnTouchListener(newListener);
                }
            }

            // The pager is built only after every listener is stored, because setupTouchDispatcher
            // looks them up by name.
            setupViewPager(mLabel);

            // The preview is shown only once the pictures and pager are ready.
            mPreviewHider.setVisibility(View.INVISIBLE);
        }

    }
}
