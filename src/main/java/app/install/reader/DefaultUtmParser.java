/*
 * Turns an install referrer string into a map with utm_source, utm_campaign and a youtubeads
 * marker, and reads source and campaign back from such a map. Parsing URL-decodes once, then finds
 * each key case-insensitively. The value is the text between the first '=' after the key and the
 * next '&'.
 */
package app.install.reader;

import android.text.TextUtils;

import app.sdk.feature.install.source.UtmParser;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultUtmParser implements UtmParser {

  @Override
  public Map<String, String> parseUtmParams(String url) {

    if (TextUtils.isEmpty(url)) {
      return null;
    }

    // The marker is searched for in the raw, undecoded referrer and case-sensitively, unlike the
    // UTM keys.
    String googlePlayAdsFlag = "youtubeads";
    String decodedUrl = decodeUrl(url);

    String source = extractParam(decodedUrl, "utm_source");
    String campaign = extractParam(decodedUrl, "utm_campaign");
    // youtube ads
    String youtubeAdSource = "";
    if (url.contains(googlePlayAdsFlag)) {
      youtubeAdSource = googlePlayAdsFlag;
    }

    Map<String, String> params = new HashMap<>(2);
    params.put("utm_source", source);
    params.put("utm_campaign", campaign);
    params.put(googlePlayAdsFlag, youtubeAdSource);
    return params;
  }

  /**
   * Falls back to the youtubeads entry when utm_source is missing or empty, so a referrer
   * containing "youtubeads" but no utm_source yields "youtubeads".
   */
  @Override public String getUtmSource(Map<String, String> params) {
    if (params != null && !params.isEmpty()) {
      String source = params.get("utm_source");
      if (TextUtils.isEmpty(source)) {
        source = params.get("youtubeads");
      }
      return source;
    }
    return null;
  }

  @Override public String getUtmCampaign(Map<String, String> params) {
    if (params != null && !params.isEmpty()) {
      return params.get("utm_campaign");
    }
    return null;
  }

  /**
   * On a decoding error, such as a malformed percent escape, the input comes back unchanged; a '+'
   * decodes to a space.
   */
  public final String decodeUrl(String ref) {
    String result = ref;
    try {
      result = URLDecoder.decode(ref, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Example: "a=1&UTM_Source=fb&x=2" with "utm_source" matches at index 4, skips to the '=',
   * collects "fb" and stops at '&'. The first match wins even inside a longer word, and "" comes
   * back when no '=' precedes the next '&'.
   */
  public static String extractParam(String referrerString, String param) {
    if (TextUtils.isEmpty(param)) {
      return "";
    }

    String result = "";
    if (!TextUtils.isEmpty(referrerString)) {
      // 查找参数出现的位置
      // Matched in the original string, so the index stays valid for substring below.
      String searchStr;
      Matcher matcher = Pattern.compile(Pattern.quote(param),
          Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(referrerString);
      int index = matcher.find() ? matcher.start() : -1;
      if (index != -1) {
        searchStr = referrerString.substring(index);
        if (!TextUtils.isEmpty(searchStr)) {
          StringBuilder valueBuilder = null;
          char ch;
          for (int i = 0; i < searchStr.length(); i++) {
            ch = searchStr.charAt(i);
            if ('&' == ch) {
              break;
            }
            if (valueBuilder != null) {
              valueBuilder.append(searchStr.charAt(i));
            } else {
              if ('=' == searchStr.charAt(i)) {
                valueBuilder = new StringBuilder();
              }
            }
          }
          if (valueBuilder != null) {
            result = valueBuilder.toString();
          }
        }
      }
    }
    return result;
  }

}
