/*
 * Drives the score screen and the prize shop through Robolectric against the test server's store,
 * checking what each screen shows and what an exchange leaves behind. Each test logs in a stored
 * account, builds the activity with setup(), and waits through MineFragmentTest's listWith for the
 * list to fill before reading rows. The score test also checks which activities its two links
 * start. The pull test holds the history request on a latch so a tap lands mid-reload. The
 * exchange test checks that points and the exchanges table change only when the score covers the
 * price.
 */
package com.welrora.chat.ui.mine;

import static com.welrora.chat.ui.mine.MineFragmentTest.listWith;
import static com.welrora.chat.ui.mine.MineFragmentTest.rowOf;
import static com.welrora.chat.ui.mine.MineFragmentTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import homechat.Handler;

public class PrizeListActivityTest extends JobTestBase {

	/**
	 * Asks the adapter for a fresh row view instead of an on-screen child, so the button can be
	 * clicked whether or not that row is laid out; position is the adapter index, so 2 is the
	 * third prize.
	 */
	private static void exchange(ListView prizes, int position) {
		prizes.getAdapter().getView(position, null, prizes).findViewById(R.id.exchangeBtn).performClick();
	}

	@Test
	public void scoreScreenShowsTheScoreAndItsHistoryByRule() {
		Map<String, Object> me = row("users", "account", "13800000002");
		// Adds one history entry with rule "response"; listWith below then expects two rows, this
		// one shown as feedback worth +2 and a daily-login row worth +1.
		server.store.table("scores").add(rowOf("id", server.store.nextId(), "userId", me.get("id"), "rule", "response",
				"entryDatetime", "2024-05-01 10:00:00"));
		login("13800000002", "123456");
		Activity scores = Robolectric.buildActivity(MineScoreListActivity.class).setup().get();
		ListView list = listWith(scores, R.id.activityList, 2);
		// The expected value comes from the user's stored row, not a fixed number, with the label
		// and value on separate lines.
		assertEquals("积分\n" + me.get("score"), ((TextView) scores.findViewById(R.id.curScore)).getText().toString());
		String shown = rowTexts(list);
		assertTrue(shown, shown.contains("每日登录\n") && shown.contains("\n+1\n"));
		assertTrue(shown, shown.contains("意见反馈\n2024-05-01\n+2"));

		scores.findViewById(R.id.scorePrizeView).performClick();
		assertEquals(PrizeListActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
		scores.findViewById(R.id.exchangeList).performClick();
		assertEquals(ExchangePrizeListActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theScoresCanBeTouchedWhileAPullReloadsThem() throws Exception {
		login("13800000004", "123456");
		Activity scores = Robolectric.buildActivity(MineScoreListActivity.class).setup().get();
		ListView list = listWith(scores, R.id.activityList, 1);
		// One pixel below the top of the last visible row, so the tap falls inside that row's
		// place.
		int y = list.getChildAt(list.getChildCount() - 1).getTop() + 1;
		String path = "/HomeChat/mobile/user/score/getUserScoreHistory.do";
		// The current handler is saved so the finally block can put it back after the held one is
		// released.
		Handler own = MineListsTest.handler(path);
		CountDownLatch answer = new CountDownLatch(1);
		try {
			MineListsTest.hold(path, "1", answer);
			pull((SwipeRefreshLayout) scores.findViewById(R.id.refreshLayout));
			// Lets the pull's request go out and the refresh start before the tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// the user touches the list where its last row was, before the answer comes
			long t = SystemClock.uptimeMillis();
			// A down and an up 50 ms apart at x=10 make a tap on the spot the old row held.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		} finally {
			// Releasing the latch first keeps the held request from staying blocked, whether or
			// not the tap threw.
			answer.countDown();
			server.route(path, true, own);
		}
		// After the held answer is let through, the list must fill again with its one row.
		listWith(scores, R.id.activityList, 1);
	}

	@Test
	public void exchangeTakesThePointsWhenThereAreEnoughAndIsRefusedOtherwise() {
		login("13800000001", "123456");
		final Map<String, Object> me = row("users", "account", "13800000001");
		// The starting score; every later check is relative to it.
		int score = ((Number) me.get("score")).intValue();
		PrizeListActivity shop = Robolectric.buildActivity(PrizeListActivity.class).setup().get();
		assertEquals(String.valueOf(score), ((TextView) shop.findViewById(R.id.curScore)).getText().toString());
		ListView prizes = listWith(shop, R.id.decorationList, 3);
		assertTrue(rowTexts(prizes).contains("三等奖\n环保购物袋\n所需积分10"));

		exchange(prizes, 2);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "兑换成功，等待平台处理中".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The score must drop by exactly the price of 10, and one exchange row for that prize must
		// exist.
		assertEquals(score - 10, ((Number) me.get("score")).intValue());
		List<Map<String, Object>> exchanges = server.store.table("exchanges");
		assertEquals(1, exchanges.size());
		assertEquals("三等奖", exchanges.get(0).get("level"));

		// Prize 0 is expected to cost more than what is left, so the refusal dialog appears and
		// neither the score nor the exchange count changes.
		exchange(prizes, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "积分不足，无法兑换该奖品".equals(shadowOf(d).getMessage().toString());
			}
		}));
		assertEquals(score - 10, ((Number) me.get("score")).intValue());
		assertEquals(1, exchanges.size());

		shop.findViewById(R.id.exchangeList).performClick();
		// Built from the intent the link started, so the history screen gets whatever extras the
		// shop passed; its one row shows the prize, -10 and the pending status.
		Activity history = Robolectric.buildActivity(ExchangePrizeListActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		String shown = rowTexts(listWith(history, R.id.decorationList, 1));
		assertTrue(shown, shown.contains("环保购物袋\n-10\n处理中\n兑换申请已提交，等待平台处理"));
	}
}
