package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import java.util.ArrayList;

/** Actions and the item states they put the bars in, index by index. */
public class ActionStateHolder {
    public ArrayList<Action> mActions = new ArrayList<>();
    public ArrayList<PSConfigItemState.ITEM_STATE> mStates = new ArrayList<>();

    public void add(Action action, PSConfigItemState.ITEM_STATE state) {
        mActions.add(action);
        mStates.add(state);
    }
}
