package elsavio.alipay;

/**
 *         支付宝http返回值类型
 */
public enum HttpResultType {
    /** String类型返回值 */
    STRING,
    /** 返回值是二进制 **/
    BYTES
}
