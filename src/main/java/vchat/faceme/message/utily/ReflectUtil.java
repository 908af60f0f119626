package vchat.faceme.message.utily;

import java.lang.reflect.Method;

/**
 * Finds methods that a class or one of its superclasses declares, hidden ones included.
 */
public class ReflectUtil {

    /**
     * The method without parameters of that name, from the object's class upwards.
     *
     * @throws NoSuchMethodException when no class in the hierarchy declares it
     */
    public static Method findMethod(Object target, String name) throws NoSuchMethodException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return type.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                // declared higher up, if anywhere
            }
        }
        throw new NoSuchMethodException(name);
    }
}
