/*
 * Walks an XML pull parser while keeping the slash-separated path of open elements, such as
 * "/theme/preview/pic", and calls back when that path exactly equals one of the requested paths.
 * parseElements drives the loop; when it stops, it reports each never-matched path and then the
 * document end. obtainAttributes uses it to return the attributes of the first match, and closes
 * the parser.
 */
package com.lanvavik.theme;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers for parsing theme XML documents by element path.
 */
public class XmlThemeReader {
    private static final String TAG = XmlThemeReader.class.getSimpleName();

    public interface ParseCallback {
        /**
         * @param path   the element current parsing.
         * @param count  the number of elements matched.
         * @return true to stop parsing, or false to continue.
         */
        boolean onPathMatched(XmlResourceParser parser, String path, int count);

        /**
         * Called when parsing ends, for each path that was never matched.
         */
        void onPathMissing(XmlResourceParser parser, String path);

        /**
         * Called when parsing ends. At this time, all onPathMissing() calls
         * finish.
         */
        void onDocumentEnd(XmlResourceParser parser);

        boolean shouldStop(XmlResourceParser parser);
    }

    /**
     * Obtain the attributes of the path given.
     * and closes the parser.
     */
    public static TypedArray obtainAttributes(
            final XmlResourceParser parser, String matchPath, final Resources resources,
            final int[] atts) throws XmlPullParserException, IOException {
        // A one-slot array lets the anonymous callback hand back its result; the slot stays null
        // when the path never matches.
        final TypedArray[] result = new TypedArray[1];
        try {
            parseElements(new String[]{matchPath}, parser, new ParseCallback() {
                @Override
                @SuppressLint("Recycle")
                public boolean onPathMatched(
                        XmlResourceParser parser, String current, int count) {
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    // The caller owns the returned TypedArray and must recycle it.
                    result[0] = resources.obtainAttributes(attrs, atts);
                    // Returning true stops parsing at the first match.
                    return true;
                }

                @Override
                public boolean shouldStop(XmlResourceParser parser) {
                    return false;
                }

                @Override
                public void onDocumentEnd(XmlResourceParser parser) {
                }

                @Override
                public void onPathMissing(
                        XmlResourceParser parser, String path) {
                }
            });
        } finally {
            // The parser is closed even when parsing throws, so callers must not reuse it.
            parser.close();
        }


        return result[0];
    }

    /**
     * Parse the document, reporting elements whose path matches one of the given paths.
     * Parsing stops when a match callback returns true, shouldStop() returns true or
     * the document ends.
     *
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws IOException
     */
    public static void parseElements(String[] matchPaths,
                                     XmlResourceParser parser, ParseCallback cb)
            throws XmlPullParserException, IOException {
        final PathMatcher[] matchers = new PathMatcher[matchPaths.length];
        // construct matchers
        for (int i = 0; i < matchPaths.length; i++) {
            matchers[i] = PathMatcher.fromPath(matchPaths[i]);
        }


        // The first event is read before the loop; each pass handles one event and then advances.
        int state = parser.next();
        StringBuilder pathBuilder = new StringBuilder(30);
        parsing:
        while (true) {
            do {
                if (state == XmlResourceParser.START_TAG) {
                    String name = parser.getName();
                    // Nested <theme><preview><pic> builds "/theme", then "/theme/preview", then
                    // "/theme/preview/pic".
                    pathBuilder.append("/");
                    pathBuilder.append(name);
                    String currentPath = pathBuilder.toString();
                    boolean match = false;
                    // A matcher whose callback returns false lets later matchers run for the same
                    // element; match is set only when a callback asks to stop.
                    for (PathMatcher m : matchers) {
                        if (m.matches(currentPath, parser.getDepth(), parser, cb)) {
                            match = true;
                            break;
                        }
                    }
                    if (match)
                        break parsing;

                } else if (state == XmlResourceParser.END_TAG) {
                    String name = parser.getName();
                    // Removes "/" plus the closing name from the end: for "/theme/preview" and the
                    // name "preview" it deletes from 14 - 7 - 1 = 6, leaving "/theme".
                    pathBuilder.delete(
                            pathBuilder.length() - name.length() - 1,
                            pathBuilder.length());
                } else if (state == XmlResourceParser.END_DOCUMENT) {
                    break parsing;
                }
            } while (false);


            // Asked after each event that did not already end the loop, including text; stopping
            // here still runs the missing-path and document-end callbacks.
            if (cb.shouldStop(parser)) {
                break;
            }
            state = parser.next();
        }

        // Also runs when parsing stopped early, so paths that would only have appeared later are
        // reported as missing.
        for (PathMatcher m : matchers) {
            if (!m.isMatched()) {
                cb.onPathMissing(parser, m.path);
            }
        }

        cb.onDocumentEnd(parser);
    }

    private static class PathMatcher {
        String path;
        /**
         * Counts the callbacks made, so the first match passes a count of 1.
         */
        int matchCount = 0;

        static PathMatcher fromPath(String path) {
            if (path == null || path.length() == 0) {
                return null;
            }
            PathMatcher m = new PathMatcher();
            m.path = path;
            return m;
        }

        boolean matches(String currentPath, int depth, XmlResourceParser parser, ParseCallback cb) {
            if (path.equals(currentPath)) {
                ++matchCount;
                return cb.onPathMatched(parser, currentPath, matchCount);
            }
            return false;
        }

        boolean isMatched() {
            return matchCount > 0;
        }
    }
}
