/*
 * Brings a user-picked image into native code or into a private thumbnail file. A pick is started
 * by posting a message, and the result arrives in onActivityResult, which decodes the image from a
 * content URI or, for googleusercontent addresses, downloads it to a file first. It tries target
 * sizes 512, 256, 128 and 64 until one decodes, scales the bitmap to fit, then saves it as sr.png
 * or sends its pixels to VelviviaLib.LoadFromPicker. LoadPicture later reads sr.png back on the UI
 * thread.
 */
package com.velvivia.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.messageHandler.MessageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Imagepicker {
	/**
	 * Only posts a message; the picker itself is launched by whatever handles imagePickerHandler
	 * on MessageHandler.ApiHandler.
	 */
	public void startImagePicker() {
		Message msg = new Message();
    	msg.what = MessageHandler.imagePickerHandler;
    	MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	/**
	 * A code of 2 stores the result as the sr.png thumbnail; any other code sends the pixels to
	 * native code.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, int code) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			VelviviaLib.CancelPicker();
			return;
		}
		
		boolean picasa = false;
		Uri imageUri = data.getData();
		// matches needs the whole URI string to fit the pattern, so the URI must be an http or
		// https address on a googleusercontent.com host.
		if (data.getData().toString().matches("https?://\\w+\\.googleusercontent\\.com/.+")) {
			picasa = true;
		}
		
		// try decreasing target sizes until an image has been loaded
		int size = 512;
		boolean loaded = false;
		// Each pass halves size, so at most four passes run: 512, 256, 128 and 64.
		while (size >= 64) {
			try {
				Bitmap decoded = null;
				if (!picasa) {
					decoded = decodeUriToBitmap(imageUri, size);
				} else {
					decoded = getPicasaBitmap("image_file_name.jpg", imageUri, size);					
				}
				if (decoded != null) {
					// scale proportionally to fit within size; width rounded down to a multiple of 4 (min 4px)
					int width = decoded.getWidth();
					int height = decoded.getHeight();
					// Example at size 512 with a 450x1000 decode: height exceeds 512, so width
					// becomes 450*512/1000 = 230 and height 512; the mask then gives width 228.
					if (height > size) {
						width = Math.max((width * size) / height, 1);
						height = size;
					}
					if (width > size) {
						height = Math.max((height * size) / width, 1);
						width = size;
					}
					// Clearing the two low bits rounds width down to a multiple of 4; widths 1 to
					// 3 become 0, hence the minimum of 4.
					width = width & ~3;
					if (width < 4)
						width = 4;
					Bitmap result = Bitmap.createScaledBitmap(decoded, width, height, true);
					if (result != null) {
						if (code == 2) { // store as thumbnail
							saveImageToInternalStorage(result);
						} else {
							// hand the pixels to native code
							int resultHeight = result.getHeight();
							int resultWidth = result.getWidth();
			                int[] pix = new int[resultHeight * resultWidth];
			                result.getPixels(pix, 0, resultWidth, 0, 0, resultWidth, resultHeight);
			                // getPixels fills pix with one ARGB int per pixel, row by row, with a
			                // stride equal to the width.
			                VelviviaLib.LoadFromPicker(resultWidth, resultHeight, result.hasAlpha(), pix);
						}
						result.recycle();
						loaded = true;
					}
					decoded.recycle();
				}
				// Halving happens before the break check, so a pass that fails to decode retries
				// at the next smaller size.
				size /= 2;
				if (loaded) break;
				
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				break;
			}
		}		
		// Nothing could be read at any size: the pick ends as cancelled.
		if (!loaded) {
			VelviviaLib.CancelPicker();
		}
	}
	
	/**
	 * Returns false instead of throwing when the context or write fails; any earlier sr.png is
	 * replaced.
	 */
	public static boolean saveImageToInternalStorage(Bitmap image) {
		try {
			Activity act = (Activity)Interface.getContext();
			FileOutputStream fos = act.openFileOutput("sr.png", Context.MODE_PRIVATE);
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null when sr.png is missing or cannot be decoded.
	 */
	public static Bitmap getThumbnail() {
		try {
			Activity act = (Activity) Interface.getContext();
			File filesDirectory = act.getFileStreamPath("sr.png");			
			FileInputStream input = new FileInputStream(filesDirectory);
			Bitmap thumbnail = BitmapFactory.decodeStream(input);
			input.close();
			return thumbnail;
		} catch (Exception e){
			return null;
		}
	}	
	
	/**
	 * Called once per size attempt, so the image is downloaded again and the same file overwritten
	 * on each pass; any download or decode error yields null.
	 */
	public static Bitmap getPicasaBitmap(String picName, Uri uri, int size) throws FileNotFoundException {
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
           mediaStorageDir = new File(Environment.getExternalStorageDirectory(),".OCFL311");
        }
        else
        {
             mediaStorageDir = ((Activity) Interface.getContext()).getCacheDir();
        }
        if (! mediaStorageDir.exists())
        {
            mediaStorageDir.mkdirs();
        }
        
        // Create a media file name
        File mediaFile = new File(mediaStorageDir, picName);
        try (InputStream input = new URL(uri.toString()).openStream();
        	OutputStream output = new FileOutputStream(mediaFile)) {
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            // Closing here flushes the file before it is decoded; the later close from
            // try-with-resources does nothing more.
            output.close();
            return decodeFileToBitmap(mediaFile.getPath(), size);
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
	}

	public static Bitmap decodeFileToBitmap(String path, int size) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
		
		// Only the dimensions are read here; no pixels are allocated.
		BitmapFactory.decodeFile(path, o);
	    // The new size we want to scale to
	    
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    // Example at size 512 for a 3000x2000 image: halving once gives 1500x1000 with scale 2,
	    // and halving again would give a height of 500, under 512, so the scale stays at 2. The
	    // result can still exceed size; the caller scales it down further.
	    while (true) {
	        if (width_tmp / 2 < size || height_tmp / 2 < size) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }
	 
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    return BitmapFactory.decodeFile(path, o2);
	}

	public static Bitmap decodeUriToBitmap(Uri uri, int size) throws FileNotFoundException {
	    //Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
		
		Activity act = (Activity) Interface.getContext();
		// The first stream is consumed by the bounds pass, so a second stream is opened for the
		// real decode.
		InputStream bounds = act.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(bounds, null, o);
		try { bounds.close(); } catch (IOException e) { }
	 
	    //The new size we want to scale to
	    int width_tmp = o.outWidth;
	    int height_tmp = o.outHeight;
	 
	    //Find the correct scale value. It should be the power of 2.
	    int scale = 1;
	    // If the bounds could not be read, the dimensions are -1 and the loop stops at scale 1.
	    while (true) {
	        if (width_tmp / 2 < size || height_tmp / 2 < size) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }
	 
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    InputStream input = act.getContentResolver().openInputStream(uri);
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
	    try { input.close(); } catch (IOException e) { }
	    return bitmap;
	}
	
	/**
	 * LoadPicture treats null as no saved picture and cancels the pick.
	 */
	public static String savedURL;
	
	public void LoadPicture() {
		Activity act = (Activity) Interface.getContext();
		// The bitmap is read and handed to native code on the UI thread.
		act.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (savedURL != null) {
				        Bitmap result = getThumbnail();
					    if (result != null) {
							int resultHeight = result.getHeight();
							int resultWidth = result.getWidth();
					        int[] pix = new int[resultHeight * resultWidth];
					        result.getPixels(pix, 0, resultWidth, 0, 0, resultWidth, resultHeight);
					        VelviviaLib.LoadFromPicker(resultWidth, resultHeight, result.hasAlpha(), pix);
						    result.recycle();
					    }
					} else {
						VelviviaLib.CancelPicker();
					}
				}
			}
		);
	}
}
