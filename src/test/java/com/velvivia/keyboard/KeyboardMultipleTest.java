/*
 * Drives the engine's multi-box text overlay in a Robolectric activity. Setup fixes the
 * screen-to-UI scale, builds a popup of three stacked boxes and clears the recorded engine calls,
 * so each test starts from a shown overlay and sees only the calls it makes. Touches go to the
 * overlay's static touch listener through KeyboardTest.touch. Robolectric does not lay out the
 * popup, so layOut places the boxes by hand before any hit test. The tests then read the window
 * placement, input types, colours and visibility of the boxes, and the start and end editing
 * callbacks that reach VelviviaLib.
 */
package com.velvivia.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stack of text boxes the engine lays over a form, and the system message. */
public class KeyboardMultipleTest extends GameTest
{
    private final KeyboardMultiple keyboard = new KeyboardMultiple();
    private LinearLayout boxes;

    @Before
    public void showBoxes()
    {
        // The width scale is 1920/960 = 2 and the height scale 1080/1080 = 1; the placement
        // asserts depend on both.
        Util.mWidth = 1920;
        Util.mUIScreenWidth = 960;
        Util.mHeight = 1080;
        Util.mUIScreenHeight = 1080;
        // With that scale the window lands at x 10×2 = 20, y 20, width 100×2 = 200 and height 120,
        // which matches three rows of 40.
        keyboard.createPopUpWindow(3, 10, 20, 100, 30, 40);
        idle();
        boxes = (LinearLayout) KeyboardMultiple.popUp.getContentView();
        // Setup's own calls are dropped so each test's callback checks see only what the test
        // caused.
        VelviviaLib.calls.clear();
    }

    private EditText box(int id)
    {
        // Child index doubles as box id, which holds because each box's id equals its index, as
        // the first test asserts.
        return (EditText) boxes.getChildAt(id);
    }

    private WindowManager.LayoutParams placed()
    {
        // The popup window keeps its x, y, width and height in the layout params of the content's
        // root view.
        return (WindowManager.LayoutParams) boxes.getRootView().getLayoutParams();
    }

    private void touch(float x, float y)
    {
        KeyboardTest.touch(KeyboardMultiple.customPopUpTouchListener, x, y);
    }

    private void layOut()
    {
        // Box i gets the band 0..200 by 40i..40i+30, so box 0 spans y 0..30 and box 1 spans y
        // 40..70, measured from the popup's origin.
        for (int i = 0; i < boxes.getChildCount(); i++)
            box(i).layout(0, i * 40, 200, i * 40 + 30);
    }

    @Test
    public void boxesAreStackedScaledAndEditedTogether()
    {
        assertEquals(3, boxes.getChildCount());
        for (int i = 0; i < 3; i++)
            assertEquals(i, box(i).getId());
        assertEquals(20, placed().x);
        assertEquals(20, placed().y);
        assertEquals(200, placed().width);
        assertEquals(120, placed().height);

        layOut();
        // Measured from the popup at (20,20), this touch is at (10,50), inside box 1, so editing
        // starts and the soft keyboard shows.
        touch(30, 70);
        assertTrue(told("KeyboardMultipleExecuteOnStartEditingCallback()"));
        assertTrue(keyboard.isKeyboardUp());
        InputMethodManager ime = activity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(ime).isSoftInputVisible());
        // Pausing the activity hides the soft input; the activity is resumed so editing can go on.
        controller.pause();
        idle();
        assertFalse(shadowOf(ime).isSoftInputVisible());
        controller.resume();

        box(1).setText("kelly");
        // Done on the edited box commits its text and ends editing, after which
        // getTextboxString(1) returns it.
        box(1).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(told("KeyboardMultipleExecuteOnEndEditingCallback()"));
        assertFalse(keyboard.isKeyboardUp());
        assertEquals("kelly", keyboard.getTextboxString(1));

        touch(30, 70);
        // Clearing after the second start touch means the next check sees only the end callback
        // caused by the outside touch at (500,500).
        VelviviaLib.calls.clear();
        touch(500, 500);
        assertTrue(told("KeyboardMultipleExecuteOnEndEditingCallback()"));
        assertFalse(keyboard.isKeyboardUp());
    }

    @Test
    public void hitTestsFollowTheBoxesAndTheirAlpha()
    {
        layOut();
        // Alpha goes into the top byte of the text colour, so 0x80 over black gives 0x80000000.
        keyboard.setTextboxAlpha(0x80);
        assertEquals(0x80000000, box(0).getCurrentTextColor());
        // Below full alpha, a touch at local (10,10) inside box 0 does not start editing.
        touch(30, 30);
        assertFalse(box(0).isCursorVisible());
        // At y 5 the touch is 15 above the popup's top edge at 20, so it counts as outside and
        // ends editing.
        touch(30, 5);
        assertTrue(told("KeyboardMultipleExecuteOnEndEditingCallback()"));

        keyboard.setTextboxAlpha(255);
        // The offset is added before scaling: x is (10+5)×2 = 30 and y is (20+5)×1 = 25.
        keyboard.setPopUpPosition(5, 5);
        assertEquals(30, placed().x);
        assertEquals(25, placed().y);
        VelviviaLib.calls.clear();
        // Local y is 23−25 = −2, above box 0, so this ends editing; the later touch (225,30) maps
        // to local (195,5), inside box 0's 0..200 by 0..30.
        touch(30, 23);
        assertTrue(told("KeyboardMultipleExecuteOnEndEditingCallback()"));
        touch(225, 30);
        assertTrue(told("KeyboardMultipleExecuteOnStartEditingCallback()"));
        assertTrue(box(0).isCursorVisible());
    }

    @Test
    public void boxSettings() throws Exception
    {
        keyboard.setHintText(1, "Password");
        // Box 65 does not exist; the call must leave the boxes alone and must not throw.
        keyboard.setHintText(65, "Ignored");
        assertEquals("Password", box(1).getHint().toString());
        keyboard.setSecureText(1);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box(1).getInputType());
        // Keyboard types 0 to 3 map in order to plain text, URI, email and person name variations
        // of text input.
        int[] variations = {0, InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_PERSON_NAME};
        for (int type = 0; type < 4; type++)
        {
            keyboard.setKeyboardType(0, type);
            assertEquals(InputType.TYPE_CLASS_TEXT | variations[type], box(0).getInputType());
        }

        keyboard.setTextboxPlaceholderString(2, "Email");
        // The placeholder is drawn in opaque grey.
        assertEquals(0xFFA0A0A0, box(2).getCurrentTextColor());
        keyboard.setTextboxString(0, "kelly");
        keyboard.setTextBoxAlignTextRight(0);
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.RIGHT, box(0).getGravity());

        // Hiding makes box 2 invisible and the popup untouchable; showing reverses both.
        keyboard.hideAllBox();
        assertEquals(View.INVISIBLE, box(2).getVisibility());
        assertFalse(KeyboardMultiple.popUp.isTouchable());
        keyboard.showAllBox();
        assertEquals(View.VISIBLE, box(2).getVisibility());
        assertTrue(KeyboardMultiple.popUp.isTouchable());

        final String[] read = new String[1];
        // The read runs off the main thread, as an engine call would. The loop keeps running the
        // main looper while that thread lives, so any work the read waits on there can finish.
        Thread engine = new Thread(() -> read[0] = keyboard.getTextboxString(0));
        engine.start();
        while (engine.isAlive())
        {
            idle();
            engine.join(10);
        }
        assertEquals("kelly", read[0]);

        keyboard.destroyPopUpWindow();
        // Destroying leaves the shared static popup null.
        assertEquals(null, KeyboardMultiple.popUp);
    }

    @Test
    public void systemMessageShowsUntilOk()
    {
        // The system message is a dialog with the given title and message, and it closes when its
        // positive button is pressed.
        keyboard.showSystemMessage("Offline", "No connection");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Offline", shadowOf(dialog).getTitle());
        assertEquals("No connection", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
