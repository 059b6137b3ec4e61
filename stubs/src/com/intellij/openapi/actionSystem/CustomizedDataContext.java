// Stand-in for the IDE platform (stubs/): a data context with extra values on top of another.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

public final class CustomizedDataContext {
  public interface DataSink {
    <T> void set(DataKey<T> key, T data);
  }

  public interface DataSnapshotProvider {
    void dataSnapshot(DataSink sink);
  }

  public static DataContext withSnapshot(DataContext parent, DataSnapshotProvider provider) {
    Map<String, Object> values = new HashMap<>();
    provider.dataSnapshot(new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) { values.put(key.getName(), data); }
    });
    return dataId -> values.containsKey(dataId) ? values.get(dataId) : parent.getData(dataId);
  }
}
