/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "document".
 * getDocumentFolderPaths: the folders from the topmost one down to the given folder, from
 * library.properties (folder.<id>.name, folder.<id>.parent) and the documents of each folder.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.document.DocumentFolder;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.FolderId;
import de.lanvibex.mybib.el.remote.ServiceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StandinDocumentService
{
  private final Library library;

  public StandinDocumentService(Library library)
  {
    this.library = library;
  }

  public List<DocumentFolder> getDocumentFolderPaths(FolderId folderId) throws ServiceException
  {
    List<DocumentFolder> path = new ArrayList<DocumentFolder>();
    for (FolderId id = folderId; id != null && !FolderId.ROOT.equals(id); id = library.getFolderParent(id))
    {
      if (path.size() > 100)
      {
        throw new ServiceException("folder cycle at " + id);
      }
      DocumentFolder folder = new DocumentFolder();
      folder.setId(id);
      folder.setParentId(library.getFolderParent(id));
      folder.setName(library.getFolderName(id));
      HashSet<DocumentId> documents = new HashSet<DocumentId>();
      for (Library.Doc doc : library.getDocuments())
      {
        if (id.equals(doc.folderId))
        {
          documents.add(doc.id);
        }
      }
      folder.setDocumentSet(documents);
      path.add(0, folder);
    }
    return path;
  }
}
