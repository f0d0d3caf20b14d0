/*
 * Activity that keeps an ordered list of plugins and forwards each lifecycle, configuration,
 * back-press and options-menu callback to them. It always calls super first and then walks the
 * list in registration order. For the three menu callbacks, the results are merged into a single
 * boolean. Subclasses can use getPlugins to pick out plugins of a narrower type and call extra
 * hooks on them.
 */
package com.ixtania.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivity extends AppCompatActivity {

    /**
     * Registration order is dispatch order. Duplicates are allowed and nothing removes entries, so
     * a plugin registered twice receives every callback twice.
     */
    private final List<ActivityPlugin> plugins = new ArrayList<>();

    /**
     * A plugin only gets callbacks that fire after it is added. If a subclass registers after
     * calling super.onCreate, the plugin misses onCreate.
     */
    public void registerPlugin(ActivityPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Filters by runtime type, subclasses included, and returns a new list in registration order.
     * If nothing matches, the list is empty.
     */
    protected <T extends ActivityPlugin> List<T> getPlugins(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (ActivityPlugin plugin : plugins) {
            if (cls.isInstance(plugin)) {
                list.add(safeCast(plugin));
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's onCreate runs first, so plugins see an activity that is already created.
        // The same super-then-plugins order holds for every forwarded callback, teardown included.
        super.onCreate(savedInstanceState);
        for (ActivityPlugin plugin : plugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        for (ActivityPlugin plugin : plugins) {
            plugin.setContentView(layoutResID);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ActivityPlugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before any plugin and unconditionally, so a plugin can observe
        // a back press but cannot stop the default handling.
        super.onBackPressed();
        for (ActivityPlugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The result of super is discarded, and the return value is true when any plugin returns
        // true. Android only shows the options menu when this returns true, so with no plugin
        // returning true the menu is not displayed.
        super.onCreateOptionsMenu(menu);
        boolean handled = false;
        for (ActivityPlugin plugin : plugins) {
            // Each plugin's callback runs before the OR check, so every plugin is called even
            // after one has handled it. For example, results false, true, false give true, and all
            // three plugins still ran.
            boolean pluginHandled = plugin.onCreateOptionsMenu(menu);
            if (handled || pluginHandled) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is dropped here as well, so only plugins decide the return value.
        // If none returns true, the framework continues its normal item handling.
        super.onOptionsItemSelected(item);
        boolean handled = false;
        for (ActivityPlugin plugin : plugins) {
            boolean pluginHandled = plugin.onOptionsItemSelected(item);
            if (handled || pluginHandled) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the two methods above, super's result seeds the flag. The return is true if the
        // framework or any plugin returned true.
        boolean handled = super.onPrepareOptionsMenu(menu);
        for (ActivityPlugin plugin : plugins) {
            boolean pluginHandled = plugin.onPrepareOptionsMenu(menu);
            if (handled || pluginHandled) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Because of erasure, the cast is not checked at runtime. getPlugins calls this only after
     * cls.isInstance succeeds, so every element it adds is a T.
     */
    @SuppressWarnings("unchecked")
    private <T extends ActivityPlugin> T safeCast(ActivityPlugin plugin) {
        return (T) plugin;
    }
}
