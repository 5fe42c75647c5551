/*
 * Turns a contact's free-text website value into a normalized URL to view. The value is split by
 * the WEBSITE pattern, and a missing scheme or port is filled in from the other. The port is
 * written out only when it differs from the https or http default, or when the scheme is ftp or
 * rtsp. The label is an app string loaded once.
 */
package app.contact.data;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.util.Locale;
import java.util.regex.Matcher;

public final class WebsiteDataItem extends ContactItem {
    public String labelCache;

    public WebsiteDataItem(Cursor cursor) {
        super(cursor);
        labelCache = "UNINIT";
    }

    @Override
    public final Intent getIntent() {
        // Groups 1 to 5 are read as scheme, user, host, port and path. A value that does not match
        // gives a null intent.
        Matcher matcher = UrlPatterns.WEBSITE.matcher(this.value);
        String url = null;
        if (matcher.matches()) {
            int port = -1;
            String schemeGroup = matcher.group(1);
            String scheme = schemeGroup != null ? schemeGroup.toLowerCase(Locale.ROOT) : "";
            String user = matcher.group(2);
            if (user == null) {
                user = "";
            }
            String host = matcher.group(3);
            if (host == null) {
                host = "";
            }
            String portText = matcher.group(4);
            if (portText != null && !portText.isEmpty()) {
                try {
                    // A port too large for an int also fails to parse, which makes the whole
                    // intent null.
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
            String path = matcher.group(5);
            if (path == null) {
                path = "";
            }
            if (!path.isEmpty() && path.charAt(0) != '/') {
                path = "/" + path;
            } else if (path.isEmpty()) {
                path = "/";
            }
            // fill in a missing scheme or port from the other one
            if (scheme.isEmpty()) {
                if (port == 443) {
                    scheme = "https";
                } else if (port == 21) {
                    scheme = "ftp";
                } else if (port == 554) {
                    scheme = "rtsp";
                } else {
                    scheme = "http";
                }
            }
            if (port == -1) {
                if ("https".equals(scheme)) {
                    port = 443;
                } else if ("ftp".equals(scheme)) {
                    port = 21;
                } else if ("rtsp".equals(scheme)) {
                    port = 554;
                } else {
                    port = 80;
                }
            }
            StringBuilder builder = new StringBuilder().append(scheme).append("://").append(user.isEmpty() ? "" : user + "@").append(host);
            String portSuffix = ((port == 443 || !"https".equals(scheme)) && ((port == 80 || !"http".equals(scheme)) && !"ftp".equals(scheme) && !"rtsp".equals(scheme))) ? "" : ":" + Integer.toString(port);
            url = builder.append(portSuffix).append(path).toString();
        }
        if (url == null) {
            return null;
        }
        return new Intent("android.intent.action.VIEW", Uri.parse(url));
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.item/website";
    }

    @Override
    public final CharSequence getLabel() {
        if (this.labelCache == "UNINIT") {
            // Read through the application context on the first call only.
            this.labelCache = MyApp.appContext.getString(R.string.website_default_label);
        }
        return this.labelCache;
    }
}
