/*
 * Turns a feed item's raw HTML into a self-contained reader page and a short plain-text excerpt.
 * The constructor reads an HTML template and builds file URIs for local scripts, styles and icons
 * once; parseFeedItem then fills the template, re-parses it with Jsoup and passes the same
 * Document through cleanArticle, processImages and extractExcerpt in that order. Each step mutates
 * the Document in place, so the excerpt is taken from already rewritten markup, including the
 * placeholder labels that cleanArticle inserts for iframes and videos. Instances come only from
 * the companion's SingletonHolder, because the constructor is private.
 */
package com.teldavo.readably.ui.controllers

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.URLUtil
import com.teldavo.readably.R
import com.teldavo.readably.persistence.room.entities.FeedItemEntity
import com.teldavo.readably.utils.SingletonHolder
import com.teldavo.readably.utils.Utils
import okhttp3.HttpUrl
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.File
import java.nio.charset.Charset

/**
 * Construction reads the template file from disk synchronously, and readBytes throws if
 * templates/html/article_template.html is missing under filesDir.
 */
class ArticleParser private constructor(context: Context) {

    private val context: Context? = context

    private val articleTemplate: String?
    private val displayMetrics: DisplayMetrics

    private var jqueryPath: String
    private var mainJsPath: String
    private var mainCssPath: String
    private var prettifyJsPath: String
    private var prettifyCssPath: String

    /**
     * Used as the src of the icons placed in placeholder divs, whose classes processImages
     * recognises and skips.
     */
    private val playVideoIconPath: String
    private val launchWebIconPath: String

    private fun getString(id: Int): String? {
        return context?.getString(id)
    }

    init {
        val templatesDir = File(context.filesDir, "templates")
        val htmlDir = File(templatesDir, "html")
        val articleFile = File(htmlDir, "article_template.html")
        articleTemplate = String(articleFile.readBytes(), charset = Charset.forName("UTF-8"))
        displayMetrics = Utils.getDeviceMetrics(context)

        jqueryPath = Uri.fromFile(File(htmlDir, "jquery.js")).toString()
        mainJsPath = Uri.fromFile(File(htmlDir, "main.js")).toString()
        mainCssPath = Uri.fromFile(File(htmlDir, "main.css")).toString()
        prettifyJsPath = Uri.fromFile(File(htmlDir, "run_prettify.js")).toString()
        prettifyCssPath = Uri.fromFile(File(htmlDir, "prettify.css")).toString()

        playVideoIconPath = Uri.fromFile(File(htmlDir, "play_video.svg")).toString()
        launchWebIconPath = Uri.fromFile(File(htmlDir, "launch_web_content.svg")).toString()
    }

    /**
     * Each String.replace swaps every occurrence of a placeholder in turn. The body is substituted
     * last, so placeholder text that appears inside feed content is left as it is.
     */
    private fun fillTemplate(title: String?, sourceInfo: String, body: String?, link: String?): String? {

        var template = articleTemplate
        template = template?.replace("{RDBLY.JQUERY_PATH}", jqueryPath)
        template = template?.replace("{RDBLY.MAIN_JS_PATH}", mainJsPath)
        template = template?.replace("{RDBLY.MAIN_CSS_PATH}", mainCssPath)
        template = template?.replace("{RDBLY.PRETTIFY_CSS_PATH}", prettifyCssPath)
        template = template?.replace("{RDBLY.PRETTIFY_JS_PATH}", prettifyJsPath)
        template = template?.replace(
            "{RDBLY.SOURCE_INFO}",
            sourceInfo
        )

        // generate the document body.
        template = template?.replace(
            "{RDBLY.ARTICLE_TITLE}",
            title?.let { TextUtils.htmlEncode(Jsoup.parse(it).text()) } ?: "–"
        )
        // A null body falls back to a link paragraph; with a null link as well, link.toString()
        // yields the text "null" as the href.
        return template?.replace(
            "{RDBLY.ARTICLE_BODY}",
            stripScripts(
                body
                    ?: """<p>You can find this feed's content <a href="${TextUtils.htmlEncode(link.toString())}">here</a></p>"""
            )
        )
    }

    /**
     * Parses the fragment, drops script elements, then removes any attribute whose name starts
     * with "on" or whose value starts with javascript: or vbscript: once whitespace and control
     * characters are filtered out. Example: href=" java\tscript:x()" filters to "javascript:x()"
     * and is removed. Returns the inner HTML of the body only.
     */
    private fun stripScripts(html: String): String {
        val body = Jsoup.parseBodyFragment(html).body()
        body.getElementsByTag("script").remove()
        for (element in body.getAllElements()) {
            for (attribute in element.attributes().asList()) {
                val value = attribute.value.filterNot { it.isWhitespace() || it.isISOControl() }
                if (attribute.key.startsWith("on", ignoreCase = true) ||
                    value.startsWith("javascript:", ignoreCase = true) ||
                    value.startsWith("vbscript:", ignoreCase = true)
                ) {
                    element.removeAttr(attribute.key)
                }
            }
        }
        return body.html()
    }

    /**
     * Mutates and returns the same Document. Class and style are stripped first, so only the
     * classes added further down (ext_content, utube, generic, prettyprint) survive.
     */
    private fun cleanArticle(document: Document): Document {

        // remove some unwanted attributes
        val allElements = document.getAllElements()
        allElements.removeAttr("class")
        allElements.removeAttr("style")

        // remove undesired elements and attributes
        document.getElementsByTag("style")?.remove()
        document.getElementsByTag("form")?.remove()
        document.getElementsByTag("input")?.remove()
        document.getElementsByTag("textarea")?.remove()
        document.getElementsByTag("button")?.remove()
        // Only the first header element is removed; any later headers stay.
        document.getElementsByTag("header").first()?.remove()

        // remove metadata
        document.getElementsByTag("meta")?.remove()

        // remove script elements
        val element = document.getElementById("main")
        // The template must contain an element with id "main"; link and script tags are removed
        // only inside it.
        element.getElementsByTag("link")?.remove()
        element.getElementsByTag("script")?.remove()


        // handle iFrames
        val iFrames = document.getElementsByTag("iframe")
        // Each iframe is either removed or turned into a clickable placeholder div. The target URL
        // is kept in an iframe_src attribute, and every original attribute and child is dropped.
        for (iFrame in iFrames) {
            val src = iFrame.attr("src")
            if (src == null || src.isEmpty()) {
                iFrame.remove()
                continue
            }
            // HttpUrl.parse returns null for anything that is not an absolute http or https URL,
            // so relative or other-scheme sources are dropped here.
            val link = HttpUrl.parse(src)
            if (link == null) {
                iFrame.remove()
                continue
            }
            val srcUrl = if (link.host() == "cdn.embedly.com" && link.queryParameter("src") != null) link.queryParameter(
                "src"
            ) else src
            if (!URLUtil.isValidUrl(srcUrl)) {
                iFrame.remove()
                continue
            }
            iFrame.text("")
            iFrame.removeAttr("width")
            iFrame.removeAttr("height")
            iFrame.removeAttr("frameborder")
            iFrame.removeAttr("allowfullscreen")
            iFrame.removeAttr("src")
            iFrame.removeAttr("data-mce-fragment")
            iFrame.removeAttr("scrolling")
            iFrame.removeAttr("allow")
            val attributes = iFrame.attributes()
            for (attribute in attributes.asList()) {
                iFrame.removeAttr(attribute.key)
            }
            iFrame.children().remove()
            // tagName renames the element in place, so the iframe's position in the page is kept
            // as a div.
            val divElement = iFrame.tagName("div")
            divElement.addClass("ext_content")
            // A plain substring test: any URL containing "youtube" anywhere gets the video icon
            // and label.
            if (srcUrl != null && srcUrl.contains("youtube")) {
                divElement.addClass("utube")
                divElement.append("<img class=\"ext_youtube_icon\" src=\"$playVideoIconPath\" />" + "<p>${getString(R.string.open_youtube_content)}</p>")
            } else {
                divElement.addClass("generic")
                divElement.append("<img class=\"ext_generic_icon\" src=\"$launchWebIconPath\"  />" + "<p>${getString(R.string.open_generic_content)}</p>")
            }
            divElement.attr("iframe_src", srcUrl)
        }

        // handle videos
        val videos = document.getElementsByTag("video")
        Log.d("HtmlParser", "found video tags ${videos.size}")
        // The source comes from the video's own src or else from the first nested source element.
        // Videos with neither are removed; the rest become generic placeholders with the play
        // icon.
        for (video in videos) {
            var src = video.attr("src")
            if (src.isNullOrEmpty()) {
                val sources = video.getElementsByTag("source")
                if (sources.isNotEmpty()) {
                    src = sources.first().attr("src")
                }
            }
            Log.d("HtmlParser", "src is $src")
            if (src.isNullOrEmpty()) {
                video.remove()
                continue
            }

            video.text("")
            video.removeAttr("width")
            video.removeAttr("height")
            video.removeAttr("src")
            video.removeAttr("controls")
            video.removeAttr("crossorigin")
            video.removeAttr("loop")
            video.removeAttr("muted")
            video.removeAttr("played")
            video.removeAttr("preload")
            video.removeAttr("poster")
            val attributes = video.attributes()
            for (attribute in attributes.asList()) {
                video.removeAttr(attribute.key)
            }

            video.children().remove()
            val divElement = video.tagName("div")
            divElement.addClass("ext_content")
            divElement.addClass("generic")
            divElement.append("<img class=\"ext_generic_icon\" src=\"$playVideoIconPath\"  />" + "<p>${getString(R.string.open_generic_video)}</p>")
            divElement.attr("iframe_src", src)
            Log.d("HtmlParser", "converting video tag to ${divElement.toString()}")
        }

        // handle the "pre" tags.
        document.getElementsByTag("pre").addClass("prettyprint")
        document.getElementsByTag("code").addClass("prettyprint")
        document.getElementsByTag("xmp").addClass("prettyprint")

        return document
    }

    /**
     * Builds two candidates and keeps the longer one. The first is the first 65 words of all text
     * in #main, with an Inoreader ad label removed and the result trimmed. The second is made from
     * up to four non-empty paragraphs, taken from the first article element if it has any,
     * otherwise from #main. Paragraphs whose text equals a placeholder label are skipped.
     */
    private fun extractExcerpt(document: Document): String {

        var excerpt = ""
        if (document.getAllElements().isEmpty()) return excerpt

        val main = document.getElementById("main")
        val articleElements = document.getElementsByTag("article")?.first()?.getElementsByTag("p")
        val paragraphElements = articleElements?.filter { it.text().isNotEmpty() }?.take(4)
        var allParagraphElements =  main.getElementsByTag("p")?.filter { it.text().isNotEmpty() }?.take(4)
        if (paragraphElements != null && paragraphElements.isNotEmpty()) {
            allParagraphElements = paragraphElements
        }
        excerpt = makeExcerpt(document.getElementById("main").text())

        // inoreader specific cleanup
        excerpt = excerpt.replace("Ads from Inoreader • Remove","")
        excerpt = excerpt.trim()

        if (allParagraphElements?.isNotEmpty()!!) {
            val sbExcerpt = StringBuilder()
            allParagraphElements.forEach {
                if (it.text() != getString(R.string.open_youtube_content) && it.text() != getString(
                        R.string.open_generic_content
                    )) {
                    sbExcerpt.append(it.text()).append(" ")
                }
            }
            if (sbExcerpt.isNotEmpty()) {
                val paragraphExcerpt = makeExcerpt(sbExcerpt.toString())
                // The paragraph version keeps makeExcerpt's trailing space while the other was
                // trimmed, so when both hold the same words the paragraph version is one character
                // longer and wins.
                excerpt = if (paragraphExcerpt.length >= excerpt.length) paragraphExcerpt else excerpt
            }
        }
        return excerpt
    }

    /**
     * Rewrites the item in place and returns it. Non-empty fullContent is processed and content is
     * left alone; otherwise content is processed, and a null content gets the template's link
     * fallback.
     */
    fun parseFeedItem(feedItemEntity: FeedItemEntity): FeedItemEntity {

        val postInfoBuilder = StringBuilder()
        val author = feedItemEntity.author
        val host = feedItemEntity.link?.run { Uri.parse(this).host }

        // Source info is "<by string> <strong>author</strong>, host" when both are known, just the
        // host when there is no author, and empty when the link is null or has no host; an author
        // alone is not shown.
        if (!author.isNullOrEmpty() && host != null) {
            postInfoBuilder.append(getString(R.string.by)).append(" ").append("<strong>")
                .append(TextUtils.htmlEncode(feedItemEntity.author)).append("</strong>").append(", ")
                .append(TextUtils.htmlEncode(host))
        } else if (host != null) {
            postInfoBuilder.append(TextUtils.htmlEncode(host))
        }

        val fullContent = feedItemEntity.fullContent
        if (!fullContent.isNullOrEmpty()) {
            feedItemEntity.fullContent = fillTemplate(
                feedItemEntity.title,
                postInfoBuilder.toString(),
                fullContent,
                feedItemEntity.link
            )
            // The filled template is re-parsed so the cleaning steps operate on the whole page,
            // not just the body.
            val fullDocument = Jsoup.parse(feedItemEntity.fullContent)

            val timeInfoElem = fullDocument.getElementById("timeinfo")
            // The template must contain an element with id "timeinfo" for this branch. The
            // published value is written as text, so a null becomes "null".
            timeInfoElem.attr("timestamp", "${feedItemEntity.published}")
            feedItemEntity.fullContent =
                fullDocument.run { processImages(cleanArticle(this)).toString() }
            // Uses the same Document that cleanArticle and processImages just mutated.
            feedItemEntity.excerpt = extractExcerpt(fullDocument)
        } else {
            feedItemEntity.content = fillTemplate(
                feedItemEntity.title,
                postInfoBuilder.toString(),
                feedItemEntity.content,
                feedItemEntity.link
            )
            val document = Jsoup.parse(feedItemEntity.content)
            val timeInfoElem = document.getElementById("timeinfo")
            timeInfoElem?.attr("timestamp", "${feedItemEntity.published}")
            feedItemEntity.content =
                document.run { processImages(cleanArticle(this)).toString() }
            feedItemEntity.excerpt = extractExcerpt(document)
        }

        // unescape the html for title and summary fields in the feed item.
        val feedTitle = feedItemEntity.title
        val feedSummary = feedItemEntity.summary
        if (feedTitle != null || feedSummary != null) {
            val titleSpan = feedTitle?.let { Html.fromHtml(it) }
            val feedSummarySpan = feedSummary?.let { Html.fromHtml(it) }
            if (titleSpan != null) {
                feedItemEntity.title = titleSpan.toString()
            }
            if (feedSummarySpan != null) {
                feedItemEntity.summary = feedSummarySpan.toString()
            }
        }
        return feedItemEntity
    }


    /**
     * Moves each image's source into org_src or org_src_set and removes src, srcset, href, width,
     * height and sizes, so the img element itself fetches nothing. It also sets an id from the
     * source's hash, a lead flag, alt text and a caption.
     */
    private fun processImages(document: Document): Document {
        val elements = document.getElementsByTag("img")
        for ((index, img) in elements.withIndex()) {
            // Set before the icon check, so placeholder icons also carry img_downloaded="false".
            img.attr("img_downloaded", "false")
            var src = img.attr("src")
            var srcSet = ""
            if (img.className() == "ext_youtube_icon" || img.className() == "ext_generic_icon") {
                continue
            }

            val hasAHref = img.hasAttr("href")
            if (hasAHref) {
                if (src == null || src.isEmpty()) {
                    // Falls back to an href attribute placed directly on the img when src is
                    // empty.
                    src = img.attr("href")
                }
            }

            val parent = img.parent()
            if (img.hasAttr("srcset")) {
                srcSet = img.attr("srcset")
                img.removeAttr("srcset")
            } else if (parent != null && parent.tagName() == "picture") {
                parent.attr("class", "image")
                val pictureSources = parent.getElementsByTag("source")
                val pictureSrcSet = pictureSources.firstOrNull { it.hasAttr("srcset") }
                if (pictureSrcSet != null) {
                    srcSet = pictureSrcSet.attr("srcset")
                    pictureSrcSet.removeAttr("srcset")
                }
                pictureSources.remove()
            }
            img.attr("class", "image")

            if (srcSet.isNotEmpty()) {
                // Equal source strings give equal ids, so two images with the same URL share an
                // id.
                img.attr("id", kotlin.math.abs(srcSet.hashCode()).toString())
                img.attr("org_src_set", srcSet)
                // Index counts every img in document order, including skipped icons, so if the
                // first img is a placeholder icon no image is marked as lead.
                if (index == 0 && !srcSet.contains("inoreader.com")) {
                    img.attr("img_is_lead", "true")
                }
            } else if (src != null && src.isNotEmpty()) {
                img.attr("id", kotlin.math.abs(src.hashCode()).toString())
                img.attr("org_src", src)
                if (index == 0 && !src.contains("inoreader.com")) {
                    img.attr("img_is_lead", "true")
                }
            }

            val alt = img.attr("alt")
            if (img.hasAttr("alt")) {
                if (!alt.isNullOrEmpty()) {
                    img.attr("org_alt", alt)
                }
                img.removeAttr("alt")
            }

            val title = img.attr("title")
            // Title is handled after alt, so a non-empty title overwrites org_alt.
            if (img.hasAttr("title")) {
                if (!title.isNullOrEmpty()) {
                    img.attr("org_alt", title)
                }
                img.removeAttr("title")
            }

            // Only an immediately following figcaption sibling counts as the caption.
            val caption = img.nextElementSibling()
            if (caption != null && caption.tagName() == "figcaption") {
                val captionText = caption.text()
                if (!captionText.isNullOrEmpty()) {
                    img.attr("caption", captionText)
                }
            }
            img.removeAttr("href")
            img.removeAttr("src")
            img.removeAttr("width")
            img.removeAttr("height")
            img.removeAttr("sizes")
        }
        return document
    }

    /**
     * Passes the private constructor to SingletonHolder, which takes a Context.
     */
    companion object Factory : SingletonHolder<ArticleParser, Context>(::ArticleParser) {

        // keeps at most the first 65 whitespace-separated words
        private fun makeExcerpt(text: String?): String {
            val regex = "\\s+".toRegex()
            val excerpt = StringBuilder()
            val words = text?.trim()?.let { regex.split(it) }?.take(65)
            if (words != null) {
                for (word in words) {
                    excerpt.append(word).append(" ")
                }
            }
            return excerpt.toString()
        }
    }
}
