// Stand-in for the IDE platform (stubs/): a page of the colour settings: its descriptors and a demo text with tagged ranges.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.util.TextRange;
import java.awt.Point;
import java.util.Map;
import javax.swing.Icon;

public interface ColorSettingsPage {
  String getDisplayName();

  Icon getIcon();

  AttributesDescriptor[] getAttributeDescriptors();

  ColorDescriptor[] getColorDescriptors();

  SyntaxHighlighter getHighlighter();

  /** The preview text; a range in <tag>..</tag> is highlighted with the tag's key. */
  String getDemoText();

  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();

  default PreviewCustomizer getPreviewEditorCustomizer() {
    return null;
  }

  /** Adds its own highlighting to the preview editor and tells which descriptor a place in it belongs to. */
  interface PreviewCustomizer {
    TextRange addCustomizations(Editor editor, String selectedKeyName);

    void removeCustomizations(Editor editor);

    String getCustomizationAt(Editor editor, Point location);
  }
}
