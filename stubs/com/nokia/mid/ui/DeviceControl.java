package com.nokia.mid.ui;

/**
 * Stand-in for the handset's Nokia UI API backlight control (a device): it keeps the level that
 * each light was set to.
 */
public class DeviceControl {

    public static int[] lightLevels = new int[1];

    public static void setLights(int num, int level) {
        // Only records the level; unlike the device, no light changes.
        lightLevels[num] = level;
    }
}
