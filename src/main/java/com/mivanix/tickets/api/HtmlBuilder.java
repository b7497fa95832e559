package com.mivanix.tickets.api;

/**
 * Wraps the settings' HTML in a page with the app's direction, language and font size.
 */
public class HtmlBuilder {
    public static String buildPage(String direction, String localeTag, String html, String fontSize) {
        return "<html dir=\"" + direction + "\" lang=\"" + localeTag + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><style>body{font-size:" + fontSize
                + "px}img{max-width:100%}</style></head><body>" + html + "</body></html>";
    }
}
