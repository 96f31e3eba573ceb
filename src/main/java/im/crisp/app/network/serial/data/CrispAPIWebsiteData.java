/*
 * Holds one website's details for both Nitrite storage and Android parcelling. write and read map
 * each field under the public key constants, and writeToParcel and the Parcel constructor move the
 * same fields in one fixed order. The selected flag is indexed so that stored websites can be
 * queried by selection. setSocketURL derives socketURL from connect endpoints data and
 * getSocketURL exposes it. Equality rests on the id alone.
 */
package im.crisp.app.network.serial.data;

import android.os.Parcel;
import android.os.Parcelable;

import im.crisp.app.utils.ParcelUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * Website data model from Crisp API
 */
@Indices({@Index(value = CrispAPIWebsiteData.SELECTED_KEY, type = IndexType.NonUnique)})
public final class CrispAPIWebsiteData extends CrispAPIData implements Parcelable {

  public static final String ID_KEY = "id";
  public static final String NAME_KEY = "name";
  public static final String DOMAIN_KEY = "domain";
  public static final String LOGO_KEY = "logo";
  public static final String MEMBERS_KEY = "members";
  public static final String COUNT_KEY = "count";
  public static final String ASSIGNED_KEY = "assigned";
  public static final String SELECTED_KEY = "selected";
  public static final String SOCKET_URL_KEY = "socket";

  private static final String HTTPS_PROTOCOL = "https";
  // Group 1 matches ws or wss only at the very start of the string and must be followed by ://;
  // setSocketURL replaces exactly that group.
  private static final Pattern REGEX_WS_PROTOCOL = Pattern.compile("(^ws{1,2})://");

  @Id private String id;
  private String name;
  private String domain;
  private String logo;
  private List<String> members;
  private int count;
  private int assigned;
  private boolean selected;

  // Excluded from Java serialization; it is filled by read, by the Parcel constructor or by
  // setSocketURL.
  private transient URL socketURL;

  public CrispAPIWebsiteData() {
  }

  @Override
  public Document write(NitriteMapper mapper) {
    Document document = super.write(mapper);
    document.put(ID_KEY, id);
    document.put(NAME_KEY, name);
    document.put(DOMAIN_KEY, domain);
    document.put(LOGO_KEY, logo);
    document.put(MEMBERS_KEY, members);
    document.put(COUNT_KEY, count);
    document.put(ASSIGNED_KEY, assigned);
    document.put(SELECTED_KEY, selected);
    document.put(SOCKET_URL_KEY, socketURL);

    return document;
  }

  @Override
  public void read(NitriteMapper mapper, Document document) {
    super.read(mapper, document);

    if (document != null) {
      // Each cast assumes the key holds its declared type; count, assigned and selected are
      // unboxed, so those keys must be present in the document.
      id = (String) document.get(ID_KEY);
      name = (String) document.get(NAME_KEY);
      domain = (String) document.get(DOMAIN_KEY);
      logo = (String) document.get(LOGO_KEY);
      members = (List<String>) document.get(MEMBERS_KEY);
      count = (Integer) document.get(COUNT_KEY);
      assigned = (Integer) document.get(ASSIGNED_KEY);
      selected = (Boolean) document.get(SELECTED_KEY);

      socketURL = document.get(SOCKET_URL_KEY, URL.class);
    }
  }

  // Reads fields in exactly the order writeToParcel writes them; changing one side without the
  // other shifts every later value.
  protected CrispAPIWebsiteData(Parcel in) {
    id = in.readString();
    name = in.readString();
    domain = in.readString();
    logo = in.readString();
    members = in.createStringArrayList();
    count = in.readInt();
    assigned = in.readInt();
    // selected travels as one byte, 1 for true and 0 for false.
    selected = in.readByte() != 0;

    socketURL = ParcelUtils.readSerializable(in, URL.class);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(domain);
    dest.writeString(logo);
    dest.writeStringList(members);
    dest.writeInt(count);
    dest.writeInt(assigned);
    dest.writeByte((byte) (selected ? 1 : 0));

    dest.writeSerializable(socketURL);
  }

  public static final Creator<CrispAPIWebsiteData> CREATOR =
      new Creator<CrispAPIWebsiteData>() {
        @Override
        public CrispAPIWebsiteData createFromParcel(Parcel in) {
          return new CrispAPIWebsiteData(in);
        }

        @Override
        public CrispAPIWebsiteData[] newArray(int size) {
          return new CrispAPIWebsiteData[size];
        }
      };

  /**
   * Get website ID
   */
  public String getId() {
    return this.id;
  }

  /**
   * Get website Name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Get website Logo
   */
  public String getLogo() {
    return this.logo;
  }

  /**
   * Get website conversations count
   */
  public int getCount() {
    return this.count;
  }

  /**
   * Set website conversations count
   */
  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Website selected?
   */
  public boolean isSelected() {
    return this.selected;
  }

  /**
   * Set website selection status
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean equals(Object obj) {
    // Two websites are equal when their ids match, whatever their other fields; the receiver's id
    // must be non-null.
    if (obj instanceof CrispAPIWebsiteData) {
      final CrispAPIWebsiteData data = (CrispAPIWebsiteData) obj;
      return this.id.equals(data.getId());
    }

    return false;
  }

  public final URL getSocketURL() {
    return socketURL;
  }

  /**
   * Sets socket's {@link URL} from the connect endpoints data, changing a WS(S) protocol to
   * HTTPS.
   *
   * @param connectEndpointsData connect endpoints data, from which fetches the socket URL
   */
  public final void setSocketURL(final CrispAPIWebsiteConnectEndpointsData connectEndpointsData) {
    // Takes the app entry of the endpoints' socket, so the endpoints data must already hold a
    // socket.
    String socketURL = connectEndpointsData.getSocketURL();

    final Matcher matcher = REGEX_WS_PROTOCOL.matcher(socketURL);
    if (matcher.find()) {
      final int start = matcher.start(1);
      final int end = matcher.end(1);
      if (start > -1 && end > -1 && socketURL.length() > end) {
        socketURL =
            HTTPS_PROTOCOL // https
                + socketURL.substring(end); // rest of URL, after protocol
      }
    }
    try {
      // A malformed result is swallowed, and the field keeps whatever value it held before.
      this.socketURL = new URL(socketURL);
    } catch (MalformedURLException ignored) {
    }
  }
}
