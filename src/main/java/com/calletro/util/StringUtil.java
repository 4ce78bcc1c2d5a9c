package com.calletro.util;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * contain methods for helping work with Strings.
 */
public class StringUtil {

    /**
     * parse String to boolean - support for "y", "1", "true" and "on" strings.
     *
     * @param val
     * @return Boolean
     */
    public static boolean booleanValue(String val) {

        // The comparison ignores case, and null gives false.
        return "y".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val) || "on".equalsIgnoreCase(val);
    }


    /**
     * change first letter in sentence to uppercase.
     *
     * @param sentence
     * @return String
     */
    public static String capitalyzeFirstLetter(String sentence) {

        try {
            // The whole sentence is lowercased first, so "hELLO World" becomes "Hello world". Null
            // or empty input is caught and returns "".
            sentence = sentence.toLowerCase();

            String firstLetter = sentence.substring(0, 1).toUpperCase();
            String restLetters = sentence.substring(1);

            return firstLetter + restLetters;
        } catch (RuntimeException e) {
            return "";
        }
    }


    /**
     * concatenate Strings.
     *
     * @param strList
     * @return String
     */
    public static String concatString(ArrayList<String> strList, final String separator) {

        String tmpStr = "";

        if (strList != null && strList.size() > 0) {

            int counter = 0;

            for (String string : strList) {

                if (counter > 0)
                    tmpStr += separator;

                ++counter;

                tmpStr += string;
            }
        }

        return tmpStr;
    }


    /**
     * find substring in string.
     *
     * @param str1
     * @param subStr2
     * @return boolean
     */
    public static boolean containsIgnoreCase(String str1, String subStr2) {
        if (str1 != null && subStr2 != null) {

            // The search term is quoted so that regex metacharacters in it match literally.
            return Pattern.compile(Pattern.quote(subStr2), Pattern.CASE_INSENSITIVE).matcher(str1).find();
        }

        return false;
    }


    /**
     * for use in UFT8 files - "as is" symbols - with ascii coding(not utf8).
     *
     * @param strg
     * @return String
     */
    public static String deAccentesizeSpanish(String strg) {

        // Each key is a sequence of several characters that is replaced by one character. The
        // replacement order follows HashMap iteration order.
        Map<String, String> map = new HashMap<String, String>();

        map.put("\u00e2\u0080\u00a1", "a");
        map.put("\u00c5\u00bd", "e");
        map.put("\u00e2\u0080\u0099", "i");
        map.put("\u00e2\u0080\u0094", "o");
        map.put("\u00c5\u0093", "u");
        map.put("\u00c5\u00b8", "u");

        map.put("\u00e2\u0080\u0093", "n");

        map.put("\u00c3\u00a7", "A");
        map.put("\u00c6\u0092", "E");
        map.put("\u00c3\u00aa", "I");
        map.put("\u00c3\u00ae", "O");
        map.put("\u00c3\u00b2", "U");

        map.put("\u00e2\u0080\u00a0", "U");

        map.put("\u00e2\u0080\u009e", "N");

        map.put("\u00c3\u0080", "?");
        map.put("\u00c3\u0081", "!");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            strg = strg.replace(entry.getKey(), entry.getValue());
        }

        return strg;
    }


    /**
     * parse querystring to a Bundle.
     *
     * @param querystring
     * @return Bundle
     */
    public static Bundle decodeUrl(String querystring) {

        Bundle params = new Bundle();

        if (querystring != null) {
            String array[] = querystring.split("&");

            for (String parameter : array) {
                // The split here has no limit, so "a=b=c" keeps only "b". Pairs without a value,
                // such as "a" or "a=", are skipped.
                String keyval[] = parameter.split("=");

                if (keyval != null && keyval.length > 1) {
                    params.putString(keyval[0], keyval[1]);
                }
            }
        }

        return params;
    }


    /**
     * delete characters from String which considered as not English numbers.
     *
     * @param str
     * @return String
     */
    public static String deleteNonEnglishNumericCharacters(String str) {

        return str.replaceAll("[^[0-9][-][\\x2e][a-z][A-Z]]", "");
    }


    /**
     * check if two Strings are equals.
     *
     * @param expected
     * @param result
     * @return boolean
     */
    public static boolean equals(String expected, String result) {

        // Returns false when expected is null, even if result is also null.
        if (expected == null) {
            return false;
        }

        return expected.equals(result);
    }


    /**
     * concatenate Strings with separator.
     *
     * @param arr
     * @param delim
     * @return String
     */
    public static String fromArray(String[] arr, String delim) {

        String tmpStr = "";

        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0)
                    tmpStr += delim;
                tmpStr += arr[i];
            }
        }

        return tmpStr;
    }


    /**
     * concatenate Strings with separator.
     *
     * @param arr
     * @param delim
     * @return String
     */
    public static String fromArrayList(ArrayList<String> arr, String delim) {

        String tmpStr = "";

        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                if (i > 0)
                    tmpStr += delim;
                tmpStr += arr.get(i);
            }
        }

        return tmpStr;
    }


    /**
     * convert list of Strings to concatenated String.
     *
     * @param list
     * @param delim
     * @return String
     */
    public static String fromList(List<String> list, String delim) {

        String tmpStr = "";

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0)
                    tmpStr += delim;
                tmpStr += list.get(i);
            }
        }

        return tmpStr;
    }


    /**
     * get String by key - from the localization strings.
     *
     * @param key
     * @return String
     */
    private static String getRemoteTextForKey(String key) throws Exception {

        return (String) AppData.getLocalizationStrings().get(key);
    }


    /**
     * trim first two digits(2014 to 14).
     *
     * @return int
     */
    public static int getShortYearFormat(int year) {

        // Keeps the last two digits: 2014 - 2000 = 14. Years below 100 are returned unchanged, and
        // 2005 gives 5 with no leading zero.
        return year - (year / 100 * 100);
    }


    /**
     * get string by key - from the localization strings, fail with empty String result.
     *
     * @param key
     * @return String
     */
    public static String getTextFromKey(final String key) {

        // When the key is absent, the key itself is returned. Only a failed lookup returns "".
        String result = key;

        try {
            String remoteText = getRemoteTextForKey(key);

            if (remoteText != null) {
                result = remoteText;
            }

        } catch (Exception e) {
            Log.e("Localization Loading", "failed to fetch key: " + key + " string from Json");
            result = "";
        }

        return result;
    }


    /**
     * get string by key - from the localization strings, fail with local String.
     *
     * @param key
     * @return String
     */
    public static String getTextFromKeyWithFallback(final String key) {

        String result = key;

        try {
            String remoteText = getRemoteTextForKey(key);

            if (remoteText != null) {
                result = remoteText;
            }

        } catch (Exception e) {
            Log.e("Localization Loading", "failed to fetch key: " + key + " string from Json");
            Log.e("Localization Loading", "fetching string from string.xml file");

            // The fallback resolves the key to a string resource id by name.
            result = AppContext.get().getString(OSUtil.getStringResourceIdentifier(key));
        }

        return result;
    }


    /**
     * check if key exist.
     *
     * @param key
     * @return boolean
     */
    public static boolean hasTextForKey(String key) {
        boolean isExist;

        try {
            String remoteText = getRemoteTextForKey(key);
            isExist = (remoteText != null);

        } catch (Exception e) {
            Log.e("Localization Loading", "failed to fetch key: " + key + " string from Json");
            isExist = false;
        }

        return isExist;
    }


    /**
     * check if String parse to Long.
     *
     * @param string
     * @return boolean
     */
    public static boolean isALongNumber(String string) {
        // Any failure, including null input or a value outside the long range, reports false.
        try {
            Long.parseLong(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * check if String parse to Integer.
     *
     * @param string
     * @return boolean
     */
    public static boolean isANumber(String string) {
        // Values outside the int range report false even when they are valid longs.
        try {
            Integer.parseInt(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * check if token is AlphaNumeric.
     *
     * @param token
     * @return boolean
     */
    public static boolean isAlphanumeric(String token) {
        if (isEmpty(token))
            return false;

        // Letters are matched as ASCII only, so accented letters fail.
        return token.matches("[a-zA-Z0-9]+");
    }


    /**
     * check if String is Empty or " ".
     *
     * @param str
     * @return boolean
     */
    public static boolean isEmpty(String str) {

        // A single space counts as empty, but other whitespace, such as two spaces or a tab, does
        // not.
        return str == null || str.length() == 0 || str.equals(" ");
    }


    /**
     * check if String is m3u8 url.
     *
     * @param path
     * @return boolean
     */
    public static boolean isM3u8Url(String path) {
        return !isEmpty(path) && ((path.endsWith(".m3u8")) || (path.endsWith(".M3U8")) || (path.contains(".m3u8?")) || (path.contains(".M3U8?")));
    }


    /**
     * check if String is mp4 url.
     *
     * @param path
     * @return boolean
     */
    public static boolean isMp4Url(String path) {
        return !isEmpty(path) && ((path.endsWith(".mp4")) || (path.endsWith(".MP4")) || (path.contains(".mp4?")) || (path.contains(".MP4?")));
    }


    /**
     * check if String is not Empty, and not " ".
     *
     * @param string
     * @return boolean
     */
    public static boolean isNotEmpty(String string) {

        return !isEmpty(string);
    }


    /**
     * check if String is rtsp url.
     *
     * @param path
     * @return boolean
     */
    public static boolean isRTSPUrl(String path) {
        return !isEmpty(path) ? path.startsWith("rtsp://") : false;
    }


    /**
     * check if every element of collection a is contained in collection b.
     *
     * @param a
     * @param b
     * @return boolean
     */
    public static boolean isSubsetOf(final Collection<String> a, final Collection<String> b) {

        // An empty a is a subset of any b. A null a or b throws.
        for (final String s : a) {
            if (!b.contains(s)) {
                return false;
            }
        }

        return true;
    }


    /**
     * time format to String
     *
     * @param timeInDate
     * @param withSecond
     * @return String
     */
    public static String parseDateTime(Date timeInDate, boolean withSecond) {

        StringBuffer timeStr = new StringBuffer();

        if (timeInDate != null) {

            int hours = timeInDate.getHours();

            timeStr.append(hours + ":");

            if (hours < 10) {
                timeStr.insert(0, "0");
            }

            int minutes = timeInDate.getMinutes();

            timeStr.append(minutes + "");

            if (minutes < 10) {
                timeStr.insert(2 + 1, 0);
            }

            if (withSecond) {
                int seconds = timeInDate.getSeconds();
                timeStr.append(":" + (seconds < 10 ? "0" : "") + seconds);

            }

        }

        return timeStr.toString();
    }


    /**
     * format duration as hh:mm:ss or mm:ss
     *
     * @param durationStr
     * @return String
     */
    public static String parseDuration(String durationStr) {
        return parseDuration(durationStr, true);
    }

    public static String parseDuration(String durationStr, boolean isMilisecond) {
        String duration = "";
        try {
            // Only values in int range parse here. Non-numeric or larger input falls back to an
            // empty string.
            int duration_int = Integer.parseInt(durationStr);
            duration = parseDuration(duration_int, isMilisecond);

        } catch (NumberFormatException n) {
            // not a number, return an empty string
        }

        return duration;
    }

    public static String parseDuration(long duration, boolean isMilisecond) {
        String duration_str = "";
        // A negative duration gives an empty string. Hours are not wrapped at 24, so a 25-hour
        // duration formats as "25:00:00".
        if (duration >= 0) {

            // Seconds are scaled to milliseconds first. For example, 3725 seconds becomes 3725000
            // ms and formats as "01:02:05".
            if (!isMilisecond) {
                // duration is in sec, but the following algorithm use milisec.
                duration = duration * 1000;
            }

            long hours = TimeUnit.MILLISECONDS.toHours(duration);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1);

            // The hours field is shown only when it is nonzero, so 65000 ms formats as "01:05".
            if (TimeUnit.MILLISECONDS.toHours(duration) > 0) {
                duration_str = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            } else {
                duration_str = String.format("%02d:%02d", minutes, seconds);
            }
        }

        return duration_str;
    }


    /**
     * time at day format to String hh:mm
     *
     * @param timeInDate
     * @return String
     */
    public static String parseTimeOfDay(Date timeInDate) {

        return timeInDate.getHours() + ":" + timeInDate.getMinutes();
    }


    /**
     * parse string to ArrayList.
     *
     * @param str
     * @param delim
     * @return ArrayList
     */
    public static ArrayList<String> parseToArrayList(String str, String delim) {

        // Empty input gives an empty, mutable list. The delimiter is a regex.
        ArrayList<String> arr = new ArrayList<String>();

        if (!isEmpty(str)) {
            String[] tmpArr = str.split(delim);
            for (String string : tmpArr) {
                arr.add(string);
            }
        }

        return arr;
    }


    /**
     * parse url to a Bundle
     *
     * @param url
     * @param baseUrlToReplace
     * @return Bundle
     */
    public static Bundle parseUrl(String url, String baseUrlToReplace) {

        // The custom scheme prefix is swapped for "http" so java.net.URL can parse it. Query and
        // fragment parameters are merged, and fragment values override query values with the same
        // key.
        url = url.replace(baseUrlToReplace, "http");

        try {

            URL u = new URL(url);

            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));

            return b;

        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }


    /**
     * parse Url and Params to a UrlParseResult object
     *
     * @param url
     * @return UrlParseResult
     */
    public static UrlParseResult parseUrlParams(String url) {

        HashMap<String, String> params = null;

        if (url != null && url.contains("?")) {

            String[] urlWithParams = url.split("\\?");

            url = urlWithParams[0];

            String paramStr = "";

            params = new HashMap<String, String>();

            // The text after the first '?' is rejoined with '?', so later question marks stay part
            // of the parameters.
            for (int i = 1; i < urlWithParams.length; i++) {
                if (i > 1) {
                    paramStr += "?";
                }

                paramStr += urlWithParams[i];
            }

            String[] paramArr = paramStr.split("&");

            for (String string : paramArr) {
                // The split is limited to two parts, so '=' characters inside a value are kept.
                // For example, "a=b=c" stores a -> "b=c".
                String[] p = string.split("=", 2);

                params.put(p[0], p.length > 1 ? p[1] : "");
            }
        }

        // params stays null when the URL is null or has no '?'. Callers must check for null before
        // reading params.
        return new UrlParseResult(url, params);
    }


    /**
     * convert PascalCase String to underscore String.
     *
     * @param pascalCase
     * @return String
     */
    public static String pascalCaseToUnderscore(String pascalCase) {

        // A run of capitals is kept together. For example, "MyURLValue" becomes "my_urlvalue".
        return pascalCase.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }


    /**
     * change font to all Textviews in View.
     *
     * @param v
     * @param font
     */
    public static void recursiveSetTextviewsTypeface(ViewGroup v, Typeface font) {
        // The method walks nested groups depth-first, so every TextView at any depth is updated.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                recursiveSetTextviewsTypeface((ViewGroup) child, font);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }
        }
    }


    /**
     * replace String with other String in context.
     *
     * @param context
     * @param replacement
     * @param target
     * @return String
     */
    public static String replaceExpression(String context, String replacement, String target) {

        return context.replace(target, replacement);
    }


    /**
     * replace target string in original string (if exist) with replacement without case sensitive.
     *
     * @param originalString
     * @param target
     * @param replacement
     * @return String
     */
    public static String replaceIgnoreCase(String originalString, String target, String replacement) {

        if (originalString != null && target != null && target.length() > 0) {
            replacement = replacement == null ? "" : replacement;
            // The target is quoted, but the replacement is still parsed by Matcher, so '$' and '\'
            // in the replacement keep their special meaning. A null replacement becomes "".
            originalString = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE).matcher(originalString).replaceAll(replacement);
        }

        return originalString;
    }


    /**
     * invert characters in string
     * i.e : "abc" => "cba"
     *
     * @param str
     * @return String
     */
    public static String swapCharOrder(String str) {

        // Characters are reversed as UTF-16 units, so surrogate pairs are split.
        StringBuffer swpStr = new StringBuffer("");

        char[] chars = str.toCharArray();

        int len = chars.length;

        for (int i = 1; i <= len; i++) {
            swpStr.append(chars[len - i]);
        }

        return swpStr.toString();
    }


    /**
     * convert String to array.
     *
     * @param str
     * @param delim
     * @return String array
     */
    public static String[] toArray(String str, String delim) {

        // Empty input, including a single space, gives a zero-length array. Otherwise delim is
        // used as a regex.
        return isEmpty(str) ? new String[0] : str.split(delim);
    }


    /**
     * convert String to ArrayList.
     *
     * @param str
     * @param delim
     * @return ArrayList
     */
    public static ArrayList<String> toArrayList(String str, String delim) {

        return isEmpty(str) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(str.split(delim)));
    }


    /**
     * url encode value in map.
     *
     * @param params
     * @return void
     */
    public static void urlEncodeStringMap(Map<String, String> params) {

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // URLEncoder.encode is called without a charset. Values are replaced in place in the
            // caller's map.
            entry.setValue(URLEncoder.encode(entry.getValue()));
        }
    }

    /**
     * UrlParseResult
     * url - parsed url base
     * params - parsed Url Params
     */
    public static class UrlParseResult {

        public HashMap<String, String> params;
        public String url;

        public UrlParseResult(String url, HashMap<String, String> params) {

            this.params = params;
            this.url = url;
        }
    }
}
