// Stand-in for the IDE platform (stubs/): lexer-based highlighting; the plain one highlights nothing.
package com.intellij.openapi.fileTypes

interface SyntaxHighlighter

class PlainSyntaxHighlighter : SyntaxHighlighter
