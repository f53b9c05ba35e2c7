/*
 * Draws a fixed row of underlined slots and paints each typed character centred above its own
 * slot, replacing the normal text rendering and background. init converts the spacing and stroke
 * values from dp to pixels once. onDraw recomputes the slot width from the current view width on
 * every pass. Clicks always move the cursor to the end before calling any listener set through
 * setOnClickListener. The vertical position of the row depends on the factor given to
 * setBottomPadding.
 */
package com.calroro.csongs.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws each character above its own underline, for entering codes.
 */
public class EditTextOtp extends AppCompatEditText {

	/**
	 * Line color and text color both come from color; setStrokeColor sets it on the line paint.
	 */
	private Paint mLinesPaint;
	private float mSpace = 4;
	private float mNumChars = 4;
	private float mLineSpacing = 4;
	/**
	 * The number of slots comes from this value, but init copies it into mNumChars only once, so a
	 * different length means changing this initializer.
	 */
	private int mMaxLength = 4;
	/**
	 * Fraction of the padded height used as the y of the lines; it starts at 0, which puts the
	 * lines at the top edge until setBottomPadding gives a value such as 0.9.
	 */
	float bottomPadding;
	private float mLineStroke = 2;
	int color = Color.WHITE;

	private OnClickListener mClickListener;

	public EditTextOtp(Context context) {
		super(context);
		init(context);
	}

	public EditTextOtp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextOtp(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		float multi = context.getResources().getDisplayMetrics().density;
		mLineStroke = multi * mLineStroke;
		mLinesPaint = new Paint(getPaint());
		mLinesPaint.setStrokeWidth(mLineStroke);
		mLinesPaint.setColor(color);
		// Removes the default background so only the drawn underlines mark the slots.
		setBackgroundResource(0);
		mSpace = multi * mSpace; //convert to pixels for a density-independent
		// unit
		mLineSpacing = multi * mLineSpacing; //convert to pixels for a
		// density-independent unit

		mNumChars = mMaxLength;

		// Registered on the superclass directly because the override below only stores the
		// listener; this wrapper moves the cursor first and then forwards the click to it.
		super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sets the cursor position to the end.
				EditTextOtp.this.setSelection(EditTextOtp.this.getText().length
						());
				// Call the external click listener.
				if (mClickListener != null) {
					mClickListener.onClick(v);
				}
			}
		});
	}

	public void setBottomPadding(float bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public void setStrokeColor(int color, Context context){
		this.color = color;
		mLinesPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	@Override
	public void setCustomSelectionActionModeCallback(ActionMode.Callback
			actionModeCallback) {
		// Any caller gets this exception, so the text-selection menu cannot be customised on this
		// view.
		throw new RuntimeException("setCustomSelectionActionModeCallback() not " +
				"supported.");
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
		float charSize;
		// A negative spacing makes each gap as wide as a slot, so n slots and n-1 gaps share the
		// width: 400 px over 7 parts gives about 57 px per slot.
		if (mSpace < 0) {
			charSize = (availableWidth / (mNumChars * 2 - 1));
		} else {
			// With density 2, mSpace is 8 px; for a 400 px width and four slots, (400 - 3 * 8) / 4
			// = 94 px per slot.
			charSize = (availableWidth - (mSpace * (mNumChars - 1))) /
					mNumChars;
		}
		int startX = getPaddingLeft();
		int bottom =(int)((float)(getHeight() - getPaddingBottom())*bottomPadding);

		//Text Width
		Editable text = getText();
		int textLength = text.length();
		float[] textWidths = new float[textLength];
		// The text paint takes the stroke color on every draw, so any other text color set on the
		// view is overridden.
		getPaint().setColor(color);
		getPaint().getTextWidths(getText(), 0, textLength, textWidths);

		// A slot is drawn for every position up to mNumChars whether or not it holds text;
		// characters past that count are not drawn.
		for (int i = 0; i < mNumChars; i++) {
			canvas.drawLine(startX, bottom, startX + charSize, bottom,
					mLinesPaint);
			if (getText().length() > i) {
				// Centres the glyph in its slot using the width of the first character and places
				// its baseline mLineSpacing pixels above the line.
				canvas.drawText(text, i, i + 1, startX + charSize / 2 -
						textWidths[0] / 2, bottom - mLineSpacing, getPaint());
			}
			if (mSpace < 0) {
				startX += charSize * 2;
			} else {
				startX += (charSize + mSpace);
			}
		}
	}
}
