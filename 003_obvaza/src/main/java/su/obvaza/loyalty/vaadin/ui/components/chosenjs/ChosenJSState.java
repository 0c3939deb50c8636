/*
 * Shared state for a JavaScript component, holding the option list, the ids of the selected
 * options and placeholder text. Vaadin synchronises these public fields to the client side.
 */
package su.obvaza.loyalty.vaadin.ui.components.chosenjs;

import com.vaadin.shared.ui.JavaScriptComponentState;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.util.List;

@SuppressWarnings("serial")
public class ChosenJSState extends JavaScriptComponentState {

	public List<Option> options;
	public List<String> selectedOptionIds;
	public String placeholder;
	
	public static class Option {
		public String id;
		public String text;
		public Boolean marked;
		public Option(String id, String text) {
			this.id = id;
			this.text = text;
			// A new option always starts unmarked.
			this.marked = false;
		}
		
		/**
		 * Builds a JSON object with the keys id, text and marked, taken from the current field
		 * values.
		 */
		public JsonObject toMap() {
			final JsonObject map = Json.createObject();
			map.put("id", id);
			map.put("text", text);
			map.put("marked", marked);
			return map;
		}

		@Override
		public String toString() {
			return "Option{" +
					"id='" + id + '\'' +
					", text='" + text + '\'' +
					", marked=" + marked +
					'}';
		}
	}
}
