// Stand-in for the IDE platform (stubs/): something that can be disposed.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
