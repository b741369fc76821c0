package elsavio.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilDate {
	/**
	 * The current time as yyyyMMddHHmmss, the form the pay records use.
	 */
	public static String getDateFormatter() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
