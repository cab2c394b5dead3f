/*
 * Tests for a topic's detail screen, opened from the community topics page after topics and
 * comments are seeded straight into the server store. The first test drives like, comment, reply
 * and report, each checked both on screen and in the store tables. The second deletes a topic as
 * its author. The third removes a topic server-side after it is listed and expects the deleted
 * notice. The helpers `open`, `answer`, `rowWith` and `click` chain the navigation, and `rowWith`
 * is shared with the picture viewer test.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.CommunityFragmentTest.back;
import static com.welrora.chat.ui.community.CommunityFragmentTest.finished;
import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.post;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static com.welrora.chat.ui.community.CommunityFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** A tall screen, so that the topic and all its comments are laid out at once. */
@Config(qualifiers = "h1600dp")
public class TopicDetailActivityTest extends JobTestBase {

	@Test
	public void likeCommentReplyAndReport() {
		// `post` stores a topic by the given account with a title and picture and returns its row.
		// Only its `id` is used here.
		Map<String, Object> topic = post("topic", "13800000002", "樱花开了", "splash-1.png");
		// The comment row is built by hand and added to the store, so the screen must fetch it
		// rather than create it.
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("id", server.store.nextId());
		comment.put("userId", row("users", "account", "13800000003").get("id"));
		comment.put("topicId", topic.get("id"));
		comment.put("content", "欢迎来看");
		comment.put("entryDatetime", "2020-01-02 08:00:00");
		server.store.table("comments").add(comment);
		final TopicDetailActivity detail = open("13800000001", "樱花开了");
		final ListView list = (ListView) detail.findViewById(R.id.detailList);
		assertTrue(waitFor(shows(list, "欢迎来看")));
		// `texts` joins every text with newlines. The first number after the content is the like
		// count, which the next steps watch go from 0 to 1 and back.
		assertTrue(texts(detail).contains("樱花开了\n李娜\n业主\n3-502\n2020-01-01\n樱花开了\n樱花开了的内容\n0\n1\n王强\n"));
		assertTrue(texts(detail).endsWith("评论\n关注\n举报\n"));

		// like toggles on the server
		detail.findViewById(R.id.likeView).performClick();
		// The count changes only after the server answers, hence the wait before reading toasts
		// and tables.
		assertTrue(waitFor(shows(list, "樱花开了的内容\n1\n")));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(detail).endsWith("评论\n已关注\n举报\n"));
		// A topic like is stored as a `favs` row of kind `topic`. The second click at 212 must
		// delete it again, checked at 215.
		assertEquals(topic.get("id"), row("favs", "kind", "topic").get("targetId"));
		detail.findViewById(R.id.likeView).performClick();
		assertTrue(waitFor(shows(list, "樱花开了的内容\n0\n")));
		assertTrue(texts(detail).endsWith("评论\n关注\n举报\n"));
		assertNull(row("favs", "kind", "topic"));

		// comment: empty is refused, then stored and shown once the dialog closes
		detail.findViewById(R.id.commentView).performClick();
		// The comment screen is started as an activity and built from the captured intent.
		TopicCommentActivity dialog = Robolectric.buildActivity(TopicCommentActivity.class, waitForStarted()).setup().get();
		assertEquals("输入评论内容", ((EditText) dialog.findViewById(R.id.inputComment)).getHint().toString());
		// Sending with an empty input shows an alert and sends nothing.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请输入评论内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(detail, dialog, "真漂亮");
		assertTrue(waitFor(shows(list, "真漂亮")));
		assertEquals(topic.get("id"), row("comments", "content", "真漂亮").get("topicId"));

		// reply on 王强's comment shows under it
		rowWith(list, "欢迎来看").findViewById(R.id.commentBtn).performClick();
		// A reply reuses the comment screen, and its hint quotes the parent comment's text.
		dialog = Robolectric.buildActivity(TopicCommentActivity.class, waitForStarted()).setup().get();
		assertEquals("回复 评论欢迎来看", ((EditText) dialog.findViewById(R.id.inputComment)).getHint().toString());
		answer(detail, dialog, "谢谢");
		// A reply shows as the replying user, then 回复, then the comment's author, then the text.
		assertTrue(waitFor(shows(list, "张伟 回复 王强:谢谢")));
		// The reply is stored with `commentId` pointing at the parent comment.
		assertEquals(comment.get("id"), row("comments", "content", "谢谢").get("commentId"));

		detail.findViewById(R.id.reportView).performClick();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, waitForStarted()).setup().get();
		type(report, R.id.inputComment, "不实信息");
		report.findViewById(R.id.ok).performClick();
		assertTrue(waitFor(finished(report)));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = row("reports", "reason", "不实信息");
		assertEquals("topic", stored.get("kind"));
		// The report stores the topic id as a string, so the numeric id is converted before
		// comparing.
		assertEquals(String.valueOf(topic.get("id")), stored.get("targetId"));
	}

	@Test
	public void authorDeletesAfterConfirm() {
		post("topic", "13800000002", "旧物转让");
		final TopicDetailActivity detail = open("13800000002", "旧物转让");
		// The author sees no report entry but does get the delete entry.
		assertEquals(View.GONE, detail.findViewById(R.id.reportView).getVisibility());
		detail.findViewById(R.id.deleteView).performClick();
		assertEquals("确定删除该贴?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing is sent until the positive button of the confirm dialog is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(finished(detail)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row("topics", "title", "旧物转让"));
	}

	@Test
	public void topicDeletedWhileListedClosesWithItsNotice() {
		Map<String, Object> gone = post("topic", "13800000002", "已删动态");
		MainActivity main = openCommunity("13800000001", 1);
		ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
		list.setSelection(1);
		assertTrue(waitFor(shows(list, "已删动态")));
		// The row is removed only after it is shown, so the list still offers the topic while the
		// server no longer has it.
		server.store.table("topics").remove(gone);
		rowWith(list, "已删动态").performClick();
		final TopicDetailActivity stale = Robolectric.buildActivity(TopicDetailActivity.class, waitForStarted()).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog notice = ShadowDialog.getLatestDialog();
				return notice != null && notice.isShowing() && texts(notice.getWindow().getDecorView()).contains("该帖已被删除!");
			}
		}));
		// The notice's confirm button is found by its text, and pressing it must finish the stale
		// screen.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(stale.isFinishing());
	}

	/** Logs in, opens the topics page and taps the topic's row. */
	private static TopicDetailActivity open(String account, String title) {
		MainActivity main = openCommunity(account, 1);
		ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
		list.setSelection(1);
		assertTrue(waitFor(shows(list, title)));
		rowWith(list, title).performClick();
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, waitForStarted()).setup().get();
		// Waiting for the content line means the details have arrived, not just the title from the
		// list.
		assertTrue(waitFor(shows(detail.getWindow().getDecorView(), title + "的内容")));
		return detail;
	}

	/** Types the text in the comment dialog, sends it and hands its answer back to the topic. */
	private static void answer(TopicDetailActivity detail, TopicCommentActivity dialog, String text) {
		type(dialog, R.id.inputComment, text);
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(waitFor(finished(dialog)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		back(detail, dialog.getIntent(), dialog);
	}

	/**
	 * Searches only laid-out children. On failure it reports the whole list's text so the message
	 * shows what was on screen.
	 */
	static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * Walks depth-first and clicks every `TextView` with exactly that text; it does not stop at
	 * the first match.
	 */
	private static void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
