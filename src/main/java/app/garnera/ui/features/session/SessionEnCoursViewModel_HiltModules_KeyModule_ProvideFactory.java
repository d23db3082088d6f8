/*
 * A Boolean factory for KeyModule's entry: get() boxes provide(), and provide() forwards to
 * KeyModule.provide(), which returns true.
 */
package app.garnera.ui.features.session;

import dagger.internal.Factory;

public final class SessionEnCoursViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionEnCoursViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionEnCoursViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    static final SessionEnCoursViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionEnCoursViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
