/*
 * Stand-in for the runtime's sun.awt.font.NativeFontWrapper, absent from JDK 17: the platform font
 * path comes from JDK 17's own font manager.
 */
package sun.awt.font;

import sun.font.SunFontManager;

public class NativeFontWrapper {

    public static String getFontPath(boolean noType1Fonts) {
        return SunFontManager.getInstance().getPlatformFontPath(noType1Fonts);
    }
}
