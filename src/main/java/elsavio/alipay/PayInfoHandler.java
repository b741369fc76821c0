/*
 * A SAX handler that turns one Alipay XML reply into a single PayInfo, which is read through
 * getPayInfo after parsing. startDocument creates a fresh PayInfo and text buffer, and characters
 * appends every text chunk to that buffer. startElement sets flags for the alipay root, request
 * and response elements and records each request param's name attribute. endElement matches
 * selected element and param names, stores the trimmed buffered text on the PayInfo and clears the
 * buffer. The flags are not reset by startDocument, so they carry over if one instance parses a
 * second document.
 */
package elsavio.alipay;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PayInfoHandler extends DefaultHandler {
    /**
     * A new object is created at each startDocument. Before any parse this field is null.
     */
    private PayInfo payInfo;// 当前解析的支付信息
    private ArrayList<PayInfo> payInfoList;

    /**
     * This is set at the first request element and never cleared, so any later param element also
     * records its name.
     */
    private Boolean startRequest = false;
    private Boolean startResponse = false;

    // 是否已进入alipay根节点
    boolean bStartElement = false;
    boolean bError = false;
    /**
     * Holds the name of the latest param under request. It stays unchanged until the next such
     * param starts.
     */
    String paramname = "";

    // 当前解析到的节点的数据
    private StringBuilder currentDataBuilder;// 临时保存当前节点的数据

    public ArrayList<PayInfo> getPayInfoList() {
        return payInfoList;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        payInfo = new PayInfo();
        currentDataBuilder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Matching uses localName, which SAX fills only when the parser is namespace aware.
        // Otherwise it is empty and none of these branches match.
        if (localName.equalsIgnoreCase("alipay")) {
            bStartElement = true;
        } else if (localName.equalsIgnoreCase("request")) {
            startRequest = true;
        }else if (localName.equalsIgnoreCase("param") && startRequest) {
            paramname = attributes.getValue("name");
        } else if (localName.equalsIgnoreCase("response")) {
            startResponse = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // One element's text can arrive in several chunks, so each chunk is appended rather than
        // replacing the earlier ones.
        currentDataBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Until the alipay root has started, end tags neither store data nor clear the buffer.
        if (bStartElement) {
            // This is all text since the previous cleared end tag; trimmed, so whitespace between
            // tags (an indented reply) is not part of it.
            String currentData = currentDataBuilder.toString().trim();// 获取当前节点的数据
            if (localName.equalsIgnoreCase("is_success")) {
                payInfo.setIsSuccess(currentData);
                if (currentData.equalsIgnoreCase("T")) {
                    bError = false;
                } else {
                    bError = true;
                }
            } else if (localName.equalsIgnoreCase("error")) {
                payInfo.setErrorMessage(currentData);
                bError = true;
            } else if (localName.equalsIgnoreCase("param")) {
                // For example, <param name="total_fee">0.01</param> leaves paramname as
                // "total_fee", so "0.01" goes to setPayFee. Only body and total_fee are stored;
                // the other listed names are read and dropped.
                if(paramname.equalsIgnoreCase("body")){
                    payInfo.setBody(currentData);
                }else if(paramname.equalsIgnoreCase("operator_id")){
                }else if(paramname.equalsIgnoreCase("subject")){
                }else if(paramname.equalsIgnoreCase("sign_type")){
                }else if(paramname.equalsIgnoreCase("out_trade_no")){
                }else if(paramname.equalsIgnoreCase("royalty_parameters")){
                }else if(paramname.equalsIgnoreCase("royalty_type")){
                }else if(paramname.equalsIgnoreCase("total_fee")){
                    payInfo.setPayFee(currentData);
                }else if(paramname.equalsIgnoreCase("partner")){
                }else if(paramname.equalsIgnoreCase("quantity")){
                }else if(paramname.equalsIgnoreCase("alipay_ca_request")){
                }else if(paramname.equalsIgnoreCase("sign")){
                }else if(paramname.equalsIgnoreCase("goods_detail")){
                }else if(paramname.equalsIgnoreCase("_input_charset")){
                }else if(paramname.equalsIgnoreCase("price")){
                }else if(paramname.equalsIgnoreCase("it_b_pay")){
                }else if(paramname.equalsIgnoreCase("product_code")){
                }else if(paramname.equalsIgnoreCase("service")){
                }else if(paramname.equalsIgnoreCase("seller_id")){
                }else if(paramname.equalsIgnoreCase("seller_email")){
                }else if(paramname.equalsIgnoreCase("extend_params")){
                }
            } else if (localName.equalsIgnoreCase("result_code")) {
                payInfo.setResultCode(currentData);
                if (currentData.equalsIgnoreCase("SUCCESS")) {
                } else {
                }
            } else if (localName.equalsIgnoreCase("detail_error_code")) {
            } else if (localName.equalsIgnoreCase("detail_error_des")) {
            } else if (localName.equalsIgnoreCase("sign")) {
            } else if (localName.equalsIgnoreCase("sign_type")) {
            } else if (localName.equalsIgnoreCase("out_trade_no")) {
                // This branch handles an out_trade_no element. The request param of the same name
                // falls into an empty branch above.
                payInfo.setOutTradeNo(currentData);
            } else if (localName.equalsIgnoreCase("pic_url")) {
                payInfo.setPic(currentData);
            } else if (localName.equalsIgnoreCase("qr_code")) {
            } else if (localName.equalsIgnoreCase("small_pic_url")) {
                payInfo.setPicSmall(currentData);
            } else if (localName.equalsIgnoreCase("voucher_type")) {
            }
            // The buffer is cleared after every end tag inside the root. A parent element
            // therefore only sees text written after its last child closes.
            currentDataBuilder.setLength(0);// 将字符长度设置为0，以便存储下一个节点数据的读取
        }
    }

}
