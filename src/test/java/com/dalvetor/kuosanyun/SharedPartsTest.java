/*
 * Checks three shared helpers on hand-built input: PayResult splitting a status string into its
 * braced parts, SignUtils.sign with a freshly generated RSA key, and ServerProxy.invokes on one
 * address expected to answer and one that is not.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvetor.kuosanyun.alipaySDK.PayResult;
import com.dalvetor.kuosanyun.alipaySDK.SignUtils;
import com.dalvetor.kuosanyun.common.ServerProxy;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The rules of the shared parts that the pay and post jobs rest on. */
public class SharedPartsTest extends AppTestBase {

	@Test
	public void payResultReadsEachPartAndMissingOnesAsEmpty() {
		PayResult full = new PayResult("resultStatus={9000};memo={done};result={partner=\"1\"&sign=\"x\"}");
		assertEquals("9000", full.getResultStatus());
		assertEquals("done", full.getMemo());
		assertEquals("partner=\"1\"&sign=\"x\"", full.getResult());
		// Here memo is absent and result's braces are empty; both must read back as the empty
		// string rather than null.
		PayResult part = new PayResult("resultStatus={6001};result={}");
		assertEquals("6001", part.getResultStatus());
		assertEquals("", part.getMemo());
		assertEquals("", part.getResult());
	}

	@Test
	public void signatureVerifiesWithThePublicHalfOfTheKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The private key goes to sign as Base64 of its encoded form, which for a JDK RSA key is
		// PKCS#8.
		String key = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		String signed = SignUtils.sign("partner=\"1\"&total_fee=\"9.9\"", key);
		// Verifying with SHA1withRSA over the UTF-8 bytes of the same text proves the signature,
		// and the MIME decoder accepts line breaks inside it.
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(pair.getPublic());
		verify.update("partner=\"1\"&total_fee=\"9.9\"".getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.getMimeDecoder().decode(signed)));
	}

	@Test
	public void serverProxyAnswersTheBodyOn200AndNullOtherwise() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", "1"));
		// The uid parameter is the same for both calls, so only the path decides between a body
		// and null.
		assertNotNull(ServerProxy.invokes("https://api.m.appserver.example/api/record/payment/", params));
		assertNull(ServerProxy.invokes("https://api.m.appserver.example/no/such/", params));
	}
}
