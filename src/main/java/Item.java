/**
 * Elemento de la lista de extensiones: muestra su etiqueta y guarda las
 * extensiones separadas por comas.
 */
public class Item {
	private String label;
	private String value;

	public Item(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Swing renders items with toString, so a list or combo box shows the label.
	 */
	public String toString() {
		return label;
	}
}
