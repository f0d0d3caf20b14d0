package com.soldebex.pdf.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soldebex.pdf.Action;
import com.soldebex.pdf.ActionParameter;
import com.soldebex.sdf.Obj;

/**
 * Runs the actions of a page (links). An installed intercept callback sees each action first
 * and may consume it; otherwise a URI action opens its address.
 */
public class ActionUtils {

  public interface ActionInterceptCallback {
    boolean onInterceptExecuteAction(ActionParameter actionParameter, View ctrl);
  }

  private static final ActionUtils INSTANCE = new ActionUtils();

  private ActionInterceptCallback actionInterceptCallback;

  public static ActionUtils getInstance() {
    return INSTANCE;
  }

  public void setActionInterceptCallback(ActionInterceptCallback callback) {
    this.actionInterceptCallback = callback;
  }

  public ActionInterceptCallback getActionInterceptCallback() {
    return actionInterceptCallback;
  }

  /** Returns true when the action was consumed by the callback or handled here. */
  public boolean executeAction(ActionParameter actionParameter, View ctrl) {
    ActionInterceptCallback callback = actionInterceptCallback;
    if (callback != null && callback.onInterceptExecuteAction(actionParameter, ctrl)) {
      return true;
    }
    Action action = actionParameter.getAction();
    if (action.getType() == Action.e_URI && action.getSDFObj() != null) {
      Obj uri = action.getSDFObj().findObj("URI");
      if (uri != null && uri.isString()) {
        try {
          ctrl.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getAsPDFText()))
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
          return false;
        }
        return true;
      }
    }
    return false;
  }
}
