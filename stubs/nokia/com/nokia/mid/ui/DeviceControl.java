// Stand-in for the Nokia UI API class of the same name: this phone has no light to drive, so it
// prints what the light would do.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("Nokia light " + num + " set to " + level);
    }
}
