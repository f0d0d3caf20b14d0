/*
 * Activity that fans each lifecycle, layout and options-menu callback out to a list of registered
 * plugins. Every override calls super first, then the plugins in registration order. The menu
 * callbacks OR together the plugin results, so one true from any plugin makes the activity report
 * the event as handled. Subclasses use getPlugins to pick out plugins of a narrower type and call
 * their extra hooks.
 */
package com.evrerel.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivity extends AppCompatActivity {
    /**
     * Kept in registration order and never cleared, so a plugin added twice gets every callback
     * twice, and one added after a callback has run does not get that callback afterwards.
     */
    private final List<ActivityPlugin> plugins;

    public CompositeActivity() {
        plugins = new ArrayList<>();
    }

    public void registerPlugin(ActivityPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Builds a new list of the registered plugins that are instances of clazz, in registration
     * order; e.g. with plugins [NotificationsActivityPlugin, ArticlesActivityPlugin], asking for
     * MainActivityPlugin returns just the first, and a type with no match gives an empty list.
     */
    protected <T extends ActivityPlugin> List<T> getPlugins(Class<T> clazz) {
        ArrayList<T> retValue = new ArrayList<>();
        for (ActivityPlugin plugin : plugins) {
            if (clazz.isInstance(plugin)) {
                retValue.add(safeCast(plugin));
            }
        }
        return retValue;
    }

    /**
     * The unchecked cast cannot fail here because getPlugins checks clazz.isInstance before
     * calling it.
     */
    @SuppressWarnings("unchecked")
    private <T extends ActivityPlugin> T safeCast(ActivityPlugin plugin) {
        //noinspection unchecked
        return (T) plugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity's own creation runs before the plugins, so plugins see an activity that is
        // already initialised.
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
        // The framework's back handling runs before the plugins are told, and the plugins cannot
        // stop it.
        super.onBackPressed();
        for (ActivityPlugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The super result is discarded here; only the plugins decide the returned value.
        super.onCreateOptionsMenu(menu);
        boolean retValue = false;
        for (ActivityPlugin plugin : plugins) {
            // Each plugin's result is computed before the OR, so every plugin is called even after
            // one returns true; e.g. results false, true, false give true, with all three invoked.
            boolean pluginRetValue = plugin.onCreateOptionsMenu(menu);
            retValue = retValue || pluginRetValue;
        }
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As with menu creation, the super result is ignored and only plugins decide whether the
        // selection counts as handled.
        super.onOptionsItemSelected(item);
        boolean retValue = false;
        for (ActivityPlugin plugin : plugins) {
            boolean pluginRetValue = plugin.onOptionsItemSelected(item);
            retValue = retValue || pluginRetValue;
        }
        return retValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the other two menu callbacks, the super result seeds the OR, so the menu can
        // report true even if every plugin returns false.
        boolean retValue = super.onPrepareOptionsMenu(menu);
        for (ActivityPlugin plugin : plugins) {
            boolean pluginRetValue = plugin.onPrepareOptionsMenu(menu);
            retValue = retValue || pluginRetValue;
        }
        return retValue;
    }
}
