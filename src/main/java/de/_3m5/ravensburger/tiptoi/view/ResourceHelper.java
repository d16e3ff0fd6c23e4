package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides helper methods that retrieve locale UI resources from given values or formats data according to locale.
 */
public class ResourceHelper
{
	/** Format for currency-based numbers. */
	private static final NumberFormat CURRENCY_FORMAT=new DecimalFormat("#,###,###,##0.00",DecimalFormatSymbols.getInstance(Locale.GERMAN));

	/**
	 * Formats a price.
	 *
	 * @param value price value
	 * @param resources the resources
	 * @return the formatted price, something along the lines of "0,99 €"
	 */
	public static String getCurrencyValue(Float value,ResourceBundle resources)
	{
		String priceText;

		if (value==null)
		{
			priceText="";
		}
		else if (value<=0)
		{
			priceText=resources.getString("Price.free");
		}
		else
		{
			priceText=CURRENCY_FORMAT.format(value)+" "+resources.getString("Price.Currency");
		}
		return priceText;
	}

	/**
	 * Gets the firmware version string for a tiptoi device as follows:
	 *
	 * <pre>
	 * V2-2.29-1
	 * </pre>
	 *
	 * @param device the device
	 * @return the firmware version string
	 */
	public static String getFirmwareVersionString(TiptoiDevice device)
	{
		StringBuilder sb=new StringBuilder();
		sb.append("V").append(device.getRevision().ordinal()+1);
		sb.append("-").append(device.getFirmwareVersion());
		sb.append("-").append(device.getLanguage().ordinal()+1);
		return sb.toString();
	}
}
