/*
 * Stand-in for the runtime's sun.awt.FontProperties, absent from JDK 17: the type a graphics
 * environment's font properties have.
 */
package sun.awt;

public class FontProperties {
}
