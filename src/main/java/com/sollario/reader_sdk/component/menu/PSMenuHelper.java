package com.sollario.reader_sdk.component.menu;

import android.util.SparseArray;

import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import java.util.HashMap;
import java.util.Map;

/** Keeps the states of menu items in step with the states of the bar items that do the same thing. */
public class PSMenuHelper {
    protected IConfigMenu mConfig;
    protected Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> mStates;

    public PSMenuHelper(IConfigMenu config, Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> states) {
        mConfig = config;
        mStates = states != null ? states : new HashMap<>();
    }

    public IConfigMenu getConfig() { return mConfig; }

    public SparseArray<PSConfigItemState.ITEM_STATE> getStates(String listId) {
        return mStates.get(listId);
    }

    public void setState(String listId, int position, PSConfigItemState.ITEM_STATE state) {
        SparseArray<PSConfigItemState.ITEM_STATE> states = mStates.get(listId);
        if (states == null) {
            states = new SparseArray<>();
            mStates.put(listId, states);
        }
        states.put(position, state);
    }

    /** True when two item states trigger the same action, so changing one must change the other. */
    public boolean isDuplicate(PSConfigItemState state, PSConfigItemState baseState) {
        if (state == null || baseState == null || state.getAction() == null || baseState.getAction() == null) return false;
        String name = state.getAction().getName();
        if (name != null && name.equalsIgnoreCase(baseState.getAction().getName())) return true;
        return checkForMismatchedDuplicates(state, baseState);
    }

    protected boolean checkForMismatchedDuplicates(PSConfigItemState state, PSConfigItemState baseState) {
        return false;
    }
}
