/*
 * Checks how a saved pN event form is turned into the AppId and Params form that is sent.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConvertSavedEventForSendTest {
    private static final String APP = "p1name=bo_AppId&p1type=String&p1value=app-7";

    @Test
    public void rulesOfTheSavedForm() {
        // A parameter without a type, or without a value, makes the event an error.
        assertTrue(new ConvertSavedEventForSend("p1name=bo_AppId&p1value=app-7").isError());
        assertTrue(new ConvertSavedEventForSend(APP + "&p2name=level&p2type=Integer").isError());

        ConvertSavedEventForSend unknown = new ConvertSavedEventForSend(APP + "&p2name=flag&p2type=Boolean&p2value=true");
        assertFalse(unknown.isError());
        // A Boolean parameter is not an error but is dropped, and bo_ClientTime is added first
        // under "i".
        assertTrue(unknown.getEvent(), unknown.getEvent().startsWith("AppId=app-7&Params={\"i\":[{\"bo_ClientTime\":"));
        assertFalse(unknown.getEvent(), unknown.getEvent().contains("flag"));

        ConvertSavedEventForSend quote = new ConvertSavedEventForSend(APP + "&p2name=title&p2type=String&p2value=a%22b");
        // The quote gets a backslash, and both are then URL-encoded, the backslash as %5C and the
        // quote as %22.
        assertTrue(quote.getEvent(), quote.getEvent().contains("\"s\":[{\"title\":\"a%5C%22b\"}]"));
    }
}
