/*
 * Numeric spinner made of a Text and two image labels, laid out by CustomSpinnerLayout. In base 10
 * the value is an int scaled by 10^digits, so with digits 2 the int 150 shows as "1.5"; other
 * radixes show the plain int in that base. Stepping with the labels or arrow keys, pressing Enter,
 * or losing focus while the mouse is over none of the three controls commits the value and
 * notifies ISpinnerChangedListener instances. fPreValue holds the last committed text and stands
 * in for an empty or disposed text; with willDispose the spinner disposes itself on Enter or on
 * leaving.
 */
package com.zalrato.tuning.ui.util.widgets;

import com.zalrato.tuning.ui.util.UIUtilImageRegistry;
import com.zalrato.tuning.ui.util.listeners.ISpinnerChangedListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CustomSpinner extends Composite {

    private boolean willDispose = false;
    private Text fText;
    private Label fUpLabel;
    private Label fDownLabel;
    private int fIncrement = 1;
    private int digits = 0;
    private int fRadix = 10;
    private int maximum = Integer.MAX_VALUE;
    private int minimum = Integer.MIN_VALUE;

    /**
     * The four flags track focus and pointer position. couldDispose commits only once the text has
     * lost focus and the pointer is outside the text and both labels, so a click on a label does
     * not count as leaving.
     */
    private boolean textFocusLost = false;
    private boolean textExit = true;
    private boolean upExit = true;
    private boolean downExit = true;
    /**
     * Set when the text differs from fPreValue at focus loss, or after an in-range step; cleared
     * once a commit has notified.
     */
    private boolean isEdited = false;

    /**
     * Last committed text: it is compared with the current text to detect edits, and getValue
     * returns it when the text is empty or disposed.
     */
    private String fPreValue;

    private ArrayList<ISpinnerChangedListener> listenerList = new ArrayList<ISpinnerChangedListener>();

    public CustomSpinner(Composite parent, int style, boolean willDispose)
    {
        super(parent, checkStyle(style));
        super.setLayout(new CustomSpinnerLayout());
        this.willDispose = willDispose;
        // Until setSelection runs, an empty text therefore reads as the minimum, "-2147483648" by
        // default.
        fPreValue = String.valueOf(minimum);
        createContentArea(this);
    }

    /**
     * Responsible of creating the widgets
     */
    protected void createContentArea(Composite parent)
    {
        fText = new Text(parent, 3076);
        fText.setLayoutData(new CustomSpinnerLayout.CustomLayoutData(CustomSpinnerLayout.TEXT));

        // As a one-shot editor, the text takes focus with its content selected so that typing
        // replaces it.
        if (willDispose){
            fText.forceFocus();
            fText.setFocus();
            fText.selectAll();
        }

        fUpLabel = new Label(parent, SWT.CENTER | SWT.BORDER);
        fUpLabel.setImage(UIUtilImageRegistry.getImage(UIUtilImageRegistry.SPINNER_UP));
        fUpLabel.setLayoutData(new CustomSpinnerLayout.CustomLayoutData(CustomSpinnerLayout.UP));

        fDownLabel = new Label(parent, SWT.CENTER | SWT.BORDER);
        fDownLabel.setImage(UIUtilImageRegistry.getImage(UIUtilImageRegistry.SPINNER_DOWN));
        fDownLabel.setLayoutData(new CustomSpinnerLayout.CustomLayoutData(CustomSpinnerLayout.DOWN));

        addBasicListener();
    }

    /**
     * Registers input filtering, focus, key and mouse handlers.
     */
    private void addBasicListener(){
        fText.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e)
            {
                // Base 10 accepts digits and '.', other radixes digits and lowercase a-f; both
                // accept backspace, delete, Enter and '\0'. '-' is never accepted from the keyboard.
                // Enter inserts nothing, but text that its handler sets comes with its '\r'.
                if(fRadix == 10){
                    if(!Character.isDigit(e.character) && e.character != '.' && e.character != '\b' && e.character != SWT.DEL && e.character != SWT.CR && e.character != '\0')
                        e.doit = false;
                }else{
                    if(!Character.isDigit(e.character) && (e.character < 'a' || e.character > 'f') && e.character != '\b' && e.character != SWT.DEL && e.character != SWT.CR && e.character != '\0')
                        e.doit = false;
                }
            }
        });

        fText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Focus loss alone does not commit; couldDispose also needs the pointer outside
                // all three controls.
                textFocusLost = true;
                if(!fPreValue.equals(getValue()))
                    isEdited = true;
                couldDispose();
            }
            @Override
            public void focusGained(FocusEvent e)
            {
                textFocusLost = false;
            }
        });

        fText.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent e) {}
            @Override
            public void mouseExit(MouseEvent e)
            {
                textExit = true;
            }
            @Override
            public void mouseEnter(MouseEvent e)
            {
                textExit = false;
            }
        });

        fText.addKeyListener(new KeyListener(){
            @Override
            public void keyPressed(KeyEvent e)
            {
                if((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)){
                    // Read before dispose, because once the text is disposed getValue returns the
                    // older fPreValue.
                    String textVal = getValue();
                    if(willDispose)
                        dispose();
                    // Unchanged text neither reformats nor notifies. setSelection clamps the
                    // parsed value, rewrites the text in its canonical form and stores it as
                    // fPreValue; with digits 1, for example, "2.50" becomes 25 and is shown as
                    // "2.5".
                    if(!fPreValue.equals(textVal))
                    {
                        int value = getIntegerValue(textVal);
                        setSelection(value);
                        notifyValueChanged(true);
                        isEdited = false;
                    }

                }
                else if (!fText.isDisposed() && e.keyCode == SWT.ARROW_UP) {
                    handleUpSelected(true);
                }
                else if (!fText.isDisposed() && e.keyCode == SWT.ARROW_DOWN) {
                    handleUpSelected(false);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {}
        });

        fUpLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent e) {}

            @Override
            public void mouseExit(MouseEvent e)
            {
                // Hover colors mark the label under the pointer; the exit flags feed couldDispose.
                fUpLabel.setBackground(new Color(null, 240, 240, 240));
                upExit = true;
            }

            @Override
            public void mouseEnter(MouseEvent e)
            {
                fUpLabel.setBackground(new Color(null, 170, 230, 255));
                upExit = false;
            }
        });

        fUpLabel.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {}

            @Override
            public void mouseDown(MouseEvent e)
            {
                // One step per press; mouseUp and double click add nothing.
                handleUpSelected(true);
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {}
        });

        fDownLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent e) {}

            @Override
            public void mouseExit(MouseEvent e)
            {
                fDownLabel.setBackground(new Color(null, 240, 240, 240));
                downExit = true;
            }

            @Override
            public void mouseEnter(MouseEvent e)
            {
                fDownLabel.setBackground(new Color(null, 170, 230, 255));
                downExit = false;
            }
        });

        fDownLabel.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {}

            @Override
            public void mouseDown(MouseEvent e)
            {
                handleUpSelected(false);
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {}
        });
    }

    /**
     * Radixes other than 10 use Integer.parseInt. Base 10 multiplies the decimal by 10^digits and
     * truncates toward zero, so with digits 1 "12.5" gives 125 and "1.29" gives 12. Text that does
     * not parse yields 0.
     */
    private int getIntegerValue(String str)
    {
        int value = 0;
        try{
            if(fRadix != 10)
                value = Integer.parseInt(str, fRadix);
            else{
                value = (int)(Double.parseDouble(str) * Math.pow(10, digits));
            }
        }
        catch(Exception e)
        {
            value = 0;
        }
        return value;
    }

    private void handleUpSelected(boolean upSelected)
    {
        int value = getIntegerValue(getValue());

        if(upSelected)
        {
            value = value + fIncrement;
        }
        else
        {
            value = value - fIncrement;
        }

        setSelection(value);
        // Notification depends on the stepped value before clamping. With maximum 10 and increment
        // 5, stepping up from 9 gives 14, which is shown as 10 without notifying, while stepping
        // from 5 to 10 notifies.
        if(value > maximum || value < minimum)
            isEdited = false;
        else
            isEdited = true;

        // Returning focus to the text with its content selected keeps keyboard input there after a
        // label click.
        fText.forceFocus();
        fText.setFocus();
        fText.selectAll();
        notifyValueChanged(isEdited);
    }

    private void couldDispose()
    {
        // Runs on focus loss. The text is read before dispose, and a commit stores it as fPreValue
        // without clamping or reformatting.
        if(textFocusLost && textExit && upExit && downExit){
            String textVal = getValue();

            if(willDispose)
                dispose();
            if(isEdited){
                fPreValue = textVal;
                notifyValueChanged(isEdited);
                isEdited = false;
            }
        }
    }

    public void addSpinnerChangedListener(ISpinnerChangedListener listener)
    {
        listenerList.add(listener);
    }

    public void removeValueChangedListener(ISpinnerChangedListener listener)
    {
        listenerList.remove(listener);
    }

    /*
     * Notify listener value has changed.
     */
    public void fireValueChanged()
    {
        for(ISpinnerChangedListener listener : listenerList)
        {
            listener.valueChanged();
        }
    }

    private void notifyValueChanged(boolean changed)
    {
        if(changed)
            fireValueChanged();
    }

    public void setDigits(int value)
    {
        // Negative values are ignored. The shown text is not reformatted, so the new scale applies
        // from the next parse or setSelection.
        if (value < 0 || value == digits)
            return;

        digits = value;
    }

    public void setIncrement(int value)
    {
        if (value < 1)
            return;

        fIncrement = value;
    }

    public void setMaximum(int value)
    {
        // Bounds are stored as given and apply at the next setSelection, step or getSelection; the
        // current text is not re-clamped.
        maximum = value;
    }

    public void setMinimum(int value)
    {
        minimum = value;
    }

    public void setRadix(int radix)
    {
        // A radix other than 10 switches parsing and formatting to Integer.parseInt and
        // Integer.toString and limits the verify filter to digits and a-f; digits then has no
        // effect on display.
        fRadix = radix;
    }

    public void setSelection(int value)
    {
        // Clamps, then formats. With radix 16, 255 becomes "ff"; in base 10 with digits 2, 150
        // becomes 150/100 = 1.5, shown as "1.5"; with digits 0 it stays "150".
        if(value < minimum)
            value = minimum;
        if(value > maximum)
            value = maximum;

        String string;
        if (fRadix != 10)
        {
            string = Integer.toString(value, fRadix);
        }
        else
        {
            if(digits == 0)
                string = String.valueOf(value);
            else
            {
                double textValue = value / Math.pow(10, digits);
                string = String.valueOf(textValue);
            }
        }
        if(!isDisposed())
            fText.setText(string);
        // Recording the text as fPreValue makes it the committed value, so a later focus loss or
        // Enter without typing does not count as an edit.
        fPreValue = string;
    }

    public void setText(String string)
    {
        // Writes the text as given, without clamping and without touching fPreValue, so a later
        // focus loss counts it as an edit.
        fText.setText(string);
    }

    public Control getControl()
    {
        return this;
    }

    public int getDigits()
    {
        return digits;
    }

    public int getIncrement()
    {
        return fIncrement;
    }

    public int getRadix()
    {
        return fRadix;
    }

    /**
     * Always parses as decimal, whatever fRadix is. Out-of-range text is rewritten to the clamped
     * bound, formatted as setSelection does in base 10; once disposed, fPreValue is.
     */
    public int getSelection()
    {
        int selection = 0;

        try
        {
            // Unparseable text leaves selection at 0, which is then clamped like any other value.
            selection = (int)(Double.parseDouble(getValue()) * Math.pow(10, digits));
        }
        catch(Exception e)
        {

        }

        if(selection < minimum)
        {
            selection = minimum;
            double textValue = selection / Math.pow(10, digits);
            String string = (digits == 0) ? String.valueOf(selection) : String.valueOf(textValue);
            if(fText.isDisposed())
                fPreValue = string;
            else
                fText.setText(string);
        }

        if(selection > maximum)
        {
            selection = maximum;
            double textValue = selection / Math.pow(10, digits);
            String string = (digits == 0) ? String.valueOf(selection) : String.valueOf(textValue);
            if(fText.isDisposed())
                fPreValue = string;
            else
                fText.setText(string);
        }

        return selection;
    }

    /**
     * Parses the text in the given radix, independent of fRadix and digits, with no clamping; text
     * that does not parse returns 0.
     */
    public int getSelection(int radix)
    {
        int selection = 0;
        try
        {
            selection = Integer.parseInt(getValue(), radix);
        }
        catch(Exception e)
        {
            if(!fText.isDisposed())
                fText.setText(getValue());
        }

        return selection;
    }

    public void setTextLimit(int limit)
    {
        fText.setTextLimit(limit);
    }

    public String getText()
    {
        // Called so that out-of-range text is replaced by its bound before getText returns it.
        getSelection();
        return getValue();
    }

    private String getValue()
    {
        // Emptied text reads as the last committed value.
        String text = "";
        if(fText.isDisposed()){
            text = fPreValue;
        }else{
            text = fText.getText();
            if(text.isEmpty())
                text = fPreValue;
        }
        return text;
    }

    public int getTextLimit()
    {
        return fText.getTextLimit();
    }

    public boolean getWillDispose()
    {
        return willDispose;
    }

    /**
     * Strips scroll bar styles before they reach Composite.
     */
    static int checkStyle(int style)
    {
        int mask = SWT.H_SCROLL | SWT.V_SCROLL;
        return style & ~mask;
    }

    public void setBackground(Color color)
    {
        // Colors only the text; the labels keep their own hover colors.
        fText.setBackground(color);
    }
}
