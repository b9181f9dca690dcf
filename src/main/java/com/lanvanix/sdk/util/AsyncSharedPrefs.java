/*
 * Returns a dynamic proxy for SharedPreferences that forwards every call to the real object and,
 * for edit(), hands back a proxied Editor. That Editor turns commit() into apply() and returns
 * true before the write finishes, so callers never see a false from a failed write.
 */
package com.lanvanix.sdk.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps SharedPreferences so that the editor's commit() writes in the background (apply()) and
 * returns true at once.
 */
public class AsyncSharedPrefs {

    public static SharedPreferences async(final SharedPreferences prefs) {
        return (SharedPreferences) wrap(SharedPreferences.class, prefs, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object result = call(prefs, method, args);
                return "edit".equals(method.getName())
                        ? wrapEditor((SharedPreferences.Editor) result) : result;
            }
        });
    }

    private static SharedPreferences.Editor wrapEditor(final SharedPreferences.Editor editor) {
        return (SharedPreferences.Editor) wrap(SharedPreferences.Editor.class, editor, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("commit".equals(method.getName())) {
                    editor.apply();
                    return true;
                }
                Object result = call(editor, method, args);
                // Editor setters return the editor itself. Returning the proxy instead keeps
                // chained calls such as putString(...).commit() on the wrapper, which would
                // otherwise reach the real, synchronous commit.
                return result == editor ? proxy : result;
            }
        });
    }

    private static Object wrap(Class<?> type, Object target, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the exception the target threw rather than the reflection wrapper, so
            // callers see the same exceptions as they would without the proxy.
            throw e.getCause();
        }
    }
}
