package com.ll.fishreader.utils;

import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * The method of obj's class or of a superclass, made accessible.
     *
     * @throws NoSuchMethodException when no class in the chain declares it
     */
    public static Method getMethod(Object obj, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(obj.getClass().getName() + "." + name);
    }
}
