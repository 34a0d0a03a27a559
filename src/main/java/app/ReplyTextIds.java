package app;

/** The fairy's four conversations, string-arrays of six replies each. */
public final class ReplyTextIds {
    public static final int firstConversation = R.array.first_conversation;
    public static final int secondConversation = R.array.second_conversation;
    public static final int thirdConversation = R.array.third_conversation;
    public static final int fourthConversation = R.array.fourth_conversation;
}
