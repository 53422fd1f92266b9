package com.velvivia.soundpool;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velvivia.game.Interface;

import java.io.IOException;

/**
 * Holds one static SoundPool for the whole process. Sounds maps each handle returned by loadSound
 * to a SoundPool sample ID, and -1 marks a free slot. Streams keeps each slot's last stream ID.
 */
public class Soundpool
{
    /**
     * Hard cap on handles. Once all 32 slots below SoundIndex are taken, loadSound returns -1.
     */
    final int MAX_SOUNDS = 32;

    static SoundPool sp = null;
    static AssetManager aMan = null;
    static int Sounds[] = null;
    static int Streams[] = null;
    /**
     * One past the highest slot handed out. Slots below it can be free (-1) and are reused first.
     */
    static int SoundIndex;

    // Initialise
    public void createSoundPool()
    {
        // Create the soundpool
        sp = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        // The Interface context must be an Activity, or this cast throws.
        aMan = ((Activity) Interface.getContext()).getAssets();
        // Block for sounds
        Sounds = new int[MAX_SOUNDS];
        Streams = new int[MAX_SOUNDS];
        // Erase sound entries
        for (int i = 0; i < MAX_SOUNDS; i++)
        {
            Sounds[i] = -1;
        }
        SoundIndex = 0;
    }

    /**
     * Leaves Sounds and aMan in place. With sp null, load, play, stop and unload all return early
     * until createSoundPool runs again.
     */
    public void destroySoundPool()
    {
        // Stop all sounds
        pauseSound();
        // SoundPool is already setup
        if (sp != null)
        {
            // Destroy the sound pool
            sp.release();
            sp = null;
        }
    }

    /**
     * Returns a slot index, not the SoundPool sample ID. Returns -1 when there is no pool, no free
     * slot, or the asset can't be opened.
     */
    public int loadSound(String FileName)
    {
        // If SoundPool is not setup
        if (sp == null)
        {
            return -1;
        }

        // Takes the lowest free slot below SoundIndex, else SoundIndex itself. Example: slots 0..3
        // loaded and slot 1 unloaded, so the next load gets 1 and SoundIndex stays 4.
        int index = 0;
        try
        {
            // Set the index
            index = SoundIndex;
            // Find an index
            for (int i = 0; i < SoundIndex; i++)
            {
                // If a new index has been detected
                if (Sounds[i] == -1)
                {
                    // Set the index
                    index = i;
                    // Exit the loop
                    break;
                }
            }
            // If a new sound entry was not found
            if (index >= MAX_SOUNDS)
            {
                // Reached only when no slot below SoundIndex is free and SoundIndex is 32.
                return -1;
            }
            // Set the sound to be loaded
            Sounds[index] = 1;
            // Load the sound and get the actual index
            AssetFileDescriptor descriptor = aMan.openFd(FileName);
            Sounds[index] = sp.load(descriptor, 1);
            descriptor.close();
            // If a new index was used
            if (index == SoundIndex)
            {
                // Increment the SoundIndex
                SoundIndex++;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Free the slot again
            Sounds[index] = -1;
            return -1;
        }
        // Return the index
        return index;
    }

    /**
     * index must be 0..31 and createSoundPool must have run, because Sounds is indexed directly.
     */
    public void unloadSound(int index)
    {
        // Stop the sound from playing
        stopSound(index);
        // Get the actual index
        int indexSound = Sounds[index];
        // If the sound has not been loaded
        if (indexSound == -1)
            return;
        // If the SoundPool has not been setup
        if (sp == null)
        {
            // Without a pool the slot keeps its sample ID and stays occupied.
            return;
        }
        // Unload the sound using the soundpool
        sp.unload(indexSound);
        // Set the actual index to -1 to show its been removed
        Sounds[index] = -1;
        // If the top of the sounds block was reached
        if (index == SoundIndex - 1)
        {
            // decrement back
            SoundIndex--;
        }
    }

    /**
     * Returns the slot when play is issued, otherwise 0, so slot 0 returns 0 either way. Exactly
     * 1.0 is lowered to 0.99. The same volume goes to both channels, with priority 1, no loop and
     * rate 1.
     */
    public int playSound(int index, float fVolume)
    {
        // Get the actual index
        int indexSound = Sounds[index];
        // If the sound has not been loaded
        if (indexSound == -1)
        {
            return 0;
        }
        // If the SoundPool has not been setup
        if (sp == null)
        {
            return 0;
        }

        // Check for max volume
        if (fVolume == 1.0f)
        {
            // Play slightly below full volume
            fVolume = 0.99f;
        }

        // Play the sound
        Streams[index] = sp.play(indexSound, fVolume, fVolume, 1, 0, 1);
        return index;
    }

    public void stopSound(int index)
    {
        // Get the actual index
        int indexSound = Sounds[index];
        // If the sound has not been loaded
        if (indexSound == -1)
            return;
        // If the SoundPool has not been setup
        if (sp == null)
            return;
        // Stop the sound
        sp.stop(Streams[index]);
    }

    /**
     * Static, and acts on every stream. Does nothing before the pool exists.
     */
    public static void resumeSound()
    {
        if (sp != null)
            sp.autoResume(); // All sounds.
    }

    public static void pauseSound()
    {
        if (sp != null)
            sp.autoPause(); // All sounds.
    }
}
