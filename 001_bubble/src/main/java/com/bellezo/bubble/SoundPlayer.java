/*
 * Plays short tone sequences through the Nokia Sound API from one shared instance. The constructor
 * builds and initializes one Sound per static byte array, filling a table indexed 0 to
 * SOUND_COUNT-1. playSound restarts the requested sound and records it as current. stopSound stops
 * that recorded sound while it is still playing. Outside code reaches the object through
 * getInstance, which creates it on first call.
 */
package com.bellezo.bubble;

import com.nokia.mid.sound.Sound;

public class SoundPlayer 
{
    /**
     * Stays null until the first getInstance call creates the player.
     */
    private static SoundPlayer instance = null;
    /**
     * Length of the sounds table and the exclusive upper bound checked by playSound, so valid
     * indexes run from 0 to 10.
     */
    public static final int SOUND_COUNT = 11;
    
    /**
     * Creates the player lazily, so the Sound objects are built only when sound is first needed.
     */
    public static SoundPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new SoundPlayer();
        }
        return instance;
    }  
    

    /**
     * Each slot is constructed and then init'ed with the same tone data, with slot i taking
     * soundDatai.
     */
    private SoundPlayer()
    {
        sounds[0] = new Sound(soundData0, Sound.FORMAT_TONE);
        sounds[0].init(soundData0, Sound.FORMAT_TONE);
        sounds[1] = new Sound(soundData1, Sound.FORMAT_TONE);
        sounds[1].init(soundData1, Sound.FORMAT_TONE);
        sounds[2] = new Sound(soundData2, Sound.FORMAT_TONE);
        sounds[2].init(soundData2, Sound.FORMAT_TONE);
        sounds[3] = new Sound(soundData3, Sound.FORMAT_TONE);
        sounds[3].init(soundData3, Sound.FORMAT_TONE);
        sounds[4] = new Sound(soundData4, Sound.FORMAT_TONE);
        sounds[4].init(soundData4, Sound.FORMAT_TONE);
        sounds[5] = new Sound(soundData5, Sound.FORMAT_TONE);
        sounds[5].init(soundData5, Sound.FORMAT_TONE);
        sounds[6] = new Sound(soundData6, Sound.FORMAT_TONE);
        sounds[6].init(soundData6, Sound.FORMAT_TONE);
        sounds[7] = new Sound(soundData7, Sound.FORMAT_TONE);
        sounds[7].init(soundData7, Sound.FORMAT_TONE);
        sounds[8] = new Sound(soundData8, Sound.FORMAT_TONE);
        sounds[8].init(soundData8, Sound.FORMAT_TONE);
        sounds[9] = new Sound(soundData9, Sound.FORMAT_TONE);
        sounds[9].init(soundData9, Sound.FORMAT_TONE);
        sounds[10] = new Sound(soundData10, Sound.FORMAT_TONE);
        sounds[10].init(soundData10, Sound.FORMAT_TONE);
    }
    
    /**
     * The loop value passes straight to Sound.play. Out-of-range indexes such as -1 or 11 return
     * silently. Exceptions from the Sound calls are printed and swallowed, so if play fails,
     * currentSound keeps its previous value.
     */
    public synchronized void playSound(int sound, int loop)
    {
        if(sound < 0 || sound >= SOUND_COUNT)
            return;
        try
        {
            // Stopping first makes a repeated request restart the sound from its beginning.
            if(sounds[sound].getState() == Sound.SOUND_PLAYING)
                sounds[sound].stop();
            sounds[sound].play(loop);
			currentSound = sound;
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }
	
	/**
	 * Does nothing before any successful playSound, while currentSound is -1, or once that sound
	 * has finished. It stops only the most recently started sound.
	 */
	public void stopSound()
    {
		if(currentSound < 0) return;
		if(sounds[currentSound].getState() != Sound.SOUND_PLAYING) return;
        sounds[currentSound].stop();
    }
    
    /**
     * Field initializers run before the constructor body, so this array exists when the
     * constructor fills it.
     */
    private final Sound sounds[] = new Sound[SOUND_COUNT];
	/**
	 * Index of the most recently started sound, or -1 before any has started.
	 */
	private int currentSound = -1;
    
    // Nokia tone-format sound data
	private static final byte soundData0[] = new byte[] {2, 74, 58, 
    105, -116, -23, 113, -31, -31, 113, -47, -107, -51, -48, 4, 0, 12, -39, 116, 26, -126, 74, -64,
    0}
	;
    private static final byte soundData1[] = new byte[] {2, 74, 58,
    81, -47, -107, -51, -48, 4, 0, 36, -39, 36, -104, -126, -118, -63, 38, 
    32, -94, -48, 73, -120, 40, -100, 18, 98, 10, 43, 0, 0}
	;
    private static final byte soundData2[] = new byte[] {2, 74, 58,
    64, 4, 0, 15, 20, -53, -27, 104, 66, -124, 104, 66, -128, 0}
	;
    private static final byte soundData3[] = new byte[] {2, 74, 58, 
    64, 4, 0, 19, 20, -59, 21, -95, -54, 21, -95, 106, 16, 73, 10, 0, 0}
	;
    private static final byte soundData4[] = new byte[] {2, 74, 58, 
    64, 4, 0, 15, 20, -59, 26, -95, 10, 19, -95, 10, 0, 0}
	;
    private static final byte soundData5[] = new byte[] {2, 74, 58, 
    80, -64, -64, -59, -120, 4, 0, 15, 36, -53, -58, -39, 101, 6, -40, 0}
	;
    private static final byte soundData6[] = new byte[] {2, 74, 58, 
    76, -64, -64, -48, 4, 0, 33, 28, -53, -120, 48, -62,
    12, -76, 93, -124, 25, 96, -85, 8, 48, -93, 8, 50, -79, 50, 0, 0}
	;
    private static final byte soundData7[] = new byte[] {2, 74, 58, 
    113, 5, -47, 13, -123, -71, -67, -71, 77, -95, -67, 
    -48, -60, 4, 0, 17, 46, -53, -58, -88, -125, 84, 73, -88, 0, 0}
	;
    private static final byte soundData8[] = new byte[] {2, 74, 58, 
    101, -95, -91, -48, -52, -96, -56, -56, -64, -92, 4, 
    0, 24, -39, 36, -111, -127, 88, 24, -127, -88, 28, -126, -120, -63, 36, 96, 0}
	;
    private static final byte soundData9[] = new byte[] {2, 74, 58, 
    121, 5, -47, 49, -107, -39, -107, -79, 13, -67, -75, -63, 
    -79, -107, -48, 4, 0, 111, 40, -53, -58, -104, 65, -122, -104, -94, 76, 42, -60}
	;
    /**
     * This array fills the last slot. Adding a sound means adding an array, a constructor pair and
     * a larger SOUND_COUNT.
     */
    private static final byte soundData10[] = new byte[] {2, 74, 58, 
    105, 5, -47, 49, 
    -123, -71, -111, -91, -71, -100, -60, 4, 0, 25, 52, -53, -58, 40, 94, -123, -88, 86, -123, 
    40, 70, -124, 33, 92, -118, 64, 0}
	;
    
    private int pendingSound = -1;
}
