/*
 * Subclasses register implementation class names by minimum API level. build walks those levels
 * from highest to lowest, skips any above the running SDK_INT, and returns the first class that
 * reflection can load and construct through its no-argument constructor. A class that fails is
 * logged and the next lower one is tried; when none works, the default instance is returned. Each
 * successful build creates a new instance.
 */
package com.ralreno.oncon.barcode.executor;

import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Picks an implementation of an interface for the running API level: the class registered for the
 * highest level not above Build.VERSION.SDK_INT that can be loaded and made, else the default.
 */
public abstract class PlatformSupportManager<T> {

  private static final String TAG = PlatformSupportManager.class.getSimpleName();

  private final Class<T> managedInterface;
  private final T defaultImplementation;
  private final TreeMap<Integer, String> implementations = new TreeMap<Integer, String>();

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    // Both checks fail at once: the type must be an interface, and the default must implement it.
    if (!managedInterface.isInterface()) {
      throw new IllegalArgumentException();
    }
    if (!managedInterface.isInstance(defaultImplementation)) {
      throw new IllegalArgumentException();
    }
    this.managedInterface = managedInterface;
    this.defaultImplementation = defaultImplementation;
  }

  protected void addImplementationClass(int minVersion, String className) {
    // Registering a second class for the same level replaces the first.
    implementations.put(minVersion, className);
  }

  public T build() {
    // For example, with levels 9 and 14 registered on SDK 11, level 14 is skipped and level 9 is
    // tried.
    for (Map.Entry<Integer, String> entry : implementations.descendingMap().entrySet()) {
      if (Build.VERSION.SDK_INT < entry.getKey()) {
        continue;
      }
      try {
        Class<? extends T> clazz = Class.forName(entry.getValue()).asSubclass(managedInterface);
        Log.i(TAG, "Using implementation " + clazz + " of " + managedInterface + " for SDK " + entry.getKey());
        return clazz.getConstructor().newInstance();
      } catch (Exception e) {
        Log.w(TAG, "Can't use " + entry.getValue() + ": " + e);
      }
    }
    Log.i(TAG, "Using default implementation " + defaultImplementation.getClass() + " of " + managedInterface);
    return defaultImplementation;
  }

}
