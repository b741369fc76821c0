package elsavio;

/**
 * The pay request the game asked for last, as the channel SDK needs it: the order id and the
 * price, a whole number of the channel's coins. The game's request is "order id_$_price_$_...".
 */
public class ThirdPayData {
	public static ThirdPayData mThirdPayData = new ThirdPayData();

	private String mOrderid = "";
	private String mPrice = "";

	public void setPayInfo(String[] payinfo) {
		mOrderid = payinfo[0];
		mPrice = payinfo[1];
	}

	public String getOrderid() {
		return mOrderid;
	}

	public String getPrice() {
		return mPrice;
	}
}
