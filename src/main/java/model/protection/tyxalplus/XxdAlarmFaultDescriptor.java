package model.protection.tyxalplus;

/**
 * A fault the alarm panel reports: its label (a label clsid the app localizes), the product at
 * fault (id, name, type) and its zone.
 */
public class XxdAlarmFaultDescriptor {
	private String label;
	private String productId;
	private String productName;
	private String productType;
	private String zone;

	public String getLabel() {
		return label;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductType() {
		return productType;
	}

	public String getZone() {
		return zone;
	}
}
