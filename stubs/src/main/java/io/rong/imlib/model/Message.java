// Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.Message: a chat message. The app only names
// the type in its ConversationBehaviorListener; the stand-in carries no messages.
package io.rong.imlib.model;

public class Message {
}
