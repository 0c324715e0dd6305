package apple.awt;

import sun.awt.FontProperties;

/**
 * Font properties of the Cocoa graphics environment; Cocoa names its fonts itself, so it adds
 * nothing.
 */
public class CFontProperties extends FontProperties {
}
