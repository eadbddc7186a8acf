// Stand-in for the Siemens API class of the same name: the emulated screen does not scale images,
// so the plain MIDP loader already gives them unscaled.
package com.siemens.mp.ui;

import java.io.IOException;

public class Image {
    public static javax.microedition.lcdui.Image createImageWithoutScaling(String name)
            throws IOException {
        return javax.microedition.lcdui.Image.createImage(name);
    }
}
