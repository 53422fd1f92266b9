/*
 * Opens each picker or page the engine asks for, then feeds a result back through the activity
 * shadow as if the user had chosen. It then checks what reached the engine in VelviviaLib.calls or
 * VelviviaLib.pickerPixels. Pictures are real PNGs served from the shadow content resolver, and
 * native graphics mode makes Robolectric really decode and scale them. Opening an outside activity
 * is expected to set GoogleIAP.stopRestoreAsyncInProgress.
 */
package com.velvivia.truesurf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.filepicker.FilePicker;
import com.velvivia.game.InterfaceShared;
import com.velvivia.googleIAP.GoogleIAP;
import com.velvivia.imagepicker.Imagepicker;
import com.velvivia.messageHandler.MessageHandler;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Pickers and pages the engine opens, and their results coming back through the activity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends GameTest
{
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    /**
     * Runs pending work so the posted request has started, then checks its request code. It resets
     * the restore flag so the next picker cannot pass on this one's value.
     */
    private ShadowActivity.IntentForResult started(int requestCode)
    {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertTrue(GoogleIAP.stopRestoreAsyncInProgress);
        GoogleIAP.stopRestoreAsyncInProgress = false;
        return started;
    }

    /**
     * Pickers arrive wrapped in a chooser. This checks the inner intent's action and MIME type but
     * returns the chooser, because the result must be delivered to the intent that was actually
     * started.
     */
    private Intent chosen(ShadowActivity.IntentForResult started, String action, String type)
    {
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        assertEquals(type, inner.getType());
        return started.intent;
    }

    private ShadowContentResolver resolver()
    {
        return shadowOf(activity.getContentResolver());
    }

    /**
     * Serves a width-by-height PNG at a content URI that names its size.
     */
    private Uri picture(int width, int height) throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Red in the top left quarter, blue elsewhere.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, x < width / 2 && y < height / 2 ? RED : BLUE);
        ImageIO.write(image, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        // The supplier builds a new stream on each open, so the code under test may read the URI
        // more than once.
        resolver().registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    private void pickPicture(Uri uri)
    {
        new Imagepicker().startImagePicker();
        Intent pick = started(InterfaceShared.PICTURE_GALLERY).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, uri == null ? null : new Intent().setData(uri));
    }

    /**
     * Samples pixels 5 in from three corners: top left must be red, and top right and bottom left
     * blue, which catches flipped or transposed output. Both sides must exceed 10 for these
     * indexes to land in the right quarters.
     */
    private static void assertColoursInPlace(int width, int height)
    {
        int[] pixels = VelviviaLib.pickerPixels;
        assertEquals(width * height, pixels.length);
        assertEquals(RED, pixels[5 * width + 5]);
        assertEquals(BLUE, pixels[5 * width + width - 5]);
        assertEquals(BLUE, pixels[(height - 5) * width + 5]);
    }

    /**
     * Matches on width and height only; anything after them in the recorded call is ignored.
     */
    private boolean loadedFromPicker(String sizes)
    {
        for (String call : VelviviaLib.calls)
            if (call.startsWith("LoadFromPicker(" + sizes + ", "))
                return true;
        return false;
    }

    @Test
    public void fileImportSendsThePickedFileToTheEngine()
    {
        new FilePicker().startFilePicker("tracks");
        Intent chooser = chosen(started(InterfaceShared.PICK_FILE), Intent.ACTION_OPEN_DOCUMENT, "*/*");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/board.zip")));
        assertTrue(told("FilePicked(content://docs/board.zip)"));

        new FilePicker().startFilePicker("tracks");
        shadowOf(activity).receiveResult(started(InterfaceShared.PICK_FILE).intent, Activity.RESULT_CANCELED, null);
        assertTrue(told("CancelFilePicker()"));
    }

    @Test
    public void fileImportTellsTheUserWhenNoFileManagerCanPick()
    {
        // With activity checking on, starting an intent that nothing resolves fails, which leads
        // to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        new FilePicker().startFilePicker("");
        idle();
        assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFilesAreCachedUnderTheirNames() throws Exception
    {
        // Starting with "tracks" sets the folder cacheFile writes into, TmpFilePicker/tracks.
        new FilePicker().startFilePicker("tracks");
        idle();
        Uri uri = Uri.parse("content://docs/root/board.zip");
        resolver().registerInputStreamSupplier(uri, () -> new ByteArrayInputStream("surf".getBytes()));

        File cached = new File(activity.getFilesDir(), "TmpFilePicker/tracks/board.zip");
        // With an empty name, the copy takes the URI's last segment, board.zip; the next call uses
        // the given name instead.
        assertEquals(cached.getAbsolutePath(), FilePicker.cacheFile(uri.toString(), ""));
        assertEquals("surf", new String(Files.readAllBytes(cached.toPath())));
        File named = new File(activity.getFilesDir(), "TmpFilePicker/tracks/mine.zip");
        assertEquals(named.getAbsolutePath(), FilePicker.cacheFile(uri.toString(), "mine.zip"));
        assertTrue(named.exists());

        resolver().setCursor(uri, new BaseCursor()
        {
            @Override public int getColumnIndex(String column) { return column.equals("_display_name") ? 0 : -1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "Board.zip"; }
            @Override public void close() { }
        });
        assertEquals("Board.zip", FilePicker.getFilenameForUri(uri.toString()));
        // A URI with no cursor gives an empty string, not null.
        assertEquals("", FilePicker.getFilenameForUri("content://docs/unknown"));
    }

    @Test
    public void fileExportCopiesTheSourceToTheChosenDocument() throws Exception
    {
        File source = new File(activity.getFilesDir(), "save.zip");
        try (FileOutputStream out = new FileOutputStream(source))
        {
            out.write(new byte[] {'P', 'K', 3, 4, 42});
        }
        new FilePicker().startFileExportPicker(source.getPath());
        Intent chooser = chosen(started(InterfaceShared.CREATE_FILE), Intent.ACTION_CREATE_DOCUMENT, "application/zip");

        Uri destination = Uri.parse("content://docs/export.zip");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver().registerOutputStream(destination, written);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(destination));
        assertArrayEquals(new byte[] {'P', 'K', 3, 4, 42}, written.toByteArray());
    }

    @Test
    public void imagePickerSendsThePictureFittedWithin512() throws Exception
    {
        // reStartCount 1 sends the picture to the engine at once; reStartCount 2, in a later test,
        // keeps it instead.
        TruesurfActivity.reStartCount = 1;
        pickPicture(picture(1000, 1500));
        // Scaling 1000x1500 by 512/1500 gives 341.33 wide, and the engine receives 340x512. The
        // message lists the recorded calls if the check fails.
        assertTrue(VelviviaLib.calls.toString(), loadedFromPicker("340, 512"));
        assertColoursInPlace(340, 512);

        Uri text = Uri.parse("content://media/external/images/media/text");
        resolver().registerInputStreamSupplier(text, () -> new ByteArrayInputStream("surf".getBytes()));
        pickPicture(text);
        assertTrue(told("CancelPicker()"));
        // Cleared so that the next CancelPicker check can pass only on a new call.
        VelviviaLib.calls.clear();
        pickPicture(null);
        assertTrue(told("CancelPicker()"));
    }

    @Test
    public void imageSizeRules() throws Exception
    {
        TruesurfActivity.reStartCount = 1;
        pickPicture(picture(2, 600));
        // A 2x600 picture arrives as 4x512 rather than about 1.7 wide, and 3000x2000 arrives as
        // 512x341, with 341.33 cut down.
        assertTrue(VelviviaLib.calls.toString(), loadedFromPicker("4, 512"));
        pickPicture(picture(3000, 2000));
        assertTrue(loadedFromPicker("512, 341"));
        assertColoursInPlace(512, 341);

        // Decoding alone at 512 only halves 3000x2000 to 1500x1000, so this call by itself does
        // not produce the 512x341 seen above.
        Bitmap sampled = Imagepicker.decodeUriToBitmap(picture(3000, 2000), 512);
        assertEquals(1500, sampled.getWidth());
        assertEquals(1000, sampled.getHeight());
    }

    @Test
    public void imagePickerKeepsThePictureForLaterWhenAskedTo() throws Exception
    {
        // With reStartCount 2, the picture is written to sr.png in the app's files and is not sent
        // to the engine.
        TruesurfActivity.reStartCount = 2;
        pickPicture(picture(1000, 1500));
        assertFalse(loadedFromPicker("340, 512"));
        assertTrue(activity.getFileStreamPath("sr.png").exists());

        // LoadPicture reads Imagepicker.savedURL: null cancels, while "sr.png" loads the kept file
        // with the same 340x512 fit.
        Imagepicker.savedURL = null;
        new Imagepicker().LoadPicture();
        assertTrue(told("CancelPicker()"));
        Imagepicker.savedURL = "sr.png";
        new Imagepicker().LoadPicture();
        assertTrue(loadedFromPicker("340, 512"));
        assertColoursInPlace(340, 512);
    }

    @Test
    public void openWebsiteShowsTheAddress()
    {
        // The address goes through MessageHandler's handler rather than a direct call. idle runs
        // the message, which starts an ACTION_VIEW and sets the restore flag.
        Message.obtain(MessageHandler.ApiHandler, MessageHandler.openWebsiteHandler, "https://www.example.com/").sendToTarget();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/", view.getDataString());
        assertTrue(GoogleIAP.stopRestoreAsyncInProgress);
    }
}
