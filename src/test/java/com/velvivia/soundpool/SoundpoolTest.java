package com.velvivia.soundpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.velvivia.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SoundpoolTest extends GameTest
{
    private static final String SPLASH = "sounds/splash.wav";

    @Test
    public void soundPoolHandsOutSlotsAndPlaysThem()
    {
        Soundpool sounds = new Soundpool();
        sounds.destroySoundPool();
        assertEquals(-1, sounds.loadSound(SPLASH));

        sounds.createSoundPool();
        assertEquals(0, sounds.loadSound(SPLASH));
        assertEquals(1, sounds.loadSound(SPLASH));
        assertEquals(2, sounds.loadSound(SPLASH));
        assertEquals(-1, sounds.loadSound("sounds/missing.wav"));
        sounds.unloadSound(1);
        assertEquals(1, sounds.loadSound(SPLASH));

        assertEquals(2, sounds.playSound(2, 1.0f));
        assertEquals(0, sounds.playSound(5, 0.5f));
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(Soundpool.sp), "playedSounds");
        assertEquals(1, played.size());
        assertEquals(0.99f, played.get(0).leftVolume, 0.0001f);
        sounds.stopSound(2);
        sounds.unloadSound(2);
        assertEquals(0, sounds.playSound(2, 0.5f));

        for (int slot = 2; slot < 32; slot++)
            assertEquals(slot, sounds.loadSound(SPLASH));
        assertEquals(-1, sounds.loadSound(SPLASH));
        sounds.destroySoundPool();
    }
}
