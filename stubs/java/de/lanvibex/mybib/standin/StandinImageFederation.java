/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "image.federation".
 * One image repository, this server's own (served as "image.repository.<its URL>").
 */
package de.lanvibex.mybib.standin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class StandinImageFederation
{
  private final URL repositoryUrl;

  public StandinImageFederation(URL repositoryUrl)
  {
    this.repositoryUrl = repositoryUrl;
  }

  public Collection<URL> getRepositoryUrls()
  {
    Collection<URL> urls = new ArrayList<URL>();
    urls.add(repositoryUrl);
    return urls;
  }
}
