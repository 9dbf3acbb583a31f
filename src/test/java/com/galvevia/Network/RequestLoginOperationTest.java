package com.galvevia.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvevia.Network.WebOperations.RequestLoginOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLoginOperationTest {

	@Test
	public void postsPhoneAndPasswordAndReadsTheAnswer() {
		RequestLoginOperation op = new RequestLoginOperation("13800000000", "secret", null);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		op.fillPostData(form);
		assertEquals("/api/accounts/login.do", op.buildUrlQuery());
		assertEquals("phoneNum=13800000000", form.get(0).toString());
		assertEquals("password=secret", form.get(1).toString());

		RequestLoginOperation.LoginResult result = (RequestLoginOperation.LoginResult) ((WebOperation) op).parseResponseString(
				RuntimeEnvironment.getApplication(),
				"{\"result\":\"1\",\"message\":\"ok\",\"nickname\":\"Ann\",\"user_id\":\"7\",\"problem_num\":\"0\",\"news_num\":\"0\"}")
				.getResponseContent();
		assertEquals("Ann", result.nickname);
		assertEquals("7", result.userId);
		assertNull(result.avatarUrl);
		assertNull(((WebOperation) op).parseResponseString(RuntimeEnvironment.getApplication(), "{\"result\":\"0\"}").getResponseContent());
	}
}
