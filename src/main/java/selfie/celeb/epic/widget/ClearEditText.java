/*
 * Adds a close icon as the right drawable of the compound-drawable edit text, and clears the text
 * when that icon is tapped; taps on the left drawable do nothing.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import selfie.celeb.epic.R;

public class ClearEditText extends CompoundDrawableEditText {
	
	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}
	
	public ClearEditText(Context context) {
		super(context);
		
		initialize();
	}

	public void initialize() {	
		setDrawableRight(ContextCompat.getDrawable(getContext(), R.drawable.ic_close_cam_default));
	
		setOnDrawableListener (new CompoundDrawableEditText.OnDrawableListener () {
			
			@Override
			public void onLeftDrawableClicked() {
				
			}

			@Override
			public void onRightDrawableClicked() {
				// Empty text makes the parent's onTextChanged remove the compound drawables, so
				// the icon stays hidden until text is typed again.
				setText("");			
			}
		});
		
	}
	

}
