package com.uc.core.rename.androidx.customview.view;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This abstract class is used as a base class for the saved state objects of various {@link
 * android.view.View}s.
 *
 * <p>Subclasses are responsible for adding their own state to the {@code out} parameter supplied in
 * {@link #writeToParcel(Parcel, int)}; if they have a superclass, they must call {@code
 * parcel.writeParcelable(superState, 0)} to save the superclass state. Subclasses must also provide
 * a {@link android.os.Parcelable.Creator} called {@code CREATOR} that implements {@link
 * Creator#createFromParcel(Parcel)} to restore their subclass-specific state before calling the
 * superclass constructor, which needs to be provided with the superstate obtained by calling {@code
 * parcel.readParcelable()} with the saved {@code ClassLoader}.
 */
@SuppressLint("BanParcelableUsage")
public abstract class AbsSavedState implements Parcelable {

  /**
   * Shared marker for "no superstate". The constructors turn it into a stored null and turn a null
   * read from a parcel back into it.
   */
  public static final AbsSavedState EMPTY_STATE = new EmptySavedState();

  public static final Parcelable.Creator CREATOR = new SavedStateCreator();

  public final Parcelable superState;

  /**
   * Constructor used by {@link EmptySavedState}; the argument is ignored.
   */
  public AbsSavedState(int unused) {
    this();
  }

  /**
   * Constructor used to make the EMPTY_STATE singleton
   */
  public AbsSavedState() {
    superState = null;
  }

  /**
   * Constructor called by derived classes when creating their SavedState objects
   *
   * @param superState The state of the superclass of this view
   */
  public AbsSavedState(Parcelable superState) {
    if (superState == null) {
      throw new IllegalArgumentException("superState must not be null");
    }
    // Passing EMPTY_STATE stores null, so the marker itself is never written into a parcel as a
    // nested state.
    this.superState = superState != EMPTY_STATE ? superState : null;
  }

  /**
   * Constructor used when reading from a parcel using a given class loader. Reads the state of the
   * superclass.
   *
   * @param source parcel to read from
   * @param loader ClassLoader to use for reading
   */
  public AbsSavedState(Parcel source, ClassLoader loader) {
    Parcelable superState = source.readParcelable(loader);
    // A parcel that holds no superstate gives EMPTY_STATE instead of null. After a round trip
    // getSuperState therefore returns the marker where the original held null.
    this.superState = superState != null ? superState : EMPTY_STATE;
  }

  /**
   * Implement to return the state of the superclass. This will be saved by super's call to {@link
   * #writeToParcel(Parcel, int)}.
   *
   * @return the state of the superclass of this view
   */
  public final Parcelable getSuperState() {
    return superState;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writes null when this state was built from EMPTY_STATE or by the no-argument constructor.
    out.writeParcelable(superState, flags);
  }


}
