/*
 * Prism4j variant whose tokenize never lets a failure escape: any Throwable from normal tokenizing
 * falls back to the whole text as one plain node.
 */
package io.noties.markwon.syntax;

import androidx.annotation.NonNull;

import io.noties.prism4j.GrammarLocator;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.TextImpl;

import java.util.ArrayList;
import java.util.List;

public class FixPrism4j extends Prism4j {
  public FixPrism4j(GrammarLocator grammarLocator) {
    super(grammarLocator);
  }

  @NonNull
  @Override
  public List<Node> tokenize(@NonNull String text, @NonNull Grammar grammar) {
    try {
      return super.tokenize(text, grammar);
    }catch (Throwable t){
    }
    // Fallback result, so the caller still renders the text, only without highlighting.
    List<Node> result = new ArrayList<>();
    result.add(new TextImpl(text));
    return result;
  }
}
