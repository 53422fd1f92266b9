/*
 * Checks the engine's Soundpool wrapper against a SoundPool shadow that hands out stream IDs and
 * records stops. loadSound fills numbered sound slots, and playSound, stopSound and unloadSound
 * take a slot number. The tests read the wrapper's static sp pool through the shadow to see which
 * sounds were played and which streams were stopped.
 */
package com.velvivia.soundpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.velvivia.GameTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * StreamingSoundPool stands in for every SoundPool that these tests create.
 */
@Config(shadows = SoundpoolTest.StreamingSoundPool.class)
public class SoundpoolTest extends GameTest
{
    private static final String SPLASH = "sounds/splash.wav";

    /** Hands out a new stream ID for each play, as SoundPool does, and keeps the streams stopped. */
    @Implements(SoundPool.class)
    public static class StreamingSoundPool extends ShadowSoundPool
    {
        /**
         * Starts at 0, so the first play returns stream 1 and each later play returns the next
         * number.
         */
        int lastStream;
        /**
         * Stream IDs passed to stop, in call order.
         */
        final List<Integer> stopped = new ArrayList<>();

        @Implementation
        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
        {
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
            return ++lastStream;
        }

        @Implementation
        protected void stop(int streamID)
        {
            stopped.add(streamID);
        }
    }

    @Test
    public void soundPoolHandsOutSlotsAndPlaysThem()
    {
        Soundpool sounds = new Soundpool();
        sounds.destroySoundPool();
        // Before a pool exists, loading returns -1.
        assertEquals(-1, sounds.loadSound(SPLASH));

        sounds.createSoundPool();
        assertEquals(0, sounds.loadSound(SPLASH));
        assertEquals(1, sounds.loadSound(SPLASH));
        assertEquals(2, sounds.loadSound(SPLASH));
        // A missing file gives -1 and takes no slot; after slot 1 is unloaded, the next load
        // reuses it.
        assertEquals(-1, sounds.loadSound("sounds/missing.wav"));
        sounds.unloadSound(1);
        assertEquals(1, sounds.loadSound(SPLASH));

        // Volume 1.0 reaches the pool as 0.99. Slot 5 is empty, so its play returns 0 and adds no
        // playback, leaving one in total.
        assertEquals(2, sounds.playSound(2, 1.0f));
        assertEquals(0, sounds.playSound(5, 0.5f));
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(Soundpool.sp), "playedSounds");
        assertEquals(1, played.size());
        assertEquals(0.99f, played.get(0).leftVolume, 0.0001f);
        sounds.unloadSound(2);
        assertEquals(0, sounds.playSound(2, 0.5f));

        // Slots 0 and 1 are still held, so loads fill slots 2 to 31 and the next load gets -1: the
        // pool has 32 slots.
        for (int slot = 2; slot < 32; slot++)
            assertEquals(slot, sounds.loadSound(SPLASH));
        assertEquals(-1, sounds.loadSound(SPLASH));
        sounds.destroySoundPool();
    }

    @Test
    public void stoppingASoundStopsItsOwnStream()
    {
        Soundpool sounds = new Soundpool();
        sounds.createSoundPool();
        sounds.loadSound(SPLASH);
        sounds.loadSound(SPLASH);
        sounds.playSound(1, 0.5f);
        sounds.playSound(0, 0.5f);
        // Slot 1 played first and got stream 1, and slot 0 got stream 2. Stopping slot 0 stops
        // stream 2 and unloading slot 1 stops stream 1, giving [2, 1].
        StreamingSoundPool pool = (StreamingSoundPool) shadowOf(Soundpool.sp);
        sounds.stopSound(0);
        sounds.unloadSound(1);
        assertEquals(java.util.Arrays.asList(2, 1), pool.stopped);
        sounds.destroySoundPool();
    }
}
