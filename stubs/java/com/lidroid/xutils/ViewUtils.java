// Stand-in for xUtils 2.x ViewUtils: fills @ViewInject fields and wires @OnClick methods of a handler from a view tree.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Only the handler's own declared fields and methods are scanned, not those of its superclasses.
 * A field is set only when its view is found; wiring problems are logged, never thrown.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * Injects the activity's own fields and click methods from its content view.
     */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Injects the handler's fields and click methods from the views found under root.
     */
    public static void inject(Object handler, View root) {
        if (handler == null || root == null) {
            Log.e(TAG, "inject: handler or root is null");
            return;
        }
        Class<?> handlerType = handler.getClass();
        injectFields(handler, handlerType, root);
        injectClickMethods(handler, handlerType, root);
    }

    private static void injectFields(Object handler, Class<?> handlerType, View root) {
        for (Field field : handlerType.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            try {
                View view = root.findViewById(viewInject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(handler, view);
                }
            } catch (Throwable e) {
                Log.e(TAG, "inject field " + field.getName() + " failed", e);
            }
        }
    }

    private static void injectClickMethods(final Object handler, Class<?> handlerType, View root) {
        for (final Method method : handlerType.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            try {
                method.setAccessible(true);
            } catch (Throwable e) {
                Log.e(TAG, "inject method " + method.getName() + " failed", e);
                continue;
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeClickMethod(handler, method, v);
                }
            };
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Wiring errors are logged. An exception thrown by the handler's own method is rethrown, as it
     * would be from a listener set by hand.
     */
    private static void invokeClickMethod(Object handler, Method method, View v) {
        try {
            method.invoke(handler, v);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (Throwable e) {
            Log.e(TAG, "invoke " + method.getName() + " failed", e);
        }
    }
}
