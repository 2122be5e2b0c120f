/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served here).
 * There is no config server: the values are the in-app defaults only. setDefaultsAsync(xmlResId)
 * reads the defaults XML (<defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>)
 * through the application's Resources. Since getInstance() takes no Context, the application is
 * taken from android.app.ActivityThread.currentApplication() (a hidden framework method, reached
 * by reflection; it exists on devices and under Robolectric). fetch() and activate() complete
 * at once, successfully, bringing nothing new. The returned Tasks are real play-services-tasks
 * Tasks, so listeners run on the main thread as with the real client.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Nothing to configure without a server. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of the given XML resource; a read failure fails the Task. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Map<String, String> read = new HashMap<String, String>();
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            try {
                String key = null;
                String value = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                        key = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                        value = parser.nextText();
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                        read.put(key, value);
                        key = null;
                        value = null;
                    }
                }
            } finally {
                parser.close();
            }
            defaults.clear();
            defaults.putAll(read);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** There is no server: the fetch succeeds at once and brings nothing. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing new is activated (result false). */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** The default for key read as a boolean ("true", any case); false when there is none. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(defaults.get(key));
    }
}
