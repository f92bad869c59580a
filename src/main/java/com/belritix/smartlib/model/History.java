package com.belritix.smartlib.model;

/**
 * An entry of the site's history (History table): label, sub label, value, date text and the name
 * of its drawable, whose id the screens resolve into ressourceId.
 */
public class History {
	private String label;
	private String subLabel;
	private String value;
	private String date;
	private String ressourceName;
	private int ressourceId;

	public History(String label, String subLabel, String value, String date, String ressourceName) {
		this.label = label;
		this.subLabel = subLabel;
		this.value = value;
		this.date = date;
		this.ressourceName = ressourceName;
	}

	public String getLabel() {
		return label;
	}

	public String getSubLabel() {
		return subLabel;
	}

	public String getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}

	public String getRessourceName() {
		return ressourceName;
	}

	public int getRessourceId() {
		return ressourceId;
	}

	public void setRessourceId(int ressourceId) {
		this.ressourceId = ressourceId;
	}
}
