/*
 * A subclass of OSXDDARenderer with no added members or overrides.
 */
package apple.awt;

public class OSXhwaccelRenderer extends OSXDDARenderer
{
}
