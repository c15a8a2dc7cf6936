/*
 * Taps each contact row of Rejoigner_nous_Activity and checks the intent it starts. The two phone
 * rows dial with ACTION_CALL, but only while CALL_PHONE is granted; the mail row opens a chooser
 * around a mailto SENDTO; the four social rows open their pages with ACTION_VIEW. Permission is
 * set on the application before the activity is built, so both tests fix it first.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Rejoigner_nous_ActivityTest {

    @Test
    public void theContactRowsCallWriteAndOpenTheSocialPages() {
        // Without this grant the phone rows start nothing, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Rejoigner_nous_Activity contact = Robolectric.buildActivity(Rejoigner_nous_Activity.class).setup().get();

        // The tel: URI keeps the number as written, parentheses and spaces included, and is
        // compared as a whole string.
        assertStarts(contact, R.id.relative_tel, Intent.ACTION_CALL, "tel:(+000) 00 000 001");
        assertStarts(contact, R.id.relative_tel2, Intent.ACTION_CALL, "tel:+000 00 000 002");

        contact.findViewById(R.id.relative_email).performClick();
        Intent choix = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT. The address is
        // the scheme-specific part of the mailto data.
        Intent email = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("contact@acme.example", email.getData().getSchemeSpecificPart());

        assertStarts(contact, R.id.fb, Intent.ACTION_VIEW, "https://www.facebook.com/ExamplePage/");
        assertStarts(contact, R.id.insta, Intent.ACTION_VIEW, "https://instagram.com/example_page/");
        assertStarts(contact, R.id.tw, Intent.ACTION_VIEW, "https://twitter.com/ExamplePage");
        assertStarts(contact, R.id.yt, Intent.ACTION_VIEW, "https://www.youtube.com/user/examplechannel");
    }

    @Test
    public void withoutThePhonePermissionThePhoneRowsCallNoOne() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Rejoigner_nous_Activity contact = Robolectric.buildActivity(Rejoigner_nous_Activity.class).setup().get();
        contact.findViewById(R.id.relative_tel).performClick();
        contact.findViewById(R.id.relative_tel2).performClick();
        // Both rows are tapped, and a null then shows neither one started anything.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    /**
     * Taps one row, consumes the next started intent, and compares its action and the exact string
     * form of its data URI; a row that starts nothing fails with a NullPointerException here.
     */
    private static void assertStarts(Rejoigner_nous_Activity contact, int ligne, String action, String adresse) {
        contact.findViewById(ligne).performClick();
        Intent lance = shadowOf(contact).getNextStartedActivity();
        assertEquals(action, lance.getAction());
        assertEquals(adresse, lance.getData().toString());
    }
}
