/*
 * Declares a subclass that adds nothing of its own and inherits all behaviour from
 * ProcessLabelActivity.
 */
package org.brivovo.android.photobar;

public class DrawLabelActivity extends ProcessLabelActivity {
}
