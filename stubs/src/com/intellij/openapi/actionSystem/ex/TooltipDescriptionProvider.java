// Stand-in for the IDE platform (stubs/): marks actions whose description is their tooltip.
package com.intellij.openapi.actionSystem.ex;

public interface TooltipDescriptionProvider {
}
