/*
 * Shows one game text field as an EditText inside a PopupWindow laid over the game, with all state
 * in static fields shared by every instance. The public setters post their work to the UI thread
 * through runOnUiThread and do nothing until a box exists. A touch interceptor opens the soft
 * keyboard after a tap inside the box; a tap outside, the Back key and the Done action each end
 * editing and call VelviviaLib's end-editing callback. While the committed text is empty and a
 * placeholder is set, the placeholder is shown in grey (RGB 0xA0A0A0), and that grey is how Done
 * tells placeholder from real text. createPopUpWindow or restorePopUpWindow must run before
 * touches arrive, since the listener uses popUp and editBox without null checks.
 */
package com.velvivia.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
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

public class Keyboard {
    
    /**
     * The single EditText used as popup content; createEditBox replaces it on every create and
     * restore, re-attaching its listeners.
     */
    private static EditText editBox;
	/**
	 * Text returned by getTextboxString; it is empty while the placeholder is showing.
	 */
	private static String editStr = "";
	// The last text committed by done or setTextboxString. Back, a tap outside and a restore
	// go back to it, since with a placeholder the watcher changes editStr while typing.
	private static String editCommittedStr = "";
	/**
	 * An empty placeholder turns the text watcher off entirely.
	 */
	private static String editPlaceHolderStr = "";
	private static boolean isKeyboardUp = false;
	/**
	 * Alpha byte from 0 to 255, shifted into the top 8 bits of the text color; a tap opens the
	 * keyboard only when this is 255.
	 */
	private static int mAlpha = 255;
	/**
	 * RGB part of the current text color, either 0 (black) or 0xA0A0A0 (placeholder grey), kept so
	 * setTextboxAlpha can rebuild the full color.
	 */
	private static int textColor = 0;
	/**
	 * Set by a tap inside the box and cleared by the delayed keyboard-open task; while it is set,
	 * taps are ignored.
	 */
	public static boolean isBusy = false;
	/**
	 * 1 restores the saved background; any other value makes the background transparent.
	 */
	private static int backgroundType = 1;
	/**
	 * Captured the first time the background is disabled, so it can be put back later.
	 */
	private static Drawable originalDrawable;
	/**
	 * Snapshot taken in beforeTextChanged and compared in onTextChanged; it is only updated while
	 * a placeholder is set.
	 */
	private static String textBefore;
	/**
	 * The rotation, offsets and size below are the last bounds in screen pixels from
	 * setTextboxBounds, reused by restorePopUpWindow and by the touch hit test.
	 */
	private static float m_fAngleDegrees = 0;
	private static float m_fScale = 0;
	private static int x_Offset = 0;
	private static int y_Offset = 0;
	private static float m_fW = 0;
	private static float m_fH = 0;
	/**
	 * 0 means no alignment has been chosen, so the box keeps its default gravity.
	 */
	private static int gravityType = 0;
	/**
	 * Used only as the anchor view passed to showAtLocation.
	 */
	private static LinearLayout mainLayout;
	public static PopupWindow popUp;
	public static boolean restorePopup = false;
	
	
	//Update our memory strings when the text box string changes
	 private static void createEditBox(){
		 // Builds a fresh box with Back, text-change and Done handling plus a new mainLayout; the
		 // caller then installs it as the popup content.
		 editBox = new AppCompatEditText(Interface.getContext()){

			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// Back is caught before the IME sees it: the edit is cancelled back to the
				// committed text, and returning true consumes the key.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					popUp.setFocusable(false);
					
					editStr = editCommittedStr;
					if("".equals(editPlaceHolderStr) || !"".equals(editStr))
					{
						// With mAlpha 255 this gives 0xFF000000, opaque black.
						editBox.setTextColor(mAlpha<<24);
						textColor = 0;
						editBox.setText(editStr);
					}
					else
					{
						// With mAlpha 255 this gives 0xFFA0A0A0, opaque grey.
						editBox.setTextColor((mAlpha<<24)|(0xA0<<16)|(0xA0<<8)|0xA0);
						textColor = 0xA0<<16|0xA0<<8|0xA0;					
						editBox.setText(editPlaceHolderStr);
					}
					
					editBox.setCursorVisible(false);
					editBox.setTextIsSelectable(false);
					
					isKeyboardUp = false;
					popUp.update();
					
					VelviviaLib.KeyboardExecuteOnEndEditingCallback();
					return true;
				}
				
				return super.onKeyPreIme(keyCode, event);
			}
	    };
		 
	    // Switches between the grey placeholder state and the typed state. Its own setText calls
	    // re-enter it, and the traces below show that each nested call settles without further
	    // changes.
	    editBox.addTextChangedListener(new TextWatcher(){

	    	public void afterTextChanged(Editable s) {  }
	    	
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    	{
	    		if (editPlaceHolderStr.equals(""))
	    			return;
	    		
	    		textBefore = s.toString();
	    	}
			@Override
			
	    	public void onTextChanged(CharSequence s, int start, int before, int count)
	    	{
	    		if(editPlaceHolderStr.equals(""))
	    			return;
	    		
				String textAfter = s.toString();
				
				// Skips calls that leave the text unchanged.
				if(textAfter.equals(textBefore))
					return;				
				
				// State: Place holder text, user typed first character
				if("".equals(editStr) && !editBox.getText().toString().equals(editPlaceHolderStr))
				{
					// Backspace with placeholder text
					if(textBefore.length() > textAfter.length())
					{
						// Deleting from the placeholder, such as "Name" to "Nam", brings the full
						// grey placeholder back with the cursor at 0. The nested call sees text
						// equal to the placeholder and the else branch ignores it because the text
						// is not empty.
						editStr = "";
    					editBox.setTextColor(0xff<<24|(0xA0<<16)|(0xA0<<8)|0xA0);
    					textColor = 0xA0<<16|0xA0<<8|0xA0;
    					editBox.setText(editPlaceHolderStr);
    					editBox.setSelection(0);
					}
					else 	// Normal case, typing key
					{
						// Keeps only the inserted characters. Typing "a" after "Name" gives start
						// 4 and count 1, so editStr becomes "a". The nested call sees a non-empty
						// editStr and a length of 1 and does nothing.
						editStr = s.subSequence(start, start + count).toString();
						editBox.setText(editStr);
						editBox.setTextColor((0xff<<24)|0);
						textColor = 0;
						// Before placeholder: 0, After: 1
						editBox.setSelection(1);
					}
				}
				else // State: User typed characters
				{ 
					// If placeholder text is set and the user backspaces back to nothing, we must go into the placeholder state again.
					if(!editPlaceHolderStr.equals("") && s.length() == 0)
					{
						// Deleting every typed character returns to the placeholder state.
						editStr = "";
    					editBox.setTextColor(0xff<<24|(0xA0<<16)|(0xA0<<8)|0xA0);
    					textColor = 0xA0<<16|0xA0<<8|0xA0;
    					editBox.setText(editPlaceHolderStr);
    					editBox.setSelection(0);
					}
				}
	    	}
	    });
	        
	    editBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	    // Caps the text at 64 characters.
	    editBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
	    editBox.setCursorVisible(false);
	    editBox.setTextIsSelectable(false);
	    editBox.setText("");
	    
	    // The stored alignment carries over to a rebuilt box.
	    if(gravityType != 0)
	    	editBox.setGravity(gravityType);
	    
	    // Stops the IME from replacing the screen with its full-screen extract editor.
	    editBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    editBox.setTypeface(Typeface.DEFAULT);
	    // This white is what the first disable saves as originalDrawable.
	    editBox.setBackgroundColor(0xFFFFFFFF);

	    // This handles the user pressing the done button.
	    editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // The grey RGB test masks off alpha, so it matches at any mAlpha; the placeholder
	            // state commits as an empty string. Returning false lets TextView's default Done
	            // handling run as well.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	popUp.setFocusable(false);

					if((editBox.getCurrentTextColor()&0x00FFFFFF) == (0xA0<<16|0xA0<<8|0xA0))
					{
						editStr = "";
					}
					else
					{
						editStr = editBox.getText().toString();
					}
					editCommittedStr = editStr;
	            	
	            	editBox.setCursorVisible(false);
					editBox.setTextIsSelectable(false);
					
					isKeyboardUp = false;
					popUp.update();
					
					VelviviaLib.KeyboardExecuteOnEndEditingCallback();
	            }
	            return false;
	        }
	    });
	
	    mainLayout = new LinearLayout( Interface.getContext());
	 }
	
	
	/**
	 * Builds a 320x160 popup at 0,0 holding an empty box with no placeholder, and resets alpha to
	 * opaque.
	 */
	public void createPopUpWindow() {

		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				createEditBox();

				//We always start with empty text in the box.
				popUp = new PopupWindow(Interface.getContext());
			    popUp.setWidth(320);
			    popUp.setHeight(160);
			    popUp.setClippingEnabled(false);

			    if(editBox != null)
			    {
				    editStr = editCommittedStr = "";
				    editPlaceHolderStr = "";					
				    editBox.setText(editStr);
				    editBox.setTextColor((0xFF<<24)|0);
				    textColor = 0;
				    popUp.setContentView(editBox);
			    }
			    popUp.setTouchInterceptor(customPopUpTouchListener);
			    popUp.setBackgroundDrawable(new BitmapDrawable());
			    popUp.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
			    popUp.update();
			    
			    mAlpha = 255;								
				isKeyboardUp = false;
			}
		});
	}
	
	/**
	 * Rebuilds the popup from the saved static state: background choice, alignment, committed text
	 * or placeholder, rotation, padding and the last bounds.
	 */
	static public void restorePopUpWindow()
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {

				restorePopup = false;
				
				createEditBox();

				popUp = new PopupWindow(Interface.getContext());
			    popUp.setWidth(320);
			    popUp.setHeight(160);
			    popUp.setClippingEnabled(false);

			    if(editBox != null)
			    {
			    	if(backgroundType == 1)
			    	{
			    		//Restore the background that we originaly started with
				    	if (originalDrawable != null)
				    	{
							editBox.setBackgroundDrawable(originalDrawable);
				    	}
			    	}
			    	else
			    	{
			    		editBox.setBackgroundColor(0);
			    	}
			    	
			    	editBox.setGravity(gravityType);
					 
					// Set the leading first letter if there is a placeholder or not.
					editStr = editCommittedStr;
					if("".equals(editPlaceHolderStr) || !"".equals(editStr))
					{
						editBox.setText(editStr);
						editBox.setTextColor(mAlpha<<24);
					}
					else
					{
						editBox.setTextColor((mAlpha<<24)|(0xA0<<16)|(0xA0<<8)|0xA0);
						editBox.setText(editPlaceHolderStr);
					}
				
					float desiredWidth = 800.0f;
					float desiredHeight = 480.0f;									
					float scaleX = 1.0f;
					float scaleY = 1.0f;

					// Example for a 1920x1080 landscape screen (else branch): scaleX = 1080/480 =
					// 2.25 and scaleY = 1920/800 = 2.4, so the top padding is 12*2.25 = 27 and the
					// left padding is (int)(14*2.4) = 33.
					if ((Util.mHeight > Util.mWidth))
					{
						scaleX = Util.mHeight / desiredWidth;
						scaleY = Util.mWidth / desiredHeight;
					}					
					else
					{
						scaleX = Util.mHeight / desiredHeight;
						scaleY = Util.mWidth / desiredWidth;
					}
		
					float cx = m_fW * 0.5f;					
					float cy = m_fH * 0.5f;					
					
					// Rotating from an angle to the same angle, repeated forever with fillAfter,
					// holds the box at a fixed tilt about its centre.
					RotateAnimation mAnimation = new RotateAnimation(m_fAngleDegrees, m_fAngleDegrees,cx, cy);
					mAnimation.setRepeatCount(-1);
					mAnimation.setFillAfter(true);				
					editBox.startAnimation(mAnimation);
					
					float newPadding = 12.0f * scaleX;
					float newPaddingLeft = 14.0f * scaleY;
					editBox.setPadding((int)newPaddingLeft , (int)newPadding,  editBox.getPaddingRight(),  editBox.getPaddingBottom());										
					
					popUp.setContentView(editBox);
			    }
			    popUp.setTouchInterceptor(customPopUpTouchListener);
			    popUp.setBackgroundDrawable(new BitmapDrawable());
			    popUp.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
			    // Moves and resizes the popup to the saved pixel bounds.
			    popUp.update(x_Offset, y_Offset, (int)m_fW, (int)m_fH, true);
			    				
				isKeyboardUp = false;
			}
		});		
	}
	
	/**
	 * Dismisses and clears popUp while editBox is kept, so setters guarded only by editBox still
	 * update that box.
	 */
	public void destroyPopUpWindow()
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(popUp != null)
				{
				    popUp.dismiss();
				    popUp = null;
				}	
			}
		});
	}	
	static public void destroyPopUpWindowForPause()
	{	
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(popUp != null)
				{
				    popUp.dismiss();
				    popUp = null;
				}	
				
			}
		});
	}
	
	/**
	 * Only presses and other non-UP, non-MOVE actions reach the hit test.
	 */
	static View.OnTouchListener customPopUpTouchListener =  new View.OnTouchListener() 
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{				
			if(event.getAction()==MotionEvent.ACTION_UP)
				return false;
			else if (event.getAction()==MotionEvent.ACTION_MOVE)
				return false;
			
			if(isBusy)
				return false;
			
			// editBox edges are relative to the popup content, so adding the offsets gives screen
			// coordinates to compare with raw touch points. For example, a box spanning 0 to 300
			// with x_Offset 100 covers raw x from 100 to 400.
			Rect editRect = new Rect(editBox.getLeft() + x_Offset, editBox.getTop() + y_Offset, editBox.getRight() + x_Offset, editBox.getBottom() + y_Offset);
			
			// A tap outside cancels the edit just like Back does, resumes the soft keys and
			// consumes the touch.
			if(!editRect.contains((int)event.getRawX(), (int)event.getRawY()))
			{				
				//if we clicked outside the edit box - close the keyboard
				popUp.setFocusable(false);
				
				editStr = editCommittedStr;
				if("".equals(editPlaceHolderStr) || !"".equals(editStr))
				{
					editBox.setTextColor(mAlpha<<24);
					textColor = 0;
					editBox.setText(editStr);
				}
				else
				{
					editBox.setTextColor((mAlpha<<24)|(0xA0<<16)|(0xA0<<8)|0xA0);
					textColor = 0xA0<<16|0xA0<<8|0xA0;					
					editBox.setText(editPlaceHolderStr);
				}
								
				editBox.setCursorVisible(false);
				editBox.setTextIsSelectable(false);
				
				isKeyboardUp = false;
				popUp.update();
				
				VelviviaLib.KeyboardExecuteOnEndEditingCallback();
				
				Util.resumeSoftkeys();
				
				return true;
			}
			//Only bring up the keyboard when the text box is completely opaque.
			if(mAlpha == 255)
			{
				isBusy = true;
				
				//if we clicked inside the edit box - open the keyboard
				if(!isKeyboardUp) 
				{				
					// Open the keyboard after a short delay.
					((Activity) Interface.getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// The 50 ms delay runs on the UI thread's Handler. The null check covers
						// the popup being destroyed during the wait.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
						 @Override
						 public void run() {

							if(popUp != null && editBox != null)
							{	
								popUp.setFocusable(true);
								editBox.setCursorVisible(true);
								
								//Make sure the text of the keyboard is correct and now the textbox

								editBox.setTextIsSelectable(true);
								
								// Shows the grey placeholder when nothing has been typed yet.
								if("".equals(editStr) && !editPlaceHolderStr.equals(""))
								{
									editBox.setText(editPlaceHolderStr);
									editBox.setTextColor(0xFFA0A0A0);
									textColor = 0xA0<<16|0xA0<<8|0xA0; 
								}
								
								popUp.update();
								InputMethodManager imm = (InputMethodManager) Interface.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						         
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
								editBox.requestFocus();
							}
							
							isBusy = false;
						}
					 }, 50);
					}
				});

					// Set right away, before the delayed task runs, so another tap does not
					// schedule a second keyboard open; the start-editing callback fires at this
					// point.
					isKeyboardUp = true;
					VelviviaLib.KeyboardExecuteOnStartEditingCallback();
				}
			}
			return false;
		}
	};
	
	/**
	 * Converts game coordinates to screen pixels using mWidth/mWidthScale times 0.99. For example,
	 * with 1920/960 the factor is 1.98, so X 100 becomes 198. The result is stored for the hit
	 * test and for restore; calls made while popUp is null are dropped.
	 */
	public void setTextboxBounds(int X, int Y, int Width, int Height, float fAngleDegrees, float fScale)
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(popUp != null)
				{
					float offset = 0.99f;
					float scaleX = (float)Util.mWidth/Util.mWidthScale * offset;
					float scaleY = (float)Util.mHeight/Util.mHeightScale * offset;					
					 
					float rescaledX = X * scaleX;
					float rescaledY = Y * scaleY;
					float rescaledWidth = Width * scaleX;
					float rescaledHeight = Height * scaleY;
					
					x_Offset = (int)(rescaledX);
					y_Offset = (int)(rescaledY);
					m_fW = rescaledWidth;
					m_fH = rescaledHeight;
									
					if(editBox != null)
					{
						m_fAngleDegrees = fAngleDegrees;
						m_fScale = fScale;
						
						float desiredWidth = 800.0f;
						float desiredHeight = 480.0f;									
						float scaleXFromZero = 1.0f;
						float scaleYFromZero = 1.0f;

						if ((Util.mHeight > Util.mWidth))
						{
							scaleXFromZero = Util.mHeight / desiredWidth;
							scaleYFromZero = Util.mWidth / desiredHeight;
						}
						else
						{
							scaleXFromZero = Util.mHeight / desiredHeight;
							scaleYFromZero = Util.mWidth / desiredWidth;
						}						
	
						float cx = rescaledWidth * 0.5f;
						float cy = rescaledHeight * 0.5f;
						
						RotateAnimation mAnimation = new RotateAnimation(fAngleDegrees, fAngleDegrees, cx, cy);
						mAnimation.setRepeatCount(-1);
						mAnimation.setFillAfter(true);
						editBox.startAnimation(mAnimation);																							    		
												
						float newPadding = 6.0f * scaleXFromZero;
						float newPaddingLeft = 14.0f * scaleYFromZero;
						editBox.setPadding((int)newPaddingLeft , (int)newPadding,  editBox.getPaddingRight(),  editBox.getPaddingBottom());
				    }

					popUp.update(x_Offset, y_Offset, (int)rescaledWidth, (int)rescaledHeight, true);
				}				
			}
		});
	}

	
	/**
	 * Sets both the visible and the committed text, in black at the current alpha.
	 */
	public void setTextboxString(final String str)
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					editStr = editCommittedStr = str;
					editBox.setTextColor(mAlpha<<24);
					textColor = 0;
					editBox.setText(editStr);
				}
			}
		});
	}
	
	/**
	 * Shows the placeholder in grey whatever text is present, leaving editStr unchanged.
	 */
	public void setTextboxPlaceholderString(final String str)
	{		
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					editPlaceHolderStr = str;
					editBox.setTextColor((mAlpha<<24)|(0xA0<<16)|(0xA0<<8)|0xA0);
					textColor = 0xA0<<16|0xA0<<8|0xA0;					
					editBox.setText(editPlaceHolderStr);
				}
			}
		});
	}
	
	/**
	 * Keeps the current RGB and changes only the alpha; for example, Alpha 128 on the placeholder
	 * gives 0x80A0A0A0. Any value below 255 stops taps from opening the keyboard.
	 */
	public void setTextboxAlpha(final int Alpha)
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					mAlpha = Alpha;
					int target =  (mAlpha<<24)|textColor;
					editBox.setTextColor(target);					
				}
			}
		});				
	}
	
	public String getTextboxString()
	{
		// Read on the caller's thread, while the UI thread writes it.
		return editStr;
	}
	//return true if we currently have the keyboard up for edit box
	public boolean isKeyboardUp()
	{
		return isKeyboardUp;
	}

	public void setTextBoxAlignTextLeft()
	{
		
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					// Each alignment is stored in gravityType so that rebuilt boxes keep it.
					gravityType = Gravity.TOP | Gravity.LEFT;  
					editBox.setGravity(gravityType);
				}
			}
		});	
		 
	}

	public void setTextBoxAlignTextRight()
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					gravityType = Gravity.TOP | Gravity.RIGHT;  
					editBox.setGravity(gravityType);
				}
			}
		});	
	}

	public void setTextBoxAlignTextCenter()
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					gravityType = Gravity.CENTER_HORIZONTAL | Gravity.TOP;  
					editBox.setGravity(gravityType);
				}
			}
		});
		
	}

	public void setTextBoxEnableBackground(final int bSet)
	{
		((Activity)Interface.getContext()).runOnUiThread(new Runnable() {

			public void run() {
				if(editBox != null)
				{
					// If the background is enabled before it was ever disabled, originalDrawable
					// is null and the box stays white.
					backgroundType = bSet;
					if(backgroundType == 1)
					{
				    	//Restore the background that we originaly started with
				    	if (originalDrawable != null)
				    	{
							editBox.setBackgroundDrawable(originalDrawable);
				    	}
					}
					else
					{
						if(originalDrawable == null)
							originalDrawable = editBox.getBackground();
						
						editBox.setBackgroundColor(0);
					}
					
				}
			}
		});
	}		
}
