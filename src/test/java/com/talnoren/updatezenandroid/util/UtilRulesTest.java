/*
 * Checks the small helpers the screens use: PromptsUtil deciding whether a numbered prompt shows,
 * DateUtils parsing and wording server dates, CountUtil counting a description's characters, and
 * FriendlyErrorMessageUtils turning a response into text. The prompt test writes a JSON prompts
 * string onto the fixture's own user and reruns ApiObjectLookupUtils.init before each check.
 */
package com.talnoren.updatezenandroid.util;

import android.widget.TextView;

import com.talnoren.updatezenandroid.TeamFixture;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.Description;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The small rules the screens rest on: prompts, dates, character counts and error texts.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void aPromptShowsUntilItsServerDateHasPassed() throws Exception {
        TeamFixture team = new TeamFixture();
        assertTrue("no entry: the tour shows", PromptsUtil.shouldShowPrompt(1));

        team.delta.self.prompts = "{\"hide_tour_all\": {\"after\": \"2001-01-01T00:00:00.000Z\"},"
                + " \"hide_teammembershared_all\": {\"after\": \"2099-01-01T00:00:00.000Z\"}}";
        // init is rerun after each change to the prompts string, before the next shouldShowPrompt
        // calls read it.
        ApiObjectLookupUtils.init();
        // Prompt 1 is hidden once its entry's time has passed, while prompt 16 still shows.
        assertFalse(PromptsUtil.shouldShowPrompt(1));
        assertTrue(PromptsUtil.shouldShowPrompt(16));
        assertFalse("the message prompt is never asked for", PromptsUtil.shouldShowPrompt(6));
        assertTrue("the swipe prompt has no entry of its own", PromptsUtil.shouldShowPrompt(3));

        team.delta.self.prompts = "{\"hide_swipe_ios\": {\"after\": \"2001-01-01T00:00:00.000Z\"}}";
        ApiObjectLookupUtils.init();
        // Prompt 3 is hidden by the hide_swipe_ios key, so its check reads that shared entry.
        assertFalse(PromptsUtil.shouldShowPrompt(3));
    }

    @Test
    public void theSpamAdvisoryShowsEveryThirdTime() {
        // The count carries across calls: the first and fourth calls show the prompt, and the two
        // calls between do not.
        assertTrue(PromptsUtil.shouldShowPrompt(18));
        assertFalse(PromptsUtil.shouldShowPrompt(18));
        assertFalse(PromptsUtil.shouldShowPrompt(18));
        assertTrue(PromptsUtil.shouldShowPrompt(18));
    }

    @Test
    public void serverDatesParseToTheSecondAndReadRelatively() {
        Date date = DateUtils.dateFromISO8601DateString("2014-10-23T14:13:55.256Z");
        // Milliseconds are dropped on parsing, so formatting returns them as zero. Text that is
        // not a date parses to null, and both string helpers give an empty string for it.
        assertEquals(DateUtils.dateFromISO8601DateString("2014-10-23T14:13:55Z"), date);
        assertEquals("2014-10-23T14:13:55.000Z", DateUtils.stringFromDueDate(date));
        assertNull(DateUtils.dateFromISO8601DateString("yesterday"));
        assertEquals("", DateUtils.getAbbreviatedDateString("yesterday"));
        assertEquals("", DateUtils.createRelativeTimeStringFromDate("yesterday"));

        long now = System.currentTimeMillis();
        // Worked cases: an hour ahead reads "just now", 90 minutes back rounds down to "an hour
        // ago", and 100 days back reads "3 months ago".
        assertEquals("just now", DateUtils.createRelativeTimeStringFromDate(new Date(now + 3600000)));
        assertEquals("an hour ago", DateUtils.createRelativeTimeStringFromDate(new Date(now - 90 * 60000)));
        assertEquals("3 days ago", DateUtils.createRelativeTimeStringFromDate(new Date(now - 3 * 86400000L)));
        assertEquals("3 months ago", DateUtils.createRelativeTimeStringFromDate(new Date(now - 100 * 86400000L)));
    }

    @Test
    public void eachLinkInADescriptionCountsAsOneCharacter() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setText("see https://example.com/plan and www.example.org");
        // Each link counts as one character: "see " (4) plus 1, then " and " (5) plus 1, gives 11.
        // Text with no links counts its plain length, 8.
        assertEquals("see   and  ".length(), CountUtil.getCharCountForDescriptionField(textView));
        textView.setText("no links");
        assertEquals(8, CountUtil.getCharCountForDescriptionField(textView));
    }

    @Test
    public void errorsReadAsFriendlyTexts() {
        // A null response gives the no-connection text. Code 705 gives its own text whatever the
        // message says, 779 gives the description's plain text rather than its markup, and 601
        // falls back to the generic text.
        assertEquals("No internet connection. Please check your connection and try again.",
                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(null, null));
        assertEquals("A user with that e-mail address already exists.",
                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(null, new BaseResponse(705, false, "taken", null)));
        assertEquals("Your trial has ended", FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(null,
                new BaseResponse(779, false, null, new Description("Your trial has ended", "<b>Your trial has ended</b>"))));
        assertEquals("Oops! Something went wrong.",
                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(null, new BaseResponse(601, false, "missing", null)));
    }
}
