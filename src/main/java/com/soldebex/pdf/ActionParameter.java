/*
 * Holds one Action, the form in which ActionUtils and its intercept callback receive it.
 */
package com.soldebex.pdf;

public class ActionParameter {
  private final Action action;

  public ActionParameter(Action action) {
    this.action = action;
  }

  public Action getAction() {
    return action;
  }
}
