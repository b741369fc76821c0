/*
 * Holds one Alipay payment result as plain strings: success flag, error text, result code, two
 * picture URLs, trade numbers, body, fee and pay time. PayInfoHandler creates an empty instance
 * and fills it through the setters while it parses an XML reply. Every field starts as an empty
 * string except is_success, so a record that is never filled reads as not successful.
 */
package elsavio.alipay;

public class PayInfo {

    /**
     * The default is "F", so a reply without an is_success element still reports failure. The
     * handler stores the reply text as given, and only "T" in any letter case counts as success
     * there.
     */
    private String is_success = "F";
    private String errorMessage = "";
    private String result_code = "";

    private String pic = "";
    private String pic_small = "";

    private String trade_no = "";
    private String out_trade_no = "";
    private String body = "";
    private String fee = "";

    /**
     * This is only ever set from UtilDate.getDateFormatter(). It stays empty until the
     * ten-argument constructor or setPayTime runs, and the handler calls neither.
     */
    private String payTime = "";


    public PayInfo() {
    }

    // 支付时间始终取当前时间，tradetime 参数不使用
    public PayInfo(String isSuccess, String error, String resultCode,
                   String picurl, String piccurlSmall,
                   String tradeNo, String outTradeNo,
                   String bBody, String fee, String tradetime) {

        is_success = isSuccess;
        errorMessage = error;
        result_code = resultCode;

        pic = picurl;
        pic_small = piccurlSmall;

        trade_no = tradeNo;
        out_trade_no = outTradeNo;
        body = bBody;
        this.fee = fee;
        payTime = UtilDate.getDateFormatter();
    }

    public void setIsSuccess(String isSuccess) {
        is_success = isSuccess;
    }

    public String getIsSuccess() {
        return is_success;
    }

    public void setErrorMessage(String error) {
        errorMessage = error;
    }

    /**
     * Returns the value stored by setErrorMessage; the getter and setter names differ.
     */
    public String getError() {
        return errorMessage;
    }

    public void setResultCode(String resultCode) {
        result_code = resultCode;
    }

    public String getResultCode() {
        return result_code;
    }

    public void setPic(String urlPic) {
        pic = urlPic;
    }

    public String getPic() {
        return pic;
    }

    public void setPicSmall(String urlPicS) {
        pic_small = urlPicS;
    }

    public String getPicSmall() {
        return pic_small;
    }

    public void setTradeNo(String tradeno) {
        trade_no = tradeno;
    }

    public String getTradeNo() {
        return trade_no;
    }

    public void setOutTradeNo(String outTradeNo) {
        out_trade_no = outTradeNo;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setBody(String bBody) {
        body = bBody;
    }

    public String getBody() {
        return body;
    }

    /**
     * The handler passes the trimmed text of the total_fee request param unchanged, so the fee
     * stays a string in the reply's own format, for example "0.01".
     */
    public void setPayFee(String payFee) {
        fee = payFee;
    }

    public String getPayFee() {
        return fee;
    }

    // 参数不使用，始终记录当前时间
    public void setPayTime(String tPayTime) {
        payTime = UtilDate.getDateFormatter();
    }

    public String getPayTime() {
        return payTime;
    }
}
