/*
 * Maps a URL to a display title using prefixes read from a tab-separated asset file and cached in
 * a static map. lookupTitle loads the file on its first call. It then returns the title of a
 * prefix that the URL starts with, or null so the caller can fall back to the page's own title.
 * The url argument must be non-null.
 */
package jp.co.ralretro.base.activity;

import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.preference.W;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import jp.ralrerio.app.SharedApplication;

class PageTitleLookup {
    /**
     * Null until the first lookup; after that it is never reloaded, even if the read failed.
     */
    private static Map titleMap;

    public static String lookupTitle(String url) {
        // Load the map if not loaded already
        if (titleMap == null) {
            HashMap map = new HashMap();
            Resources resources = SharedApplication.getInstance().getResources();
            AssetManager assetManager = resources.getAssets();
            BufferedReader reader = null;
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(assetManager.open("web_view_page_titles.txt")));
                    String line;
                    while (((line = reader.readLine()) != null)) {
                        StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                        // Lines that do not split into exactly two tokens are skipped.
                        // StringTokenizer drops empty tokens, so a line with an empty field counts
                        // as one token.
                        if (tokenizer.countTokens() == 2) {
                            // Each line is "title<TAB>url prefix"; the map is keyed by the prefix
                            String pageTitle = tokenizer.nextToken();
                            // When a prefix appears more than once, the title read last wins.
                            map.put(tokenizer.nextToken(), pageTitle);
                        }
                    }
                } finally {
                    // reader stays null if opening the asset throws, and this check covers that
                    // case.
                    if (reader != null) {
                        reader.close();
                    }
                }
            } catch (IOException e) {
                // After a read error, the lines read before it stay in the map and are cached.
                W.r(e);
            }
            // Cached even when empty, so a missing asset is not retried on later calls.
            titleMap = map;
        }
        for (Iterator iterator = titleMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Example: the prefix /faq matches /faq/top.html. When prefixes overlap, HashMap
            // iteration order decides which title is returned.
            if (url.startsWith((String)entry.getKey())) {
                return (String)entry.getValue();
            }
        }
        return null;
    }
}
