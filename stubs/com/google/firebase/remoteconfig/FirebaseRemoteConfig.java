// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig):
// Firebase isn't served here and nothing is fetched, so values come from the in-app defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            FirebaseApp.getInstance();
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads an XML defaults map: {@code <defaultsMap><entry><key/><value/></entry></defaultsMap>}. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        defaults.clear();
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** 0 when the key has no value. */
    public long getLong(String key) {
        String value = defaults.get(key);
        // A value that is not a whole number throws NumberFormatException here; Firebase logs it
        // and returns 0.
        return value == null ? 0 : Long.parseLong(value);
    }

    /** false when the key has no value. */
    public boolean getBoolean(String key) {
        // Only "true", in any case, counts as true; Firebase also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(defaults.get(key));
    }
}
