package net.url;

import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.ApplicationRuntimeException;
import cipher.UserPassword;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class UrlBuilder {

    /**
     * creates a URI with the given parameters
     * 
     * @param scheme
     *            the scheme to be used
     * @param path
     *            the path for the file/folder
     * @param params
     *            String ArrayList with parameters in the form "key=value"
     * @return the URI as String
     */
    public static String buildUri(String scheme, FilePath path, ArrayList params) {
        // create String for query
        try {
            // The query stays null when there are no parameters, so the URI gets no '?' at all.
            String query = null;
            if (params != null && !params.isEmpty()) {
                // Parameters are joined with '&' in list order, e.g. ["key=a", "ff=0"] gives
                // "key=a&ff=0". A non-String element causes a ClassCastException.
                for (Iterator iterator = params.iterator(); iterator.hasNext();) {
                    String element = (String) iterator.next();
                    if (query == null) {
                        query = "";
                    } else {
                        query += "&";
                    }
                    query += element;
                }
            }

            String thePath;
            // A leading slash is required because the URI constructor rejects a relative path when
            // a host is given.
            if (!path.toString().startsWith("/")) {
                thePath = "/" + path.toString();
            } else {
                thePath = path.toString();
            }

			// This constructor quotes illegal characters in the path and query. A syntax error
			// surfaces as an unchecked ApplicationRuntimeException.
			URI uri = new URI(scheme, "www.cloudfiles.example", thePath, query, null);
            return uri.toString();
        } catch (URISyntaxException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    /**
     * creates a URI with the given parameters
     * 
     * @param scheme
     *            the scheme to be used
     * @param path
     *            the path for the file/folder
     * @param userPass
     *            the encryption key
     * @param saveWmk
     *            if set to true, the URI contains the parameter "ff=0"
     * @return the URI as String
     */
    public static String buildUriWithKey(String scheme, FilePath path, UserPassword userPass, boolean saveWmk) {
        // create parameters
        ArrayList params = new ArrayList();
        // Without a password and with saveWmk false, the list stays empty and the URI has no
        // query.
        if (userPass != null) {
            params.add("key=");
        }
        if (saveWmk) {
            params.add("ff=0");
        }
        String uri = buildUri(scheme, path, params);
        if (userPass != null) {
            // The key is inserted already percent-encoded, so '&', '=' and '+' stay part of its value.
            int at = uri.indexOf('?') + "?key=".length();
            uri = uri.substring(0, at) + encodeKey(userPass.getPassword()) + uri.substring(at);
        }
        return uri;
    }

    private static String encodeKey(Object key) {
        try {
            return URLEncoder.encode(String.valueOf(key), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new ApplicationRuntimeException(e);
        }
    }
}
