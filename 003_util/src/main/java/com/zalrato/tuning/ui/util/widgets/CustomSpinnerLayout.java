/*
 * Places a CustomSpinner's children by the region in their CustomLayoutData. The text fills the
 * left part of the client area at full height, and the up and down controls stack at its right
 * edge, up above down, each measured at the 16-pixel button width. Child sizes are computed once
 * and cached in sizes and controls, and are refreshed only on first use or when flushCache is set.
 */
package com.zalrato.tuning.ui.util.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

// For calculating the size and position of CustomSpinner inner controls: text, up and down,
// each identified by its CustomLayoutData region.
public class CustomSpinnerLayout extends Layout{

    public static final int TEXT = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;
    static final int buttonWidth = 16;

    public static class CustomLayoutData{
        public int region = 0;

        public CustomLayoutData() {
        }

        public CustomLayoutData(int region) {
            this.region = region;
        }

    }

    /**
     * Indexed by TEXT, UP and DOWN; a later child with the same region replaces an earlier one.
     */
    public Control[] controls = new Control[3];
    /* internal working variables */
    Point sizes[];
    int width, height;

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        // With default hints, the preferred size is the width and height from refreshSizes; given
        // hints are returned unchanged.
        if (sizes == null || flushCache)
            refreshSizes(composite.getChildren());

        int w = wHint;
        int h = hHint;
        if (w == SWT.DEFAULT)
            w = width;
        if (h == SWT.DEFAULT)
            h = height;
        return new Point(w, h);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache)
    {
        if (flushCache || sizes == null)
            refreshSizes(composite.getChildren());

        Rectangle clientArea = composite.getClientArea();

        if (controls[TEXT] != null)
            controls[TEXT].setBounds(clientArea.x, clientArea.y, clientArea.width - sizes[UP].x, clientArea.height);
        if (controls[UP] != null)
            controls[UP].setBounds(clientArea.x + clientArea.width - sizes[UP].x, clientArea.y, sizes[UP].x, sizes[UP].y);
        if (controls[DOWN] != null)
            controls[DOWN].setBounds(clientArea.x + clientArea.width - sizes[DOWN].x, clientArea.y + sizes[UP].y, sizes[DOWN].x, sizes[DOWN].y);
    }

    private void refreshSizes(Control children[])
    {
        for (int i=0; i<children.length; i++)
        {
            Object data = children[i].getLayoutData();
            if (data != null && data instanceof CustomLayoutData)
            {
                CustomLayoutData layoutData = (CustomLayoutData)data;
                if (layoutData.region < 0 || layoutData.region > DOWN)
                    continue;
                controls[layoutData.region] = children[i];
            }
        }

        width = 0;
        height = 0;
        if (sizes == null)
            sizes = new Point[3];

        for(int i=0; i<controls.length; i++) {
            Control control = controls[i];
            if (control == null)
                sizes[i] = new Point(0, 0);
            else {
                if (i == TEXT) {
                    // The text takes its natural size; the buttons are measured at the fixed
                    // buttonWidth with free height.
                    sizes[i] = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                }
                else if (i != TEXT) {
                    sizes[i] = control.computeSize(buttonWidth, SWT.DEFAULT, true);
                }
            }
        }
        // For example, a text of 80x21 with up and down controls of 16x10 each gives width max(16,
        // 96, 96) = 96 and height max(20, 21) = 21.
        width = Math.max(Math.max(buttonWidth, sizes[TEXT].x + sizes[UP].x), sizes[TEXT].x + sizes[DOWN].x);
        height = Math.max(sizes[DOWN].y + sizes[UP].y, sizes[TEXT].y);
    }

}
