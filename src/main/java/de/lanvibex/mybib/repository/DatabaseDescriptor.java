package de.lanvibex.mybib.repository;

import java.net.URI;

/**
 * An embedded database opened by the RepositoryManager.
 */
public class DatabaseDescriptor
{
   private URI repositoryUri;

   public URI getRepositoryUri()
   {
      return repositoryUri;
   }
}
