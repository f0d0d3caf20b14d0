/*
 * Read-only view of the interaction a plugin runs for: its ids and names, dialogue, position,
 * parameter values, named connections and an Android view.
 */
package com.elrifen;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * What a plugin knows about the interaction it runs for.
 */
public interface InteractionContext {
    Connection getConnection(String id);

    String getDialogueId();

    String getDialogueName();

    String getInteractionId();

    String getInteractionTypeId();

    String getName();

    Map<String, List<String>> getParameters();

    String getPluginType();

    String getPositionIdentifier();

    String getPositionName();

    View getView();
}
