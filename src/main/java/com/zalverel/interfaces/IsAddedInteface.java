/*
 * Lets a callback check whether its fragment is still added before it changes any views.
 */
package com.zalverel.interfaces;

public interface IsAddedInteface {
    boolean isFragmentAdded();
}
