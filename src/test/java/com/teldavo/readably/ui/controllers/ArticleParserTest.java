/*
 * Checks what ArticleParser's parseFeedItem writes back into a FeedItemEntity: the page HTML it
 * builds, and the cleaned-up title, summary and excerpt. The item helper builds an entity, runs
 * the parser and returns its result. The main helper feeds in a body and returns the page's
 * element with id "main". Each test reads the HTML back with Jsoup and asserts on elements by id,
 * tag, class and attribute.
 */
package com.teldavo.readably.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldavo.readably.persistence.room.entities.FeedItemEntity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleParserTest {

    /**
     * Title, summary, link and timestamp are fixed, so only the author and the two bodies vary.
     * The title and summary hold HTML entities so the unescaping can be checked.
     */
    private static FeedItemEntity item(String author, String content, String fullContent) {
        FeedItemEntity item = new FeedItemEntity();
        item.title = "Rock &amp; Roll";
        item.summary = "A &amp; B";
        item.author = author;
        item.link = "https://example.com/post";
        item.content = content;
        item.fullContent = fullContent;
        item.published = 1234L;
        return ArticleParser.Factory.getInstance(RuntimeEnvironment.getApplication()).parseFeedItem(item);
    }

    /**
     * The body goes in as fullContent with content left null, and the page comes back in
     * fullContent, so the "main" element is read from there.
     */
    private static Element main(String body) {
        return Jsoup.parse(item(null, null, body).fullContent).getElementById("main");
    }

    @Test
    public void parsesFullContentOrContentIntoTheArticlePage() {
        // With both bodies present, the page is built from fullContent and written over it, while
        // content keeps its original value.
        FeedItemEntity full = item("Ann", "<p>ignored</p>", "<p>Hello <b>world</b></p>");
        Document page = Jsoup.parse(full.fullContent);
        assertEquals("Rock & Roll", page.getElementById("title").text());
        assertEquals("by Ann, example.com", page.getElementById("source").text());
        assertEquals("1234", page.getElementById("timeinfo").attr("timestamp"));
        assertEquals("Hello world", page.getElementById("main").text());
        // The excerpt is the text of the main element, compared after trimming surrounding
        // whitespace.
        assertEquals("Hello world", full.excerpt.trim());
        assertEquals("<p>ignored</p>", full.content);
        // The entity fields themselves are unescaped: "Rock &amp; Roll" comes back as "Rock &
        // Roll".
        assertEquals("Rock & Roll", full.title);
        assertEquals("A & B", full.summary);

        // With no fullContent, the page is written into content and fullContent stays null.
        FeedItemEntity partial = item(null, "<p>Only content</p>", null);
        page = Jsoup.parse(partial.content);
        assertEquals("example.com", page.getElementById("source").text());
        assertEquals("Only content", page.getElementById("main").text());
        assertNull(partial.fullContent);
    }

    @Test
    public void stripsScriptsAndScriptAttributes() {
        // The leading space before "javascript:" shows that such an href is removed even when the
        // scheme does not start the value.
        Element main = main("<p onclick=\"x()\">Hi <a href=\" javascript:alert(1)\">link</a></p><script>bad()</script>");
        assertTrue(main.getElementsByTag("script").isEmpty());
        assertFalse(main.selectFirst("p").hasAttr("onclick"));
        assertFalse(main.selectFirst("a").hasAttr("href"));
    }

    @Test
    public void turnsIframesAndVideosIntoPlaceholders() {
        Element main = main("<iframe src=\"https://www.youtube.com/embed/abc\" width=\"5\" title=\"t\" style=\"s\" name=\"n\"></iframe>"
            + "<iframe src=\"https://cdn.embedly.com/widgets/media.html?src=https%3A%2F%2Fvimeo.com%2F1\"></iframe>"
            + "<iframe src=\"notaurl\"></iframe><video id=\"v\" title=\"t\" style=\"s\"><source src=\"https://v.example/a.mp4\"></video><pre>code</pre>");
        assertTrue(main.getElementsByTag("iframe").isEmpty());
        assertTrue(main.getElementsByTag("video").isEmpty());
        // Four embeds yield three placeholders: the YouTube iframe, the embedly iframe and the
        // video. The iframe whose src is "notaurl" leaves none.
        assertEquals(3, main.getElementsByClass("ext_content").size());
        Element youtube = main.selectFirst("div.utube");
        assertEquals("https://www.youtube.com/embed/abc", youtube.attr("iframe_src"));
        // The two attributes are the class and iframe_src, so width, title, style and name are not
        // carried over.
        assertEquals(2, youtube.attributes().size());
        assertEquals("Open this video on YouTube", youtube.text());
        assertEquals("https://vimeo.com/1", main.select("div.generic").get(0).attr("iframe_src"));
        assertEquals("https://v.example/a.mp4", main.select("div.generic").get(1).attr("iframe_src"));
        assertEquals(2, main.select("div.generic").get(1).attributes().size());
        assertTrue(main.selectFirst("pre").hasClass("prettyprint"));
    }

    @Test
    public void preparesImages() {
        String srcSet = "https://i.example/a-1x.jpg 1x, https://i.example/a-2x.jpg 2x";
        Element main = main("<img srcset=\"" + srcSet + "\" src=\"https://i.example/a.jpg\" alt=\"Alt\">"
            + "<picture><source srcset=\"https://i.example/p.jpg 480w\"><img src=\"https://i.example/p-small.jpg\" title=\"T\"></picture>"
            + "<figure><img src=\"https://i.example/c.jpg\"><figcaption>Cap</figcaption></figure>");
        Element lead = main.getElementsByTag("img").get(0);
        assertEquals(srcSet, lead.attr("org_src_set"));
        // The id is derived from the srcset string, so the same srcset always gives the same id.
        assertEquals(String.valueOf(Math.abs(srcSet.hashCode())), lead.id());
        assertEquals("true", lead.attr("img_is_lead"));
        assertEquals("Alt", lead.attr("org_alt"));
        // src, srcset and alt are moved into org_ attributes, so none of the originals remain.
        assertFalse(lead.hasAttr("src") || lead.hasAttr("srcset") || lead.hasAttr("alt"));
        Element picture = main.getElementsByTag("img").get(1);
        // The srcset of a picture's source element is moved onto its img, and the source elements
        // are then removed.
        assertEquals("https://i.example/p.jpg 480w", picture.attr("org_src_set"));
        assertEquals("T", picture.attr("org_alt"));
        assertTrue(main.getElementsByTag("source").isEmpty());
        Element captioned = main.getElementsByTag("img").get(2);
        // An image without srcset keeps its src in org_src, and the text of its figcaption becomes
        // a caption attribute. Only the first image is marked as lead.
        assertEquals("https://i.example/c.jpg", captioned.attr("org_src"));
        assertEquals("Cap", captioned.attr("caption"));
        assertFalse(captioned.hasAttr("img_is_lead"));
    }

    @Test
    public void linksToTheFeedWhenThereIsNoBody() {
        // With no body at all, content holds a page whose main element links to the item's link.
        Element main = Jsoup.parse(item(null, null, null).content).getElementById("main");
        assertEquals("https://example.com/post", main.selectFirst("a").attr("href"));
    }
}
