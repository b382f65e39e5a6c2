package selfie.celeb.epic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A Compound drawable EditText that will capture touch events sent to compound
 * drawable.
 * <ul>
 * <li>If drawableLeft is set, a touch event on this drawable will trigger the
 * interface.</li>
 * <li>If drawableRight is set, then this drawable will act like button. A
 * touch on this drawable will trigger the interface.</li>
 * </ul>
 * Don't set drawableLeft and drawableRight attributes from xml or programmically
 * at the same time. To work properly, either set the drawableLeft or
 * drawableRight.
 */
public class CompoundDrawableEditText extends RobotoEditText {

		private OnDrawableListener onDrawableListener;
		private Drawable drawableLeft;
		private Drawable drawableRight;

		private boolean firstTime = true;
		private boolean consumeEvent = false;

		/**
		 * amount of pixels to extend the bounds with when detecting a
		 * touch-event on one of the compound drawables.
		 */
		private int fuzz = 0;
		private Drawable drawableRight_backup;
		private Context context;

		public CompoundDrawableEditText(final Context context, final AttributeSet attrs,
																		final int defStyle) {
				super(context, attrs, defStyle);

				TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
						// Attribute with index 0
						android.R.attr.drawableRight,
						// Attribute with index 1
						android.R.attr.drawableLeft });

				// Index 0 is drawableRight, by the order of the attribute array above; -1 means
				// the attribute is not set.
				int drawableRightId = a.getResourceId(0, -1);

				if (drawableRightId != -1) {
						drawableRight_backup = ContextCompat.getDrawable(context, drawableRightId);
						drawableRight_backup.setBounds(0, 0, drawableRight_backup.getIntrinsicWidth(),
								drawableRight_backup.getIntrinsicHeight());
				}

				// The field starts with no visible icons; the right icon is kept in
				// drawableRight_backup and shown by onTextChanged once text is non-empty.
				setCompoundDrawables(null, null, null, null);

				this.context = context;

				a.recycle();

				init();
		}

		public CompoundDrawableEditText(final Context context, final AttributeSet attrs) {
				super(context, attrs);

				TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
						// Attribute with index 0
						android.R.attr.drawableRight,
						// Attribute with index 1
						android.R.attr.drawableLeft });

				int drawableRightId = a.getResourceId(0, -1);

				if (drawableRightId != -1) {
						drawableRight_backup = ContextCompat.getDrawable(context, drawableRightId);
						drawableRight_backup.setBounds(0, 0, drawableRight_backup.getIntrinsicWidth(),
								drawableRight_backup.getIntrinsicHeight());
				}

				setCompoundDrawables(null, null, null, null);

				this.context = context;

				a.recycle();

				init();
		}

		public CompoundDrawableEditText(final Context context) {
				super(context);

				setCompoundDrawables(null, null, null, null);

				this.context = context;
				init();
		}

		public void init() {
				// Extra touch slop of 20dp in pixels, e.g. 40 px at density 2.0.
				fuzz = (int) (20 * getContext().getResources().getDisplayMetrics().density);
		}

		@Override
		public void setCompoundDrawables(final Drawable left, final Drawable top,
																		 final Drawable right, final Drawable bottom) {

				// Null arguments leave the stored drawables as they are, so touch detection keeps
				// using them even while the icons are hidden.
				if (right != null) {
						drawableRight = right;

						// Remember the first right drawable as the backup
						if (firstTime) {
								// Only the first non-null right drawable becomes the backup; later
								// calls just replace drawableRight.
								drawableRight_backup = right;
								firstTime = false;
						}
				}

				if (left != null) drawableLeft = left;

				super.setCompoundDrawables(left, top, right, bottom);
		}


		@Override
		public boolean onTouchEvent(final MotionEvent event) {

				// Only the press is tested. The left drawable is checked first, so with both set
				// the right one is never hit-tested.
				if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
						final int x = (int) event.getX();
						final int y = (int) event.getY();
						final boolean drawableXClick;

						if (drawableLeft != null) {

								Rect bounds = drawableLeft.getBounds();

								// Make sure the shifted x and y cords are in the bounds
								if (bounds.contains(x - fuzz, y - fuzz)) {

										if (onDrawableListener != null) {
												// Trigger the listener
												onDrawableListener.onLeftDrawableClicked();
										}

										// consume event
										if (consumeEvent) {
												// Rewriting the action to CANCEL and returning false
												// keeps the press from reaching the EditText's own
												// handling.
												event.setAction(MotionEvent.ACTION_CANCEL);
												return false;
										}

								}

						} else if (drawableRight != null) {
								Rect bounds = drawableRight.getBounds();
								int drawableWidth = bounds.width();

								// Hit area, in the view's own coordinates: from the drawable's width
								// plus fuzz left of the right edge to fuzz past the right padding, and
								// the padded height widened by fuzz.
								drawableXClick =
										x >= getWidth() - (drawableWidth) - fuzz && // Click on right end
												x <= getWidth() - getPaddingRight() + fuzz &&

												y >= getPaddingTop() - (fuzz) &&
												y <= (getHeight() - getPaddingBottom()) + (fuzz);

								if (drawableXClick) {

										if (onDrawableListener != null) {
												// Trigger the listener
												onDrawableListener.onRightDrawableClicked();
										}

										// consume event
										if (consumeEvent) {
												event.setAction(MotionEvent.ACTION_CANCEL);
												return false;
										}

								}
						}
				}

				// Touches that miss the drawables, or hit them without consumeEvent, get normal
				// EditText handling.
				return super.onTouchEvent(event);
		}

		@Override
		protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
				// Empty text hides every compound drawable. Non-empty text clears any error and
				// shows the left drawable plus the backup right one.
				if (text.length() == 0)
						setCompoundDrawables(null, null, null, null);
				else {
						setError(null);
						if (drawableRight_backup != null) {
								drawableRight = drawableRight_backup;
						}
						setCompoundDrawables(drawableLeft, null, drawableRight, null);
				}
		}

		@Override
		protected void finalize() throws Throwable {
				// Do any cleanup here

				drawableRight = null;
				drawableLeft = null;

				super.finalize();
		}

		/**
		 * Register listener for the edittext.
		 *
		 * @param onDrawableListener
		 */
		public void setOnDrawableListener(final OnDrawableListener onDrawableListener) {
				this.onDrawableListener = onDrawableListener;
		}

		/**
		 * After this, touches on the drawables fire the listener but never reach the EditText.
		 */
		public void consumeEvent() {
				setConsumeEvent(true);
		}

		public void setConsumeEvent(final boolean consumeEvent) {
				this.consumeEvent = consumeEvent;
		}

		public void setFuzz(final int fuzz) {
				this.fuzz = fuzz;
		}

		public int getFuzz() {
				return this.fuzz;
		}

		/**
		 * Replaces the left drawable used for touch detection.
		 */
		public void setDrawableLeft(final Drawable icon) {
				// icon must not be null; its bounds are set to its intrinsic size at the origin
				// for hit testing.
				drawableLeft = icon;
				drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
						drawableLeft.getIntrinsicHeight());
		}

		public void setDrawableRight(final Drawable icon) {
				// The icon only appears after the next text change, since onTextChanged is what
				// shows drawableRight.
				drawableRight = icon;
				drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(),
						drawableRight.getIntrinsicHeight());
				// Also replaces the backup, so later text changes restore this icon instead of one
				// from XML.
				drawableRight_backup = drawableRight;
				drawableRight_backup.setBounds(0, 0, drawableRight_backup.getIntrinsicWidth(),
						drawableRight_backup.getIntrinsicHeight());
		}

		/**
		 * Listener that will be called when a compound drawable is clicked.
		 */
		public interface OnDrawableListener {

				/**
				 * Called when the left drawable is clicked. *
				 */
				void onLeftDrawableClicked();

				/**
				 * Called when the right drawable is clicked. *
				 */
				void onRightDrawableClicked();
		}
}
