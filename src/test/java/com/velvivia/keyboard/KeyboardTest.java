/*
 * Exercises the engine's single text box, which is shown in its own popup over the game. Setup
 * sets a 2× screen scale, creates the popup, sets the box bounds and clears recorded engine calls.
 * The tests then feed touches to the popup's static touch listener, and end editing with the box's
 * Done action or the Back key. Done commits the typed text to what getTextboxString returns. Back
 * or a touch outside the box puts the last committed text back. A placeholder is shown as grey
 * text that typing replaces, and text and style are checked to survive a destroy and restore of
 * the popup.
 */
package com.velvivia.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.util.Util;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** The single text box the engine lays over the game. */
public class KeyboardTest extends GameTest
{
    private final Keyboard keyboard = new Keyboard();
    private EditText box;

    @Before
    public void showBox()
    {
        Util.mWidth = 1920;
        Util.mWidthScale = 960;
        Util.mHeight = 1080;
        Util.mHeightScale = 540;
        keyboard.createPopUpWindow();
        // Engine bounds are x 100, y 50, width 200 and height 40; on screen they come out as 198,
        // 99, 396 and 79. Each matches 1.98 times the engine value with the fraction dropped, for
        // example 40 gives 79.2, which becomes 79.
        keyboard.setTextboxBounds(100, 50, 200, 40, 0, 1);
        idle();
        box = (EditText) Keyboard.popUp.getContentView();
        VelviviaLib.calls.clear();
    }

    /** A touch given to the popup's touch interceptor, which the shown popup's window hands each touch to first. */
    static void touch(View.OnTouchListener interceptor, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now; the view passed is null.
        interceptor.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 50 ms runs anything the listener posted, or delayed by up to 50 ms, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void touch(float x, float y)
    {
        touch(Keyboard.customPopUpTouchListener, x, y);
    }

    private void touchInside()
    {
        // (200,110) lies inside the box's screen rectangle, x 198..594 and y 99..178.
        touch(200, 110);
    }

    private void done()
    {
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void back()
    {
        // Back goes through onKeyPreIme, the hook that sees the key before the input method does;
        // here it cancels the edit.
        box.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void editingStartsInTheBoxAndDoneCommitsTheText()
    {
        assertTrue(Keyboard.popUp.isShowing());
        assertEquals("", box.getText().toString());
        touchInside();
        assertTrue(told("KeyboardExecuteOnStartEditingCallback()"));
        assertTrue(keyboard.isKeyboardUp());
        // While editing, the popup is focusable so the soft keyboard can type into it.
        assertTrue(Keyboard.popUp.isFocusable());

        box.setText("Kelly");
        done();
        assertEquals("Kelly", keyboard.getTextboxString());
        assertTrue(told("KeyboardExecuteOnEndEditingCallback()"));
        assertFalse(keyboard.isKeyboardUp());

        touchInside();
        box.setText("Other");
        // Back while editing drops "Other" and shows the committed "Kelly" again.
        back();
        assertEquals("Kelly", box.getText().toString());
        assertFalse(keyboard.isKeyboardUp());

        touchInside();
        box.setText("Again");
        VelviviaLib.calls.clear();
        // A touch at (10,10) falls outside the box. It cancels like Back, so "Again" is dropped,
        // but it still sends the end callback.
        touch(10, 10);
        assertEquals("Kelly", box.getText().toString());
        assertEquals("Kelly", keyboard.getTextboxString());
        assertTrue(told("KeyboardExecuteOnEndEditingCallback()"));
        assertFalse(keyboard.isKeyboardUp());
    }

    @Test
    public void boundsMapTheEngineCoordinatesToTheScreen()
    {
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) Keyboard.popUp.getContentView().getRootView().getLayoutParams();
        assertEquals(198, placed.x);
        assertEquals(99, placed.y);
        assertEquals(396, placed.width);
        assertEquals(79, placed.height);

        // x 197 is left of the window's x 198, so editing stays off; (199,100) is just inside the
        // top-left corner at (198,99).
        touch(197, 110);
        assertFalse(keyboard.isKeyboardUp());
        touch(199, 100);
        assertTrue(keyboard.isKeyboardUp());
    }

    @Test
    public void placeholderAndColourRules()
    {
        // The placeholder is put in as the box's real text, not as an Android hint, in opaque
        // grey.
        keyboard.setTextboxPlaceholderString("Name");
        assertEquals("Name", box.getText().toString());
        assertEquals(0xFFA0A0A0, box.getCurrentTextColor());
        // Alpha replaces only the top byte, so grey 0xA0A0A0 becomes 0x80A0A0A0.
        keyboard.setTextboxAlpha(0x80);
        assertEquals(0x80A0A0A0, box.getCurrentTextColor());

        // Below full alpha the box ignores touches, so no start callback is recorded.
        touch(200, 110);
        assertEquals(-1, VelviviaLib.calls.indexOf("KeyboardExecuteOnStartEditingCallback()"));
        keyboard.setTextboxAlpha(255);
        touchInside();
        done();
        // Done with only the placeholder showing commits an empty string, not "Name".
        assertEquals("", keyboard.getTextboxString());

        touchInside();
        // The first typed character replaces the placeholder and the text turns black; clearing
        // all the text brings the placeholder back.
        box.getText().insert(0, "a");
        assertEquals("a", box.getText().toString());
        assertEquals(0xFF000000, box.getCurrentTextColor());
        box.getText().clear();
        assertEquals("Name", box.getText().toString());
        box.getText().insert(0, "b");
        done();
        assertEquals("b", keyboard.getTextboxString());

        keyboard.setTextboxString("Kelly");
        keyboard.setTextboxAlpha(0x40);
        // Alpha 0x40 over black text gives 0x40000000.
        assertEquals(0x40000000, box.getCurrentTextColor());
    }

    @Test
    public void cancellingOverAPlaceholderKeepsTheCommittedText()
    {
        // The engine's empty string is not the literal "".
        keyboard.setTextboxString(new String(""));
        keyboard.setTextboxPlaceholderString("Name");
        touchInside();
        box.getText().insert(0, "A");
        assertEquals("A", box.getText().toString());
        box.getText().append("l");
        // Back over typed text returns to the placeholder and keeps the empty commit.
        back();
        assertEquals("Name", box.getText().toString());
        assertEquals("", keyboard.getTextboxString());

        touchInside();
        box.getText().insert(0, "K");
        box.getText().append("elly");
        done();
        touchInside();
        box.getText().append("x");
        // Back after a committed "Kelly" restores it in black, not as a grey placeholder.
        back();
        assertEquals("Kelly", box.getText().toString());
        assertEquals(0xFF000000, box.getCurrentTextColor());
        touchInside();
        box.getText().clear();
        // Clearing the box and then touching outside brings back "Kelly", not the placeholder or
        // an empty commit.
        touch(10, 10);
        assertEquals("Kelly", box.getText().toString());
        assertEquals("Kelly", keyboard.getTextboxString());

        keyboard.destroyPopUpWindow();
        // restorePopUpWindow is static; the committed text reappears in the rebuilt box.
        Keyboard.restorePopUpWindow();
        idle();
        assertEquals("Kelly", ((EditText) Keyboard.popUp.getContentView()).getText().toString());
        assertEquals("Kelly", keyboard.getTextboxString());
    }

    @Test
    public void styleSurvivesARestore()
    {
        keyboard.setTextboxString("Kelly");
        keyboard.setTextBoxAlignTextRight();
        assertEquals(Gravity.TOP | Gravity.RIGHT, box.getGravity());
        keyboard.setTextBoxAlignTextCenter();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, box.getGravity());
        keyboard.setTextBoxAlignTextLeft();
        assertEquals(Gravity.TOP | Gravity.LEFT, box.getGravity());
        keyboard.setTextBoxEnableBackground(0);
        // With the background disabled, the box's background is a ColorDrawable of colour 0.
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor());

        keyboard.destroyPopUpWindow();
        assertNull(Keyboard.popUp);
        Keyboard.restorePopUpWindow();
        idle();
        EditText restored = (EditText) Keyboard.popUp.getContentView();
        assertEquals("Kelly", restored.getText().toString());
        // After the restore, the last alignment set (left) is expected, along with the disabled
        // background and the x of 198.
        assertEquals(Gravity.TOP | Gravity.LEFT, restored.getGravity());
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) restored.getBackground()).getColor());
        assertEquals(198, ((WindowManager.LayoutParams) Keyboard.popUp.getContentView().getRootView().getLayoutParams()).x);
    }
}
