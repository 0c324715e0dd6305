package apple.awt;

import java.lang.reflect.Method;

public abstract class EventDispatchAccess {
    static Class objectClass;
    static Class throwableClass;

    /**
     * Reflectively runs EventDispatchThread.extPumpEvents on the current thread, passing this
     * object as the condition. The current thread must therefore be the event dispatch thread.
     */
    public void pumpEventsAndWait() {
        Thread thread = Thread.currentThread();
        Class dispatchThreadClass = null;

        try {
            dispatchThreadClass = Class.forName("java.awt.EventDispatchThread");
            // Class objects are looked up lazily and cached in the static fields.
            Method pumpMethod = dispatchThreadClass.getDeclaredMethod("extPumpEvents", new Class[]{objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))});
            pumpMethod.setAccessible(true);
            pumpMethod.invoke(thread, new Object[]{this});
        } catch (Exception e) {
            // Failures are passed to the thread's processException. If that also fails, including
            // when the class lookup itself failed, both are only printed.
            try {
                Method processMethod = dispatchThreadClass.getDeclaredMethod("processException", new Class[]{throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable")), Boolean.TYPE});
                processMethod.setAccessible(true);
                processMethod.invoke(thread, new Object[]{e, new Boolean(false)});
            } catch (Exception handlerException) {
                System.err.println(this.getClass().toString() + " exception thrown: " + handlerException + " while handling: " + e);
                e.printStackTrace();
            }
        }

    }

    public abstract boolean evaluate();

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
