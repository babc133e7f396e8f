package unnamed;

/**
 * Struct "MTT.PageConfigRsp" holding five nested structs on tags 0 to 4, all required when read.
 */
public final class PageConfigResponse extends JceStruct
{
  public PageBrowserResponse deviceInfo = new PageBrowserResponse();
  public SearchResponse readingConfig = new SearchResponse();
  public KeywordRsp styleConfig = new KeywordRsp();
  public DomainRsp layoutConfig = new DomainRsp();
  private PluginRsp colorConfig = new PluginRsp();

  public final String getStructName()
  {
    return "MTT.PageConfigRsp";
  }

  public final boolean equals(Object other) {
    PageConfigResponse response = (PageConfigResponse)other;
    if (deviceInfo.equals(response.deviceInfo)) {
      if (readingConfig.equals(response.readingConfig)) {
        if (styleConfig.equals(response.styleConfig)) {
          if (layoutConfig.equals(response.layoutConfig)) {
            if (colorConfig.equals(response.colorConfig)) return true;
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
      // Each nested struct is framed by its own begin and end headers.
      writer.writeMessage(deviceInfo, 0);
      writer.writeMessage(readingConfig, 1);
      writer.writeMessage(styleConfig, 2);
      writer.writeMessage(layoutConfig, 3);
      writer.writeMessage(colorConfig, 4);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void readFrom(DataReader reader)
  {
    try
    {
      // A fresh instance is created before each read so the reader gets an empty value of the
      // expected type; the result is cast back.
      deviceInfo = new PageBrowserResponse();
      deviceInfo = (PageBrowserResponse)reader.read(deviceInfo, 0, true);
      readingConfig = new SearchResponse();
      readingConfig = (SearchResponse)reader.read(readingConfig, 1, true);
      styleConfig = new KeywordRsp();
      styleConfig = (KeywordRsp)reader.read(styleConfig, 2, true);
      layoutConfig = new DomainRsp();
      layoutConfig = (DomainRsp)reader.read(layoutConfig, 3, true);
      colorConfig = new PluginRsp();
      colorConfig = (PluginRsp)reader.read(colorConfig, 4, true);
      return;
    } catch (Exception e) {
      // A failed read is printed and swallowed, leaving earlier fields replaced and later ones
      // unchanged.
      e.printStackTrace();
    }
  }
}
