/*
 * Exposes KeyModule's constant entry as a Dagger factory: get() boxes the static provide() result,
 * which delegates to KeyModule.provide() and so is true.
 */
package app.garnera.ui.features.reports;

import dagger.internal.Factory;

public final class ReportSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReportSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportSheetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, lazily, when create() first reads it.
   */
  private static final class InstanceHolder {
    static final ReportSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
