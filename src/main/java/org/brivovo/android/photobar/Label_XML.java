/*
 * Loads a label illustration, either from the labels database or parsed from an XML asset, and
 * turns each of its elements into a page fragment that lays the element over a camera or still
 * preview. init picks one display scale from the main-label element and the most negative centring
 * offset among all elements, then hands both to every ElementFragment it creates. Each fragment
 * moves its element's origin to 0,0, scales and centres it, and works out where the photo frame
 * sits on screen and which even-sized camera frame to ask for. Its ElementView darkens everything
 * outside the photo frame and draws the element's layers. update clears the element
 * transformations before re-running init, so the transformations each fragment adds are not
 * stacked on those of the previous layout.
 */
package org.brivovo.android.photobar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brivovo.android.photobar.data.Adjustment;
import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.FieldValue;
import org.brivovo.android.photobar.data.Illustration;
import org.brivovo.android.photobar.data.Image;
import org.brivovo.android.photobar.data.LabelsDBContentProvider;
import org.brivovo.android.photobar.data.Layer;
import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.util.StructurableUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Subclasses supply getAssetsXmlFile and getVersion, which decide which XML asset is loaded and
 * when a cached copy is replaced.
 */
public abstract class Label_XML  extends Label {

	private static final String TAG = Label_XML.class.getName();
	

	private int mPreviewCameraFrameWidth;
	private int mPreviewCameraFrameHeight;

	private int mPreviewFrameDisplayPx_W;
	private int mPreviewFrameDisplayPx_H;
	
	private int mPreviewFrameDisplayPx_X;
	private int mPreviewFrameDisplayPx_Y;
	
	private TopView mTopView;
	private ViewInvalidator mViewInvalidator;

	private Bitmap mUnderPhotoBmp;
	private int mUnderPhotoBmpDisplayPx_X;
	private int mUnderPhotoBmpDisplayPx_Y;
	
	private Adjustment mPhotoAdjustment;
	private Illustration mIllustration;
	private Element mMainElement;
	/**
	 * Most negative centring offset over all elements, or 0 when every element fits the display
	 * width at the shared scale; the same value goes to every fragment.
	 */
	private int mLabelLeftMargin;
	private List<ElementFragment> mFragments;

	private int mPhotoWidth;
	private int mPhotoHeight;
	private boolean mRecycled;
	/**
	 * Everything is built here: the illustration is loaded and all fragments, with their views and
	 * bitmaps, exist before the constructor returns.
	 */
	public Label_XML(Context context, DisplayMetrics dMet, Camera.Size previewSize, int previewRotation, int previewType) {
		super(context);
		init( context, dMet, previewSize, null, previewRotation, previewType);
	}
	
	@Override
	public void update(Context context, DisplayMetrics dMet, Camera.Size previewSize, int previewRotation, int previewType){
		// Fragments add translation and scale transformations to these same Element objects, so
		// they are cleared first. The loaded illustration is reused, which skips the database and
		// the XML.
		mIllustration.resetTransformationsRecursevely();
		init(context, dMet, previewSize, mIllustration, previewRotation, previewType);
	}
	
	private void init(Context context, DisplayMetrics dMet, Camera.Size previewSize, Illustration illustration, int previewRotation, int previewType) {
		mRecycled = false;
		
		// Handler bound to the main looper, so work posted through it runs on the UI thread.
		m_uiHandler = new android.os.Handler(Looper.getMainLooper());

		if (illustration == null) {
			mIllustration = getIllustration( context, getAssetsXmlFile(), getVersion());
		} else{
			mIllustration = illustration;
		}
		
		// Only the main-label element decides the display scale; the other elements get the same
		// factor and may end up wider than the screen.
		Element mainLabelElement = StructurableUtils.findStructurableByTag(mIllustration, Element.TAG_MAIN_LABEL); 
		RectF mainElementBounds = mainLabelElement.computeBounds(mainLabelElement);
		float mainElementBounds_W = mainElementBounds.right - mainElementBounds.left;
		float mainElementBounds_H = mainElementBounds.bottom - mainElementBounds.top;
		
		// Fit-inside scale, the smaller of the two ratios: a 1080x1920 display and a 540x1200 main
		// element give min(2.0, 1.6) = 1.6.
		float mainElementDisplayScale = Math.min(dMet.widthPixels / mainElementBounds_W, dMet.heightPixels / mainElementBounds_H);
		
		mLabelLeftMargin = 0;
		for (Element element : mIllustration.elements) {
			RectF elementBounds = element.computeBounds(element);
			float elementWidth = elementBounds.right - elementBounds.left;
			Logger.d(TAG+" leftMargin", "elementBounds.right= "+elementBounds.right+" elementBounds.left="+elementBounds.left+" elementWidth = "+elementWidth+" mainElementBounds_W = "+mainElementBounds_W);
			// Keeps the smallest half-overflow. At scale 1.6 on 1080 px, an element 750 wide
			// becomes 1200 px, so (1080 - 1200) / 2 = -60 replaces 0. An element that fits gives a
			// positive value and is ignored, so the margin never rises above 0.
			if((dMet.widthPixels - (elementWidth * mainElementDisplayScale))/2<mLabelLeftMargin){
				Logger.d(TAG+" leftMargin", "(mainElementBounds_W - elementWidth) = "+(mainElementBounds_W - elementWidth));
				mLabelLeftMargin =  (int) ((dMet.widthPixels - (elementWidth * mainElementDisplayScale))/2);
				Logger.d(TAG+" leftMargin", "mLabelLeftMargin = "+mLabelLeftMargin);
			}
		}
		
		Logger.d(TAG+" leftMargin", "final mLabelLeftMargin = "+mLabelLeftMargin);
		
		mFragments = new ArrayList<Label_XML.ElementFragment>();
		
		
		
		// One fragment per element, in the illustration's order; each gets the same scale and
		// shared margin.
		for (Element element : mIllustration.elements) {
					
			ElementFragment fragment =  new ElementFragment(context, dMet, previewSize, element, mIllustration, previewRotation, mainElementDisplayScale, mLabelLeftMargin, previewType);
			mFragments.add(fragment);
		}
		
		
	}

	@Override
	public List<ElementFragment> getFragments() {
		// Returns the list itself, in element order; each update replaces it with a new one.
		return mFragments;
	}

	/**
	 * The database copy is used unless it is missing or older than the requested version; in that
	 * case the XML asset is parsed and stored with that version.
	 */
	private Illustration getIllustration(Context context, String asstetsFile, int version) {
		Serializer serializer = null;
		InputStream is = null;
		
		Illustration illustration = LabelsDBContentProvider
				.getIllustration_XML(getAssetsXmlFile());		
		Logger.d(TAG, "4 illustration = "+(illustration==null)); 
		
		boolean getXML = false;
		
		if(illustration==null){
			getXML = true;
		} else {
			if(illustration.version < version){
				getXML = true;
				// The outdated copy is deleted before parsing starts.
				illustration.delete(true);
			}
		}
		
		if(getXML){
			try {
				serializer = new Persister();
				is = context.getResources().getAssets().open(getAssetsXmlFile());
				// Simple XML maps the asset onto Illustration; any read or mapping error is
				// printed, null is returned and nothing is inserted.
				illustration = serializer.read(Illustration.class, is);
				// The tag is set to the asset name, the same string used for the database lookup
				// above.
				illustration.tag = getAssetsXmlFile();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on both paths, so the stream is closed after a parse failure too.
				Closeables.closeSilently(is);
			}
			// Reached only after a successful parse; the stored copy carries the requested
			// version, so the next call with that version skips the XML.
			LabelsDBContentProvider.insertIllustration_XML(illustration, version);
		}
		
		Logger.d(TAG, "BEGIN ============================================");
		Logger.d(TAG, "4 illustration\n" + illustration);
		Logger.d(TAG, "END   ============================================");
		
		return illustration;
	}
		
	
	
	@Override
	public int getLeftMargin(){
		return mLabelLeftMargin;
	}
	

	@Override
	public int getPreviewFrameCameraWidth() {
		return mPreviewCameraFrameWidth;
	}
	
	
	@Override
	public int getPreviewFrameCameraHeight() {
		return mPreviewCameraFrameHeight;
	}
	
	@Override
	public int getPreviewFrameDisplayWidth() {
		return mPreviewFrameDisplayPx_W;
	}
	
	@Override
	public int getPreviewFrameDisplayHeight() {
		return mPreviewFrameDisplayPx_H;
	}

	@Override
	public int getPreviewFrameDisplayX() {
		return mPreviewFrameDisplayPx_X;
	}

	@Override
	public int getPreviewFrameDisplayY() {
		return mPreviewFrameDisplayPx_Y;
	}

	@Override
	public TopView getElementView() {
		return mTopView;
	}
	

	@Override
	public ViewInvalidator getViewInvalidator() {
		return mViewInvalidator;
	}


	@Override
	public Bitmap getUnderPictureBmp() {
		return mUnderPhotoBmp;
	}
	
	@Override
	public int getUnderPicture_X() {
		return mUnderPhotoBmpDisplayPx_X;
	}

	@Override
	public int getUnderPicture_Y() {
		return mUnderPhotoBmpDisplayPx_Y;
	}
	
	@Override
	public Adjustment getPhotoAdjustment() {
		return mPhotoAdjustment;
	}

	@Override
	public void recycle() {
		// Frees what this object holds; the invalidator is cleared only when a view exists, then
		// the recycled flag read by isRecycled is set.
		if (mUnderPhotoBmp != null){
			mUnderPhotoBmp.recycle();
		}
		if (mTopView != null){
			mTopView.recycle();	
			mViewInvalidator.clear();
		}
		
		System.gc();
		mRecycled = true;
	}
	
	@Override
	public boolean isRecycled() {
		return mRecycled;
	}
	

	@Override
	public Element getElement() {
		return mMainElement;
	}
	
	@Override 
	public Illustration getIllustration(){
		return mIllustration;
	}
	
	
	/**
	 * Static so the framework can re-create it through the no-argument constructor. All layout
	 * numbers are computed once in the full constructor and only applied to views in onCreateView.
	 */
	public static class ElementFragment extends Fragment{
		
		private Element mElement;
		
		
		private View mPreviewView;
		
		private int mPreviewFrameDisplayPx_W;
		private int mPreviewFrameDisplayPx_H;
		private int mPreviewFrameDisplayPx_X;
		private int mPreviewFrameDisplayPx_Y;
		
		
		/**
		 * Screen rectangle of the photo frame; stays null when the element has no photo image.
		 */
		private Rect mPreviewFrameDisplayRect;
		
		private int mPreviewCameraWidth;
		
		private int mPreviewCameraHeight;
		
		private int mPreviewCameraFrameWidth;
		private int mPreviewCameraFrameHeight;
		private int mPreviewType;
		
		/**
		 * The element's image tagged as photo; when it is null the preview view, the camera frame
		 * and the preview frame values all stay unset.
		 */
		private Image mPreviewStructurable;
		private ImageView mUnderPhotoBackground;
		private Bitmap mUnderPhotoBmp;
		private int mUnderPhotoBmpDisplayPx_X;
		private int mUnderPhotoBmpDisplayPx_Y;
		private Adjustment mPhotoAdjustment;
		
		private int mPhotoWidth;
		private int mPhotoHeight;
		private int mLabelLeftMargin;
		private TopView mElementView;
		private ViewInvalidator mViewInvalidator;
		
		private int mElementDisplayPx_X;
		private int mElementDisplayPx_Y;
		/**
		 * Horizontal padding applied in onCreateView when the element fits the display; derived in
		 * the constructor from the shared label margin and this element's own offset.
		 */
		private int mLeftMargin;
		/**
		 * Page width as a multiple of the display width: 1 when the element fits, element width /
		 * display width otherwise.
		 */
		private float mPageWidth;
		private int mCameraPreviewRotation;
		private int mDisplayWidth;
		private int mDisplayHeight;

		private FrameLayout mRootView;

		private FrameLayout mElementViewHolder;

		private FrameLayout mPreviewHolder;

		private FrameLayout mBackgroundHolder;

		private boolean mRecycled;

		/**
		 * Needed by the framework to re-create the fragment; no element, preview or layout values
		 * are set.
		 */
		public ElementFragment() {
			
		}
		
		public ElementFragment( Context context, DisplayMetrics dMet, Camera.Size previewSize, Element element, Illustration illustration, int previewRotation, float elementDisplayScale, int labelLeftMargin, int previewType) {
			
			mElement = element;
			mDisplayWidth = dMet.widthPixels;
			mDisplayHeight = dMet.heightPixels;
			
			mLabelLeftMargin = labelLeftMargin;
			
			mCameraPreviewRotation = previewRotation;
			
			if(previewSize != null){
				mPreviewCameraWidth = previewSize.width;
				mPreviewCameraHeight = previewSize.height;
			} else {
				// With no camera size a 1x1 preview is assumed; then photo size times min(1/width,
				// 1/height) is at most 1 on each side and rounds down to an even 0, so the camera
				// frame is always 0x0.
				mPreviewCameraWidth = 1;
				mPreviewCameraHeight = 1;
			}

			double cameraPreview_scale;
			
			
			mPreviewType = previewType;
			
			mPreviewStructurable = StructurableUtils.findStructurableByTag(mElement, Image.TAG_PHOTO);
			Image underPhotoImage = StructurableUtils.findStructurableByTag(mElement, Image.TAG_UNDER_PHOTO);
			
			if (mPreviewStructurable != null) {
				// Live previews get a SurfaceView and static ones an ImageView; any other type
				// leaves mPreviewView null.
				if(PREVIEW_LIVE == mPreviewType){
				    mPreviewView = new SurfaceView(context);
				} else if(PREVIEW_STATIC == mPreviewType){
				    mPreviewView = new ImageView(context);
				}
				// Photo size in pixels: the image size in illustration units times the
				// illustration's pcm factor, rounded.
				mPhotoWidth = Math.round(mPreviewStructurable.width * illustration.pcm);
				mPhotoHeight = Math.round(mPreviewStructurable.height * illustration.pcm);
				
				// Only the first enabled adjustment is used; with none enabled mPhotoAdjustment
				// stays null.
				for (Adjustment adjustment : mPreviewStructurable.adjustments) {
					if (adjustment.enabled) {
						mPhotoAdjustment = adjustment;
						break;
					}
				}
				
				// Any rotation other than 0 or 180 turns the camera frame sideways, so camera
				// height is matched against photo width. Preview 1280x720 and a 40x60 photo give
				// min(720/40, 1280/60) = 18, a 720x1080 frame.
				if((mCameraPreviewRotation != 0) && (mCameraPreviewRotation != 180)){
					cameraPreview_scale = Math.min((double)mPreviewCameraHeight/mPreviewStructurable.width, (double)mPreviewCameraWidth/mPreviewStructurable.height);
					// (n >> 1) << 1 clears the lowest bit, rounding a non-negative value down to
					// an even number, so 1081 becomes 1080.
					mPreviewCameraFrameWidth = (((int) (mPreviewStructurable.width * cameraPreview_scale)) >> 1) << 1;
					mPreviewCameraFrameHeight = (((int) (mPreviewStructurable.height * cameraPreview_scale)) >> 1) << 1;
					Logger.d(TAG+" CODEC 2 90_270", "mPreviewCameraFrameWidth = "+mPreviewCameraFrameWidth+"  mPreviewCameraFrameHeight = "+mPreviewCameraFrameHeight);
				} else{
					// Same fit without swapping: 1280x720 and a 40x60 photo give min(32, 12) = 12,
					// a 480x720 frame.
					cameraPreview_scale = Math.min((double)mPreviewCameraWidth/mPreviewStructurable.width, (double)mPreviewCameraHeight/mPreviewStructurable.height);
					mPreviewCameraFrameWidth = (((int) (mPreviewStructurable.width * cameraPreview_scale)) >> 1) << 1;
					mPreviewCameraFrameHeight = (((int) (mPreviewStructurable.height * cameraPreview_scale)) >> 1) << 1;
					Logger.d(TAG+" CODEC 2 0_180", "mPreviewCameraFrameWidth = "+mPreviewCameraFrameWidth+"  mPreviewCameraFrameHeight = "+mPreviewCameraFrameHeight);
				}
				
				// Shrinks the frame to 90% and evens it again: 480x720 becomes 432x648.
				mPreviewCameraFrameWidth = (((int) (mPreviewCameraFrameWidth * 0.9f)) >> 1) << 1;
				mPreviewCameraFrameHeight = (((int) (mPreviewCameraFrameHeight * 0.9f)) >> 1) << 1;
				Logger.d(TAG+" CODEC 2", "mPreviewCameraFrameWidth = "+mPreviewCameraFrameWidth+"  mPreviewCameraFrameHeight = "+mPreviewCameraFrameHeight);
			}
			
			
			//MOVE THE ELEMENT ORIGIN TO 0,0 BEFORE SCALING 
			Matrix untranslate = new Matrix();
			// Transformations pile up on the shared Element in the order added: this translation,
			// the scale, then the display shift further down.
			untranslate.postTranslate(-mElement.x, -mElement.y);
			mElement.addTransformation(untranslate);
			
				
			//SCALE AT 0,0
			Matrix scale = new Matrix();
			scale.postScale(elementDisplayScale, elementDisplayScale); 
			mElement.addTransformation(scale);
			
			// Measured once the translation and scale are in place, giving the element's on-screen
			// size before it is positioned.
			RectF elementBounds = mElement.computeBounds(mElement);

			float elementWidth = elementBounds.right - elementBounds.left;
			float elementHeight = elementBounds.bottom - elementBounds.top;
			
			// Centring offsets; negative when the scaled element is larger than the display.
			mElementDisplayPx_X = (int) ((mDisplayWidth - elementWidth) / 2);
			mElementDisplayPx_Y = (int) ((mDisplayHeight - elementHeight) / 2);
			
			Logger.d(TAG+" elementBounds", "elementWidth  = "+elementWidth);
			Logger.d(TAG+" elementBounds", "elementHeight = "+elementHeight);
			
			//////////////////////////////////////////////////////////////////////////
			if(mElementDisplayPx_X >= 0 ){
				// The element fits, so the negated shared margin becomes its padding: a label
				// margin of -60 gives 60 px.
				mPageWidth = 1f;
				mLeftMargin = - mLabelLeftMargin;
			} else{
				// Wider than the display: with 1080 px and a 1200 px element, X = -60 and page
				// width = 1 + 120/1080 ≈ 1.11, which is element width / display width. The margin
				// -(labelMargin - X) is 0 for the widest element (-60 - -60), and X is pinned to 0
				// so the element starts at the page's left edge.
				mPageWidth = 1f + (mElementDisplayPx_X*-2/(float)mDisplayWidth);
				mLeftMargin = - (mLabelLeftMargin - mElementDisplayPx_X);
				
				mElementDisplayPx_X = 0;
				
			}
			/////////////////////////////////////////////////////////////////////////
			
			if(mPreviewStructurable != null){
				// Photo bounds are taken before the display shift below is added, so the element
				// offset is added here by hand.
				RectF photoImageBounds = mPreviewStructurable.computeBounds(mElement);
				float photoImageBounds_W = photoImageBounds.right - photoImageBounds.left;
				float photoImageBounds_H = photoImageBounds.bottom - photoImageBounds.top;
				
				mPreviewFrameDisplayPx_X = (int) (mElementDisplayPx_X + photoImageBounds.left);
				mPreviewFrameDisplayPx_Y = (int) (mElementDisplayPx_Y + photoImageBounds.top);
				mPreviewFrameDisplayPx_W = (int)photoImageBounds_W;
				mPreviewFrameDisplayPx_H = (int)photoImageBounds_H;
				
				mPreviewFrameDisplayRect = new Rect(
						mPreviewFrameDisplayPx_X, 
						mPreviewFrameDisplayPx_Y, 
						mPreviewFrameDisplayPx_X + mPreviewFrameDisplayPx_W, 
						mPreviewFrameDisplayPx_Y + mPreviewFrameDisplayPx_H);
			}
			
			
			if (underPhotoImage != null) {
				// The under-photo bitmap and its screen position use the same element offset as
				// the preview frame.
				mUnderPhotoBmp = underPhotoImage.getBmp(context, mElement);
				RectF underPhotoImageBounds = underPhotoImage.computeBounds(mElement);
				
				mUnderPhotoBmpDisplayPx_X = (int) (mElementDisplayPx_X + underPhotoImageBounds.left);
				mUnderPhotoBmpDisplayPx_Y = (int) (mElementDisplayPx_Y + underPhotoImageBounds.top);
			}
			
			//SHIFT TO THE DISPLAY CENTER
			Matrix centerToDisplay = new Matrix();
			// Added last, so the element draws in display coordinates that line up with the
			// preview frame rectangle.
			centerToDisplay.postTranslate(mElementDisplayPx_X, mElementDisplayPx_Y);
			mElement.addTransformation(centerToDisplay);
			

			// The view gets the preview frame so it can cover everything outside it; with no photo
			// all four values are 0.
			mElementView = new ElementView(context, mElement, mPreviewFrameDisplayPx_X, mPreviewFrameDisplayPx_Y, mPreviewFrameDisplayPx_W, mPreviewFrameDisplayPx_H);
			

			mViewInvalidator =  new ViewInvalidator();
			// The invalidator tracks this one view and is cleared in recycle.
			mViewInvalidator.add(mElementView);

		}

		
		@Override 
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Log.d(TAG+" RECYCLE", " savedInstanceState = "+savedInstanceState); 
				
			
			// Views are attached again on each call, because the preview and element views built
			// in the constructor outlive the fragment's view hierarchy.
			mRootView = (FrameLayout)inflater.inflate(R.layout.element_fragment, container, false);
			mElementViewHolder = (FrameLayout)mRootView.findViewById(R.id.element_view_holder);
			mPreviewHolder = (FrameLayout)mRootView.findViewById(R.id.preview_holder);
			mBackgroundHolder = (FrameLayout)mRootView.findViewById(R.id.background_holder);
				
				
			if (mPreviewView != null) {
				mPreviewHolder.addView(mPreviewView);
			}
			
			// A fragment that the framework recreated has no element view; it shows nothing.
			if (mElementView != null) {
				mElementViewHolder.addView(mElementView);
			}
			
			// Static previews show the under-photo bitmap behind the frame, sized to the frame and
			// padded to the bitmap's position plus this element's left margin.
			if(Label.PREVIEW_STATIC == mPreviewType){
				mUnderPhotoBackground = (ImageView)mRootView.findViewById(R.id.under_photo_background);
				
				mUnderPhotoBackground.setImageBitmap(mUnderPhotoBmp);
				mBackgroundHolder.setPadding(getUnderPicture_X() + getLeftMargin(), getUnderPicture_Y(), 0, 0 );
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUnderPhotoBackground.getLayoutParams();
				params.width  = mPreviewFrameDisplayPx_W;
				params.height = mPreviewFrameDisplayPx_H;
				mUnderPhotoBackground.setLayoutParams(params);
			}
			
			// Padding is applied only when the element fits; a wider page has X pinned to 0 and
			// gets none. A live preview is shifted only sideways, a static one is also moved to
			// the frame's position.
			if(mPageWidth == 1){
				if(mPreviewType == PREVIEW_STATIC){
					mPreviewHolder.setPadding(mLeftMargin + mPreviewFrameDisplayPx_X, mPreviewFrameDisplayPx_Y, 0, 0);
				}else {
					mPreviewHolder.setPadding(mLeftMargin, 0, 0, 0);
				}
				mElementViewHolder.setPadding(mLeftMargin, 0, 0, 0);
			}
			
			return mRootView;
		}
		
		@Override
		public void onDestroyView() {		
			super.onDestroyView();
			// Detached so the next onCreateView can add the same views to new holders; a view that
			// still has a parent cannot be added again.
			mPreviewHolder.removeView(mPreviewView);
			mElementViewHolder.removeView(mElementView);	
		}
		
		public Element getElement() {
			return mElement;
		}
		
		public Image getPreviewStructurable() {
			return mPreviewStructurable;
		}
		
		public View getPreviewView() {
			return mPreviewView;
		}
		
		public int getPreviewFrameCameraWidth() {
			return mPreviewCameraFrameWidth;
		}
		
		public int getPreviewFrameCameraHeight() {
			return mPreviewCameraFrameHeight;
		}
		
		public int getPreviewFrameDisplayWidth() {
			return mPreviewFrameDisplayPx_W;
		}
		
		public int getPreviewFrameDisplayHeight() {
			return mPreviewFrameDisplayPx_H;
		}

		public int getPreviewFrameDisplayX() {
			return mPreviewFrameDisplayPx_X;
		}

		public int getPreviewFrameDisplayY() {
			return mPreviewFrameDisplayPx_Y;
		}
		
		public Rect getPreviewFrameDisplayRect(){
			return mPreviewFrameDisplayRect;
		}
		
		public TopView getElementView() {
			return mElementView;
		}
		

		public ViewInvalidator getViewInvalidator() {
			return mViewInvalidator;
		}

		public int getPhotoWidth(){
			return mPhotoWidth;
		}
		
		public int getPhotoHeight(){
			return mPhotoHeight;
		}
	
		public Bitmap getUnderPictureBmp() {
			return mUnderPhotoBmp;
		}
		
		public int getUnderPicture_X() {
			return mUnderPhotoBmpDisplayPx_X;
		}

		public int getUnderPicture_Y() {
			return mUnderPhotoBmpDisplayPx_Y;
		}
		
		public Adjustment getPhotoAdjustment() {
			return mPhotoAdjustment;
		}

		public void recycle() {
			// Frees this fragment's under-photo bitmap and clears its invalidator; ElementView's
			// own recycle does nothing.
			if (mUnderPhotoBmp != null){
				mUnderPhotoBmp.recycle();
			}
			if (mElementView != null){
				mElementView.recycle();	
				mViewInvalidator.clear();
			}
			
			System.gc();
			mRecycled = true;
		}
		
		public float getPageWidth() {
			return mPageWidth;
		}

		public int getLeftMargin() {
			return mLeftMargin;
		}
		
		public CharSequence getName() {
			return mElement.getName();
		}
		
		
	/**
	 * Inner view of ElementFragment that draws one element, already shifted to display
	 * coordinates, over the preview.
	 */
	class ElementView extends TopView {

		private Context mContext;
		private Element mElement;
		private int mPreviewDisplayFrame_X;
		private int mPreviewDisplayFrame_Y;
		private int mPreviewDisplayFrame_W;
		private int mPreviewDisplayFrame_H;

		public ElementView(	Context context, 
				Element element, 
				int previewFrameDisplayPx_X, 
				int previewFrameDisplayPx_Y,
				int previewFrameDisplayPx_W,
				int previewFrameDisplayPx_H) {
			super(context);

			mContext = context;
			mElement = element;
			mPreviewDisplayFrame_X = previewFrameDisplayPx_X;
			mPreviewDisplayFrame_Y = previewFrameDisplayPx_Y;
			mPreviewDisplayFrame_W = previewFrameDisplayPx_W;
			mPreviewDisplayFrame_H = previewFrameDisplayPx_H;

		}

		/**
		 * The covers are drawn first and the layers on top of them, so label art can overlap the
		 * darkened area.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			Logger.d(TAG+" ElementView", "onDraw");
			
			try {
				Paint coverPaint = new Paint();
				coverPaint.setColor(OUT_OF_FRAME_COVER_COLOR);

				// The left and right strips span the full height and the top and bottom strips the
				// full width, so the corners are painted twice. With a 0x0 frame at 0,0 the second
				// strip covers the whole canvas.
				canvas.drawRect(0, 0, mPreviewDisplayFrame_X, canvas.getHeight(), coverPaint);
				canvas.drawRect(mPreviewDisplayFrame_X + mPreviewDisplayFrame_W, 0, canvas.getWidth(), canvas.getHeight(), coverPaint);
				canvas.drawRect(
						0, 
						0, 
						canvas.getWidth(),
						mPreviewDisplayFrame_Y,
						coverPaint);
				canvas.drawRect(
						0, 
						mPreviewDisplayFrame_Y + mPreviewDisplayFrame_H,
						canvas.getWidth(), 
						canvas.getHeight(), 
						coverPaint);


				// Only items aimed at the preview or at all targets are drawn; the photo and
				// under-photo images are left out, since the preview view and background view show
				// them.
				String[] includeTargets = new String[]{"preview", "all"};
				FieldValue[] excludeTags = new FieldValue[]{Image.TAG_PHOTO, Image.TAG_UNDER_PHOTO};

				// Layers draw in list order, and within a layer images come before text on paths
				// and then text in rects, so later entries paint over earlier ones.
				for (Layer layer : mElement.layers) {
					if (layer.images != null) {
						for (Image image : layer.images) {
							if(DrawUtils.matchDrawTarget(image.drawTarget, includeTargets) && !StructurableUtils.matchTags(image.tag, Image.class, excludeTags)){
								DrawUtils.drawImage(mContext, mElement, image, canvas);
							}
						}
					}
					if(layer.tops != null){
						for (TextOnPath top : layer.tops) {
							if(DrawUtils.matchDrawTarget(top.drawTarget, includeTargets)){
								DrawUtils.drawTOP_ha(mContext, mElement, top, canvas);
							}
						}
					}
					if(layer.tirs != null){
						for (TextInRect tir : layer.tirs) {
							if(DrawUtils.matchDrawTarget(tir.drawTarget, includeTargets)){
								DrawUtils.drawTIR(mContext, mElement, tir, canvas);
							}
						}
					}
				}
			} catch (RuntimeException e) {
				// A runtime failure in any draw call is printed and ends this frame's drawing
				// early instead of escaping onDraw.
				e.printStackTrace();
			}
		}

		@Override
		public void setTexts(Object[][] texts) {
		}

		@Override
		public void recycle() {
			
		}

		
	}

	}
	
}
