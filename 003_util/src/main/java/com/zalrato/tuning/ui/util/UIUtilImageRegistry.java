/*
 * Registers the plug-in's image keys at class load and answers lookups from a single registry
 * instance. Each add call records its key, plugin id, directories and file name in fStore.
 * Constructing INSTANCE replays every entry into the base registry through initialize, and
 * getImage and getImageDescriptor then query that instance by key.
 */
package com.zalrato.tuning.ui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * common image registry for ui.util.
 */
@SuppressWarnings("restriction")
public class UIUtilImageRegistry extends AbstractImageRegistry {

    /**
     * Declared before the constants so that it exists when their add calls run, since static
     * fields initialize in text order.
     */
    private static List<Object[]> fStore = new ArrayList<Object[]>();
    private static final String COM_ZALRATO_TUNING_UI_UTIL_PLUGIN_ID = "com.zalrato.tuning.ui.util";

    private static String add(String plugin, String dirs[], String path) {
        // The key joins the plugin id, the first directory and the path with '/'; only dirs[0]
        // enters the key.
        String key = plugin + '/' + dirs[0] + '/' + path;
        fStore.add(new Object[] { key, plugin, dirs, path });
        return key;
    }

    public final static String SPINNER_UP = add(COM_ZALRATO_TUNING_UI_UTIL_PLUGIN_ID, new String[] { "" }, "spinner_up.png");
    public final static String SPINNER_DOWN = add(COM_ZALRATO_TUNING_UI_UTIL_PLUGIN_ID, new String[] { "" }, "spinner_down.png");

    /**
     * Must come after every add call so that initialize sees all entries in fStore.
     */
    private static UIUtilImageRegistry INSTANCE = new UIUtilImageRegistry(TuningUIUtilPlugin.getDefault());

    protected UIUtilImageRegistry(Plugin plugin)
    {
        super(plugin);
        initialize();
    }

    void initialize()
    {
        Iterator<Object[]> iter = fStore.iterator();
        while (iter.hasNext()) {
            Object[] element = iter.next();
            if(element.length == 2) {
                String dir = (String)element[0];
                String path = (String)element[1];
                localImage(path, dir, path);
            }
            else {
                String key = (String)element[0];
                String plugin = (String)element[1];
                String[] dirs = (String[])element[2];
                String path = (String)element[3];
                externalImage(key, plugin, dirs, path);
            }
        }
    }

    public static ImageDescriptor getImageDescriptor(String key)
    {
        return INSTANCE.getDescriptor(key);
    }

    public static Image getImage(String key)
    {
        return INSTANCE.get(key);
    }
}
