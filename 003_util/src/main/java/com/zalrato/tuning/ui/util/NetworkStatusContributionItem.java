/*
 * Status line item that shows its text followed by an image label. setImage may be called before
 * fill: the image is kept and applied when fill creates the label. After that, each call swaps the
 * label's image and asks the parent manager to update.
 */
package com.zalrato.tuning.ui.util;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NetworkStatusContributionItem extends StatusLineContributionItem {
	/**
     * The image control; initially empty.
     */
    private Label statusImageLabel;

    private Image statusImage;

    /**
     * Composite for the top level image
     */
    private Composite fTopComposite;

    /**
     * Die Konstruktor.
     * @param id String - die id.
     */
    public NetworkStatusContributionItem(String id)  {
        super(id, CALC_TRUE_WIDTH);
        setVisible(true);
    }

    @Override
    public void fill(Composite parent)
    {
        fTopComposite = parent;
        // Calling super.fill first puts the text before the image label in the parent.
        super.fill(parent);
        statusImageLabel = new Label(fTopComposite, SWT.NONE);
        statusImageLabel.setImage(statusImage);
        statusImageLabel.setLayoutData(new StatusLineLayoutData());

    }

    /**
     * Die Image zu modifizieren.
     * @param image Image - die Image.
     */
    public void setImage(Image image) {
        statusImage = image;
        // Before fill, or once the label is disposed, only the stored image changes.
        if (statusImageLabel != null && !statusImageLabel.isDisposed()) {
            statusImageLabel.setImage(image);

            IContributionManager parent = getParent();
            if (parent != null) {
                parent.update(true);
            }
        }
    }
}
