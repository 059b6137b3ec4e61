// Stand-in for the IDE platform (stubs/): marks code that must run on the event dispatch thread.
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt
