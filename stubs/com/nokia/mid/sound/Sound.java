package com.nokia.mid.sound;

/**
 * Stand-in for the handset's Nokia UI API tone generator (a device): it keeps the tone it was
 * given and whether it is playing.
 */
public class Sound {

    public int frequency;
    public long duration;
    public boolean playing;

    public Sound(int frequency, long duration) {
        this.frequency = frequency;
        this.duration = duration;
    }

    public void play(int loop) {
        // Only sets the flag; no tone plays and loop is ignored.
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
