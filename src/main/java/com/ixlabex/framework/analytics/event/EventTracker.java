/*
 * Static shortcuts that each build one named event with fixed property keys and send it through
 * EventBuilder.track, so every call returns before the event is recorded and the event carries the
 * common properties. AppClick and AppStatus share the keys element_page and element_name, with
 * AppStatus putting its status value under element_name.
 */
package com.ixlabex.framework.analytics.event;

public class EventTracker {

    public static void trackStartup() {
        // Startup always reports page_name as start, whatever page is showing.
        final EventBuilder startEb = EventBuilder.create("Startup");
        startEb.putString("page_name", "start");
        startEb.track();
    }

    public static void trackPageView(String pageName) {
        EventBuilder.create("AppPageView")
                .putString("page_name", pageName)
                .track();
    }

    public static void trackClick(String pageName, String elementName) {
        EventBuilder.create("AppClick")
                .putString("element_page", pageName)
                .putString("element_name", elementName)
                .track();
    }

    /**
     * Same AppClick event as trackClick, with one extra element_uri key.
     */
    public static void trackClickWithUri(String pageName, String elementName, String uri){
        EventBuilder.create("AppClick")
                .putString("element_page", pageName)
                .putString("element_name", elementName)
                .putString("element_uri", uri)
                .track();
    }

    public static void trackPush(String action, String category, String reason) {
        EventBuilder.create("AppPush")
                .putString("action", action)
                .putString("category", category)
                .putString("reason", reason)
                .track();
    }

    public static void trackStatus(String pageName, String status) {
        EventBuilder.create("AppStatus")
                .putString("element_page", pageName)
                .putString("element_name", status)
                .track();
    }

    /**
     * The three longs are stored unchanged under begin_time, end_time and minus; nothing here
     * checks how they relate.
     */
    public static void trackAppUse(long start, long end, long minus) {
        EventBuilder.create("AppUse")
                .putLong("begin_time", start)
                .putLong("end_time", end)
                .putLong("minus", minus)
                .track();
    }

}
