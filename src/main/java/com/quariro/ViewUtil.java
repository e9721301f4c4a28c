/*
 * Applies an activity's view annotations by reflection: the @ContentView layout is set first,
 * then, only for a PreferenceActivity, each field marked @PreferenceInject receives the Preference
 * found under its key.
 */
package com.quariro;

import android.app.Activity;
import android.preference.PreferenceActivity;

import com.quariro.view.annotation.ContentView;
import com.quariro.view.annotation.PreferenceInject;

import java.lang.reflect.Field;

/**
 * Reads the view annotations of an activity; it calls inject(this) in onCreate.
 */
public class ViewUtil {

    /**
     * Sets the @ContentView layout and, in a PreferenceActivity, each @PreferenceInject field to the
     * Preference of its key.
     */
    @SuppressWarnings("deprecation")
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        if (activity instanceof PreferenceActivity) {
            // Only fields declared on the activity's own class are scanned, not those of its
            // superclasses.
            for (Field field : activity.getClass().getDeclaredFields()) {
                PreferenceInject preferenceInject = field.getAnnotation(PreferenceInject.class);
                if (preferenceInject != null) {
                    try {
                        field.setAccessible(true);
                        // findPreference returns null for a key it does not find, so the field is
                        // then set to null; the preferences must already be loaded when inject
                        // runs.
                        field.set(activity, ((PreferenceActivity) activity).findPreference(preferenceInject.value()));
                    } catch (IllegalAccessException e) {
                        LogUtil.e(e.getMessage(), e);
                    }
                }
            }
        }
    }
}
