/*
 * Maps a website's connect endpoints between this object and a Nitrite document keyed by the
 * website id, with the socket's app and stream values nested as a sub-document. read fills the id
 * and builds a Socket only when a socket sub-document is present. write mirrors this. getSocketURL
 * gives the app value only after a read that found one.
 */
package im.crisp.app.network.serial.data;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

/**
 * Website connect endpoints data model from Crisp API
 */
public final class CrispAPIWebsiteConnectEndpointsData extends CrispAPIData {

  private static final String WEBSITE_ID_KEY = "websiteId";
  private static final String SOCKET_KEY = "socket";

  /**
   * Nitrite key; it is set by setWebsiteId or by read.
   */
  @Id
  private String websiteId;

  /**
   * Website endpoints socket data
   */
  private static final class Socket implements Mappable {

    private static final String APP_KEY = "app";
    private static final String STREAM_KEY = "stream";

    private String app;
    private String stream;

    @Override
    public Document write(NitriteMapper mapper) {
      final Document document = new Document();
      document.put(APP_KEY, app);
      document.put(STREAM_KEY, stream);

      return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
      if (document != null) {
        app = document.get(APP_KEY, String.class);
        stream = document.get(STREAM_KEY, String.class);
      }
    }
  }

  private Socket socket;

  public final void setWebsiteId(final String websiteId) {
    this.websiteId = websiteId;
  }

  /**
   * Requires socket to have been built by read; the app entry, not stream, is handed out as the
   * socket URL.
   */
  public final String getSocketURL() {
    return socket.app;
  }

  @Override
  public Document write(NitriteMapper mapper) {
    final Document document = super.write(mapper);
    document.put(WEBSITE_ID_KEY, websiteId);
    // Socket stays null on a fresh instance until read finds a socket sub-document; it is then omitted.
    if (socket != null) {
      document.put(SOCKET_KEY, socket.write(mapper));
    }

    return document;
  }

  @Override
  public void read(NitriteMapper mapper, Document document) {
    super.read(mapper, document);

    if (document != null) {
      websiteId = document.get(WEBSITE_ID_KEY, String.class);
      final Document socketDocument = document.get(SOCKET_KEY, Document.class);
      if (socketDocument != null) {
        socket = new Socket();
        socket.read(mapper, socketDocument);
      }
    }
  }
}
