package com.pelvinex.mobileEnablement.displayCard.reflect;

import java.util.HashMap;
import java.util.Map;

// Loader through which the hidden-string code reaches its helper classes by number, with the caches of
// the methods it found. Those classes and strings are left encoded on purpose: this build holds no
// decoder, so every lookup fails and the caches stay empty.
public class ReflectionCache
{
    public static final Map<Integer, Object> methodCache = new HashMap<>();
    public static final Map<Integer, Object> cache = new HashMap<>();
    public static final Map<Integer, Object> methods = new HashMap<>();

    public static Object loadClass(int id, char key, int length)
    {
        throw new IllegalStateException("hidden class " + id + " is not part of this build");
    }

    public static Object resolveClass(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }

    public static Object findClass(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }

    public static Object classFor(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }

    public static Object getClass(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }

    public static Object getClassFromCache(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }

    public static Object resolve(int id, char key, int length)
    {
        return loadClass(id, key, length);
    }
}
