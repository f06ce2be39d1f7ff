/*
 * Robolectric tests that drive BranchIO through CustomMainActivity launches and new intents. A
 * listener records every onInitFinished string and the last onLinkCreate result. Each test starts
 * from a fresh Branch instance built by the application's onCreate, so sessions, referring params
 * and the link-properties cache don't carry over between tests. The checks cover when a session
 * starts, how the first and latest referring params differ, and that a created link brings its own
 * parameters back when it is opened.
 */
package com.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BranchIOTest
{
    /**
     * Every init JSON string in arrival order; a repeated entry shows a replay to a listener that
     * was set later.
     */
    private final List<String> inits = new ArrayList<>();
    /**
     * Starts at 1, so the later check for 0 only passes if onLinkCreate ran.
     */
    private int linkResult = 1;
    private String linkMsg, link;

    private final BranchIO.OnListener listener = new BranchIO.OnListener()
    {
        public void onInitFinished(String jsonString) { inits.add(jsonString); }

        public void onLinkCreate(int result, String msg, String url) { linkResult = result; linkMsg = msg; link = url; }
    };

    // The Branch instance and BranchIO's cache are static: clear them and let CustomApplication
    // create the instance anew.
    @Before
    public void reset() throws Exception
    {
        setStatic(Branch.class, "instance", null);
        setStatic(BranchIO.class, "m_linkProperties", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Intent linkIntent(String link)
    {
        // A null link gives a VIEW intent with no data URI, which the tests use for a launch
        // without a link.
        return new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
    }

    private static ActivityController<CustomMainActivity> launch(String link)
    {
        // setup() runs create, start and resume, so the session for the intent has already
        // reported when this returns.
        return Robolectric.buildActivity(CustomMainActivity.class, linkIntent(link)).setup();
    }

    @Test
    public void startSendsLinkParamsNowAndToLaterListener() throws Exception
    {
        // The listener is registered before launch, so the one init comes from the session the
        // launch starts.
        BranchIO.SetListeners(listener);
        launch("https://app.velrefen.game/open?campaign=spring&room=7");
        assertEquals(1, inits.size());
        JSONObject params = new JSONObject(inits.get(0));
        assertEquals("spring", params.getString("campaign"));
        assertEquals("7", params.getString("room"));
        assertTrue(params.getBoolean("+clicked_branch_link"));

        // Setting the listener again replays the cached latest params at once, so the same string
        // appears twice.
        BranchIO.SetListeners(listener);
        assertEquals(List.of(inits.get(0), inits.get(0)), inits);
    }

    @Test
    public void newIntentStartsSessionOnlyWhenForced() throws Exception
    {
        ActivityController<CustomMainActivity> controller = launch(null);
        // The listener is set after launch and still gets the no-link params, delivered on
        // registration.
        BranchIO.SetListeners(listener);
        assertEquals("{\"+clicked_branch_link\":false}", inits.get(0));

        // Without the force extra, a new intent starts no session: no new init arrives and the
        // latest params stay the first session's.
        controller.newIntent(linkIntent("https://app.velrefen.game/open?room=8"));
        assertEquals(1, inits.size());
        assertEquals(inits.get(0), BranchIO.GetLatestReferringParams());

        // The branch_force_new_session extra makes the intent start a second session; the first
        // referring params keep the launch's values while the latest take room 9.
        controller.newIntent(linkIntent("https://app.velrefen.game/open?room=9").putExtra("branch_force_new_session", true));
        assertEquals(2, inits.size());
        assertEquals("9", new JSONObject(inits.get(1)).getString("room"));
        assertEquals(inits.get(0), BranchIO.GetFirstReferringParams());
        assertEquals(inits.get(1), BranchIO.GetLatestReferringParams());
    }

    @Test
    public void createdLinkOpensWithItsParams() throws Exception
    {
        ActivityController<CustomMainActivity> controller = launch(null);
        BranchIO.SetListeners(listener);
        // The last argument is a JSON object of link properties; the four arguments before it come
        // back as the canonicalIdentifier, title, contentDescription and contentImageUrl keys when
        // the link opens.
        BranchIO.CreateUrl("item/42", "Sword & Shield", "A gift", "https://app.velrefen.game/img/42.png", "{\"channel\":\"line\",\"$feature\":\"invite\"}");
        // Success reports result 0, an empty message and a link on the app's domain.
        assertEquals(0, linkResult);
        assertEquals("", linkMsg);
        assertTrue(link, link.startsWith("https://app.velrefen.game/"));

        // Opening the created link in a forced session returns every value given to CreateUrl,
        // plus the clicked flag.
        controller.newIntent(linkIntent(link).putExtra("branch_force_new_session", true));
        JSONObject params = new JSONObject(BranchIO.GetLatestReferringParams());
        assertEquals("item/42", params.getString("canonicalIdentifier"));
        assertEquals("Sword & Shield", params.getString("title"));
        assertEquals("A gift", params.getString("contentDescription"));
        assertEquals("https://app.velrefen.game/img/42.png", params.getString("contentImageUrl"));
        assertEquals("line", params.getString("channel"));
        assertEquals("invite", params.getString("$feature"));
        assertTrue(params.getBoolean("+clicked_branch_link"));
    }

    @Test
    public void errorPaths() throws Exception
    {
        launch(null);
        BranchIO.SetListeners(listener);
        // Link properties that aren't valid JSON give result -1000, a non-null message and an
        // empty link.
        BranchIO.CreateUrl("item/42", "Sword", "A gift", null, "not json");
        assertEquals(-1000, linkResult);
        assertNotNull(linkMsg);
        assertEquals("", link);

        // With no Branch instance, both getters return an empty JSON object.
        setStatic(Branch.class, "instance", null);
        assertEquals("{}", BranchIO.GetFirstReferringParams());
        assertEquals("{}", BranchIO.GetLatestReferringParams());
    }
}
