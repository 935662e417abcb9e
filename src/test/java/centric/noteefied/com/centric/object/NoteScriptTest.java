/*
 * Fetches a logged-in user's first note template from NoteService and wraps it with
 * Note.addJavascript. The added script is then run in Rhino on top of PAGE, which builds a fake
 * document and an AndroidFunction bridge that records each call in the calls array. The assertions
 * read that array and the fake inputs' state to check the validation count, the error marking, the
 * saved field JSON, and locking and unlocking of the form.
 */
package centric.noteefied.com.centric.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page script Note.addJavascript appends, run in a real JavaScript engine on the stand-in's
 * note form. The page's inputs are given to it as plain objects, the way the browser's document
 * would list them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteScriptTest extends AppTest {

    /**
     * A regular expression scans html for input and textarea tags. attr reads one double-quoted
     * attribute; type defaults to 'text' and value to ''. checked and required are true when the
     * bare word appears in the tag. For example, <input name="txtBP" required> gives
     * {name:'txtBP', type:'text', value:'', required:true}. querySelectorAll ignores its selector
     * and returns every input, and each bridge call is recorded as "save ..." or "validation ...".
     */
    private static final String PAGE =
            "var inputs = [], re = /<(input|textarea)\\b([^>]*)>/g, m;"
            + "while ((m = re.exec(html))) { (function (a) {"
            + "  function attr(n) { var r = new RegExp(n + '=\"([^\"]*)\"').exec(a); return r ? r[1] : null; }"
            + "  inputs.push({ name: attr('name'), id: attr('id'), type: attr('type') || 'text', value: attr('value') || '',"
            + "    checked: /\\bchecked\\b/.test(a), required: /\\brequired\\b/.test(a), disabled: false,"
            + "    classList: { names: {}, add: function (c) { this.names[c] = true; }, remove: function (c) { delete this.names[c]; } } });"
            + "})(m[2]); }"
            + "var document = { querySelectorAll: function () { return inputs; } };"
            + "var calls = [];"
            + "var AndroidFunction = { getInputIdAndValue: function (s) { calls.push('save ' + s); },"
            + "  getValidation: function (s) { calls.push('validation ' + s); } };";

    /**
     * Evaluates the code in the shared scope and returns the value of its last expression; "page"
     * and 1 only label errors.
     */
    private static Object run(org.mozilla.javascript.Context js, Scriptable scope, String code) {
        return js.evaluateString(scope, code, "page", 1, null);
    }

    @Test
    public void scriptReportsFieldsChecksRequiredOnesAndLocksTheForm() {
        Context app = RuntimeEnvironment.getApplication();
        logIn("101", "anurse", "Sunrise1");
        // The form HTML comes from the first template returned for the user token that login
        // stored.
        String form = NoteService.getNoteTemplate("101", "61", "1", prefs().getString("userToken"), app).get(0).getHtmlContent();
        String page = Note.addJavascript(form, app);
        // The offset of 8 skips the eight characters of "<script>", so only the first script
        // block's body is taken.
        String script = page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>"));

        // Rhino binds a context to the current thread, so every enter needs the exit in the
        // finally block.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            // html must be defined before PAGE runs, because PAGE's scan reads it.
            scope.put("html", scope, form);
            run(js, scope, PAGE);
            // The page script runs after PAGE so that document and AndroidFunction already exist
            // when it uses them.
            run(js, scope, script);

            run(js, scope, "getValidationErrors()");
            // With nothing filled in, one error is reported; pop also empties calls, so the next
            // checks start at index 0.
            assertEquals("validation 1", run(js, scope, "calls.pop()"));
            // The first input is the one required field, and the script marks it with the error
            // class.
            assertEquals(true, run(js, scope, "inputs[0].classList.names.error === true"));

            // Filling the first input and checking the third clears the error, so the count drops
            // to 0 and is followed by a save call.
            run(js, scope, "inputs[0].value = '120/80'; inputs[2].checked = true; getValidationErrorsAndReview()");
            assertEquals("validation 0", run(js, scope, "calls[0]"));
            String saved = (String) run(js, scope, "calls[1]");
            // Each field is reported as a fieldName and fieldValue pair, and a checked checkbox is
            // sent as the string "true".
            assertTrue(saved, saved.contains("{\"fieldName\":\"txtBP\",\"fieldValue\":\"120/80\"}"));
            assertTrue(saved, saved.contains("{\"fieldName\":\"chkPain\",\"fieldValue\":\"true\"}"));

            run(js, scope, "disableInput()");
            assertEquals(true, run(js, scope, "inputs.every(function (i) { return i.disabled; })"));
            run(js, scope, "enableInput()");
            assertEquals(false, run(js, scope, "inputs.some(function (i) { return i.disabled; })"));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }
}
