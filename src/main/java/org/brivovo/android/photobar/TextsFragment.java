/*
 * Lists the editable texts under the host's current element and writes edits back into the
 * illustration. onCreate takes the illustration, element and invalidator from the activity, which
 * must implement IllustrationHolder, and walks the element's tree in a fixed order to build one
 * row map per TextOnPath or TextInRect. When a row's EditText loses focus with changed text, the
 * adapter rebuilds and saves that text and every text in the illustration sharing its tag or
 * pushText, updates the row data and calls the invalidator.
 */
package org.brivovo.android.photobar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.FieldValue;
import org.brivovo.android.photobar.data.Illustration;
import org.brivovo.android.photobar.data.Structurable;
import org.brivovo.android.photobar.data.Tagged;
import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.util.StructurableUtils;

public class TextsFragment extends ListFragment {

	private static final String TAG = TextsFragment.class.getSimpleName();

	private static final String KEY_TEXT_HOLDER = "text_holder";
	private static final String KEY_TEXT = "text";

	/**
	 * Row maps: KEY_TEXT_HOLDER holds the TextOnPath or TextInRect, KEY_TEXT the string shown in
	 * the EditText.
	 */
	private List<Map<String,Object>> mTexts;
	
	private Illustration mIllustration;
	private Element mStructurable;
	private ViewInvalidator mViewInvalidator;

	private ListAdapter mAdapter;

	private IllustrationHolder mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Recreated by the framework, there is no label yet to list the texts of; it lists nothing,
		// and opening the texts again replaces it.
		if (savedInstanceState != null) {
			return;
		}
		mActivity = (IllustrationHolder) getActivity();
		mTexts = new ArrayList<Map<String,Object>>();
		mIllustration = mActivity.getIllustration();
		mStructurable = mActivity.getElement();
		mViewInvalidator = mActivity.getInvalitator();
		fillAdapterList(mTexts, mStructurable);
		mAdapter = new TextSimpleAdapter(getActivity(),
				mTexts,
				R.layout.text_item,
				new String[] { KEY_TEXT },
				new int[] { R.id.editText },
				mIllustration,
				mViewInvalidator);
		setListAdapter(mAdapter);
	}

	/**
	 * Depth-first: a node's own row, if it is a text, is added before its children's rows, and
	 * children are visited in the comparator's order.
	 */
	private void fillAdapterList(List<Map<String, Object>> texts, Structurable structurable) {
		
		if (structurable instanceof TextOnPath) {
			TextOnPath textOnPath = (TextOnPath) structurable;
			Map<String, Object> text = new HashMap<String, Object>();
			
			text.put(KEY_TEXT_HOLDER, textOnPath);
			text.put(KEY_TEXT, textOnPath.text);
			
			addTagged(texts, text);
		}
		if (structurable instanceof TextInRect) {
			TextInRect textInRect = (TextInRect) structurable;
			Map<String, Object> text = new HashMap<String, Object>();
			
			text.put(KEY_TEXT_HOLDER, textInRect);
			text.put(KEY_TEXT, textInRect.text);
			
			addTagged(texts, text);
		}

		// Children without a parent sort first; children of different parents sort by the parent's
		// class name; otherwise by class name descending, then ID ascending, so a TextOnPath
		// precedes a TextInRect from the same package.
		Comparator<Structurable> structurableComparator = new Comparator<Structurable>() {
	        public int compare(Structurable lhs, Structurable rhs) {
	        	int re = 0;
	        	if (lhs.getParent() != null && rhs.getParent() == null) {
	        		re = 1;
	        	} else if (lhs.getParent() == null && rhs.getParent() != null) {
	        		re = -1;
	        	} else if ((lhs.getParent() != null && rhs.getParent() != null) && (lhs.getParent() != rhs.getParent())) {
        			re = lhs.getParent().getClass().getName().compareTo(rhs.getParent().getClass().getName());
	        	} else  {
	        		re = rhs.getClass().getName().compareTo(lhs.getClass().getName());
	        		if (re == 0) {
	        			if (lhs.getID() > rhs.getID()) {
	        				re = 1;
	        			} else if (lhs.getID() < rhs.getID()) {
	        				re = -1;
	        			} else { 
	        				re = 0;
	        			}
	        		}
	        	}
				return re; 
	        }
    	};
    	
    	// The TreeSet drops a child that compares equal to one already added, such as two of one
    	// class with the same parent and ID.
    	TreeSet<Structurable> sortedChildren = new TreeSet<Structurable>(structurableComparator);
    	
    	for (Structurable child : structurable.getChildren()) {
    		sortedChildren.add(child);
    	}
		
		for (Structurable child : sortedChildren) {
			fillAdapterList(texts, child);
		}
	}

	/**
	 * The first text seen for a tag owns the row. Later ones with the same tag are skipped,
	 * because editing the row updates them all by tag. Untagged texts each keep their own row.
	 */
	private void addTagged(List<Map<String, Object>> texts, Map<String, Object> text) {
		Tagged tagged = (Tagged)text.get(KEY_TEXT_HOLDER);
		
		for (Map<String, Object> map : texts) {
			Tagged collectedTag = (Tagged)map.get(KEY_TEXT_HOLDER);
			
			// A row whose holder has no tag never absorbs another text.
			if (collectedTag.getTag() != null && collectedTag.getTag().equals(tagged.getTag())) {
				return;
			}
		}
		
		texts.add(text);
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * mParentStructureable is the whole illustration, as onCreate passes mIllustration, so tag and
	 * pushText searches reach texts outside the listed element.
	 */
	static class TextSimpleAdapter extends SimpleAdapter {
		private List<? extends Map<String, Object>> mData;
		Structurable mParentStructureable;
		ViewInvalidator mInvalidator;
		
		public TextSimpleAdapter(Context context,
				List<? extends Map<String, Object>> data,
				int resource,
				String[] from,
				int[] to,
				Structurable parent, 
				ViewInvalidator invalidator) {
			super(context, data, resource, from, to);
			mData = data;
			mParentStructureable = parent;
			mInvalidator = invalidator;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each bind sets a new listener, replacing the previous one, so a recycled EditText
			// writes to the row at its current position.
			View v = super.getView(position, convertView, parent);
			EditText editText = (EditText) v.findViewById(R.id.editText);
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Changes apply only when focus leaves the field and the text differs, so
					// unchanged rows are not rebuilt or saved.
					if (!hasFocus) {
						Map<String, Object> mapItem = (Map<String, Object>)getItem(position);
						Object textHolder = mapItem.get(KEY_TEXT_HOLDER);
						EditText edit = (EditText)v;
						
						if (textHolder instanceof TextOnPath) {
							TextOnPath top = (TextOnPath)textHolder;
							String newText = edit.getText().toString(); 
							if (!top.text.equals(newText)) {
								top.text = newText;
								// The text is rebuilt against its parent, then saved; the tag and
								// pushText searches may return this same object, which is then set
								// again.
								top.build(top.getParent());
								top.save();
								if (top.tag != null) {
									FieldValue<TextOnPath> value = new FieldValue<TextOnPath>(top.tag, TextOnPath.class);
									List<TextOnPath> l = StructurableUtils.findStructurableListByTag(mParentStructureable, value);
									updateTextOnPathList(l, newText);
								}
								
								if (top.pushText != null) {
									FieldValue<TextOnPath> value = new FieldValue<TextOnPath>(top.pushText, TextOnPath.class);
									List<TextOnPath> l = StructurableUtils.findStructurableListByPushText(mParentStructureable, value);
									updateTextOnPathList(l, newText);
								}
								// KEY_TEXT is updated before notifyDataSetChanged so the rebind
								// shows the new text, not the old.
								Map<String, Object> itemData = (Map<String, Object>)getItem(position);
								itemData.put(KEY_TEXT, top.text);
								mInvalidator.invalidate();
								notifyDataSetChanged();
								
							}
						}
						
						if (textHolder instanceof TextInRect) {
							TextInRect tir = (TextInRect)textHolder;
							String newText = edit.getText().toString();
							if (!tir.text.equals(newText)) {
								tir.text = newText;
								tir.build(tir.getParent());
								tir.save();
								if (tir.tag != null) {
									FieldValue<TextInRect> value = new FieldValue<TextInRect>(tir.tag, TextInRect.class);
									List<TextInRect> l = StructurableUtils.findStructurableListByTag(mParentStructureable, value);
									updateTextInRectList(l, newText);
								}
								if (tir.pushText != null) {
									FieldValue<TextInRect> value = new FieldValue<TextInRect>(tir.pushText, TextInRect.class);
									List<TextInRect> l = StructurableUtils.findStructurableListByPushText(mParentStructureable, value);
									updateTextInRectList(l, newText);
								}
								Map<String, Object> itemData = (Map<String, Object>)getItem(position);
								itemData.put(KEY_TEXT, tir.text);
								mInvalidator.invalidate();
								notifyDataSetChanged();
							}
						}
						
					}
				}
			});
			return v;
		}

		/**
		 * For each match, rows holding that same object, compared by identity, get the new text;
		 * matches without a row, such as tagged duplicates skipped by addTagged, are only rebuilt
		 * and saved.
		 */
		final void updateTextOnPathList(List<TextOnPath> l, String newText) {
			for (TextOnPath t : l) {
				
				t.text = newText;
				t.build(t.getParent());
				t.save();
				
				for (Map<String, Object> m : mData) {
					if (t == m.get(KEY_TEXT_HOLDER)) {
						m.put(KEY_TEXT, t.text);
					}
				}
			}
		}
		
		/**
		 * Same steps as updateTextOnPathList, for TextInRect holders.
		 */
		final void updateTextInRectList(List<TextInRect> l, String newText) {
			for (TextInRect t : l) {
				
				t.text = newText;
				t.build(t.getParent());
				t.save();
				
				for (Map<String, Object> m : mData) {
					if (t == m.get(KEY_TEXT_HOLDER)) {
						m.put(KEY_TEXT, t.text);
					}
				}
			}
		}
		
	}

}
