/*
 * Tests PayInfoHandler, a SAX handler, by parsing Alipay-style XML replies with a namespace-aware
 * parser and reading the resulting PayInfo. Body and fee come from the request params, and the
 * order number and picture URLs come from the nested response element. Fields absent from a reply
 * read as empty strings.
 */
package elsavio.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class PayInfoHandlerTest {
	private static PayInfo parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		PayInfoHandler handler = new PayInfoHandler();
		// The handler gets its events from parsing the string, and its PayInfo is read only after
		// the parse has finished.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getPayInfo();
	}

	@Test
	public void paidReplyFillsPayInfo() throws Exception {
		// The out_trade_no param under request is not used; the order number comes from the alipay
		// element nested in the response.
		PayInfo info = parse("<?xml version=\"1.0\" encoding=\"GBK\"?><alipay><is_success>T</is_success>"
				+ "<request><param name=\"body\">100 gems</param><param name=\"out_trade_no\">ignored</param>"
				+ "<param name=\"total_fee\">0.01</param></request>"
				+ "<response><alipay><result_code>SUCCESS</result_code><out_trade_no>order7</out_trade_no>"
				+ "<pic_url>http://pic/big.png</pic_url><small_pic_url>http://pic/small.png</small_pic_url>"
				+ "</alipay></response><sign>abc</sign><sign_type>MD5</sign_type></alipay>");
		assertEquals("T", info.getIsSuccess());
		assertEquals("100 gems", info.getBody());
		assertEquals("0.01", info.getPayFee());
		assertEquals("SUCCESS", info.getResultCode());
		assertEquals("order7", info.getOutTradeNo());
		assertEquals("http://pic/big.png", info.getPic());
		assertEquals("http://pic/small.png", info.getPicSmall());

		// The value given to setPayTime is not what getPayTime returns; the test expects a
		// 14-digit yyyyMMddHHmmss stamp within 2 s of the current time.
		info.setPayTime("19990101000000");
		assertTrue(info.getPayTime().matches("\\d{14}"));
		long paid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(info.getPayTime()).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - paid) < 2000);
	}

	@Test
	public void indentedReplyGivesPlainValues() throws Exception {
		// Newlines and indentation between elements do not end up in any value.
		PayInfo info = parse("<alipay>\n  <is_success>T</is_success>\n  <request>\n    <param name=\"total_fee\">0.01</param>\n  </request>\n"
				+ "  <response>\n    <alipay>\n      <out_trade_no>order8</out_trade_no>\n    </alipay>\n  </response>\n</alipay>");
		assertEquals("T", info.getIsSuccess());
		assertEquals("0.01", info.getPayFee());
		assertEquals("order8", info.getOutTradeNo());
	}

	@Test
	public void failedReplyKeepsTheError() throws Exception {
		// An error reply keeps is_success and the error text, while fields it lacks, such as the
		// order number and fee, read as empty strings.
		PayInfo info = parse("<alipay><is_success>F</is_success><error>ILLEGAL_SIGN</error></alipay>");
		assertEquals("F", info.getIsSuccess());
		assertEquals("ILLEGAL_SIGN", info.getError());
		assertEquals("", info.getOutTradeNo());
		assertEquals("", info.getPayFee());
	}
}
