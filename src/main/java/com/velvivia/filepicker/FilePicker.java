/*
 * Connects the native side to the system document picker: an import picks a content URI that can
 * then be copied into app storage, and an export writes an app file to a URI the user chooses. The
 * start methods only record state in static fields and post a message to the shared API handler;
 * the result comes back later through onActivityResult, which reports the pick, copies the export,
 * or cancels through the native library. cacheFile uses the subfolder set by the last
 * startFilePicker call, and the export copy uses the path set by startFileExportPicker, so each
 * start call must come before its result.
 */
package com.velvivia.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.game.InterfaceShared;
import com.velvivia.messageHandler.MessageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePicker
{
    /**
     * Source path for the next export, read when the CREATE_FILE result arrives; a later start
     * call overwrites a pending one.
     */
    static private String       stringSourceFile = "";

    public void startFilePicker(String for_subfolder )
    {
        // Kept statically and used by every later cacheFile call until the next call replaces it.
        subFolder = for_subfolder;
        Message m = new Message();
        m.what = MessageHandler.filePickerHandler;
        MessageHandler.ApiHandler.sendMessage(m);
    }

    public void startFileExportPicker(String source_file )
    {
        stringSourceFile = source_file;
        Message m = new Message();
        m.what = MessageHandler.fileExportHandler;
        MessageHandler.ApiHandler.sendMessage(m);
    }

    /**
     * Empty means copies go straight into the TmpFilePicker folder.
     */
    static private String subFolder = "";
    /**
     * Copies the content behind a URI into app files storage and returns the absolute path of the
     * copy, or an empty string if opening, reading or writing fails. An existing file with the
     * same name is overwritten.
     */
    public static String cacheFile(String content_url_string, String for_filename)
    {
        String cache_path = "";

        Uri    uri_of_content = Uri.parse(content_url_string);
        String path_of_content = uri_of_content.getPath();

        String filename = for_filename;

        // Example: a path of /docs/clip.mp4 with no given name is scanned back from the end, '/'
        // is found at index 5, and the name becomes clip.mp4; a path ending in '/' yields an empty
        // name.
        if ( filename == null || filename.length() == 0 )
        {
            // Use the last path segment, or the whole path when it has no '/'.
            filename = path_of_content;
            int i = path_of_content.length();
            while ( --i >= 0 )
            {
                if ( path_of_content.charAt( i ) == '/' )
                {
                    filename = path_of_content.substring( i + 1 );
                    break;
                }
            }
        }


        Activity context = (Activity) Interface.getContext();

        File cache_dir = new File( context.getFilesDir(), "/TmpFilePicker/" );
        // A failed mkdirs is only logged; the copy is still tried, and its failure then gives the
        // empty result.
        if( cache_dir.exists() == false )
        {
            try
            {
                if( cache_dir.mkdirs() == false )
                {
                    Log.e("TrueSkate","Couldn't create file picker cache");
                }
            }
            catch (Exception e)
            {
                Log.e("TrueSkate", String.valueOf(e.getMessage()));
            }
        }

        // The subfolder is nested inside the base folder, so copies land in
        // TmpFilePicker/<subFolder>.
        if ( subFolder.length() > 0 )
        {
            String ourFolder = "/TmpFilePicker/" + subFolder + "/";

            cache_dir = new File(context.getFilesDir(), ourFolder);
            if (cache_dir.exists() == false)
            {
                try
                {
                    if (cache_dir.mkdirs() == false)
                    {
                        Log.e("TrueSkate", "Couldn't create file picker cache");
                    }
                }
                catch (Exception e)
                {
                    Log.e("TrueSkate", String.valueOf(e.getMessage()));
                }
            }
        }

        File         cache_file = new File( cache_dir, filename );
        try ( InputStream      istream = context.getContentResolver().openInputStream( uri_of_content );
              FileOutputStream ostream = new FileOutputStream( cache_file ) )
        {
            final int BUFFER_SIZE = 10*1024;
            byte[]    buffer      = new byte[ BUFFER_SIZE ];
            int       byte_count  = 1;
            // byte_count starts at 1 only to enter the loop; read returns -1 at end of stream,
            // which ends it, and a return of 0 would end it too.
            while ( byte_count > 0 )
            {
                byte_count = istream.read( buffer, 0, BUFFER_SIZE );
                if ( byte_count > 0 )
                {
                    ostream.write( buffer, 0, byte_count );
                }
            }

            // Set only after the whole stream was copied, so a failure partway still returns the
            // empty string, though a partial file may stay on disk.
            cache_path = cache_file.getAbsolutePath();
        }
        catch (Exception e)
        {
            Log.e("TrueSkate", String.valueOf(e.getMessage()));
        }

        return cache_path;
    }

    /**
     * Reads the display name column of the first row the resolver returns. A null cursor, an empty
     * result or a missing column throws inside the try, and each of those cases returns an empty
     * string.
     */
    public static String getFilenameForUri( String content_url_string )
    {
        try
        {
            Activity context = (Activity) Interface.getContext();
            Uri  uri_of_content = Uri.parse(content_url_string);
            Cursor c =  context.getContentResolver().query( uri_of_content, null, null, null, null );
            int nameIndex = c.getColumnIndex( OpenableColumns.DISPLAY_NAME );
            c.moveToFirst();
            String filename = c.getString( nameIndex );
            c.close();
            return filename;
        }
        catch (Exception e )
        {
            return "";
        }
    }



    /**
     * Reached through InterfaceShared's dispatch for the pick and create request codes only. A
     * result other than OK, or no intent, cancels on the native side.
     */
    public static void onActivityResult(int requestCode, int resultCode, final Intent intent, int backHack)
    {

        if (resultCode == Activity.RESULT_OK && intent != null)
        {
            String content_url_string = "";

            Uri uri = intent.getData();

            Activity context = (Activity) Interface.getContext();
            switch (requestCode)
            {
                case InterfaceShared.CREATE_FILE:
                {
                    // Streams the file at the path saved by startFileExportPicker into the chosen
                    // document, 10 KiB at a time; only the failure path calls back into the native
                    // library here.
                    try ( FileInputStream istream   = new FileInputStream(stringSourceFile);
                          OutputStream    ostream   = context.getContentResolver().openOutputStream(uri) )
                    {
                        final int       BUFFER_SIZE  = 10*1024;
                        byte[]          temp_buffer  = new byte[BUFFER_SIZE];
                        int             byte_count   = 1;
                        while (byte_count > 0)
                        {
                            byte_count = istream.read(temp_buffer, 0, BUFFER_SIZE);
                            if ( byte_count > 0 )
                            {
                                ostream.write(temp_buffer, 0, byte_count);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("TrueSkate", String.valueOf(e.getMessage()));
                        // The export did not happen: report it as the picker's cancel.
                        VelviviaLib.CancelFilePicker();
                    }
                } break;

                // Any code other than CREATE_FILE, which given the dispatch means PICK_FILE, is
                // treated as a finished pick.
                default:
                {
                    // Take persistable Uri Permission.
                    context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The string handed over can be passed back to cacheFile and
                    // getFilenameForUri, which both parse it with Uri.parse; the persisted read
                    // grant lets them open the URI after this result.
                    content_url_string = uri.toString();

                    VelviviaLib.FilePicked(content_url_string);
                } break;
            }
        }
        else
        {
            VelviviaLib.CancelFilePicker();
        }
    }
}
