/*
 * Groups five nested config structs and serializes each as a message under tags 0 to 4. Writing
 * and reading use the same tag order, and equals needs all five parts to be equal.
 */
package unnamed;

public final class PageConfigResponse extends JceStruct
{
  public PageBrowserResponse deviceInfo = new PageBrowserResponse();
  public SearchResponse searchConfig = new SearchResponse();
  public KeywordRsp keywordConfig = new KeywordRsp();
  public DomainRsp domainConfig = new DomainRsp();
  private PluginRsp pluginConfig = new PluginRsp();

  public final String getStructName()
  {
    return "MTT.PageConfigRsp";
  }

  public final boolean equals(Object other) {
    // The argument is cast directly, so only another PageConfigResponse can be compared.
    PageConfigResponse response = (PageConfigResponse)other;
    if (deviceInfo.equals(response.deviceInfo)) {
      if (searchConfig.equals(response.searchConfig)) {
        if (keywordConfig.equals(response.keywordConfig)) {
          if (domainConfig.equals(response.domainConfig)) {
            if (pluginConfig.equals(response.pluginConfig)) return true;
          }
        }
      }
    }
    return false;
  }

  public final void writeTo(DataWriter writer)
  {
    try
    {
      // Exceptions are printed and swallowed, so a failure partway through leaves the writer
      // holding only the earlier messages.
      writer.writeMessage(deviceInfo, 0);
      writer.writeMessage(searchConfig, 1);
      writer.writeMessage(keywordConfig, 2);
      writer.writeMessage(domainConfig, 3);
      writer.writeMessage(pluginConfig, 4);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void readFrom(DataReader reader)
  {
    try
    {
      // Each field gets a fresh instance before the read, and that instance is passed to
      // reader.read along with the tag. All five are read with the flag true.
      deviceInfo = new PageBrowserResponse();
      deviceInfo = (PageBrowserResponse)reader.read(deviceInfo, 0, true);
      searchConfig = new SearchResponse();
      searchConfig = (SearchResponse)reader.read(searchConfig, 1, true);
      keywordConfig = new KeywordRsp();
      keywordConfig = (KeywordRsp)reader.read(keywordConfig, 2, true);
      domainConfig = new DomainRsp();
      domainConfig = (DomainRsp)reader.read(domainConfig, 3, true);
      pluginConfig = new PluginRsp();
      pluginConfig = (PluginRsp)reader.read(pluginConfig, 4, true);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
