/*
 * Drives InputActivity through its dialog controls and checks how it finishes. Send and the Done
 * editor action return the field's text as the "query" extra with RESULT_OK, while Cancel returns
 * RESULT_CANCELED with no data. The field is filled from the "inputText" extra, or left empty when
 * that extra is absent.
 */
package ru.norlanor.lampa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its binding is ready; for
     * null the extra is left out entirely, which tests the absent-extra path.
     */
    private static InputActivity start(String inputText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class);
        if (inputText != null) {
            intent.putExtra("inputText", inputText);
        }
        return Robolectric.buildActivity(InputActivity.class, intent).setup().get();
    }

    /**
     * Shared by the submit tests: the activity must be finishing, with RESULT_OK and the text
     * under "query".
     */
    private static void assertQuery(InputActivity activity, String query) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(query, shadow.getResultIntent().getStringExtra("query"));
    }

    @Test
    public void sendReturnsTheGivenTextAsQuery() {
        InputActivity activity = start("matrix");
        assertEquals("matrix", activity.binding.textView.getText().toString());

        activity.binding.send.performClick();

        assertQuery(activity, "matrix");
    }

    @Test
    public void onlyTheDoneActionSubmits() {
        InputActivity activity = start("matrix");

        // SEARCH comes first to show that an action other than DONE leaves the activity running;
        // DONE then submits the same text.
        activity.binding.textView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(activity.isFinishing());

        activity.binding.textView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertQuery(activity, "matrix");
    }

    @Test
    public void cancelFinishesWithoutResult() {
        InputActivity activity = start("matrix");

        activity.binding.cancel.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel sets no result intent at all, not even an empty one.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void withoutInputTextTheFieldIsEmptyAndSendReturnsEmpty() {
        InputActivity activity = start(null);
        assertEquals("", activity.binding.textView.getText().toString());

        activity.binding.send.performClick();

        assertQuery(activity, "");
    }
}
