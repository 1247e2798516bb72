/*
 * Top-level helpers that work out the reader's background, text and link colors from theme and
 * sort preferences, set AppCompat night mode to match, pick the closest-fitting image from an HTML
 * srcset string, build site icon URLs and pass events to analytics. The string from
 * getBackgroundColor is what getBackgroundTextColor and getBackgroundLinkColor expect: each maps a
 * known background resource string to its paired color and falls back to the white-background
 * value. Whenever Utils.isNightModeSupported() is false, the color helpers and applyTheme all
 * force the light, white choice.
 */
package com.teldavo.readably.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.util.DisplayMetrics
import android.webkit.URLUtil
import com.teldavo.readably.R
import com.teldavo.readably.persistence.preferences.SortPreferences
import com.teldavo.readably.persistence.preferences.ThemePreferences
import timber.log.Timber
import java.net.URLDecoder
import java.util.Random
import kotlin.math.abs

/**
 * Returns six lowercase hex digits with no leading '#'. The bound is exclusive, so values run from
 * 0 to 0xffffff, and "%06x" zero-pads small values: 255 becomes "0000ff".
 */
private fun generateRandomHexColor(): String {
    val nextInt = Random().nextInt(0xffffff + 1)
    return String.format("%06x", nextInt)
}

/**
 * With auto night mode on, daylightOption true picks from the night background names and false
 * picks from the light ones. If auto night mode is off, or the stored name matches neither option,
 * the saved theme background color is returned instead.
 */
fun getBackgroundColor(context: Context, daylightOption: Boolean): String {
    val themePreferencesInstance = ThemePreferences.getInstance(context)
    val sortPrefs = SortPreferences.getInstance(context)
    Timber.tag("UtilityExtensions").d("getBackgroundColor: requesting context %s", context.toString())
    if (!Utils.isNightModeSupported()) {
        Timber.tag("UtilityExtensions").d("getBackgroundColor: returning color %s", context.getString(R.string.white))
        return context.getString(R.string.white)
    }
    if (sortPrefs.isAutoNightModeEnabled) {
        if (daylightOption) {
            if (sortPrefs.nightBackgroundName == context.getString(R.string.gray_bg_name)) {
                Timber.tag("UtilityExtensions").d("getBackgroundColor: returning color %s", context.getString(R.string.scarpa_flow))
                return context.getString(R.string.scarpa_flow)
            } else if (sortPrefs.nightBackgroundName == context.getString(R.string.black_bg_name)) {
                Timber.tag("UtilityExtensions").d("getBackgroundColor: returning color %s", context.getString(R.string.onyx))
                return context.getString(R.string.onyx)
            }
        } else {
            if (sortPrefs.lightBackgroundName == context.getString(R.string.white_bg_name)) {
                Timber.tag("UtilityExtensions").d("getBackgroundColor: returning color %s", context.getString(R.string.white))
                return context.getString(R.string.white)
            } else if (sortPrefs.lightBackgroundName == context.getString(R.string.sepia_bg_name)) {
                Timber.tag("UtilityExtensions").d("getBackgroundColor: returning color %s", context.getString(R.string.merino))
                return context.getString(R.string.merino)
            }
        }
    }
    return themePreferencesInstance.savedBackgroundColor()
}

/**
 * Compares against resource strings, so bgColor must be exactly one of the strings
 * getBackgroundColor can return. Any other value gets the white-background text color.
 */
fun getBackgroundTextColor(bgColor: String, ctx: Context) =
        when {
            !Utils.isNightModeSupported() -> ctx.getString(R.string.white_bg_text_color)
            bgColor == ctx.getString(R.string.white) -> ctx.getString(R.string.white_bg_text_color)
            bgColor == ctx.getString(R.string.merino) -> ctx.getString(R.string.merino_bg_text_color)
            bgColor == ctx.getString(R.string.scarpa_flow) -> ctx.getString(R.string.scarpa_flow_bg_text_color)
            bgColor == ctx.getString(R.string.onyx) -> ctx.getString(R.string.onyx_bg_text_color)
            else -> ctx.getString(R.string.white_bg_text_color)
        }

/**
 * Uses the same matching as getBackgroundTextColor, but returns the paired link color. Unknown
 * colors fall back to the white-background link color.
 */
fun getBackgroundLinkColor(bgColor: String, ctx: Context) =
        when {
            !Utils.isNightModeSupported() -> ctx.getString(R.string.white_bg_link_color)
            bgColor == ctx.getString(R.string.white) -> ctx.getString(R.string.white_bg_link_color)
            bgColor == ctx.getString(R.string.merino) -> ctx.getString(R.string.merino_bg_link_color)
            bgColor == ctx.getString(R.string.scarpa_flow) -> ctx.getString(R.string.scarpa_flow_bg_link_color)
            bgColor == ctx.getString(R.string.onyx) -> ctx.getString(R.string.onyx_bg_link_color)
            else -> ctx.getString(R.string.white_bg_link_color)
        }

/**
 * Null or empty input returns "" rather than null. A single valid URL with no space is returned
 * unchanged.
 */
fun getBestImage(srcSet: String?, deviceMetrics: DisplayMetrics): String? {
    Timber.tag("UtilityExtensions").d("getBestImage: srcset ==> $srcSet")
    if (srcSet == null || srcSet.isEmpty()) return ""
    if (URLUtil.isValidUrl(srcSet) && !srcSet.trim().contains(" ")) return srcSet
    if (!srcSet.trim().contains("")) return srcSet
    val decodedSrcSet = URLDecoder.decode(srcSet, "UTF-8")
    val screenDensity = deviceMetrics.density
    val screenWidth = deviceMetrics.widthPixels
    var isDensityBased = false
    // Each comma-separated candidate becomes a (size, url) pair. A bare valid URL or an unparsable
    // size gets size 0, and a bare invalid entry is dropped. toMap keeps the last URL for a
    // repeated size.
    val sources = decodedSrcSet.split(",")
            .map { it.trim() }
            .map {
                val pairs = it.split(" ")
                if (pairs.size < 2) {
                    return@map if (URLUtil.isValidUrl(pairs.first())) {
                        0f to pairs.first()
                    } else null
                }
                val sourceURL = pairs.first()
                val sizeSpecifier = pairs.lastOrNull()
                if (sizeSpecifier != null && sizeSpecifier.isNotEmpty()) {
                    // This is overwritten for every entry, so the unit ("x" density or "w" width)
                    // of the last entry with a size decides how all sizes are compared below.
                    isDensityBased = sizeSpecifier.contains("x")
                    val rawSize = if (isDensityBased) {
                        sizeSpecifier.replace("x", "")
                    } else {
                        sizeSpecifier.replace("w", "")
                    }
                    try {
                        rawSize.toFloat() to sourceURL
                    } catch (nfe: NumberFormatException) {
                        Timber.tag("UtilityExtensions").d("getBestImage: error converting $rawSize to number")
                        0f to sourceURL // size factor falls to 0 if error while parsing occurs
                    }
                } else 0f to sourceURL // set to 0 if srcset info is missing
            }
            .mapNotNull { it }
            .toMap()
    // Maps each candidate's distance from the screen density or width to its size. The sorted map
    // puts the smallest distance first. Example: "a.jpg 1x, b.jpg 2x" on density 2.0 gives
    // distances 1→1 and 0→2, so size 2 wins and b.jpg is returned. For "s.jpg 480w, l.jpg 1080w"
    // on a 1080-pixel-wide screen, l.jpg wins with distance 0.
    val sizeDiffMap = sources.keys.map {
        val distanceFactor = if (isDensityBased) {
            abs(screenDensity - it)
        } else {
            abs(screenWidth - it)
        }
        distanceFactor to it
    }.toMap().toSortedMap()


    val bestImage = sizeDiffMap.getValue(sizeDiffMap.keys.first())
    Timber.tag("UtilityExtensions").d("getBestImage:  $bestImage from $sources")
    return sources[bestImage]
}

/**
 * Splits [list] into lists of at most [size] elements.
 * @see [Iterable.chunked]
 */
fun <T> chunked(list: List<T>, size: Int): List<List<T>> {
    return list.chunked(size)
}

/**
 * Concatenates [list] and [list1].
 */
fun <T> zip(list: List<T>, list1: List<T>): List<T> {
    return list + list1
}

/**
 * Forwards the event name and bundle unchanged to the app-wide analytics instance.
 */
fun trackEvent(propertyName: String, bundle: Bundle) {
    ReadablyApp.getInstance().analytics.logEvent(propertyName, bundle)
}

fun setUserProperty(propertyName: String, value: String) {
    ReadablyApp.getInstance().analytics.setUserProperty(propertyName, value)
}

/**
 * When daylightOption is true, the mode applies only to this activity's delegate. Otherwise it
 * becomes the process-wide default.
 */
fun applyTheme(daylightOption: Boolean, activity: AppCompatActivity) {
    val twilightManager = TwilightManager.getInstance(activity)
    val savedBackgroundColor = ThemePreferences.getInstance(activity.applicationContext).savedBackgroundColor()
    val autoNightMode = SortPreferences.getInstance(activity.applicationContext).isAutoNightModeEnabled

    fun setNightMode(mode: Int) {
        if (daylightOption)
            activity.delegate.setLocalNightMode(mode)
        else
            AppCompatDelegate.setDefaultNightMode(mode)
    }

    if (Utils.isNightModeSupported()) {
        if (autoNightMode) {
            // With daylightOption, the twilight manager's current night/day state is applied
            // directly. Without it, the default is left to AppCompat's automatic mode.
            if (daylightOption) {
                if (!twilightManager.isNight) setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                else setNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                setNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
            }
        } else if (savedBackgroundColor == activity.getString(R.string.scarpa_flow) ||
                savedBackgroundColor == activity.getString(R.string.onyx)) {
            Timber.tag("UtilityExtensions").d("applyTheme: applying night theme to activity ${activity.javaClass.simpleName}")
            setNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (
                savedBackgroundColor == activity.getString(R.string.white) ||
                savedBackgroundColor == activity.getString(R.string.merino)) {
            Timber.tag("UtilityExtensions").d("applyTheme: light theme to activity ${activity.javaClass.simpleName}")
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    } else {
        setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}

/**
 * This is an exact, case-sensitive match against the six listed preference keys.
 */
fun isThemePreferenceKey(prefKey: String) =
        prefKey == "BACKGROUND_COLOR_PREF_KEY" ||
                prefKey == "SELECTED_BG_INDEX_PREF_KEY" ||
                prefKey == "LINK_COLOR_PREF_KEY" ||
                prefKey == "TEXT_COLOR_PREF_KEY" ||
                prefKey == "SELECTED_FONT_INDEX_PREF_KEY" ||
                prefKey == "SELECTED_FONT_NAME_PREF_KEY"

/**
 * Returns null for any link that URLUtil does not accept as a URL.
 */
fun getIconUrl(link: String?): String? {
    return if (URLUtil.isValidUrl(link)) {
        val uri = Uri.parse(link)
        val host = uri?.host?.toString()
        // For that host, the last path segment is used as the account handle and goes into the
        // avatar URL.
        val twitterHandle = if (host == "twitter.com") {
            uri.lastPathSegment
        } else null
        if (twitterHandle != null && twitterHandle.isNotEmpty()) {
            String.format("https://avatars.io/twitter/%s/medium", twitterHandle)
        } else {
            // Any other host gets an icon-service URL with a random fallback color, so two calls
            // for the same link produce different URLs.
            val formattedIconUrl = "http://imageservice.example/icon?url=%s&size=80..128..200&fallback_icon_color=%s".format(
                    Uri.parse(link).host,
                    generateRandomHexColor())
            Timber.tag("UtilityExtensions").d("getIconUrl: icon url for $link is $formattedIconUrl")
            formattedIconUrl
        }
    } else null
}
