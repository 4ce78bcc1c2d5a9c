/*
 * Helpers for the app's links: building and reading snippet and title query parameters,
 * recognising http and app-specific schemes, picking a link Uri from an Intent, and turning a Uri
 * into a UrlScheme. parseData maps the host to an Action and passes the query, split by
 * splitQuery, to UrlScheme.setData, which fills typed fields. handleInternalUrlScheme chains
 * parsing and handleUrlSchemeData for a link given as a string. The int constants are request
 * codes and the strings are extra or parameter names.
 */
package com.calletro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calletro.util.applink.APPLink;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlSchemeUtil
{
    public static final int  FEED_REQUEST_CODE = 335;

    public static final String IS_SNIPPEST_MODE = "snippestMode";
    public static final String LINK_TITLE = "title";

    public static final int CATEGORY_REQUEST_CODE = 336;
    public static final String START_POSITION = "start_position";
    public static final String END_POSITION = "end_position";

    public static final int LAUNCH_BROWSER_REQUEST_CODE = 341;
    public static final int CONFETTI_REQUEST_CODE = 338;

    public static final int VALIDATION_REQUEST_CODE = 339;
    public static final String VALIDATION_FLOW_TYPE = "validation_flow_type";

    public static final int SUPPORT_MAIL_REQUEST_CODE = 334;

    public static final int MEDIAITEM_PLAYER_CODE = 340;
    public static final int PLAYER_REQUEST_CODE  = 333;

    /**
     * Joins the two positions with their parameter names, so (10, 25) gives
     * "start_position=10&end_position=25", with no leading '?' or '&'. setData reads these names
     * back and turns on snippet mode.
     */
    public static String addSnippestParams(int start_position, int end_position)
    {
        return START_POSITION+"=" + start_position +"&"+END_POSITION+"=" + end_position;
    }

    public static String getTitleFromURL(String linkUrl)
    {
        // getQueryParameter decodes the value and returns null when the link has no title
        // parameter.
        return Uri.parse(linkUrl).getQueryParameter(LINK_TITLE);
    }

    public static boolean isSupportedScheme(String stringScheme)
    {
        return isHttpScheme(stringScheme) || isUrlScheme(stringScheme);
    }

    public static boolean isHttpScheme(String stringScheme)
    {
        // A plain prefix test, so any string starting with "http", "https" included, passes; null
        // gives false.
        return (stringScheme != null && (stringScheme.startsWith("http") || stringScheme.startsWith("https")));
    }

    public static boolean isUrlScheme(String stringScheme)
    {
        // The app's scheme prefix comes from AppData; if that property is missing, no string
        // matches.
        String scheme_prefix = AppData.getProperty("url_scheme_prefix");
        return (stringScheme != null && scheme_prefix != null && stringScheme.startsWith(scheme_prefix));
    }

    public static Uri getUrlSchemeData(Intent intent)
    {
        APPLink link = new APPLink(intent);

        Uri ads_data;

        // A Uri found by APPLink takes priority over the intent's own data; the result can still
        // be null when neither is present.
        if (link.getUrlScheme() != null)
        {
            ads_data = link.getUrlScheme();
        } else
        {
            ads_data = intent.getData();
        }

        return ads_data;
    }

    public static boolean handleInternalUrlScheme(Context context, String internalUrlScheme)
    {
        Uri uri = Uri.parse(internalUrlScheme);
        UrlScheme scheme = parseData(uri);

        return handleUrlSchemeData(context, scheme, true);
    }

    public static UrlScheme parseData(Uri data)
    {
        UrlScheme urlScheme = new UrlScheme();

        // With null input the caller gets an empty UrlScheme whose action, itemType and data are
        // all null.
        if(data == null)
        {
            return urlScheme;
        } else
        {
            urlScheme.originalUri = data;
        }

        // Any exception is logged and swallowed, so the result may be filled only in part. For
        // example, action can already be set when setData fails.
        try
        {
            urlScheme.setAction(data.getHost());
            Map<String, String> dataMap = splitQuery(data);

            urlScheme.setData(dataMap);

        } catch(Exception e)
        {
            Log.d(UrlSchemeUtil.class.getSimpleName(), "Failded to parse data: "+data);
        }


        return urlScheme;
    }

    public static Map<String, String> splitQuery(Uri url) throws UnsupportedEncodingException
    {
        Map<String, String> result = new LinkedHashMap<>();
        // The encoded query is split, so an escaped '&' or '=' inside a value does not break the
        // split; only values are decoded, and names keep their raw encoding.
        String query = url.getEncodedQuery();
        if(query != null)
        {
            String[] params = query.split("&");
            for (String param : params)
            {
                String name = param;
                String value = "";
                // A parameter without '=' maps to an empty string. Splitting at the first '='
                // keeps any later '=' inside the value.
                int equalIndex = param.indexOf('=');
                if (equalIndex >= 0)
                {
                    name = param.substring(0, equalIndex);
                    if(equalIndex < param.length())
                    {
                        value = URLDecoder.decode(param.substring(equalIndex + 1));
                    }
                }
                // A repeated name overwrites the earlier value but keeps its first position. For
                // example, "a=1&b&a=x%20y" gives {a:"x y", b:""}. URLDecoder also turns '+' into a
                // space.
                result.put(name, value);
            }
        }
        return result;
    }

    //Currently this always returns false.
    public static boolean handleUrlSchemeData(Context context, UrlScheme scheme, boolean isInternal)
    {
        return false;
    }


    /**
     * Parsed form of a link, filled by setAction from the host and by setData from the query
     * parameters.
     */
    public static class UrlScheme
    {
        /**
         * setData chooses an ItemType from query keys, and setAction chooses an Action from the
         * host by matching these constant names, ignoring case.
         */
        public enum ItemType 	{Vod, Channel, Category, MAIL, Feed, tag, LinkUrl, StoreFront, NotificationAlert};
        public enum Action  	{Play, Present, View, Support, register_to_tag, unregister_to_tag, PlayAll};

        public Action action;
        public ItemType itemType;

        public HashMap<String, String> data;
        public Uri originalUri;

        public String itemId;
        public String linkUrl;
        public String itemExternalID;
        public String recipient;
        public String tag;

        public boolean isSnippestMode = false;
        public String startPosition;
        public String endPosition;

        public String broadcasterIds;
        public boolean isPreview = false;

        public String eventid;
        public String feedid;
        public String feed_live_id;
        public String timelineid;
        public boolean isInternal = false;

        public String open_external;
        public boolean isNewFeed = false;

        public UrlScheme()
        {
        }

        public void setAction(String action)
        {
            // The match ignores case, so host "play" or "PLAY" yields Play. An unmatched or null
            // host leaves action as it was.
            if(Action.Play.toString().equalsIgnoreCase(action))
            {
                this.action = Action.Play;
            } else if(Action.View.toString().equalsIgnoreCase(action))
            {
                this.action = Action.View;
            } else if(Action.Present.toString().equalsIgnoreCase(action))
            {
                this.action = Action.Present;
            } else if(Action.Support.toString().equalsIgnoreCase(action))
            {
                this.action = Action.Support;
            } else if(Action.register_to_tag.toString().equalsIgnoreCase(action))
            {
                this.action = Action.register_to_tag;
            } else if(Action.unregister_to_tag.toString().equalsIgnoreCase(action))
            {
                this.action = Action.unregister_to_tag;
            } else if(Action.PlayAll.toString().equalsIgnoreCase(action))
            {
                this.action = Action.PlayAll;
            }
        }

        public void setData(Map<String, String> dataMap)
        {
            // The map itself is kept, not a copy. The cast holds for input from splitQuery because
            // LinkedHashMap extends HashMap.
            data = (HashMap<String, String>)dataMap;

            // Keys are visited in the map's order, and later keys overwrite itemType and itemId.
            // So "categoryid=5&channelid=7" ends as Channel with id "7", while the reverse order
            // ends as Category with id "5". Most names must match exactly; externalid, LinkUrl,
            // WebUrl and NotificationAlert ignore case. Keys not listed here stay only in data.
            for(String key : dataMap.keySet())
            {
                if("voditemid".equals(key) || "voditemids".equals(key))
                {
                    itemType = ItemType.Vod;
                    itemId = dataMap.get(key);
                } else if("externalid".equalsIgnoreCase(key))
                {
                    itemExternalID = dataMap.get(key);
                } else if("categoryids".equals(key))
                {
                    itemType = ItemType.Category;
                    itemId = dataMap.get(key);
                } else if("categoryid".equals(key))
                {
                    itemType = ItemType.Category;
                    itemId = dataMap.get(key);
                } else if("channelid".equals(key))
                {
                    itemType = ItemType.Channel;
                    itemId = dataMap.get(key);
                } else if("recipient".equals(key))
                {
                    itemType = ItemType.MAIL;
                    recipient = dataMap.get(key);
                } else if(START_POSITION.equals(key))
                {
                    isSnippestMode = true;
                    startPosition = dataMap.get(key);
                } else if(END_POSITION.equals(key))
                {
                    isSnippestMode = true;
                    endPosition = dataMap.get(key);
                } else if("broadcasterids".equals(key))
                {
                    broadcasterIds = dataMap.get(key);
                } else if("timelineid".equals(key) || "timeline_id".equals(key))
                {
                    timelineid = dataMap.get(key);
                } else if("preview".equals(key))
                {
                    // parseBoolean gives true only for "true" in any case; every other value, "1"
                    // and "yes" included, gives false.
                    isPreview = Boolean.parseBoolean(dataMap.get(key));
                    Log.d("check", "setSchemeData is "+isPreview);
                } else if("newFeed".equals(key))
                {
                    isNewFeed = StringUtil.booleanValue(dataMap.get(key));
                } else if("eventid".equals(key) || "event_id".equals(key))
                {
                    eventid = dataMap.get(key);
                } else if("feedid".equals(key) || "feed_id".equals(key))
                {
                    feedid = dataMap.get(key);
                } else if("feed_live_id".equals(key) || "feedLiveId".equals(key))
                {
                    feed_live_id = dataMap.get(key);
                } else if("type".equals(key))
                {
                    // Only the exact values "feed" and "category" change itemType; any other value
                    // leaves it unchanged.
                    if("feed".equals(dataMap.get(key)))
                    {
                        itemType = ItemType.Feed;
                    } else if("category".equals(dataMap.get(key)))
                    {
                        itemType = ItemType.Category;
                    }
                } else if("tag".equals(key))
                {
                    itemType = ItemType.tag;
                    tag = dataMap.get(key);
                } else if(ItemType.LinkUrl.toString().equalsIgnoreCase(key) || "WebUrl".equalsIgnoreCase(key))
                {
                    itemType = ItemType.LinkUrl;
                    linkUrl = dataMap.get(key);
                } else if(ItemType.NotificationAlert.toString().equalsIgnoreCase(key))
                {
                        itemType = ItemType.NotificationAlert;
                        itemId = dataMap.get(key);
                } else if(ItemType.StoreFront.name().equals(key))
                {
                        itemType = ItemType.StoreFront;
                }
            }
        }

    }
}
