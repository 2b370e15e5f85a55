package se.pelrabex.mt.ui.laf;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon painted from the image at the URL.
 */
public class HiDpiIcon extends ImageIcon {

    /**
     * The constructor only loads the image at the URL.
     */
    public HiDpiIcon(URL url) {
        super(url);
    }
}
