/*
 * Holds the string used as the lazy class key for the KeyModule entry; it must equal
 * MessagesViewModel's fully qualified name.
 */
package app.garnera.ui.features.messages;

public final class MessagesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MessagesViewModel keepFieldType;

  public static String lazyClassKeyName = "app.garnera.ui.features.messages.MessagesViewModel";
}
