/*
 * One hit as the UI sees it: display panel, document, index position, text regions, text.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.document.DocumentId;

import javax.swing.JPanel;

public interface SearchResult
{
  JPanel getPanel();
  
  DocumentId getDocumentId();
  
  int getIndexPosition();
  
  byte[] getTextRegions();
  
  String getText();
}
