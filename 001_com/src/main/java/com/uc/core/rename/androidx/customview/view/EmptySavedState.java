package com.uc.core.rename.androidx.customview.view;

/**
 * Type of the {@link AbsSavedState#EMPTY_STATE} singleton.
 */
public class EmptySavedState extends AbsSavedState {
  public EmptySavedState() {
    // Uses the int constructor, which leaves superState null.
    super(0);
  }
}
