/*
 * Shows a column of single-line text boxes in a popup window over the game screen, with all state
 * in static fields shared by every instance. createPopUpWindow builds the boxes through
 * createEditBox, scales the caller's design coordinates to screen pixels and records the popup's
 * base position. Later setters find boxes by index in boxList and post their work to the UI
 * thread. A touch interceptor hit-tests raw touch points against each box shifted by x_Offset and
 * y_Offset, picks the active box and shows or hides the soft keyboard, while the Done action and
 * the Back key end editing. Boxes exist only after createPopUpWindow's UI runnable has run, and
 * the destroy methods clear them.
 */
package com.velvivia.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.util.Util;

import java.util.ArrayList;

public class KeyboardMultiple {

	/**
	 * Shared popup; null before createPopUpWindow runs and after either destroy method, so each
	 * runnable checks it.
	 */
	public static PopupWindow popUp;
	
	/**
	 * Ratio of Util.mHeight to Util.mUIScreenHeight, set in createPopUpWindow; stays 1 until then
	 * and scales caller coordinates and box padding.
	 */
	private static float height_scale=1f;
	private static float width_scale=1f;

	/**
	 * Set true when a touch requests the keyboard; cleared by Done, Back, an outside touch and
	 * popup creation, and checked so the keyboard is requested once per editing session.
	 */
	private static boolean bIsKeyboardUp;

	public static boolean restorePopup;

	private static float m_fAngleDegrees;

	/**
	 * Box index equals view id and creation order, because createEditBox appends each box as it
	 * assigns m_currentNewBoxId++.
	 */
	static ArrayList<MultipleInputBox> boxList = new ArrayList<>();

	/**
	 * Hints indexed by box id; setHintText pads it with empty strings, and createPopUpWindow and
	 * both destroy methods clear it.
	 */
	static ArrayList<String> hintList = new ArrayList<>();

	/**
	 * True from scheduling the delayed keyboard request until it runs; touch-downs meanwhile are
	 * passed through untouched.
	 */
	public static boolean isBusy = false;

	/**
	 * Screen position of the popup's top-left, added to each box's layout bounds so they can be
	 * compared with raw touch coordinates.
	 */
	private static int x_Offset, y_Offset;
	/**
	 * Base position recorded at creation; setPopUpPosition offsets from it rather than from the
	 * current position.
	 */
	private static int popup_x, popup_y, popup_w, popup_h;

	private static float m_fW, m_fH, m_fScale;

	/**
	 * Shared scratch string; getTextboxString returns the value the UI thread writes here.
	 */
	private static String editStr ="";

	/**
	 * Last placeholder set; an outside touch picks textColor by whether it is empty.
	 */
	private static String editPlaceHolderStr = "";

	private static int	backgroundType = 1;

	/**
	 * RGB part of the text color with the alpha byte zero; setTextboxAlpha ORs the alpha into it.
	 */
	private static int	textColor = 0;

	/**
	 * 0 keeps EditText's default gravity; the alignment setters change it, and createEditBox
	 * applies it and its padding to boxes created afterwards.
	 */
	private static int	gravityType = 0;

	/**
	 * Box last created or last touched; the touch listener and the delayed focus request index
	 * boxList with it.
	 */
	private static int	m_currentActiveBoxId = -1;
	
	/**
	 * Next box id; reset to 0 on creation and in destroyPopUpWindow so ids keep matching boxList
	 * indices.
	 */
	private static int	m_currentNewBoxId = 0;

	/**
	 * Current text alpha (0 to 255); only at 255 can a touch activate a box.
	 */
	private static int	mAlpha = 255;

	/**
	 * Pairs a box view with a snapshot of its text, taken on Done and when a touch lands outside
	 * this box.
	 */
	class MultipleInputBox
	{
		public EditText	editBox;
		public String	editStr;
	}

	/**
	 * Returns the box only when the id is above 0 and below the count; with 3 boxes, id 2 gives
	 * the box and id 3 gives null.
	 */
	private static MultipleInputBox getCurrentActiveBox()
	{
		int			count = boxList.size();

		if( m_currentActiveBoxId > 0 &&
			m_currentActiveBoxId < count )
		{
			return boxList.get( m_currentActiveBoxId );
		}
		return null;
	}

	/**
	 * Builds one box view, appends it to boxList and makes it active; it must run on the UI
	 * thread, as inside createPopUpWindow's runnable.
	 */
	private EditText createEditBox()
	{
		EditText editBox = new AppCompatEditText( Interface.getContext() )
		{
			// Back is seen here before the IME consumes it; returning true keeps it from the IME
			// and activity while editing ends for every box.
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK)
				{
					if(popUp != null)
					{
						// The focusable change takes effect only when popUp.update() runs below.
						popUp.setFocusable(false);
					}

					int count = boxList.size();
					for (int i=0; i<count; i++)
					{
						MultipleInputBox	box = boxList.get(i);
						if(box != null && box.editBox != null)
						{
							box.editBox.setCursorVisible(false);
							box.editBox.setTextIsSelectable(false);
						}

					}

					bIsKeyboardUp = false;

					if(popUp != null)
					{
						popUp.update();
					}

					VelviviaLib.KeyboardMultipleExecuteOnEndEditingCallback();

					return true;
				}
				return super.onKeyPreIme(keyCode, event);
			}
		};

		editBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

		});

		// Visible-password plus no-suggestions keeps the IME from offering word suggestions;
		// setSecureText and setKeyboardType replace these flags per box.
		int			flags = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

		editBox.setInputType( flags );

		{
			// Text entered or set beyond 64 characters is cut off by the filter.
			InputFilter [] fArray = new InputFilter[1];
			InputFilter.LengthFilter lengthFilter  = new InputFilter.LengthFilter(64);

			fArray[0] = lengthFilter;
			editBox.setFilters( fArray );
		}

		// The cursor stays hidden until a touch selects this box.
		editBox.setCursorVisible( false );
		editBox.setTextIsSelectable( false );

		editBox.setText( "" );

		if( gravityType != 0 )
		{

			editBox.setGravity(gravityType);
		}

		editBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		editBox.setTypeface( Typeface.DEFAULT );

		// Default size; createPopUpWindow replaces it with the scaled box size.
		editBox.setWidth( 500 );
		editBox.setHeight( 50 );
		editBox.setMaxLines( 1 );

		//Ensure background color is opaque
		editBox.setBackgroundColor( 0xFFFFFFFF );

		editBox.setTextColor( 0xFF000000 );

		{
			// Padding is 6 design units scaled, e.g. width_scale 1.5 gives 9 px. Gravity constants
			// share bits (LEFT 0x03 and RIGHT 0x05 share 0x01, TOP 0x30 and BOTTOM 0x50 share
			// 0x10), so for TOP|LEFT = 0x33 all four tests pass.
			int				leftPadding = 0;
			int				rightPadding = 0;
			int				topPadding = 0;
			int				bottomPadding = 0;

			if( gravityType == 0 )
			{
				leftPadding = (int)(6.0f * width_scale);
				topPadding = (int)(6.0f * height_scale);
			}
			else
			{
				if ((gravityType & Gravity.LEFT) != 0) {
					leftPadding = (int) (6.0f * width_scale);
				}

				if ((gravityType & Gravity.RIGHT) != 0) {
					rightPadding = (int) (6.0f * width_scale);
				}

				if ((gravityType & Gravity.TOP) != 0) {
					topPadding = (int) (6.0f * height_scale);
				}

				if ((gravityType & Gravity.BOTTOM) != 0) {
					bottomPadding = (int) (6.0f * height_scale);
				}

			}

			editBox.setPadding( leftPadding, topPadding, rightPadding, bottomPadding );
		}

		// Done snapshots the text of every box into editStr, hides the cursors and calls the
		// end-editing callback; returning false leaves the action to TextView's own handling.
		editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if(popUp != null)
					{
						popUp.setFocusable(false);
					}

					int		count = boxList.size();
					for (int i = 0; i < count; i++)
					{
						MultipleInputBox box = boxList.get(i);
						if( box != null && box.editBox != null )
						{
							box.editStr = box.editBox.getText().toString();
							box.editBox.setCursorVisible(false);
							box.editBox.setTextIsSelectable(false);
						}
					}
					
					bIsKeyboardUp = false;

					if(popUp != null)
					{
						popUp.update();
					}

					VelviviaLib.KeyboardMultipleExecuteOnEndEditingCallback();
				}

				return false;
			}
		});

		// createPopUpWindow casts these params to LinearLayout.LayoutParams to set margin and
		// weight, so the type must stay.
		editBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		int			boxId = m_currentNewBoxId++;

		editBox.setId( boxId );

		// Hints already in hintList apply at creation; later ones reach the box through
		// setHintText.
		if( boxId < hintList.size() )
		{
			editBox.setHint( hintList.get( boxId ) );
		}
		m_currentActiveBoxId = boxId;

		MultipleInputBox	box = new MultipleInputBox();
		box.editBox = editBox;

		boxList.add( box );

		return editBox;
	}

	/**
	 * Accepts ids 0 to 64. With hintList size 1 and nId 3, empty strings fill indexes 1 to 3
	 * before index 3 is set; the list changes on the caller's thread, the view on the UI thread.
	 */
	public void setHintText(int nId, String sText)
	{
		if(nId < 0 || nId>64)
			return;

		while(nId >= hintList.size())
		{
			hintList.add( "" );
		}
		try
		{
			hintList.set( nId, sText );
		}
		catch( Exception e)
		{
		}
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				if( boxList != null )
				{
					// Hints for boxes not yet created stay only in hintList.
					if( nId < boxList.size() )
					{
						MultipleInputBox box = boxList.get( nId );

						if(box != null && box.editBox != null)
							box.editBox.setHint(sText);
					}
				}
			}
		});

}

	/**
	 * INVISIBLE keeps the boxes' layout space; an untouchable, unfocusable popup lets touches
	 * reach the window behind once update() applies the flags.
	 */
	public void hideAllBox()
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				int			count = boxList.size();
				for (int i=0; i<count; i++)
				{
					MultipleInputBox	box = boxList.get(i);
					if( box != null )
					{
						box.editBox.setVisibility(EditText.INVISIBLE);
					}
				}

				if(popUp != null)
				{
					popUp.setTouchable(false);
					popUp.setFocusable(false);
					popUp.update();
				}
			}
		});
	}

	/**
	 * Touch is restored but focus is not; focus is given only when a touch requests the keyboard.
	 */
	public void showAllBox()
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{ 
				int			count = boxList.size();
				for (int i=0; i<count; i++)
				{
					MultipleInputBox	box = boxList.get(i);
					if( box != null )
					{
						box.editBox.setVisibility(EditText.VISIBLE);
					}
				}

				if(popUp != null)
				{
					popUp.setTouchable(true);
					popUp.setFocusable(false);
					popUp.update();
				}
			}
		});
	}

	public void setPopUpPosition(final int X, final int Y) 
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{ 
				if(popUp != null)
				{
					// The offset is measured from the position set at creation, so repeated calls
					// do not add up. x_Offset and y_Offset follow, so the touch hit test uses the
					// new position.
					int p_dx = (int) (X * width_scale);
					int p_dy = (int) (Y * height_scale);
					x_Offset = popup_x + p_dx;
					y_Offset = popup_y + p_dy;
					// For example popup_x 100, X 20 and width_scale 1.5 give x_Offset 130; -1
					// keeps the current size.
					popUp.update(x_Offset, y_Offset, -1, -1, true);
				}
			}
		});
	}



	/**
	 * Scales design coordinates by screen ratio: with Height 40, TextBoxesDistance 50 and h_Scale
	 * 2, each box is 80 px, its bottom margin is 100 - 80 = 20 and the popup is 100 * count px
	 * tall.
	 */
	public void createPopUpWindow(final int count, final int X, final int Y, final int Width, final int Height, final int TextBoxesDistance) 
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				final LinearLayout layout = new LinearLayout(Interface.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);

				float w_Scale = (float) Util.mWidth / Util.mUIScreenWidth;
				float h_Scale = (float) Util.mHeight / Util.mUIScreenHeight;
				width_scale = w_Scale;
				height_scale = h_Scale;
				final float f_width = Width * w_Scale;
				final float f_height = Height * h_Scale;
				final int p_width = (int) f_width;
				final int p_height = (int) f_height;
				final int p_y = (int) (Y * h_Scale);
				final int p_x = (int) (X * w_Scale);
				x_Offset = p_x;
				y_Offset = p_y;
				m_fW = f_width;
				m_fH = f_height;
				float spacing = TextBoxesDistance * h_Scale;
				int editTextViewsSpacing = (int) spacing;

				// Clearing the lists and resetting the id counter keeps box ids equal to boxList
				// indices.
				boxList.clear();
				hintList.clear();

				popUp = new PopupWindow( Interface.getContext());
				// With clipping off, the popup may be placed partly outside the screen.
				popUp.setClippingEnabled(false);

				m_currentNewBoxId = 0;

				int gap_between_textbox = (int) (spacing - f_height);

				for( int i=0; i<count; i++ )
				{
					EditText	editBox = createEditBox();

					if( editBox != null )
					{
						editBox.setWidth( p_width );
						editBox.setHeight( p_height );
						editBox.setTextSize( 12 );

						LinearLayout.LayoutParams ListParams = ((LinearLayout.LayoutParams) editBox.getLayoutParams());
						ListParams.setMargins(0, 0, 0, gap_between_textbox);
						// Zero height with weight 1 splits the popup height evenly: 3 boxes in 300
						// px get 100 px slots, each including its margin.
						ListParams.height = 0;
						ListParams.weight = 1;

						layout.addView( editBox );
					}
				}

				popUp.setContentView(layout);

				// The interceptor sees every touch before the boxes do.
				popUp.setTouchInterceptor(customPopUpTouchListener);
				popUp.setBackgroundDrawable(new BitmapDrawable());

				// Shown at 0,0 first, then moved and sized by the update below.
				popUp.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);

				popUp.update(x_Offset, y_Offset, p_width, editTextViewsSpacing * count, true);

				popup_x = x_Offset;
				popup_y = y_Offset;
				popup_w = p_width;
				popup_h = editTextViewsSpacing * count;

				mAlpha = 255;

				bIsKeyboardUp = false;
			}
		});
	}

	/**
	 * The index must belong to a created box, since ArrayList.get throws otherwise on the UI
	 * thread; the password flags replace the no-suggestions flags.
	 */
	public void setSecureText(final int index)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					int flags = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
					box.editBox.setInputType( flags );
				}

			}
		});
	}

	/**
	 * Type 0 is plain text, 1 URI, 2 email, 3 person name; any other value leaves the flags
	 * unchanged.
	 */
	public void setKeyboardType(final int index, final int type)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					if( type == 0)
					{
						int flags = InputType.TYPE_CLASS_TEXT;
						box.editBox.setInputType( flags );
					}
					else if( type == 1)
					{
						int flags = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI;
						box.editBox.setInputType( flags );
					}
					else if( type == 2)
					{
						int flags = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
						box.editBox.setInputType( flags );
					}
					else if( type == 3)
					{
						int flags = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
						box.editBox.setInputType( flags );
					}

				}

			}
		});
	}

	/**
	 * UP and MOVE pass through; other actions run the hit test, comparing each box's layout bounds
	 * plus the offsets with the raw screen point and growing a rectangle around all boxes.
	 */
	static View.OnTouchListener customPopUpTouchListener = new View.OnTouchListener() { 
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				return false;

			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				return false;
			}
			else
			{

				if (isBusy)
					return false;

				boolean			bIsSelectedEdittext = false;
				Rect			wholePopupRect = null;
				int				count = boxList.size();

				for( int i=0; i<count; i++ )
				{
					MultipleInputBox	box = boxList.get( i );
					if( box != null && box.editBox != null )
					{
						Rect		rect = new Rect( 
										box.editBox.getLeft() + x_Offset,
										box.editBox.getTop() + y_Offset,
										box.editBox.getRight() + x_Offset,
										box.editBox.getBottom() + y_Offset );

						if( wholePopupRect == null )
						{
							wholePopupRect = new Rect(rect);
						}
						else
						{
							if( rect.left < wholePopupRect.left )
							{
								wholePopupRect.left = rect.left;
							}
							
							if( rect.top < wholePopupRect.top )
							{
								wholePopupRect.top = rect.top;
							}
							
							if( rect.right > wholePopupRect.right )
							{
								wholePopupRect.right = rect.right;
							}
							
							if( rect.bottom > wholePopupRect.bottom )
							{
								wholePopupRect.bottom = rect.bottom;
							}
						}
						
						// At alpha below 255 a touch on a box still counts as inside the popup but
						// activates nothing.
						if (rect.contains( (int) event.getRawX(), (int) event.getRawY() )) 
						{
							if( mAlpha == 255 )
							{
								box.editBox.setCursorVisible(true);
								box.editBox.setTextIsSelectable(true);

								m_currentActiveBoxId = i;
								bIsSelectedEdittext = true;
							}
						}
						else
						{
							// Untouched boxes snapshot their text and lose the cursor.
							box.editStr = box.editBox.getText().toString();
							box.editBox.setCursorVisible(false);
							box.editBox.setTextIsSelectable(false);
						}
					}
				}
						
				// Gaps between boxes fall inside the surrounding rectangle, so touching them keeps
				// editing alive.
				if ( wholePopupRect.contains( (int) event.getRawX(), (int) event.getRawY() ) || bIsSelectedEdittext)
				{
					if (bIsKeyboardUp == false)
					{
						// The popup becomes focusable before the soft input is toggled and the
						// active box is focused, 50 ms later on the UI thread.
						isBusy = true;
						((Activity) Interface.getContext()).runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								new Handler().postDelayed(new Runnable() 
								{
									public void run() 
									{
										if(popUp != null)
										{
											popUp.setFocusable(true);
											popUp.update();
										}
								
										InputMethodManager inputMgr = (InputMethodManager) 
											Interface.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
										boxList.get( m_currentActiveBoxId ).editBox.requestFocus();
										
										isBusy = false;

									}
								},  50);
							}
						});

						// Set at once, not in the delayed runnable, so further touches do not
						// schedule another request.
						bIsKeyboardUp = true;
						VelviviaLib.KeyboardMultipleExecuteOnStartEditingCallback();
					}

	
					// Every touch inside refocuses the active box; returning false lets the box
					// handle the touch too.
					EditText editBoxView = boxList.get( m_currentActiveBoxId ).editBox;
					editBoxView.requestFocus();
					return false;
				}
				else 
				{	
					// A touch outside ends editing: cursors hidden, keyboard hidden, end-editing
					// callback and Util.resumeSoftkeys, and the touch is consumed.
					if(popUp != null)
					{
						popUp.setFocusable(false);
					}
					
					// An empty placeholder leaves textColor's RGB at 0; otherwise it becomes gray
					// and editStr is cleared.
					if( "".equals( editPlaceHolderStr ) )
					{
						textColor = 0x00000000;
					}
					else
					{
						editStr = "";
						textColor = 0x00A0A0A0;
					}

					for( int i=0; i<count; i++ )
					{
						EditText	editBox = boxList.get( i ).editBox;
						if( editBox != null )
						{
							editBox.setCursorVisible(false);
							editBox.setTextIsSelectable(false);
						}
					}	
					
					InputMethodManager inputMgr = (InputMethodManager) 
						Interface.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(popUp != null)
					{
						inputMgr.hideSoftInputFromWindow( popUp.getContentView().getWindowToken(), 0 );
					}
					
					bIsKeyboardUp = false;

					if(popUp != null)
					{
						popUp.update();
					}

					VelviviaLib.KeyboardMultipleExecuteOnEndEditingCallback();
					Util.resumeSoftkeys();
				}
				return true;
			}
		}
	};



	/**
	 * Only hides the keyboard; bIsKeyboardUp and the callbacks are left alone.
	 */
	public static void hideVirtualKeyboard()
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() 
		{
			public void run() 
			{

				if(popUp != null)
				{
					InputMethodManager mgr = (InputMethodManager) Interface.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					mgr.hideSoftInputFromWindow(popUp.getContentView().getWindowToken(), 0);
				}
			}
		});
	}



	public void destroyPopUpWindow() 
	{

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				m_currentNewBoxId = 0;

				boxList.clear();
				hintList.clear();

				if(popUp != null)
				{
					popUp.dismiss();
					popUp = null;
				}
			}
		});
	}

	/**
	 * Static, so it needs no instance; unlike destroyPopUpWindow it keeps m_currentNewBoxId, which
	 * createPopUpWindow resets anyway.
	 */
	public static void destroyPopUpWindowForPause() 
	{

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {


				boxList.clear();
				hintList.clear();

				if(popUp != null)
				{
					popUp.dismiss();
					popUp = null;
				}
			}
		});
	}

	/**
	 * Only the hit-test offsets and m_fW/m_fH change. For example X 100 with a screen ratio of 1.5
	 * gives 100 * 1.485 = 148.
	 */
	public void setTextboxBounds(final int X, final int Y, final int Width, final int Height, final float fAngleDegrees, final float fScale)
	{

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(popUp == null)
					return;

				float scaleX = (float) Util.mWidth / Util.mWidthScale * 0.99f;
				float scaleY = (float) Util.mHeight / Util.mHeightScale * 0.99f;

				x_Offset = (int) (X * scaleX);
				y_Offset = (int) (Y * scaleY);
				m_fW = Width * scaleX;
				m_fH = Height * scaleY;
			}
		});
	}

	public void setTextboxString(final int index, final String value)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					editStr = value;
					// Black at the current alpha, e.g. mAlpha 128 gives 0x80000000; textColor 0
					// keeps it black after setTextboxAlpha.
					box.editBox.setTextColor( mAlpha << 24 );

					textColor = 0x00000000;

					box.editBox.setText(editStr);
				}
			}
		});
	}

	/**
	 * The placeholder is written as real text, not a hint, in gray with the current alpha.
	 */
	public void setTextboxPlaceholderString(final int index, final String value)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					editPlaceHolderStr = value;
					box.editBox.setTextColor(
						(mAlpha << 24) | 
						0x00A0A0A0 );

					textColor = 0x00A0A0A0;

					box.editBox.setText(editPlaceHolderStr);
				}
			}
		});
	}
	/**
	 * Applies one color to every box: textColor 0xA0A0A0 with Alpha 0x80 gives 0x80A0A0A0. Any
	 * value below 255 also stops touches activating boxes.
	 */
	public void setTextboxAlpha(final int Alpha)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				int	count = boxList.size();
				int		newColor = textColor | (Alpha << 24);

				mAlpha = Alpha;

				for( int i=0; i<count; i++ )
				{
					MultipleInputBox	box = boxList.get( i );

					if( box != null && box.editBox != null )
					{
						box.editBox.setTextColor( newColor );

					}
				}

			}
		});
	}

	public void setTextBoxAlignTextLeft(final int index)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					// Storing gravityType also sets gravity and padding for boxes created later.
					gravityType = Gravity.TOP | Gravity.LEFT;
					box.editBox.setGravity( gravityType );
				}
			}
		});
	}

	public void setTextBoxAlignTextRight(final int index)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					gravityType = Gravity.TOP | Gravity.RIGHT;
					box.editBox.setGravity( gravityType );
				}
			}
		});
	}

	public void setTextBoxAlignTextCenter(final int index)
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					gravityType = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					box.editBox.setGravity( gravityType );
				}
			}
		});
	}

	/**
	 * Blocks the caller until the UI thread reads the box. The monitor is held while posting, so
	 * notify cannot run before wait releases it; on the main thread the task runs at once without
	 * waiting. A missing box gives "".
	 */
	public String getTextboxString(final int index)
	{
		final boolean	isMainThread =
			Looper.getMainLooper().equals(Looper.myLooper());

		editStr = "";
		Runnable task = new Runnable()
		{
			public void run()
			{
				MultipleInputBox	box = boxList.get( index );

				if( box != null && box.editBox != null )
				{
					editStr = box.editBox.getText().toString();
				}

				if(!isMainThread)
				{
					synchronized (this)
					{
						notify();
					}
				}
			}
		};

		synchronized(task)
		{
			((Activity) Interface.getContext()).runOnUiThread(task);
			if(!isMainThread)
			{
				try
				{
					task.wait();
				} catch (Exception e)
				{
				}
			}
		}
		return editStr;
	}

	public boolean isKeyboardUp()
	{
		// Reports the flag this class keeps, not a query of the input method.
		return bIsKeyboardUp;		
	}

		/**
		 * The dialog cannot be cancelled by Back or outside touches; only OK closes it.
		 */
		public void showSystemMessage( final String title, final String msg)
	{
		final Activity		activity = (Activity) Interface.getContext();

		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
		@Override
		public void run()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg).setTitle(title).setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog,
					int id )
				{
					dialog.cancel();
				}
			});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		}
		});
	}
}
