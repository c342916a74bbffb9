/*
 * A single shared instance parses an update reply with a pull parser. It keeps the trimmed text of
 * the AppName, AppVersion and RtnMessage elements for the getters and writes UpdateDate text
 * straight into the static Parameter.updateDate. Call getVersionInfo before the getters; each call
 * clears the three fields first, so they reflect only the latest reply.
 */
package com.calrolix.android.vetdrug.util;

import android.util.Xml;

import com.calrolix.android.vetdrug.base.Parameter;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the update service's reply: the app name, the newest version code, the release note and
 * the release date (kept in Parameter.updateDate).
 */
public class VersionUpDate {
    private static final VersionUpDate instance = new VersionUpDate();
    private String appName;
    private String appVersion;
    private String rtnMessage;

    public static VersionUpDate getInstance() {
        return instance;
    }

    public void getVersionInfo(String xml) {
        // Clearing first means a null or unparsable reply leaves the getters returning null rather
        // than stale values; Parameter.updateDate is not cleared, so it keeps an older date when
        // the reply has none.
        appName = null;
        appVersion = null;
        rtnMessage = null;
        if (xml == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // tag names the element currently open. Resetting it on every end tag means text
            // between elements, such as whitespace after a closing tag, is ignored.
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    // Text is trimmed, and an element that appears again later overwrites the
                    // earlier value.
                    String text = parser.getText().trim();
                    if ("AppName".equals(tag)) {
                        appName = text;
                    } else if ("AppVersion".equals(tag)) {
                        appVersion = text;
                    } else if ("RtnMessage".equals(tag)) {
                        rtnMessage = text;
                    } else if ("UpdateDate".equals(tag)) {
                        Parameter.updateDate = text;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only printed; values read before the failure are kept.
            e.printStackTrace();
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getRtnMessage() {
        return rtnMessage;
    }
}
