/*
 * Reads the service list from the searchlib_services XML resource and caches it in a static list
 * shared by all callers. loadServices walks the pull parser from start to end and builds one
 * Service for each service tag from that tag's attributes. Each Service exposes its values only
 * through getters. If parsing throws, the error is passed to Utils.e and the cache stays null.
 * Null is then returned, and the next call parses again.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Service {
    private static final String SERVICE_TAG_NAME = "service";
    private static final String TITLE_ATTRIBUTE_NAME = "title";
    private static final String KEY_ATTRIBUTE_NAME = "key";
    private static final String NO_IMAGE_ATTRIBUTE_NAME = "noImage";
    private static final String PACKAGE_NAME_ATTRIBUTE_NAME = "packageName";
    private static final String ACTIVITY_NAME_ATTRIBUTE_NAME = "activityName";
    private static final String URL_ATTRIBUTE_NAME = "url";
    private static final String QUERY_URL_ATTRIBUTE_NAME = "queryUrl";
    private static final String ALWAYS_VIA_URL_ATTRIBUTE_NAME = "alwaysViaUrl";

    /**
     * Filled only after the whole document parsed without an exception; while it is null, each
     * loadServices call reads the resource again.
     */
    private static ArrayList<Service> services = null;

    private String title;
    private String key;
    private boolean noImage;
    private String packageName;
    private String activityName;
    private String url;
    private String queryUrl;
    private boolean alwaysViaUrl;

    public Service(String name, String key, boolean noImage,
                   String packageName, String activityName,
                   String url, String queryUrl,
                   boolean alwaysViaUrl) {
        // The name argument is stored as the title.
        this.title = name;
        this.key = key;
        this.noImage = noImage;
        this.packageName = packageName;
        this.activityName = activityName;
        this.url = url;
        this.queryUrl = queryUrl;
        this.alwaysViaUrl = alwaysViaUrl;
    }

    public static ArrayList<Service> loadServices(Context context) {
        if (services == null) {
            // Uses the first successful caller's Context resources; later calls return the cached
            // list without looking at the context.
            XmlResourceParser parser = context.getResources().getXml(R.xml.searchlib_services);
            try {

                ArrayList<Service> servicesArrayList = new ArrayList<Service>();
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Every start tag named service is taken, whatever its depth, and its
                    // attributes are read without a namespace.
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals(SERVICE_TAG_NAME)) {
                        // getAttributeValue gives null for an absent attribute, so the string
                        // fields may be null, while the two boolean attributes default to false.
                        String title = parser.getAttributeValue(null, TITLE_ATTRIBUTE_NAME);
                        String key = parser.getAttributeValue(null, KEY_ATTRIBUTE_NAME);
                        boolean noImage = parser.getAttributeBooleanValue(null, NO_IMAGE_ATTRIBUTE_NAME, false);
                        String packageName = parser.getAttributeValue(null, PACKAGE_NAME_ATTRIBUTE_NAME);
                        String activityName = parser.getAttributeValue(null, ACTIVITY_NAME_ATTRIBUTE_NAME);
                        String url = parser.getAttributeValue(null, URL_ATTRIBUTE_NAME);
                        String queryUrl = parser.getAttributeValue(null, QUERY_URL_ATTRIBUTE_NAME);
                        boolean alwaysViaUrl = parser.getAttributeBooleanValue(null, ALWAYS_VIA_URL_ATTRIBUTE_NAME, false);
                        servicesArrayList.add(new Service(title, key, noImage, packageName, activityName, url, queryUrl, alwaysViaUrl));
                    }

                    // Advancing here for every event, matched or not, is what moves the loop
                    // toward END_DOCUMENT.
                    eventType = parser.next();
                }

                parser.close();
                services = servicesArrayList;
            } catch (XmlPullParserException e) {
                Utils.e(e);
            } catch (IOException e) {
                Utils.e(e);
            }

        }

        return services;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isNoImage() {
        return noImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getUrl() {
        return url;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public boolean isAlwaysViaUrl() {
        return alwaysViaUrl;
    }
}
