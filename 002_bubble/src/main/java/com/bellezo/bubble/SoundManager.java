/*
 * Holds every tone clip the game plays as Nokia Sound objects, built once when the single instance
 * is first requested. Callers choose a clip by index through playSound, which does nothing when
 * the index is out of range or the public enabled flag is false. The menu toggles that flag
 * directly. The last clip started is remembered so that stopSound can halt it.
 */
package com.bellezo.bubble;

import com.nokia.mid.sound.Sound;

public class SoundManager
{
 private static SoundManager instance = null;
 
 public static SoundManager getInstance()
 {
  if(instance == null)
  {
   instance = new SoundManager();
  }
  
  return instance;
 }
 
 /**
  * Valid clip indexes are 0 to 10, one per clipData array.
  */
 public static final int SOUND_COUNT = 11;
 private final Sound[] sounds = new Sound[SOUND_COUNT];
 
 /**
  * Index of the last clip whose play call returned normally; it stays -1 until then, which makes
  * stopSound return at once.
  */
 private int currentSound = -1;
 /**
  * Checked on each playSound call, so turning it off silences later calls but does not stop a clip
  * that is already playing.
  */
 public boolean enabled = true;
 
 /**
  * Tone-format clip bytes, matched by index to the sounds array.
  */
 private static final byte[] clipData0 = {2, 74, 58, 105, -116, -23, 113, -31, -31, 113, -47, -107, -51, -48, 4, 0, 12, -39, 116, 26, -126, 74, -64, 0};
 private static final byte[] clipData1 = {2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 36, -39, 36, -104, -126, -118, -63, 38, 32, -94, -48, 73, -120, 40, -100, 18, 98, 10, 43, 0, 0};
 private static final byte[] clipData2 = {2, 74, 58, 64, 4, 0, 15, 20, -53, -27, 104, 66, -124, 104, 66, -128, 0};
 private static final byte[] clipData3 = {2, 74, 58, 64, 4, 0, 19, 20, -59, 21, -95, -54, 21, -95, 106, 16, 73, 10, 0, 0};
 private static final byte[] clipData4 = {2, 74, 58, 64, 4, 0, 15, 20, -59, 26, -95, 10, 19, -95, 10, 0, 0};
 private static final byte[] clipData5 = {2, 74, 58, 80, -64, -64, -59, -120, 4, 0, 15, 36, -53, -58, -39, 101, 6, -40, 0};
 private static final byte[] clipData6 = {2, 74, 58, 76, -64, -64, -48, 4, 0, 33, 28, -53, -120, 48, -62, 12, -76, 93, -124, 25, 96, -85, 8, 48, -93, 8, 50, -79, 50, 0, 0};
 private static final byte[] clipData7 = {2, 74, 58, 113, 5, -47, 13, -123, -71, -67, -71, 77, -95, -67, -48, -60, 4, 0, 17, 46, -53, -58, -88, -125, 84, 73, -88, 0, 0};
 private static final byte[] clipData8 = {2, 74, 58, 101, -95, -91, -48, -52, -96, -56, -56, -64, -92, 4, 0, 24, -39, 36, -111, -127, 88, 24, -127, -88, 28, -126, -120, -63, 36, 96, 0};
 private static final byte[] clipData9 = {2, 74, 58, 121, 5, -47, 49, -107, -39, -107, -79, 13, -67, -75, -63, -79, -107, -48, 4, 0, 111, 40, -53, -58, -104, 65, -122, -104, -94, 76, 42, -60};
 private static final byte[] clipData10 = {2, 74, 58, 105, 5, -47, 49, -123, -71, -111, -91, -71, -100, -60, 4, 0, 25, 52, -53, -58, 40, 94, -123, -88, 86, -123, 40, 70, -124, 33, 92, -118, 64, 0};
 
 /**
  * Each Sound is created and then initialised with the same bytes; slot n gets clipDataN, which is
  * the index playSound refers to.
  */
 private SoundManager()
 {
  sounds[0] = new Sound(clipData0, Sound.FORMAT_TONE);
  sounds[0].init(clipData0, Sound.FORMAT_TONE);
  
  sounds[1] = new Sound(clipData1, Sound.FORMAT_TONE);
  sounds[1].init(clipData1, Sound.FORMAT_TONE);
  
  sounds[2] = new Sound(clipData2, Sound.FORMAT_TONE);
  sounds[2].init(clipData2, Sound.FORMAT_TONE);
  
  sounds[3] = new Sound(clipData3, Sound.FORMAT_TONE);
  sounds[3].init(clipData3, Sound.FORMAT_TONE);
  
  sounds[4] = new Sound(clipData4, Sound.FORMAT_TONE);
  sounds[4].init(clipData4, Sound.FORMAT_TONE);
  
  sounds[5] = new Sound(clipData5, Sound.FORMAT_TONE);
  sounds[5].init(clipData5, Sound.FORMAT_TONE);
  
  sounds[6] = new Sound(clipData6, Sound.FORMAT_TONE);
  sounds[6].init(clipData6, Sound.FORMAT_TONE);
  
  sounds[7] = new Sound(clipData7, Sound.FORMAT_TONE);
  sounds[7].init(clipData7, Sound.FORMAT_TONE);
  
  sounds[8] = new Sound(clipData8, Sound.FORMAT_TONE);
  sounds[8].init(clipData8, Sound.FORMAT_TONE);
  
  sounds[9] = new Sound(clipData9, Sound.FORMAT_TONE);
  sounds[9].init(clipData9, Sound.FORMAT_TONE);
  
  sounds[10] = new Sound(clipData10, Sound.FORMAT_TONE);
  sounds[10].init(clipData10, Sound.FORMAT_TONE);
 }
 
 public synchronized void playSound(int sound, int repeat)
 {
  // The range is checked before the enabled flag, so a bad index returns quietly whether sound is
  // on or off.
  if(sound < 0 || sound >= SOUND_COUNT)
  {
   return;
  }
  
  try
  {
   if(enabled == false)
   {
    return;
   }
   
   // A clip that is already playing is stopped first, so a repeated request restarts it.
   if(sounds[sound].getState() == Sound.SOUND_PLAYING)
   {
    sounds[sound].stop();
   }
   
   // repeat is passed straight to Sound.play; if an exception is thrown, currentSound is left
   // unchanged and the error is printed.
   sounds[sound].play(repeat);
   currentSound = sound;
  }
  catch(Exception pe)
  {
   System.out.println(pe);
  }
 }
 
 public void stopSound()
 {
  if(currentSound < 0)
  {
   return;
  }
   
  // Only the most recently started clip is stopped; an earlier clip that is still playing keeps
  // going.
  if(sounds[currentSound].getState() != Sound.SOUND_PLAYING)
  {
   return;
  }
   
  sounds[currentSound].stop();
 }
 
 private int pendingSound = -1;
}
