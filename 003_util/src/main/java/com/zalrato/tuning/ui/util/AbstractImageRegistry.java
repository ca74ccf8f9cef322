package com.zalrato.tuning.ui.util;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Images under keys, found in the bundle of the given plug-in or of another one. The images live
 * on the display of the thread that creates the registry, so it must be created on a UI thread.
 */
public abstract class AbstractImageRegistry {

    private Plugin plugin;
    private ImageRegistry registry = new ImageRegistry();

    protected AbstractImageRegistry(Plugin plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Registers dir/path of this registry's plug-in under key.
     */
    protected void localImage(String key, String dir, String path)
    {
        if (plugin != null)
            register(key, plugin.getBundle(), new String[] { dir }, path);
    }

    /**
     * Registers path from the first of dirs that holds it in the plug-in pluginId. An empty dir is
     * the plug-in's root.
     */
    protected void externalImage(String key, String pluginId, String dirs[], String path)
    {
        register(key, Platform.getBundle(pluginId), dirs, path);
    }

    /**
     * A missing bundle or file leaves the key unregistered, so get gives null for it.
     */
    private void register(String key, Bundle bundle, String dirs[], String path)
    {
        if (bundle == null)
            return;
        for (String dir : dirs) {
            URL url = FileLocator.find(bundle, new Path(dir).append(path), null);
            if (url != null) {
                registry.put(key, ImageDescriptor.createFromURL(url));
                return;
            }
        }
    }

    public ImageDescriptor getDescriptor(String key)
    {
        return registry.getDescriptor(key);
    }

    public Image get(String key)
    {
        return registry.get(key);
    }
}
