/*
 * Defines one configured bar item: a guid, a type string that PSNavigationBarView uses to pick the
 * item's view, a map from ITEM_STATE to the settings for that state, and a current state.
 * setCurrentState selects the state, and the bar reads it back through getCurrentConfigItemState.
 * getCachableImages lists image URLs.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.HashMap;

public interface IConfigItem {



    String getGuid();
    void setGuid(String guid);
    String getType();
    void setType(String type);
    HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> getStates();
    void setStates(HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states);
    PSConfigItemState getState(PSConfigItemState.ITEM_STATE itemState);
    PSConfigItemState getCurrentConfigItemState();
    PSConfigItemState.ITEM_STATE getCurrentState();
    void setCurrentState(PSConfigItemState.ITEM_STATE itemState);
    void setDefaultState(PSConfigItemState state);
    ArrayList<String> getCachableImages();

}
