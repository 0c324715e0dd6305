/*
 * Lets a subclass run a nested event loop on the dispatch thread that keeps pumping until its
 * evaluate() returns true.
 */
package apple.awt;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class EventDispatchAccess {
    static Class objectClass;
    /**
     * Filled lazily the first time a failure is handed on, then reused.
     */
    static Class throwableClass;

    /**
     * Reflectively runs EventDispatchThread.pumpEvents on the current thread, with a Conditional
     * that keeps it pumping until this object's evaluate() holds. The current thread must
     * therefore be the event dispatch thread.
     */
    public void pumpEventsAndWait() {
        Thread thread = Thread.currentThread();
        Class dispatchThreadClass = null;

        try {
            dispatchThreadClass = Class.forName("java.awt.EventDispatchThread");
            Class conditionalClass = classForName("java.awt.Conditional");
            // pumpEvents and processException are not public, so they are looked up with
            // getDeclaredMethod and made accessible before being invoked.
            Method pumpMethod = dispatchThreadClass.getDeclaredMethod("pumpEvents", new Class[]{conditionalClass});
            pumpMethod.setAccessible(true);
            // The proxy answers every Conditional call with the negation of evaluate().
            pumpMethod.invoke(thread, new Object[]{Proxy.newProxyInstance(null, new Class[]{conditionalClass}, (proxy, method, args) -> Boolean.valueOf(!evaluate()))});
        } catch (Exception e) {
            // Passes the failure to the dispatch thread's own exception handler; if that fails
            // too, both exceptions are printed.
            try {
                Method processMethod = dispatchThreadClass.getDeclaredMethod("processException", new Class[]{throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable"))});
                processMethod.setAccessible(true);
                processMethod.invoke(thread, new Object[]{e});
            } catch (Exception handlerException) {
                System.err.println(this.getClass().toString() + " exception thrown: " + handlerException + " while handling: " + e);
                e.printStackTrace();
            }
        }

    }

    public abstract boolean evaluate();

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
