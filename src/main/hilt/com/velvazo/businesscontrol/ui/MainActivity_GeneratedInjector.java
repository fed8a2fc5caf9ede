/*
 * Declares the single method through which Hilt injects fields into a MainActivity.
 */
package com.velvazo.businesscontrol.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
