// Stand-in for the Siemens API class of the same name: this phone has no light to switch, so it
// prints what the light would do.
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
        System.out.println("Siemens light on");
    }

    public static void setLightOff() {
        System.out.println("Siemens light off");
    }
}
