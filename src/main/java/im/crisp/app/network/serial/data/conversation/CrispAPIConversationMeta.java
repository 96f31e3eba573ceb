package im.crisp.app.network.serial.data.conversation;
import im.crisp.app.network.serial.data.CrispAPIData;
public final class CrispAPIConversationMeta extends CrispAPIData {
}
