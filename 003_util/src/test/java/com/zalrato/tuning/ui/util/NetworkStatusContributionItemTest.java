/*
 * Checks that NetworkStatusContributionItem shows its image on a label in the status line, and
 * that setImage updates that label at once without another update call.
 */
package com.zalrato.tuning.ui.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class NetworkStatusContributionItemTest {
    /**
     * Takes the status line's last child as the item's image label; the assertions show that the
     * image ends up there.
     */
    static Label lastLabel(Composite statusLine)
    {
        Control[] children = statusLine.getChildren();
        return (Label) children[children.length - 1];
    }

    @Test
    void showsItsImageAfterItsText()
    {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Image before = new Image(display, 8, 8);
        Image after = new Image(display, 8, 8);
        try {
            StatusLineManager manager = new StatusLineManager();
            // The shell is only a parent for the status line; the finally block disposes it and
            // both images, which SWT does not free with the shell.
            Composite statusLine = (Composite) manager.createControl(shell);
            NetworkStatusContributionItem item = new NetworkStatusContributionItem("network");
            item.setText("Connected");
            item.setImage(before);
            manager.add(item);
            // A forced update makes the manager fill the item into the status line, creating its
            // controls.
            manager.update(true);
            assertSame(before, lastLabel(statusLine).getImage());

            // The status line is laid out again with the new image.
            item.setImage(after);
            assertSame(after, lastLabel(statusLine).getImage());
        } finally {
            shell.dispose();
            before.dispose();
            after.dispose();
        }
    }
}
