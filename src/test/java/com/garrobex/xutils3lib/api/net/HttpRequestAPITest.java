package com.garrobex.xutils3lib.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.api.HttpRequestTool;
import com.garrobex.xutils3lib.base.ServerCallBackListener;
import com.garrobex.xutils3lib.base.TaskResult;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.dao.UserLoginDao;
import com.welrora.chat.utils.UrlConfig;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.cookie.DbCookieStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The library's answers to needLogin and to a missing path, from the HomeChat stand-in. */
public class HttpRequestAPITest extends JobTestBase {

	/** Records the updateUI calls. */
	private static class Answers implements ServerCallBack {
		final List<Integer> taskNos = new ArrayList<Integer>();
		final List<ServerResponse<?>> responses = new ArrayList<ServerResponse<?>>();

		@Override
		public void updateUI(int taskNo, ServerResponse<?> response) {
			taskNos.add(taskNo);
			responses.add(response);
		}

		/** Waits for an answer; returns it. */
		ServerResponse<?> await() {
			assertTrue("an answer", waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !responses.isEmpty();
				}
			}));
			assertEquals("one answer", 1, responses.size());
			return responses.get(0);
		}
	}

	private static HttpRequestAPI api() {
		return HttpRequestAPI.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void needLoginLogsInWithTheStoredLoginAndRepeats() {
		// no session with this server yet: the call answers needLogin until the stored login is sent
		UserLoginDao.getInstance().saveLoginInfo("account", "13800000001", "password", "123456",
				server.baseUrl() + UrlConfig.login);
		Answers answers = new Answers();
		api().httpGet(ServerUserData.class, 5, server.baseUrl() + UrlConfig.getCountInfo,
				new ArrayList<BasicNameValuePair>(), answers);
		ServerResponse<?> r = answers.await();
		assertEquals(Integer.valueOf(5), answers.taskNos.get(0));
		assertEquals("success", r.getStatus());
		assertEquals("张伟", ((ServerUserData) r.getData()).getUser().getName());
	}

	@Test
	public void aLoginThatFailsOrDoesNotTakeReachesTheCallerOnce() {
		DbCookieStore.INSTANCE.removeAll();
		String countInfo = server.baseUrl() + UrlConfig.getCountInfo;
		// a stored password that the server rejects: the login's answer reaches the caller
		UserLoginDao.getInstance().saveLoginInfo("account", "13800000001", "password", "654321",
				server.baseUrl() + UrlConfig.login);
		Answers answers = new Answers();
		api().httpGet(ServerUserData.class, 5, countInfo, new ArrayList<BasicNameValuePair>(), answers);
		assertEquals("failed", answers.await().getStatus());
		assertEquals(TaskResult.FAILED, toolStatus(countInfo));

		// the login succeeds on another host name, so its session cookie never comes back here:
		// the repeated request's needLogin reaches the caller
		UserLoginDao.getInstance().saveLoginInfo("account", "13800000001", "password", "123456",
				server.baseUrl().replace("127.0.0.1", "localhost") + UrlConfig.login);
		answers = new Answers();
		api().httpGet(ServerUserData.class, 5, countInfo, new ArrayList<BasicNameValuePair>(), answers);
		assertEquals("needLogin", answers.await().getStatus());
		assertEquals(TaskResult.NEEDLOGIN, toolStatus(countInfo));
	}

	/** Posts to the url through HttpRequestTool; returns the status of its one answer. */
	private static Object toolStatus(String url) {
		final List<Map<String, ?>> maps = new ArrayList<Map<String, ?>>();
		HttpRequestTool.getInstance(RuntimeEnvironment.getApplication()).httpPostRequst(6, url,
				new ArrayList<BasicNameValuePair>(), new ServerCallBackListener() {
					public void updateUI(Integer index, Map<String, ?> map) {
						maps.add(map);
					}
				});
		assertTrue("an answer", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !maps.isEmpty();
			}
		}));
		assertEquals("one answer", 1, maps.size());
		return maps.get(0).get("status");
	}

	@Test
	public void http404ReachesUpdateUIAsFailed() {
		Answers answers = new Answers();
		api().httpPost(ServerUserData.class, 3, server.baseUrl() + "/nothing-here",
				new ArrayList<BasicNameValuePair>(), null, answers);
		ServerResponse<?> r = answers.await();
		assertEquals("FAILED", r.getStatus());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.neterror404), r.getErrorMessage());
	}
}
