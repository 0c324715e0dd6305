package apple.awt;

/**
 * Declares no members.
 */
class OSXVolatileImage$1
{
}
