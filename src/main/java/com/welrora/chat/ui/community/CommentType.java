/*
 * Holds the two integer codes that tell comment levels apart.
 */
package com.welrora.chat.ui.community;

public interface CommentType {
    int commentReply = 1;//第一级评论类型，评论话题
    int commentChildReply = 2;//第二级评论类型，回复评论
}
