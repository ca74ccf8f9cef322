/*
 * Tests CustomSpinner by driving its children directly: the text field at CustomSpinnerLayout.TEXT
 * and the arrows at UP and DOWN. Most events are sent with notifyListeners, so no window has to be
 * shown; one test posts real key events through the display. Each reported change is recorded
 * together with the selection at that moment, so the tests check both how many commits happened
 * and the value each one saw.
 */
package com.zalrato.tuning.ui.util.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomSpinnerTest {
    Shell shell;
    CustomSpinner spinner;
    Text text;
    /** The selection each listener call saw. */
    List<Integer> changes = new ArrayList<Integer>();

    @BeforeEach
    void open()
    {
        shell = new Shell(Display.getDefault());
        create(false);
    }

    @AfterEach
    void close()
    {
        shell.dispose();
    }

    /**
     * Replaces the spinner made in open with one of the given mode; the earlier spinner stays in
     * the shell, which close disposes.
     */
    void create(boolean willDispose)
    {
        spinner = new CustomSpinner(shell, SWT.NONE, willDispose);
        spinner.addSpinnerChangedListener(() -> changes.add(spinner.getSelection()));
        // The text field is found by its index among the children, so this depends on the order
        // the layout uses.
        text = (Text) spinner.getChildren()[CustomSpinnerLayout.TEXT];
    }

    static void send(Control control, int type, int keyCode)
    {
        Event event = new Event();
        event.keyCode = keyCode;
        control.notifyListeners(type, event);
    }

    /**
     * Runs the Verify listeners on a one-character edit and returns whether they let it through,
     * since a listener refuses an edit by setting doit to false.
     */
    boolean typed(char character)
    {
        Event event = new Event();
        event.character = character;
        event.text = String.valueOf(character);
        text.notifyListeners(SWT.Verify, event);
        return event.doit;
    }

    @Test
    void typedInputIsFilteredByRadix()
    {
        // In the default radix, digits, the point, backspace and delete pass, while letters and
        // the minus sign are refused.
        assertTrue(typed('7') && typed('.') && typed('\b') && typed(SWT.DEL));
        assertFalse(typed('a') || typed('-'));
        spinner.setRadix(16);
        assertTrue(typed('f') && typed('0') && typed(SWT.DEL));
        // In radix 16 only lower-case hex letters pass, and the point is now refused.
        assertFalse(typed('g') || typed('.') || typed('A'));
    }

    @Test
    void arrowsAndArrowKeysStepByTheIncrement()
    {
        spinner.setIncrement(5);
        spinner.setSelection(10);
        // Each arrow press or arrow key steps by 5 and reports: 10 to 15, back to 10, down to 5,
        // then up to 10.
        send(spinner.getChildren()[CustomSpinnerLayout.UP], SWT.MouseDown, 0);
        assertEquals("15", text.getText());
        send(spinner.getChildren()[CustomSpinnerLayout.DOWN], SWT.MouseDown, 0);
        send(text, SWT.KeyDown, SWT.ARROW_DOWN);
        assertEquals("5", text.getText());
        send(text, SWT.KeyDown, SWT.ARROW_UP);
        assertEquals(List.of(15, 10, 5, 10), changes);
    }

    @Test
    void enterAndLeavingTheFieldCommit()
    {
        spinner.setDigits(2);
        // With 2 digits, 1.257 is cut to 1.25 and committed as 125.
        text.setText("1.257");
        send(text, SWT.KeyDown, SWT.CR);
        assertEquals("1.25", text.getText());
        // Nothing new to commit.
        send(text, SWT.KeyDown, SWT.KEYPAD_CR);
        // Leaving the field commits as Enter does: 3 at 2 digits becomes 300.
        text.setText("3");
        send(text, SWT.FocusOut, 0);
        assertEquals(List.of(125, 300), changes);
    }

    @Test
    void enterFromTheKeyboardClampsTheField() throws Exception
    {
        Display display = shell.getDisplay();
        spinner.setMaximum(100);
        shell.pack();
        // The shell must be open and the field focused, because posted events reach the focused
        // control through the platform.
        shell.open();
        text.forceFocus();
        text.setText("500");
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event event = new Event();
            event.type = type;
            event.keyCode = SWT.CR;
            event.character = SWT.CR;
            // display.post injects real key events, so the commit goes through the platform's own
            // key handling instead of notifyListeners.
            display.post(event);
        }
        long end = System.currentTimeMillis() + 5000;
        // Posted events arrive only as the loop dispatches them, so the loop runs until a change
        // is reported or 5 seconds pass.
        while (changes.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) { Thread.sleep(10); }
        }
        // 500 is over the maximum of 100, so it is committed as 100.
        assertEquals("100", text.getText());
        assertEquals(List.of(100), changes);
    }

    @Test
    void valuesAreClampedAndFormatted()
    {
        spinner.setDigits(2);
        spinner.setMinimum(0);
        spinner.setMaximum(200);
        // 500 is above the maximum of 200, so the selection becomes 200, shown as 2.0 at 2 digits.
        spinner.setSelection(500);
        assertEquals("2.0", text.getText());
        // A step past the maximum stays there and tells nobody.
        send(text, SWT.KeyDown, SWT.ARROW_UP);
        // -5 is below the minimum of 0, so the field shows 0.0.
        spinner.setSelection(-5);
        assertEquals("0.0", text.getText());
        // 9 at 2 digits would be 900, past 200, so the field falls back to 200 and shows 2.0
        // again.
        text.setText("9");
        assertEquals(200, spinner.getSelection());
        assertEquals("2.0", text.getText());
        // None of setSelection, the clamped step or setText reported a change.
        assertEquals(List.of(), changes);

        spinner.setRadix(16);
        // 171 shows as ab in radix 16, and getSelection(16) reads it back in that radix.
        spinner.setSelection(171);
        assertEquals("ab", text.getText());
        assertEquals(171, spinner.getSelection(16));
    }

    @Test
    void oneShotEditorDisposesOnEnter()
    {
        // This spinner disposes itself once a value is committed.
        create(true);
        text.setText("7");
        send(text, SWT.KeyDown, SWT.CR);
        assertTrue(spinner.isDisposed());
        // The commit of 7 is reported exactly once.
        assertEquals(List.of(7), changes);
    }

    @Test
    void oneShotEditorLeftOutOfRangeGivesTheBound()
    {
        create(true);
        spinner.setMaximum(100);
        text.setText("500");
        send(text, SWT.FocusOut, 0);
        assertTrue(spinner.isDisposed());
        assertEquals(List.of(100), changes);
        // getText still answers after disposal and gives the clamped value.
        assertEquals("100", spinner.getText());
    }
}
