/*
 * Sizes button containers and buttons to the screen using display metrics, and builds state-list
 * button drawables from four bitmap resources. The three sizing methods share one rule: a
 * fractional density is rounded up to a whole-pixel 1dp, 2dp gaps go between buttons, and the
 * number of 62dp slots that fit on screen decides between fixed 60dp buttons and a stretched size.
 * The callers' views must carry the layout params each method casts to, or a ClassCastException is
 * thrown.
 */
package org.brivovo.android.photobar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * View-related utilities. 
 */
public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();
    
    /**
     * Fits buttons to screen height: when every button fits, parentView's height becomes n 60dp
     * buttons plus n-1 gaps. For example, density 1.5 and 800px height give 533.3dp, 8 slots,
     * 1dp=2px, 2dp=4px, 60dp=90px, so 3 buttons give 3*90 + 2*4 = 278px. parentView must hold
     * RelativeLayout.LayoutParams.
     */
    public static void getButtonHeightFillScreenHeight(Context context, View parentView, Button... buttons) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float density = metrics.density;        

        float heightInPx = metrics.heightPixels;
        float heightInDp = metrics.heightPixels / density;
        // One dp rounded up to whole pixels
        float _1dp = density;
        // Rounds a fractional density up: 1.5 gives 2px and 0.75 gives 1px, while a whole density
        // such as 2.0 is kept.
        if (density - (int)density != 0) _1dp = 1 + (int)density;
        float _2dp = 2 * _1dp;
        float _60dp = 60 * density;

        // The cast truncates, so 533.3dp / 62 gives 8 slots.
        int buttonCount = (int) (heightInDp / 62);

        Logger.d(TAG, "dpHeight = " + heightInDp);
        Logger.d(TAG, "_60dp = " + _60dp);
        Logger.d(TAG, "buttonCount = " + buttonCount);

        if (buttonCount >= buttons.length) {
            Logger.d(TAG, "buttonCount >= buttons.length");

            int pxButtonHeight = Math.round(_60dp);
            int llHeightPx = Math.round(buttons.length * pxButtonHeight + (buttons.length - 1) * _2dp);
            
            RelativeLayout.LayoutParams buttonsLayout = (RelativeLayout.LayoutParams) parentView.getLayoutParams();

            buttonsLayout.height = llHeightPx;
            parentView.setLayoutParams(buttonsLayout);
        } else {
            Logger.d(TAG, "buttonCount < buttons.length");

            int pxButtonHeight = Math.round( ( heightInPx - buttonCount * _2dp) /
                            (buttonCount + 0.4f) );
        }
    }

    /**
     * Width counterpart of the height method above: with density 2.0 and 720px width, 360dp gives
     * 5 slots, so 4 buttons set parentView's width to 4*120 + 3*4 = 492px.
     */
    public static void getButtonWidthFillScreenWidth(Context context, View parentView, Button... buttons) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float density =  metrics.density;

        float pxWidth = metrics.widthPixels;
        float dpWidth = metrics.widthPixels / density;
        
        // One dp rounded up to whole pixels
        float _1dp = density;
        if (density - (int) density != 0) 
            _1dp = 1 + (int) density;
        
        float _2dp = 2 * _1dp;
        float _60dp = 60 * density;

        int buttonCount = (int) (dpWidth / 62);

        Logger.d(TAG, "dpWidth = " + dpWidth);
        Logger.d(TAG, "_60dp = " + _60dp);
        Logger.d(TAG, "buttonCount = " + buttonCount);

        if (buttonCount >= buttons.length) {
            Logger.d(TAG, "buttonCount >= buttons.length");

            int pxButtonWidth = Math.round(_60dp);
            int llWidthPx = Math.round(buttons.length * pxButtonWidth + (buttons.length - 1) * _2dp);
            
            RelativeLayout.LayoutParams buttonsLayout = (RelativeLayout.LayoutParams) parentView.getLayoutParams();

            buttonsLayout.width = llWidthPx;

            parentView.setLayoutParams(buttonsLayout);
        } else {
            Logger.d(TAG, "buttonCount < buttons.length");

            int pxButtonWidth = Math.round( ( pxWidth - buttonCount * _2dp) /
                            (buttonCount + 0.4f) );            
        }
    }

    /**
     * Sets each button's parent height and the scroll view's total height. With 8 slots (800px,
     * density 1.5), 9 buttons share the screen: (800 - 8*4) / 9 = 85px; 8 or fewer get 60dp =
     * 90px; 10 or more get (800 - 32) / 8.4 = 91px, leaving the rest to scroll.
     */
    public static void getButtonHeightFillScreenHeight(Context context, ScrollView parentView, ImageButton... buttons) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float density =  metrics.density;

        float pxHeight = metrics.heightPixels;
        float dpHeight = metrics.heightPixels / density;
        
        // One dp rounded up to whole pixels
        float _1dp = density;
        if (density - (int) density != 0) 
            _1dp = 1 + (int) density;
        
        float _2dp = 2 * _1dp;
        float _60dp = 60 * density;

        int buttonCount = (int) (dpHeight / 62);
        int pxButtonHeight = 0;
        
        // Exactly one button more than the slots: the buttons shrink to fill the screen exactly,
        // leaving no scrolling.
        if (buttonCount + 1 == buttons.length) {
            pxButtonHeight = (int)((pxHeight - (buttons.length - 1) * _2dp) / buttons.length);
        } else if (buttonCount >= buttons.length) {
            pxButtonHeight = Math.round(_60dp);
        } else {
            pxButtonHeight = Math.round( ( pxHeight - buttonCount * _2dp) /
                            (buttonCount + 0.4f) );            
        }        
        
        for (ImageButton button : buttons) {
            // Each button must sit directly in a RelativeLayout whose own params are
            // LinearLayout.LayoutParams; the height goes on that wrapper, not on the button.
            RelativeLayout buttonParent = (RelativeLayout) button.getParent();
            LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams) buttonParent.getLayoutParams();
            buttonLayout.height = pxButtonHeight;
            
            buttonParent.setLayoutParams(buttonLayout);
        }
        
        // Total content height; in the overflow case it exceeds the screen, e.g. 10 buttons give
        // 10*91 + 9*4 = 946px.
        int llHeightPx = Math.round(buttons.length * pxButtonHeight + (buttons.length - 1) * _2dp);
        RelativeLayout.LayoutParams scrollParentFrameLayout = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        scrollParentFrameLayout.height = llHeightPx;            
        
        parentView.setLayoutParams(scrollParentFrameLayout);
    }  
    
    /**
     * Same drawable without rotation, since an angle of 0 skips the bitmap copies.
     */
    public static StateListDrawable createStateListDrawable(Context context, int clickedResId, int focusedResId, int selectedResId, int defaultResId) {
        return createStateListDrawable(context, clickedResId, focusedResId, selectedResId, defaultResId, 0);
    }         
    
    /**
     * Decodes the four resources, rotates copies of them when the angle is not a multiple of 360,
     * and registers them by state. StateListDrawable uses the first matching entry, so pressed
     * wins over focused, which wins over selected.
     */
    public static StateListDrawable createStateListDrawable(Context context, int clickedResId, int focusedResId, int selectedResId, int defaultResId, int angleOfRotation) {
        Matrix rotation = new Matrix();
        rotation.postRotate(angleOfRotation);
        
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        Bitmap selectedBitmap = BitmapFactory.decodeResource(context.getResources(), selectedResId);
        Bitmap clickedBitmap = BitmapFactory.decodeResource(context.getResources(), clickedResId);
        Bitmap focusedBitmap = BitmapFactory.decodeResource(context.getResources(), focusedResId);
        
        // Multiples of 360, including 0 and -360, keep the decoded bitmaps as they are.
        if (angleOfRotation % 360 != 0) {
            defaultBitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), rotation, true);
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), rotation, true);
            clickedBitmap = Bitmap.createBitmap(clickedBitmap, 0, 0, clickedBitmap.getWidth(), clickedBitmap.getHeight(), rotation, true);
            focusedBitmap = Bitmap.createBitmap(focusedBitmap, 0, 0, focusedBitmap.getWidth(), focusedBitmap.getHeight(), rotation, true);
        }
        
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                new BitmapDrawable(context.getResources(), clickedBitmap));
        drawable.addState(new int[] { android.R.attr.state_focused },
                new BitmapDrawable(context.getResources(), focusedBitmap));
        drawable.addState(new int[] {android.R.attr.state_selected} ,
                new BitmapDrawable(context.getResources(), selectedBitmap));
        // The empty state set matches any state, so it has to be added last to act as the default.
        drawable.addState(new int[] { },
                new BitmapDrawable(context.getResources(), defaultBitmap));

        return drawable;
    }    
}
