package com.zalrato.tuning.ui.util;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the ui.util plug-in.
 */
public class TuningUIUtilPlugin extends AbstractUIPlugin {

    private static TuningUIUtilPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    /**
     * Null until the plug-in has started, and outside a running platform.
     */
    public static TuningUIUtilPlugin getDefault()
    {
        return plugin;
    }
}
