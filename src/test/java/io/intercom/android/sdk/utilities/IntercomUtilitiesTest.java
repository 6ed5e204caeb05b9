/*
 * Checks Intercom SDK helpers: NameUtils naming a conversation's admins and building initials,
 * TimeUtils wording an age given in seconds, and AttributeValidator judging an attribute map. Each
 * test feeds in a few inputs and compares the exact strings or verdicts.
 */
package io.intercom.android.sdk.utilities;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntercomUtilitiesTest {

    @Test
    public void adminsAreNamedByTheFirstOneAndCounted() {
        Context context = RuntimeEnvironment.getApplication();
        // No admins gives "New conversation". Otherwise the first admin's first word is shown,
        // with leading spaces dropped, followed by "& 1 other" or "& 2 others" for any further
        // admins.
        assertEquals("New conversation", NameUtils.getFormattedAdmins(Collections.<String>emptyList(), context));
        assertEquals("Ann", NameUtils.getFormattedAdmins(Arrays.asList("Ann Lee"), context));
        assertEquals("Ann & 1 other", NameUtils.getFormattedAdmins(Arrays.asList("Ann Lee", "Bo"), context));
        assertEquals("Ann & 2 others", NameUtils.getFormattedAdmins(Arrays.asList("Ann Lee", "Bo", "Cy"), context));
        assertEquals("Ann", NameUtils.getFormattedAdmins(Arrays.asList(" Ann Lee"), context));
    }

    @Test
    public void initialsComeFromTheFirstAndLastWords() {
        // Middle words are skipped, and an all-blank name gives an empty string.
        assertEquals("AL", NameUtils.getInitials("Ann Marie Lee"));
        assertEquals("AL", NameUtils.getInitials(" Ann Lee"));
        assertEquals("", NameUtils.getInitials("  "));
    }

    @Test
    public void timeIsShownInTheLargestWholeUnit() {
        // getFormattedTime takes seconds, hence the division. A time of 0 reads "Never"; 100
        // minutes gives 1 whole hour, with no singular form; 15 days in short form gives 2 whole
        // weeks.
        long now = System.currentTimeMillis() / 1000;
        TimeUtils timeUtils = new TimeUtils();
        assertEquals("Never", timeUtils.getFormattedTime(0, false));
        assertEquals("1 hours ago", timeUtils.getFormattedTime(now - 100 * 60, false));
        assertEquals("2w ago", timeUtils.getFormattedTime(now - 15 * 86400, true));
    }

    @Test
    public void attributesHoldPlainValuesAndNestedMapsOnly() {
        Map<String, Object> company = new HashMap<String, Object>();
        company.put("id", "c-1");
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("name", "Ann");
        attributes.put("custom_attributes", Collections.singletonMap("paid", true));
        attributes.put("companies", Arrays.asList(company));
        // The map is valid with plain values, a custom_attributes map and a companies list of maps
        // holding plain values. A list inside a company, a companies list of strings, or
        // custom_attributes as a string each makes it invalid.
        assertTrue(AttributeValidator.isValidAttributes(attributes));

        company.put("tags", Arrays.asList("a"));
        assertFalse(AttributeValidator.isValidAttributes(attributes));

        attributes.put("companies", Arrays.asList("c-1"));
        assertFalse(AttributeValidator.isValidAttributes(attributes));
        attributes.remove("companies");
        attributes.put("custom_attributes", "paid");
        assertFalse(AttributeValidator.isValidAttributes(attributes));
    }
}
