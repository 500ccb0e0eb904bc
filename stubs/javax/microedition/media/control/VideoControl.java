/* Stand-in for the MMAPI (JSR-135) VideoControl, which MicroEmulator 2.0.4 lacks: no host player returns one. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
