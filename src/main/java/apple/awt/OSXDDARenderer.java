/*
 * A subclass of CRenderer that adds no members of its own.
 */
package apple.awt;

public class OSXDDARenderer extends CRenderer
{
}
