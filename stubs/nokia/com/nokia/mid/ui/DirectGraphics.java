// Stand-in for the Nokia UI API interface of the same name; the game only checks that it exists.
package com.nokia.mid.ui;

/**
 * Declares no methods, unlike the Nokia interface.
 */
public interface DirectGraphics {
}
