// Stand-in for the Nokia UI API class of the same name, which only Nokia phones supply: a Canvas
// that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
