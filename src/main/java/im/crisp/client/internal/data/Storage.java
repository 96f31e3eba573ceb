/*
 * Holds a chat session state and its message list, both mapped from JSON keys through Gson.
 * Callers get the stored messages filtered through ChatMessage.removeNullMessages, or an empty
 * list when none were stored. The mockup methods replace the stored list with fixed sample
 * conversations built from ChatMessage factories, setting each message's delivery, read and streak
 * flags by hand.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.utils.MockupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Storage {

    @SerializedName("state")
    private ChatSessionState state;

    @SerializedName("message")
    private List<ChatMessage> message;

    public ChatSessionState getState() {
        return state;
    }

    public List<ChatMessage> getMessages() {
        // A missing "message" key leaves the field null; that case returns
        // Collections.emptyList(), which cannot be modified.
        return (this.message != null) ? ChatMessage.removeNullMessages(this.message) : Collections.emptyList();
    }

    /* Mockup */

    public void mockupMessages(MockupUtils.Mockup mockup, Operator operator) {
        // Each case discards any list held before, and a mockup value not matched here leaves the
        // stored messages unchanged.
        switch (mockup) {
            case DEFAULT -> mockupDefaultMessages();
            case PICKER -> mockupPicker(operator);
            case CAROUSEL -> mockupCarousel();
        }
    }

    private void mockupDefaultMessages() {
        // Capacity 2 matches the two messages added below. Both come from the user and form one
        // streak: the first opens it (first true, last false) and the second closes it (first
        // false, last true), and only the closing one shows the read mark.
        this.message = new ArrayList<>(2);

        ChatMessage firstMessage = ChatMessage.userChatMessage(new TextContent("Oh, hello! I need help"));
        firstMessage.setDelivering(false);
        firstMessage.setDeliveryFailed(false);
        firstMessage.setRead(true);
        firstMessage.setFirstMessageStreak(true);
        firstMessage.setLastMessageStreak(false);
        firstMessage.setDisplayReadMark(false);
        this.message.add(firstMessage);

        ChatMessage secondMessage = ChatMessage.userChatMessage(new TextContent("I am having some trouble setting up the product."));
        secondMessage.setDelivering(false);
        secondMessage.setDeliveryFailed(false);
        secondMessage.setRead(true);
        secondMessage.setFirstMessageStreak(false);
        secondMessage.setLastMessageStreak(true);
        secondMessage.setDisplayReadMark(true);
        this.message.add(secondMessage);
    }

    private void mockupPicker(Operator operator) {
        // The user's refund request stands alone as a one-message streak with a read mark, and the
        // picker and text reply after it each open and close their own streak.
        this.message = new ArrayList<>(3);

        ChatMessage firstMessage =  ChatMessage.userChatMessage(new TextContent("Hi, the current plan is not working for me. I'd like to get a refund."));
        firstMessage.setDelivering(false);
        firstMessage.setDeliveryFailed(false);
        firstMessage.setRead(true);
        firstMessage.setFirstMessageStreak(true);
        firstMessage.setLastMessageStreak(true);
        firstMessage.setDisplayReadMark(true);
        this.message.add(firstMessage);

        ChatMessage secondMessage = ChatMessage.chatMessage(PickerContent.mockupPicker(), true);
        secondMessage.setDelivering(false);
        secondMessage.setDeliveryFailed(false);
        secondMessage.setFirstMessageStreak(true);
        secondMessage.setLastMessageStreak(true);
        this.message.add(secondMessage);

        // Only this message is given the operator passed to mockupPicker; the picker message above
        // is built without one.
        ChatMessage thirdMessage = ChatMessage.chatMessage(new TextContent("May I help you?"), true, operator);
        thirdMessage.setDelivering(false);
        thirdMessage.setDeliveryFailed(false);
        thirdMessage.setFirstMessageStreak(true);
        thirdMessage.setLastMessageStreak(true);
        this.message.add(thirdMessage);
    }

    private void mockupCarousel() {
        // Order is prompt, user reply, then carousel; every message here is its own streak and
        // none sets a read state or read mark.
        this.message = new ArrayList<>(3);

        ChatMessage firstMessage = ChatMessage.chatMessage(
                new TextContent("Hey, do you want to see 3 examples of customers already using this feature?"),
                true
        );
        firstMessage.setDelivering(false);
        firstMessage.setDeliveryFailed(false);
        firstMessage.setFirstMessageStreak(true);
        firstMessage.setLastMessageStreak(true);
        this.message.add(firstMessage);

        ChatMessage secondMessage = ChatMessage.userChatMessage(new TextContent("Yes, please!"));
        secondMessage.setDelivering(false);
        secondMessage.setDeliveryFailed(false);
        secondMessage.setFirstMessageStreak(true);
        secondMessage.setLastMessageStreak(true);
        this.message.add(secondMessage);

        ChatMessage thirdMessage = ChatMessage.chatMessage(CarouselContent.mockup(), true);
        thirdMessage.setDelivering(false);
        thirdMessage.setDeliveryFailed(false);
        thirdMessage.setFirstMessageStreak(true);
        thirdMessage.setLastMessageStreak(true);
        this.message.add(thirdMessage);
    }
}
