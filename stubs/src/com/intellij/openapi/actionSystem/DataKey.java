// Stand-in for the IDE platform (stubs/): a typed key into a data context.
package com.intellij.openapi.actionSystem;

import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
  private static final ConcurrentHashMap<String, DataKey<?>> ourKeys = new ConcurrentHashMap<>();
  private final String name;

  private DataKey(String name) { this.name = name; }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) { return (DataKey<T>)ourKeys.computeIfAbsent(name, DataKey::new); }

  public String getName() { return name; }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) { return dataContext == null ? null : (T)dataContext.getData(name); }
}
