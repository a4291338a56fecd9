/*
 * Hands out one shared FederatedImageRepository and builds, per main repository URI, the set of
 * member repositories it loads. For an image:http or image:https URI it asks the remote federation
 * service for its repository URLs and creates one HTTP proxy per URL. Results are cached by the
 * URI text until shutdown.
 */
package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.el.remote.HttpInvocationHandler;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Factory to access repository federations of the remote image server
 * 
 */
public class FederationFactory {

  private static RepositoryFederation instance = new FederatedImageRepository();

  private static Hashtable<String, Collection<ImageRepository>> federationCache = new Hashtable<String, Collection<ImageRepository>>();

  public static RepositoryFederation getFederation() throws Exception {
    return instance;
  }

  public static synchronized Collection<ImageRepository> getRepositories(URI mainRepository, URI cache, File configDir) throws ImageRepositoryException {
    Collection<ImageRepository> repositories = federationCache.get(mainRepository.toString());
    if (repositories == null) {
      String repoString = mainRepository.toString();

      repositories = new HashSet<ImageRepository>();
      // The set is cached before loading, so a second call for the same URI returns it; a URI with
      // any other scheme is cached as an empty set.
      federationCache.put(repoString, repositories);
      try {
        if (repoString.startsWith("image:http://") || repoString.startsWith("image:https://")) {

          // Drops the leading image: prefix, so image:https plus the rest becomes https plus the
          // rest.
          repoString = repoString.substring(repoString.indexOf(":") + 1);
          RepositoryFederation remoteFederation = (RepositoryFederation) Proxy.newProxyInstance(FederationFactory.class.getClassLoader(), new Class[] { RepositoryFederation.class }, new HttpInvocationHandler(
              new URL(repoString), new ServiceName("image.federation")));
          for (URL repositoryUrl : remoteFederation.getRepositoryUrls()) {
            // Every member proxy talks to the same endpoint and differs only by its service name,
            // image.repository. followed by the member URL.
            ImageRepository imageRepository = (ImageRepository) Proxy.newProxyInstance(FederationFactory.class.getClassLoader(), new Class[] {
                ImageRepository.class }, new HttpInvocationHandler(new URL(repoString), new ServiceName("image.repository." + repositoryUrl)));
            if (cache != null) {
              repositories.add(new ImageCache(imageRepository, cache));
            } else {
              repositories.add(imageRepository);
            }
          }

        }
      } catch (Exception ex) {
        // Removes the partial entry so a later call retries instead of getting an incomplete set.
        federationCache.remove(mainRepository.toString());
        throw new ImageRepositoryException(ex);
      }
    }
    return repositories;
  }

  public static void shutdown() {
    instance.shutdown();
    federationCache.clear();
  }
}
