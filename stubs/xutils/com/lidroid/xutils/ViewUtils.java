// Stand-in for xUtils 2 (no registry serves it): sets an activity's @ContentView and fills @ViewInject fields.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        ContentView content = activity.getClass().getAnnotation(ContentView.class);
        if (content != null) {
            activity.setContentView(content.value());
        }
        fill(activity, new Finder() {
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View root) {
        fill(handler, new Finder() {
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static void fill(Object target, Finder finder) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(Modifier.isStatic(field.getModifiers()) ? null : target, finder.find(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
